/*
 * Drives the owner's order screens end to end under Robolectric: the waiting, grabbed, in-transit
 * and delivered tabs. Each test seeds orders on the server with publishOrder, grab and
 * state-change requests. It then opens the frame activity through openOrders, clicks rows and
 * buttons, and checks both the shown fragment's views and the server's records. The frame and its
 * controller fields are shared by the helpers, so openOrders must run before any helper that reads
 * frame. Rows are read by asking the list's adapter for a fresh view, offset past the
 * pull-to-refresh header.
 */
package com.ralsavo.logistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralsavo.logistics.adapter.HZ_Order_CarListAdapter;
import com.ralsavo.logistics.entity.Car;
import com.ralsavo.logistics.entity.CommentInfo;
import com.ralsavo.logistics.fragment.HZ_OrderCardetailFragment;
import com.ralsavo.logistics.fragment.HZ_OrderCarlistlFragment;
import com.ralsavo.logistics.fragment.HZ_OrderModifyFragment;
import com.ralsavo.logistics.fragment.HZ_OrderOneFragment;
import com.ralsavo.logistics.fragment.HZ_OrderThreeFragment;
import com.ralsavo.logistics.fragment.HZ_OrderTwoFragment;
import com.ralsavo.logistics.util.RemotingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单：等待接单、被抢单、在途中、已送达四个标签页的工作
 */
public class OrdersTest extends AppTestBase {
	/**
	 * One hour in milliseconds; release times and the 48-hour expiry are built from multiples of
	 * it.
	 */
	private static final long HOUR = 3600000L;
	/**
	 * Set by the first openOrders call and reused afterwards, so later calls only switch to the
	 * order tab.
	 */
	private HuoZhu_FrameActivity frame;
	private ActivityController<HuoZhu_FrameActivity> frameController;

