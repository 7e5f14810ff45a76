/*
 * Tests finding a vehicle against the backend's car records: the advanced search screen, the car
 * list with its pickers, sorting, paging and dialling, and car details with comments, photos and
 * licences. The tests set MyApp's latitude and longitude first, because the distances shown and
 * the nearest-first order depend on them. The helpers navigate from home to the search, wait for
 * the list, pick values from popup spinners and from the city picker, and read names back from row
 * views. commentOn builds a comment by running an order through publishing, grabbing and state
 * changes.
 */
package com.ralsavo.logistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralsavo.logistics.activity.CarDetailActivity;
import com.ralsavo.logistics.activity.CarListActivity;
import com.ralsavo.logistics.activity.CarPhotolActivity;
import com.ralsavo.logistics.activity.EvaluateListActivity;
import com.ralsavo.logistics.activity.ExacFindActivity;
import com.ralsavo.logistics.activity.ZhengJianImageActivity;
import com.ralsavo.logistics.activity.ZuoBiaoActivity;
import com.ralsavo.logistics.entity.Car;
import com.ralsavo.logistics.util.RemotingService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 找车：高级搜索、货车列表、货车详情（评价、货车图片、证件图片）
 */
public class FindCarsTest extends AppTestBase {

	@Test
	public void advancedSearchFiltersAndSortsNearestFirst() {
		loggedInOwner("王货主");
		// Sets the point that distances and nearest-first order are measured from.
		at(39.9042, 116.4074); // 北京
		// 只选车型，其余留在“请选择…”上：不过滤，近的在前
		ExacFindActivity find = openSearch();
		choose(find, R.id.exacfind_chexing, "厢式车");
		// Of the van-type cars, both are listed with the nearer one first.
		assertEquals(List.of("刘洋", "张建国"), names(search(find)));
		// 没有这样的车
		find = openSearch();
		choose(find, R.id.exacfind_chexing, "厢式车");
		choose(find, R.id.exacfind_liangji, "5星");
		choose(find, R.id.exacfind_zaizhong, "1吨到5吨");
		click(find.findViewById(R.id.btn_search));
		// The search helper waits for rows to appear, so a search with no results is followed by
		// hand and waits for the toast instead.
		CarListActivity list = (CarListActivity) follow(find);
		waitForToast("没找到相应数据");
		// Accepts both no adapter (-1) and an empty one.
		assertTrue(rows(listView(list)) <= 0);
	}

	@Test
	public void carListRowsPickersSortPagingDialAndDetail() {
		loggedInOwner(null);
		// Standing at this car's position gives it distance 0.0 and puts it first.
		at(30.2880, 120.1420); // 周斌的车所在处
		ExacFindActivity find = openSearch();
		CarListActivity list = search(find);
		PullToRefreshListView lv = listView(list);
		// The first page holds 5 rows.
		assertEquals(5, rows(lv));
		View row = row(lv, 0);
		assertEquals("周斌", text(row, R.id.car_list_name));
		assertEquals("浙A89012", text(row, R.id.car_list_chepai));
		assertEquals("平板车 9.6米", text(row, R.id.car_list_cartype));
		assertEquals("杭州市", text(row, R.id.car_list_address));
		assertEquals("距离 0.0公里", text(row, R.id.car_list_distance));
		assertEquals(1f, ((RatingBar) row.findViewById(R.id.car_list_ratingbar)).getRating(), 0);
		// 目的地选北京：星级排序
		pickCity(list, R.id.car_list_rel2, 2, "北京市", "北京市");
		assertEquals(List.of("张建国", "周斌"), names(list));
		// 评价排序：评价一样多时近的在前
		choose(list, R.id.car_list_rel3, "评价排序");
		// Sorting reloads in the background, so wait for the new order.
		waitFor("评价排序", () -> names(list).equals(List.of("周斌", "张建国")));
		// 出发地选保定：没有车
		pickCity(list, R.id.car_list_rel1, 1, "河北省", "保定市");
		waitForToast("没找到相应数据");
		assertEquals(0, rows(lv));
		// 两处都不选（占位）：不过滤，上拉每次追加 5 条，到底时提示
		pickCity(list, R.id.car_list_rel1, 1, null, null);
		pickCity(list, R.id.car_list_rel2, 2, null, null);
		assertEquals("出发地", ((TextView) list.findViewById(R.id.car_list_spinner_tv1)).getText().toString());
		assertEquals(5, rows(lv));
		// Pulling up appends the next page: 5 plus 3 gives 8.
		pull(lv, true);
		waitFor("第二页", () -> rows(lv) == 8);
		// Clears older toasts so only the end-of-list message can satisfy the wait below.
		ShadowToast.reset();
		pull(lv, true);
		waitForToast("已显示全部内容");
		assertEquals(8, rows(lv));
		// 复用一行给没认证的车：不留前一辆车的认证标志
		ListView v = lv.getRefreshableView();
		View reused = row(lv, names(list).indexOf("张建国"));
		// Passes the certified car's row view as convertView for the uncertified car's position,
		// so a badge left over from the earlier car would show up here.
		v.getAdapter().getView(names(list).indexOf("刘洋") + v.getHeaderViewsCount(), reused, v);
		ImageView badge = (ImageView) reused.findViewById(R.id.car_list_identify);
		assertEquals(R.drawable.not_identify, shadowOf(badge.getDrawable()).getCreatedFromResId());
		// 未审核的货主拨打：提示等待审核；审核后拨打该车电话
		click(row(lv, 0).findViewById(R.id.car_list_dial));
		waitForToast("您的账号等待审核中...");
		post("/GoodsOwenr/GoodsOwenrReg/ModifyGoodsOwenrReg", "telephone=" + MyApp.telephone + "&name=" + enc("赵货主"));
		// Adapter position 1 is taken as row 0's car, which holds when the list has one header
		// view.
		Car first = (Car) lv.getRefreshableView().getAdapter().getItem(1);
		click(row(lv, 0).findViewById(R.id.car_list_dial));
		// Dialling starts only after a background check, so wait until an activity has been
		// started.
		waitFor("拨号", () -> shadowOf(list).peekNextStartedActivity() != null);
		Intent dial = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:" + first.getTelephone(), dial.getDataString());
		// 点一行：打开该车详情
		clickRow(lv, 0);
		CarDetailActivity detail = (CarDetailActivity) follow(list);
		assertEquals(first.getCarName(), text(detail, R.id.cardetail_name));
	}

