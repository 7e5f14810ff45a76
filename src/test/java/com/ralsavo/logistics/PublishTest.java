/*
 * Walks the publish-goods flow under Robolectric. Step one picks the start, destination and
 * shipping date. Step two fills in goods, vehicle, freight, arrival date, phone and photo, and
 * step three leads to the waiting-orders list. openPublish builds the frame on the publish page;
 * helpers then read views of the fragment currently in the content frame, drive picker dialogs and
 * popups, and hand results from opened activities back with a pause and resume around them. Tests
 * check the order the server stored, and that replies arriving after the activity is destroyed run
 * without failing.
 */
package com.ralsavo.logistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralsavo.logistics.entity.Goods;
import com.ralsavo.logistics.fragment.HZ_FaHuoOneFragment;
import com.ralsavo.logistics.fragment.HZ_FaHuoThreeFragment;
import com.ralsavo.logistics.fragment.HZ_FaHuoTwoFragment;
import com.ralsavo.logistics.fragment.HZ_OrderOneFragment;
import com.ralsavo.logistics.util.RemotingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * 发布货源：第一步（起点、终点、发货日期）、第二步（货物、车辆、运费、日期、电话、照片）、发布成功后查看订单
 */
public class PublishTest extends AppTestBase {
	private ActivityController<HuoZhu_FrameActivity> frameController;
	private HuoZhu_FrameActivity frame;

	@Test
	public void reviewedOwnerPublishesGoodsAndSeesItWaiting() throws Exception {
		String phone = loggedInOwner("王发货");
		openPublish();
		// 发货日期先选：选起点、终点回来后（发货页重新 resume）仍是它
		pickDate(R.id.fahuo_date_lin, 2);
		// 没有定位城市：通过“设置起点”选择
		assertEquals("设置起点", text(R.id.fahuo_location_tv));
		choosePlace(R.id.fahuo_lin_setstart, "河北省", "石家庄市");
		assertEquals("河北省 石家庄市", text(R.id.fahuo_location_tv));
		choosePlace(R.id.fahuo_lin_setarrive, "山东省", "济南市");
		assertEquals("山东省 济南市", text(R.id.fahuo_arrive_tv));
		assertEquals(day(2), text(R.id.fahuo_date_tv));
		// The move to step two is waited for rather than assumed to happen on the click.
		next(HZ_FaHuoTwoFragment.class);

		choose(R.id.lin_goodstype, "建材");
		choose(R.id.lin_cartype, "厢式车");
		choose(R.id.lin_carlong, "9.6米");
		choose(R.id.lin_weight, "10吨到20吨");
		((EditText) view(R.id.et_freight)).setText("2500");
		pickDate(R.id.lin_date, 5);
		((EditText) view(R.id.et_beizhu)).setText("轻拿轻放");
		((EditText) view(R.id.fahuo_telephone_et)).setText("13912345678");
		// 货物照片：ImageActivity 打开系统图库，选中一张真实的小图片
		File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "goods.png");
		// Writes a real 60 by 40 PNG to the cache so the picked URI decodes to an image.
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", image);
		click(view(R.id.lin_addgoodsphoto));
		Activity picker = follow(frame);
		ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		// Hands the picker activity's result back to the frame once the picker has finished.
		returnResult(picker);

		click(view(R.id.btn));
		waitForToast("发布货源成功！");
		waitFor("第三步", () -> page() instanceof HZ_FaHuoThreeFragment);
		click(view(R.id.btn));
		assertTrue(page() instanceof HZ_OrderOneFragment);
		PullToRefreshListView list = (PullToRefreshListView) frame.findViewById(R.id.order_wait_list);
		waitFor("等待接单列表", () -> rows(list) == 1);
		// The row view is taken from the adapter at the first position past the header.
		View row = list.getRefreshableView().getAdapter().getView(list.getRefreshableView().getHeaderViewsCount(), null, list);
		assertEquals("河北省 石家庄市-山东省 济南市", ((TextView) row.findViewById(R.id.order_where_txt)).getText().toString());