	@Test
	public void waitingOrdersPageTimerOpenAndCancel() {
		loggedInOwner("张三");
		long now = System.currentTimeMillis();
		int[] ids = new int[6];
		long[] released = new long[6];
		String[] times = new String[6];
		for (int i = 0; i < 6; i++) {
			// 发布于 9.5 小时前（依次再早一分钟，取整到秒），剩 38 小时
			released[i] = (now - 19 * HOUR / 2 - i * 60000L) / 1000 * 1000;
			times[i] = time(released[i]);
			ids[i] = publishOrder("河北省 石家庄市", "山东省 济南市", "10吨到20吨", times[i]);
		}
		openOrders();
		// The first page holds five rows, so the sixth order only arrives with the pull-up.
		PullToRefreshListView list = list(R.id.order_wait_list, 5);
		assertEquals("剩余：38小时", text(row(list, 0), R.id.order_time_txt));
		assertEquals("河北省 石家庄市-山东省 济南市", text(row(list, 0), R.id.order_where_txt));
		// 上拉：追加第二页；再上拉：已显示全部内容
		pull(list, true);
		waitFor("第二页", () -> rows(list) == 6);
		pull(list, true);
		waitForToast("已显示全部内容");
		assertEquals(6, rows(list));
		// 每个订单的到期时间（发布 + 48 小时）在定时器表里只有一条
		Map<Integer, String> timer = new HashMap<Integer, String>();
		Cursor cursor = frame.getContentResolver().query(MyApp.timeInfoUri, null, null, null, null);
		while (cursor.moveToNext()) {
			int id = cursor.getInt(cursor.getColumnIndex("_id"));
			// HashMap.put returns the previous value, so a non-null result means a second timer
			// row with the same _id.
			assertTrue("重复的定时器 " + id, timer.put(id, cursor.getString(cursor.getColumnIndex("totaltime"))) == null);
		}
		cursor.close();
		for (int i = 0; i < 6; i++) {
			// The expected expiry is the release time plus 48 hours, stored as a millisecond count
			// in text.
			assertEquals(String.valueOf(released[i] + 48 * HOUR), timer.get(ids[i]));
		}
		// 取消第一个：确认后替身上删除、行消失
		click(row(list, 0).findViewById(R.id.order_btn_cancel));
		assertEquals(frame.getString(R.string.deleteorder), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		confirm();
		waitFor("取消订单", () -> rows(list) == 5);
		assertNull(state(ids[0]));
		// 别处已删掉的订单：取消失败，行还在
		get("/Order/Del?id=" + ids[1]);
		// Rows are newest first: ids[0] was released latest, so once it is gone row 0 is ids[1].
		click(row(list, 0).findViewById(R.id.order_btn_cancel));
		confirm();
		waitForToast("取消货单失败！");
		assertEquals(5, rows(list));
		// 下拉：重新载入第一页（替身上还剩 4 个）
		pull(list, false);
		// Four of six remain: ids[0] was cancelled here and ids[1] was deleted on the server.
		waitFor("重新载入", () -> rows(list) == 4);
		// 点一行：查看货源
		clickRow(list, 0);
		assertTrue(shown() instanceof HZ_OrderModifyFragment);
		assertEquals("河北省 石家庄市", text(R.id.order_modify_rel1_txt));
		assertEquals("山东省 济南市", text(R.id.order_modify_rel2_txt));
		// After the reload, row 0 is ids[2]; only the date part of its release time is shown.
		assertEquals(times[2].substring(0, 10), text(R.id.order_modify_tv_fabu));
		assertEquals("10吨到20吨", text(R.id.order_modify_tv_weight));
		assertEquals("800", text(R.id.order_modify_et_freight));
		assertEquals(MyApp.telephone, text(R.id.order_modify_et_contact));
		assertEquals("轻拿轻放", text(R.id.order_modify_et_remark));
	}

	@Test
	public void grabbedOrderCarsDetailCallAcceptAndReject() {
		loggedInOwner("李四");
		long now = System.currentTimeMillis();
		int a = publishOrder("河北省 石家庄市", "山东省 济南市", "10吨到20吨", time(now - 2 * HOUR));
		int b = publishOrder("山东省 济南市", "上海市 上海市", "20吨到30吨", time(now - HOUR));
		// 还没有车抢单时打开被抢单标签：空的；车抢单后下拉，两单出现
		openOrders();
		click(frame.findViewById(R.id.order_one_rel_qiang));
		// Waiting for the first load to end means the later pull, not the initial load, is what
		// brings in the two grabbed orders.
		waitFor("被抢单载入", () -> !isLoading());
		grab(a, 1);
		grab(b, 2);
		pull((PullToRefreshListView) frame.findViewById(R.id.order_qiang_list), false);
		PullToRefreshListView list = list(R.id.order_qiang_list, 2);
		// b was published an hour after a, so it sorts to row 0.
		assertEquals("订单编号：" + b, text(row(list, 0), R.id.qiang_chezhu_tv));
		// 拒绝 b：确认后删除
		click(row(list, 0).findViewById(R.id.order_btn_reject));
		confirm();
		waitFor("拒绝", () -> rows(list) == 1);
		assertNull(state(b));
		// 点 a 这一行、或它的“查看接单车主”：抢单的车
		clickRow(list, 0);
		assertTrue(shown() instanceof HZ_OrderCarlistlFragment);
		list(R.id.car_list_listview, 1);
		back();
		click(frame.findViewById(R.id.order_one_rel_qiang));
		// The accept button on a's row must open the same car list that clicking the row does.
		click(row(list(R.id.order_qiang_list, 1), 0).findViewById(R.id.order_btn_accept));
		assertTrue(shown() instanceof HZ_OrderCarlistlFragment);
		PullToRefreshListView cars = list(R.id.car_list_listview, 1);
		assertEquals("张建国", text(row(cars, 0), R.id.car_list_name));
		// 张建国（已认证）的行复用给另一单的刘洋（未认证）：不留认证标志
		int c = publishOrder("河北省 石家庄市", "北京市 北京市", "1吨到5吨", time(now));
		grab(c, 5);
		List<Car> two = new ArrayList<Car>(new RemotingService(frame).FindOwnerGrabSingle(a, 1, 0, 0));
		two.addAll(new RemotingService(frame).FindOwnerGrabSingle(c, 1, 0, 0));
		// The adapter holds a's certified car followed by c's uncertified one. Passing row 0's
		// view back as the convert view for row 1 checks that the badge is reset rather than kept.
		HZ_Order_CarListAdapter adapter = new HZ_Order_CarListAdapter(frame, two, a, null, null);
		View reused = adapter.getView(0, null, cars.getRefreshableView());
		adapter.getView(1, reused, cars.getRefreshableView());
		ImageView badge = (ImageView) reused.findViewById(R.id.car_list_identify);
		assertEquals(R.drawable.not_identify, shadowOf(badge.getDrawable()).getCreatedFromResId());
		// 点车：货车详情
		clickRow(cars, 0);
		assertTrue(shown() instanceof HZ_OrderCardetailFragment);
		assertEquals("张建国", text(R.id.cardetail_name));
		assertEquals("车牌号 冀A12345", text(R.id.cardetail_chepai));
		assertEquals("好评:0 中评:0 差评:0", text(R.id.cardetail_pingjia));
		assertEquals("石家庄市", text(R.id.cardetail_position));
		assertTrue(text(R.id.cardetail_distance).endsWith("公里"));
		assertEquals("厢式车", text(R.id.cardetail_cartype));
		assertEquals("9.6米", text(R.id.cardetail_carlong));
		assertEquals("10吨到20吨", text(R.id.cardetail_weight));
		assertEquals(5f, ((RatingBar) frame.findViewById(R.id.cardetail_ratingbar)).getRating(), 0);
		// 未审核：提示；已审核：拨车主电话
		MyApp.isOk = false;
		click(frame.findViewById(R.id.cardetail_btn));
		assertEquals("您的账号等待审核中...", ShadowToast.getTextOfLatestToast());
		MyApp.isOk = true;
		click(frame.findViewById(R.id.cardetail_btn));
		Intent call = shadowOf(frame).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13803110001", call.getDataString());
		// 返回车主列表，接受抢单：在途中，打开在途标签
		back();
		cars = list(R.id.car_list_listview, 1);
		click(row(cars, 0).findViewById(R.id.accept_qiang_btn));
		confirm();
		waitForToast("操作成功！");
		// Idling lets the posted switch back to the order tabs run before the shown fragment is
		// checked.
		idle();
		assertTrue(shown() instanceof HZ_OrderOneFragment);
		assertEquals("接单车主：张建国", text(row(list(R.id.order_road_list, 1), 0), R.id.road_chezhu_tv));
		assertEquals("在途中", state(a));
	}

	@Test
	public void inTransitDeliveredSendsPoints() {
		loggedInOwner("王五");
		long now = System.currentTimeMillis();
		int a = onTheWay("山东省 济南市", "10吨到20吨", time(now - 3 * HOUR));
		onTheWay("火星 无名市", "1吨到5吨", time(now - 2 * HOUR));
		int c = onTheWay("山东省 济南市", "5吨到10吨", time(now - HOUR));
		// c 打开后已在别处确认送达：本机再确认则失败
		openRoadRow(3);
		get("/Order/ModifyState?id=" + c + "&key=" + MyApp.userId + "&state=" + enc("已送达") + "&score=0");
		send();
		waitForToast("操作失败！");
		// The failed confirmation must not add any points.
		assertEquals(0, score());
		// 距离未知（0）：至少给 1 分，然后打开已送达标签
		openRoadRow(2);
		send();
		list(R.id.order_list, 2);
		assertEquals(1, score());
		// 石家庄到济南 277.4 公里，10吨到20吨 系数 15：41 分
		openRoadRow(1);
		assertEquals("河北省 石家庄市", text(R.id.order_two_rel1_txt));
		assertEquals("山东省 济南市", text(R.id.order_two_rel2_txt));
		assertEquals(time(now - 3 * HOUR).substring(0, 10), text(R.id.order_two_tv_date));
		assertEquals("厢式车,9.6米", text(R.id.order_two_tv_cartype));
		assertEquals(MyApp.telephone, text(R.id.order_two_tv_telephone));
		assertEquals("轻拿轻放", text(R.id.order_two_tv_remark));
		// 确认后等结果时已离开界面：回来后是已送达列表
		click(frame.findViewById(R.id.order_btn_send));
		// The activity is paused, saved and stopped while the dialog is open, so the
		// confirmation's reply arrives with the screen in the background.
		frameController.pause().saveInstanceState(new Bundle()).stop();
		confirm();
		waitFor("确认送达", () -> !isLoading());
		frameController.start().resume();
		list(R.id.order_list, 3);
		// 42 is the 1 point from the unknown-distance order plus the 41 for a.
		assertEquals(42, score());
		assertEquals("已送达", state(a));
		// 转屏：界面连同订单页重建
		frame = frameController.recreate().get();
		assertTrue(frame.getSupportFragmentManager().findFragmentById(R.id.main_fl_content) != null);
	}

	@Test
	public void deliveredRangePickerAndRating() {
		loggedInOwner("赵六");
		long now = System.currentTimeMillis();
		// Ten days back falls outside the last-week range, while one hour back falls inside it.
		int old = onTheWay("广东省 广州市", "5吨到10吨", time(now - 10 * 24 * HOUR));
		int recent = onTheWay("广东省 广州市", "5吨到10吨", time(now - HOUR));
		for (int id : new int[] { old, recent }) {
			get("/Order/ModifyState?id=" + id + "&key=" + MyApp.userId + "&state=" + enc("已送达") + "&score=0");
		}
		openOrders();
		click(frame.findViewById(R.id.order_one_rel_arrive));
		PullToRefreshListView list = list(R.id.order_list, 2);
		// 时间段：最近一周只剩新的，全部又是两个
		pick(0);
		waitFor("最近一周", () -> rows(list) == 1);
		assertEquals("最近一周", text(R.id.spinner_select_tv));
		// 下拉刷新仍按选的时间段
		pullDown(list);
		assertEquals(1, rows(list));
		pick(5);
		waitFor("全部", () -> rows(list) == 2);
		// 点新的：评价车主（承运人）
		rate("");
		waitForToast("写一些评语吧");
		// The string is 31 characters, one over the limit of 30.
		rate("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一"); // 31 个字
		waitForToast("您的评价有点多哦，请控制在30个字符以内");
		assertEquals("单号：" + recent, text(R.id.order_id_tv));
		assertEquals("王海涛", text(R.id.chezhu_name_tv));
		// Choosing the middle radio button is what gives the stored comment the grade checked at
		// the end.
		frame.findViewById(R.id.radio_normal).performClick();
		rate("准时送达，服务好");
		waitForToast("评价成功！感谢您的评价");
		idle();
		assertTrue(shown() instanceof HZ_OrderOneFragment);
		// 同一订单再评价
		click(frame.findViewById(R.id.order_one_rel_arrive));
		list(R.id.order_list, 2);
		rate("再评一次");
		waitForToast("您已经评价过了");
		// Exactly one stored comment shows that the second rating was not saved.
		List<CommentInfo> comments = new RemotingService(frame).GetCommentBycarPhone("13705250003", 1);
		assertEquals(1, comments.size());
		assertEquals("准时送达，服务好", comments.get(0).getContent());
		assertEquals("中评", comments.get(0).getGrade());
		assertEquals("赵六", comments.get(0).getGoodsName());
	}

	// ---------------------------------------------------------------- 帮助

	private static String time(long millis) {
		// Formats in the default time zone at seconds precision, the form the server stores and
		// the pages compare against.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	/** 发往 end 的在途订单：去广州的从南京出发、车 3 承运，其它从石家庄出发、车 1 承运 */
	private int onTheWay(String end, String weight, String release) {
		int id = publishOrder(end.contains("广州") ? "江苏省 南京市" : "河北省 石家庄市", end, weight, release);
		grab(id, end.contains("广州") ? 3 : 1);
		// The state change must answer "true"; otherwise the order is not in transit and later tab
		// counts would be off.
		assertTrue(get("/Order/ModifyState?id=" + id + "&key=" + MyApp.userId + "&state=" + enc("在途中") + "&score=0").contains("true"));
		return id;
	}

	/** 首页点“发布货源”进入主界面，再点底部“订单” */
	private void openOrders() {
		// Launching only once keeps a single frame per test; later calls just click the bottom
		// order tab.
		if (frame == null) {
			MainActivity main = launch(MainActivity.class, null);
			click(main.findViewById(R.id.hz_rel_two));
			// The frame is built from the intent MainActivity started, so it gets the same extras
			// as a real launch.
			frameController = Robolectric.buildActivity(HuoZhu_FrameActivity.class, shadowOf(main).getNextStartedActivity()).setup();
			frame = frameController.get();
		}
		click(frame.findViewById(R.id.main_bottom_rel_order));
	}

	private Fragment shown() {
		return frame.getSupportFragmentManager().findFragmentById(R.id.main_fl_content);
	}

	private void back() {
		// The back control lives in the action bar's custom view, not in the fragment.
		click(frame.getActionBar().getCustomView().findViewById(R.id.back));
	}

	private PullToRefreshListView list(int id, int count) {
		// Checks that the view exists first, because the list belongs to a fragment that may not
		// be attached yet.
		waitFor("列表 " + count + " 行", () -> frame.findViewById(id) != null && rows((PullToRefreshListView) frame.findViewById(id)) == count);
		return (PullToRefreshListView) frame.findViewById(id);
	}

	private static View row(PullToRefreshListView list, int row) {
		ListView lv = list.getRefreshableView();
		// getView with a null convert view inflates a new row. The header count is added because
		// the pull-to-refresh list puts a header row ahead of the data.
		return lv.getAdapter().getView(row + lv.getHeaderViewsCount(), null, lv);
	}

	private static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	private String text(int id) {
		return ((TextView) frame.findViewById(id)).getText().toString();
	}

	/** 在途标签（共 count 行）的第一行：货源详情载入 */
	private void openRoadRow(int count) {
		openOrders();
		click(frame.findViewById(R.id.order_one_rel_road));
		PullToRefreshListView list = list(R.id.order_road_list, count);
		assertEquals("接单车主：张建国", text(row(list, 0), R.id.road_chezhu_tv));
		clickRow(list, 0);
		assertTrue(shown() instanceof HZ_OrderTwoFragment);
		// The description starting with the goods type shows that the detail request has returned.
		waitFor("货源详情", () -> text(R.id.order_two_tv_description).startsWith("建材 "));
	}

	/** 下拉刷新，等它通知列表 */
	private static void pullDown(PullToRefreshListView list) {
		// A one-element array lets the observer set a flag that the waitFor lambda can read.
		boolean[] changed = new boolean[1];
		list.getRefreshableView().getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changed[0] = true;
			}
		});
		pull(list, false);
		waitFor("下拉刷新", () -> changed[0]);
	}

	/** 点“已送达”并确认 */
	private void send() {
		click(frame.findViewById(R.id.order_btn_send));
		confirm();
	}

	/** 替身上订单的状态，没有则为 null */
	private static String state(int id) {
		JSONObject order = JSON.parseObject(get("/Order/GetOrderById?id=" + id + "&key=" + MyApp.userId));
		// A missing order parses to null and is reported as null.
		return order == null ? null : order.getString("State");
	}

	private int score() {
		// Total points of the logged-in owner, read from the first page of the points query.
		return new RemotingService(frame).getGoodsScore(MyApp.userId, MyApp.telephone, 1).getScoreTotal();
	}

	/** 时间段选择框：点开后点第 i 项 */
	private void pick(int i) {
		click(frame.findViewById(R.id.order_four_spinner));
		// The selector opens a PopupWindow, so its list is taken from the latest popup the
		// application recorded.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView lv = (ListView) popup.getContentView().findViewById(R.id.spinner_list);
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		// Runs the reload that the item click posts.
		idle();
	}

	/** 已送达第一行（新的）的评价页：写评语后点“评价” */
	private void rate(String comment) {
		// Opens the rating page from row 0 of the delivered list only when it is not already
		// shown, so repeated calls after a refused rating stay on the same page.
		if (!(shown() instanceof HZ_OrderThreeFragment)) {
			clickRow((PullToRefreshListView) frame.findViewById(R.id.order_list), 0);
			// The car number appearing marks the carrier details as loaded.
			waitFor("车主信息", () -> "苏A34567".equals(text(R.id.chezhu_carno_tv)));
		}
		((EditText) frame.findViewById(R.id.content_et)).setText(comment);
		click(frame.findViewById(R.id.order_btn_pingjia));
	}
}