	@Test
	public void carDetailCommentsPhotosAndLicences() throws Exception {
		loggedInOwner("钱货主");
		// The comment must exist before the detail screen loads, so that the counts show one good
		// rating.
		commentOn(8, "装卸很快");
		at(30.2880, 120.1420);
		ExacFindActivity find = openSearch();
		choose(find, R.id.exacfind_chexing, "平板车");
		CarListActivity list = search(find);
		// From this car's spot, the flatbed filter leaves two cars, nearest first.
		assertEquals(List.of("周斌", "李卫东"), names(list));
		clickRow(listView(list), 0);
		CarDetailActivity detail = (CarDetailActivity) follow(list);
		assertEquals("周斌", text(detail, R.id.cardetail_name));
		assertEquals("车牌号 浙A89012", text(detail, R.id.cardetail_chepai));
		assertEquals("好评:1  中评:0  差评:0  ", text(detail, R.id.cardetail_pingjia));
		assertEquals("杭州市", text(detail, R.id.cardetail_position));
		assertEquals("0.0公里", text(detail, R.id.cardetail_distance));
		assertEquals("平板车", text(detail, R.id.cardetail_cartype));
		assertEquals("9.6米", text(detail, R.id.cardetail_carlong));
		assertEquals("10吨到20吨", text(detail, R.id.cardetail_weight));
		assertEquals(1f, ((RatingBar) detail.findViewById(R.id.cardetail_ratingbar)).getRating(), 0);
		// The head picture's address is read from the request Glide stored on the view.
		assertEquals(BASE + "/pictures/head_b.png", glideModel(detail.findViewById(R.id.cardetail_head)));
		// 审核过的货主打电话
		click(detail.findViewById(R.id.cardetail_btn));
		waitFor("拨号", () -> shadowOf(detail).peekNextStartedActivity() != null);
		assertEquals("tel:13805710008", shadowOf(detail).getNextStartedActivity().getDataString());
		// 评价列表
		click(detail.findViewById(R.id.comment_btn));
		EvaluateListActivity comments = (EvaluateListActivity) follow(detail);
		PullToRefreshListView cl = (PullToRefreshListView) comments.findViewById(R.id.evaluate_list_listview);
		waitFor("评价", () -> rows(cl) == 1);
		View c = row(cl, 0);
		assertEquals("钱货主", text(c, R.id.eva_name));
		assertEquals("好评", text(c, R.id.eva_grade));
		assertEquals("装卸很快", text(c, R.id.eva_content));
		// 没有货车图片
		click(detail.findViewById(R.id.cardetail_carphoto));
		// This car has no photos, so only a toast appears and nothing is started.
		assertEquals("没有图片", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
		// 有图片的车：图片页的标题跟着翻页
		clickRow(listView(list), 1);
		CarDetailActivity other = (CarDetailActivity) follow(list);
		click(other.findViewById(R.id.cardetail_carphoto));
		CarPhotolActivity photos = (CarPhotolActivity) follow(other);
		assertEquals("货车图片(1/2)", title(photos));
		((ViewPager) photos.findViewById(R.id.carphoto_pager)).setCurrentItem(1, false);
		idle();
		assertEquals("货车图片(2/2)", title(photos));
		// 驾驶证、行驶证：点一下关闭
		String[] titles = { "驾驶证", "行驶证" }, pictures = { "drive_photo.png", "driving_card.png" };
		int[] ids = { R.id.cardetail_jiashi, R.id.cardetail_xingshi };
		for (int i = 0; i < 2; i++) {
			click(other.findViewById(ids[i]));
			ZhengJianImageActivity image = (ZhengJianImageActivity) follow(other);
			assertEquals(titles[i], title(image));
			assertEquals(BASE + "/pictures/" + pictures[i], image.getIntent().getStringExtra("ZJPicture"));
			// Clicking the image's parent closes the licence screen.
			click((View) image.findViewById(R.id.img_goods).getParent());
			assertTrue(image.isFinishing());
		}
	}

	// ---- 帮助

	private static void at(double latitude, double longitude) {
		MyApp.latitude = latitude;
		MyApp.longitude = longitude;
	}

	/** 首页点“找车”进入高级搜索 */
	private ExacFindActivity openSearch() {
		MainActivity main = launch(MainActivity.class, null);
		click(main.findViewById(R.id.hz_rel_three));
		return (ExacFindActivity) follow(main);
	}

	/** 点搜索，等列表出来 */
	private CarListActivity search(ExacFindActivity find) {
		click(find.findViewById(R.id.btn_search));
		CarListActivity list = (CarListActivity) follow(find);
		waitFor("货车列表", () -> rows(listView(list)) > 0);
		return list;
	}

	/** 点一栏，在弹出的 MySpinner 中选 value */
	private static void choose(Activity activity, int rowId, String value) {
		click(activity.findViewById(rowId));
		// The choices sit in the spinner_list of the latest popup window; a value not among them
		// fails the test.
		ListView lv = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.spinner_list);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (value.equals(lv.getAdapter().getItem(i))) {
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("没有选项 " + value);
	}

	/** 在 ZuoBiaoActivity 中选省、市（null 为不选）并确认，把结果交回列表，等重新加载 */
	private void pickCity(CarListActivity list, int rowId, int choice, String province, String city) {
		click(list.findViewById(rowId));
		IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(choice, asked.requestCode);
		// Shadow activities record a for-result start in this list too; leaving it there would let
		// follow or the dial wait pick up the picker's intent later.
		shadowOf(list).getNextStartedActivity(); // 同一个请求，取出
		assertEquals(choice, asked.intent.getIntExtra("choice", 0));
		ZuoBiaoActivity picker = launch(ZuoBiaoActivity.class, asked.intent);
		if (province != null) {
			choose(picker, R.id.provinces, province);
			choose(picker, R.id.citys, city);
		}
		click(picker.findViewById(R.id.btn_confirm));
		// Cleared before the list reloads, so a later waitForToast matches only a toast caused by
		// this choice.
		ShadowToast.reset();
		// Hands the picker's result code and intent back to the list under the original request
		// intent.
		shadowOf(list).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// The list is treated as reloaded once its progress dialog has closed.
		waitFor("重新加载", () -> !isLoading());
	}

	/** 以当前货主发一单，让车 carId 抢单、运到，再给它一个好评 */
	private static void commentOn(int carId, String content) {
		RemotingService service = new RemotingService(RuntimeEnvironment.getApplication());
		// Publishes an order, lets carId grab it, moves it through WAY and then DELIVERY, looks up
		// the owner's numeric id and inserts a grade-1 comment, which the comment list shows as
		// 好评.
		int order = publishOrder("河北省 石家庄市", "山东省 济南市", "10吨", "2026-01-01 08:00:00");
		grab(order, carId);
		assertTrue((Boolean) service.modifyState(order, MyApp.userId, RemotingService.WAY, 0).get("success"));
		assertTrue((Boolean) service.modifyState(order, MyApp.userId, RemotingService.DELIVERY, 5).get("success"));
		// The owner's numeric id comes from the by-phone lookup, with the user id as key.
		int ownerId = JSON.parseObject(get("/GoodsOwenr/GoodsOwenrReg/GetGoodsOwnerByPhone?telePhone="
				+ MyApp.telephone + "&key=" + MyApp.userId)).getIntValue("id");
		assertTrue((Boolean) service.insertComment(carId, ownerId, MyApp.userId, content, 1, order).get("success"));
	}

	private static PullToRefreshListView listView(Activity list) {
		return (PullToRefreshListView) list.findViewById(R.id.car_list_listview);
	}

	private static View row(PullToRefreshListView list, int row) {
		ListView lv = list.getRefreshableView();
		// Builds a fresh view for each call, with no convertView, offset past the header views.
		return lv.getAdapter().getView(row + lv.getHeaderViewsCount(), null, lv);
	}

	private static List<String> names(CarListActivity list) {
		PullToRefreshListView lv = listView(list);
		List<String> names = new ArrayList<String>();
		// Reads rows again on every pass and builds a new view for each row's name.
		for (int i = 0; i < rows(lv); i++) {
			names.add(text(row(lv, i), R.id.car_list_name));
		}
		return names;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		// Searches the whole window, so any view in the activity can be found.
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Glide 给这个图片框加载的地址 */
	private static Object glideModel(View view) throws ReflectiveOperationException {
		// The view's tag holds Glide's request, and its private "model" field holds what is being
		// loaded.
		Object request = view.getTag();
		Field model = request.getClass().getDeclaredField("model");
		model.setAccessible(true);
		return model.get(request);
	}

	private static String title(Activity activity) {
		// Titles live in the action bar's custom view, not in the activity's content.
		return text(activity.getActionBar().getCustomView(), R.id.title);
	}
}