		// 替身中的订单带着填写的每一项
		List<Goods> orders = new RemotingService(frame).getOrderWaitByGoods(phone, MyApp.userId, 1, "等待接单", -1);
		assertEquals(1, orders.size());
		Goods g = new RemotingService(frame).getOrderById(orders.get(0).getId(), MyApp.userId);
		assertEquals("河北省 石家庄市", g.getStartAddress());
		assertEquals("山东省 济南市", g.getEndAddress());
		assertEquals("建材 厢式车 9.6米 10吨到20吨 2500", g.getGoodsType() + " " + g.getCarModel() + " " + g.getCarLong()
				+ " " + g.getWeight() + " " + g.getFreight());
		// Dates are stored with midnight as the time of day.
		assertEquals(day(2) + " 00:00:00", g.getShipmentsTime());
		assertEquals(day(5) + " 00:00:00", g.getArriveTime());
		assertTrue(g.getReleaseTime().startsWith(day(0)));
		assertEquals("轻拿轻放", g.getRemarks());
		assertEquals("13912345678", g.getContactPhone());
		assertEquals("等待接单", g.getState());
		assertNotNull("没有货物照片", g.getGoodsPicture());
		// The stored picture URL starts with BASE, so the rest is fetched as a path and must not
		// be empty.
		assertTrue(get(g.getGoodsPicture().substring(BASE.length())).length() > 0);
	}

	@Test
	public void unreviewedOwnerIsToldToWait() {
		// This owner must get the waiting-review toast and stay on step one.
		loggedInOwner(null);
		openPublish();
		click(view(R.id.btn));
		waitForToast("您的账号等待审核中...");
		assertTrue(page() instanceof HZ_FaHuoOneFragment);
	}

	@Test
	public void locatedStartWithoutDestinationAsksForIt() {
		loggedInOwner("李定位");
		// Setting the located city before opening makes the start field show it instead of the
		// placeholder.
		MyApp.city = "石家庄市";
		openPublish();
		assertEquals("石家庄市", text(R.id.fahuo_location_tv));
		click(view(R.id.btn));
		waitForToast("请设置终点");
		assertTrue(page() instanceof HZ_FaHuoOneFragment);
	}

	@Test
	public void weightResetsWithTheCarAndFreightHasALimit() throws Exception {
		String phone = loggedInOwner("赵规则");
		MyApp.city = "石家庄市";
		openPublish();
		choosePlace(R.id.fahuo_lin_setarrive, "北京市", "北京市");
		next(HZ_FaHuoTwoFragment.class);
		choose(R.id.lin_goodstype, "食品");
		choose(R.id.lin_cartype, "厢式车");
		choose(R.id.lin_carlong, "9.6米");
		choose(R.id.lin_weight, "5吨到10吨");
		// 换车型或车长后须重选重量
		choose(R.id.lin_cartype, "冷藏车");
		assertEquals("请选择重量", text(R.id.tv_weight));
		choose(R.id.lin_weight, "5吨到10吨");
		choose(R.id.lin_carlong, "7.2米");
		assertEquals("请选择重量", text(R.id.tv_weight));
		click(view(R.id.btn));
		assertEquals("请选择重量", ShadowToast.getTextOfLatestToast());
		// 运费不是数字或超过一亿不发送
		choose(R.id.lin_weight, "5吨到10吨");
		((EditText) view(R.id.et_freight)).setText(".");
		click(view(R.id.btn));
		assertEquals("运费超出范围", ShadowToast.getTextOfLatestToast());
		((EditText) view(R.id.et_freight)).setText("100000001");
		pickDate(R.id.lin_date, 1);
		click(view(R.id.btn));
		assertEquals("运费超出范围", ShadowToast.getTextOfLatestToast());
		// Neither refused attempt reached the server.
		assertEquals(0, new RemotingService(frame).getOrderWaitByGoods(phone, MyApp.userId, 1, "等待接单", -1).size());
		// 改好运费后发布，回复到达前离开
		((EditText) view(R.id.et_freight)).setText("2500");
		click(view(R.id.btn));
		RemotingService service = new RemotingService(frame);
		// Destroying right after the valid submit means the reply arrives with no activity left.
		frameController.pause().stop().destroy();
		waitFor("已发布", () -> service.getOrderWaitByGoods(phone, MyApp.userId, 1, "等待接单", -1).size() == 1);
		// The short sleep and idle let the late reply's callbacks run, so any error in them fails
		// this test.
		Thread.sleep(100);
		idle();
	}

	@Test
	public void leavingBeforeTheStateCheckReturnsIsQuiet() throws Exception {
		loggedInOwner("钱离开");
		MyApp.city = "石家庄市";
		openPublish();
		// 点下一步后马上离开：审核状态的回复到达时界面已不在
		click(view(R.id.btn));
		frameController.pause().stop().destroy();
		// MyApp.isOk turning true shows the review reply came back after the destroy.
		waitFor("审核状态", () -> MyApp.isOk);
		Thread.sleep(100);
		idle();
	}

	// 如首页的“发布货源”入口一样打开
	private void openPublish() {
		frameController = Robolectric.buildActivity(HuoZhu_FrameActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HuoZhu_FrameActivity.class).putExtra("index", "1")).setup();
		frame = frameController.get();
	}

	private Fragment page() {
		return frame.getSupportFragmentManager().findFragmentById(R.id.main_fl_content);
	}

	private View view(int id) {
		// Looks only inside the current fragment's view, so ids resolve on the step that is shown.
		return page().getView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private void next(Class<? extends Fragment> step) {
		click(view(R.id.btn));
		// Waits until the given step class is the fragment in the content frame.
		waitFor("下一步", () -> step.isInstance(page()));
	}

	/** 打开设置坐标界面，在弹出列表中选省、再选市，确认后把结果交回发货页 */
	private void choosePlace(int row, String province, String city) {
		click(view(row));
		Activity zuobiao = follow(frame);
		spinner(zuobiao, R.id.provinces, province);
		spinner(zuobiao, R.id.citys, city);
		click(zuobiao.findViewById(R.id.btn_confirm));
		returnResult(zuobiao);
	}

	private static void spinner(Activity activity, int id, String item) {
		click(activity.findViewById(id));
		ListView lv = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.spinner_list);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Compares against the adapter item itself, so the text must match exactly.
			if (item.equals(lv.getAdapter().getItem(i))) {
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
				idle();
				return;
			}
		}
		// Reached only when no item matched.
		fail("列表中没有 " + item);
	}

	/** 被打开的界面结束后，把它的结果交给发货页；发货页如真机一样先暂停、再恢复 */
	private void returnResult(Activity opened) {
		assertTrue(opened.isFinishing());
		// The frame is paused before the result is delivered and resumed after it, the order a
		// device uses when returning from an activity.
		frameController.pause();
		shadowOf(frame).receiveResult(opened.getIntent(), shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
		frameController.resume();
		idle();
	}

	/** 单选对话框中选一项 */
	private void choose(int row, String item) {
		click(view(row));
		RadioGroup group = (RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.radiogroup1);
		for (int i = 0; i < group.getChildCount(); i++) {
			RadioButton rb = (RadioButton) group.getChildAt(i);
			if (item.equals(rb.getText().toString())) {
				rb.performClick();
				idle();
				// The chosen item must then appear in that row's text view.
				assertEquals(item, text(tvOf(row)));
				return;
			}
		}
		fail("对话框中没有 " + item);
	}

	private static int tvOf(int row) {
		// Any row other than the first three maps to the weight text view.
		return row == R.id.lin_goodstype ? R.id.tv_goodstype : row == R.id.lin_cartype ? R.id.tv_cartype
				: row == R.id.lin_carlong ? R.id.tv_carlong : R.id.tv_weight;
	}

	/** 日期选择框选今天之后第 days 天并确定 */
	private void pickDate(int row, int days) {
		click(view(row));
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		// Calendar.MONTH is zero-based, as updateDate expects, so the fields pass straight
		// through; adding days rolls over month ends, so day 30 plus 2 becomes the 1st or 2nd.
		dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	private static String day(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		// The yyyy-MM-dd form the pages show and the prefix of the server's stored dates.
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}
}
