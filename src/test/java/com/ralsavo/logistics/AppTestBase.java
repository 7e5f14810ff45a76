/*
 * Shared base for the app's Robolectric tests. Class initialisation starts a BackendServer on a
 * system-chosen port and sets the logistics.server property before any test runs; resetApp then
 * checks that RemotingService picked up that address. Each test instance records the activities it
 * launches and finishes them afterwards. The helpers drive the UI: launch, follow and click, then
 * waitFor, which alternates sleeping with running the main looper so results from background
 * threads are delivered. There are also raw HTTP calls that prepare accounts, orders and grabs
 * directly on the backend.
 */
package com.ralsavo.logistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralsavo.logistics.util.RemotingService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * 测试公共部分：后台替身（127.0.0.1 上的空闲端口，由系统属性 logistics.server 指给 App）、
 * 启动界面、等待主线程消息、准备已登录的货主和订单。
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Static initialisers run in order, so the server is up and the property set before BASE is
	 * built and before any test reaches RemotingService.
	 */
	protected static final BackendServer backend = startBackend();
	protected static final String BASE = "http://127.0.0.1:" + backend.getPort();
	/**
	 * Seeded from the clock, below 1,000,000; newPhone increments it for each new number.
	 */
	private static int phoneSeq = (int) (System.nanoTime() % 1000000);

	private final List<Activity> activities = new ArrayList<Activity>();

	private static BackendServer startBackend() {
		// Port 0 lets the system pick a free port, which getPort then reports.
		BackendServer server = BackendServer.start(0);
		System.setProperty("logistics.server", "http://127.0.0.1:" + server.getPort());
		return server;
	}

	@Before
	public void resetApp() {
		// Fails if RemotingService took its address from anywhere other than the property set
		// above.
		assertEquals(BASE, RemotingService.IP);
		// These MyApp fields are static and would otherwise carry over from the previous test.
		MyApp.password = null;
		MyApp.isOk = false;
		MyApp.city = null;
	}

	@After
	public void finishActivities() {
		for (Activity activity : activities) {
			activity.finish();
		}
		// A progress dialog left open by MyApp would otherwise outlive the test.
		MyApp.getInstance().stopProgressDialog();
	}

	protected static String newPhone() {
		// Example: phoneSeq 123455 becomes 123456, giving "13800123456"; the modulo keeps the
		// suffix at 8 digits, so numbers stay 11 digits long.
		return "138" + String.format("%08d", ++phoneSeq % 100000000);
	}

	protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
		// setup() takes the activity through creation to a resumed, visible state before the test
		// touches its views.
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		activities.add(activity);
		return activity;
	}

	/** 启动上一个界面请求打开的界面 */
	protected Activity follow(Activity from) {
		// Taking the next started intent consumes it, so each started screen can be followed only
		// once; the assertion fails when nothing was started.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("没有打开新界面", next);
		try {
			// The class comes from the intent's component and is launched with that same intent,
			// so extras reach it.
			return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	protected static void idle() {
		// Runs tasks queued on the main looper, including results that background threads posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 等待后台线程把结果交给主线程 */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// Up to 600 rounds of 30 ms, about 18 seconds; the condition is tested before each sleep,
		// and the looper runs after it.
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
		// One last check after the loop turns a timeout into a failure that names what was
		// awaited.
		assertTrue("等待超时：" + what, condition.getAsBoolean());
	}

	protected static void waitForToast(String text) {
		waitFor("提示 " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static void click(View view) {
		// performClick returns false when the view has no click listener, which would leave the
		// test clicking nothing.
		assertTrue(view.performClick());
		idle();
	}

	/** 点对话框的“是”按钮 */
	protected static void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AlertDialog);
		click(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/** 点下拉刷新列表的第 row 行（0 起，不算表头） */
	protected static void clickRow(PullToRefreshListView list, int row) {
		ListView lv = list.getRefreshableView();
		// Measuring and laying out at a fixed 480×4000 gives the list real bounds before the
		// click; with one header, row 0 becomes position 1.
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 4000);
		int position = row + lv.getHeaderViewsCount();
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		idle();
	}

	/** 下拉刷新（up 为 false）或上拉加载（up 为 true）：调用列表上登记的监听器，如同手指拖动后松开 */
	@SuppressWarnings("unchecked")
	protected static void pull(PullToRefreshListView list, boolean up) {
		try {
			// The library keeps the listener in a private field, so it is read by reflection; only
			// the two-way listener is called, as a finished drag would.
			Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
			field.setAccessible(true);
			PullToRefreshBase.OnRefreshListener2<ListView> listener = (PullToRefreshBase.OnRefreshListener2<ListView>) field.get(list);
			if (up) {
				listener.onPullUpToRefresh(list);
			} else {
				listener.onPullDownToRefresh(list);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** 进度框还开着：还在载入 */
	protected static boolean isLoading() {
		// The latest dialog still showing is taken to be the progress dialog of a load in
		// progress.
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing();
	}

	protected static int rows(PullToRefreshListView list) {
		ListView lv = list.getRefreshableView();
		// Returns -1 while no adapter is set, which keeps it apart from an empty list; for
		// example, 7 items with 1 header and 1 footer give 5 rows.
		return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** 注册一个货主（可选地提交姓名使其通过审核），并以它登录 */
	protected static String loggedInOwner(String name) {
		String phone = newPhone();
		RemotingService service = new RemotingService(RuntimeEnvironment.getApplication());
		// Sending the SMS first is what lets the backend hand out a code for the registration
		// below.
		service.SendMessages(phone);
		assertTrue((Boolean) service.insertGoodsOwenrReg(phone, "secret1", backend.smsCode(phone)).get("success"));
		if (name != null) {
			// Posting a name is what lets the account pass review; with null the owner stays
			// unreviewed.
			post("/GoodsOwenr/GoodsOwenrReg/ModifyGoodsOwenrReg", "telephone=" + phone + "&name=" + enc(name));
		}
		Map<String, Object> login = service.GoodsOwenrLogin(phone, "secret1");
		MyApp.isLogin = true;
		// The login reply's "message" is used as the user id and sent as the key in later
		// requests.
		MyApp.userId = (String) login.get("message");
		MyApp.telephone = phone;
		MyApp.password = "secret1";
		return phone;
	}

	/** 以当前货主发布一个订单，返回其 id */
	protected static int publishOrder(String start, String end, String weight, String releaseTime) {
		// Only route, weight and time vary; the other order fields are fixed, and the reply is
		// JSON whose "id" is returned.
		String reply = post("/Order/InsertOrder", "telephone=" + MyApp.telephone + "&StartAddress=" + enc(start)
				+ "&EndAddress=" + enc(end) + "&ReleaseTime=" + enc(releaseTime) + "&GoodsType=" + enc("建材")
				+ "&CarModels=" + enc("厢式车") + "&CarLong=" + enc("9.6米") + "&Weight=" + enc(weight)
				+ "&Freight=800&ArrvieTime=2099-01-01&Remarks=" + enc("轻拿轻放") + "&ContactPhone=" + MyApp.telephone);
		return com.alibaba.fastjson.JSON.parseObject(reply).getIntValue("id");
	}

	/** 车主端抢单（车主用的是另一个 App，这里直接调用替身的接口） */
	protected static void grab(int orderId, int carId) {
		// The grab succeeds only if the reply text contains "true".
		assertTrue(get("/CarOwnerGrabSingle/GrabSingle?orderid=" + orderId + "&carId=" + carId).contains("true"));
	}

	protected static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	protected static String get(String path) {
		return http(path, null);
	}

	protected static String post(String path, String form) {
		return http(path, form);
	}

	private static String http(String path, String form) {
		// A null form sends a GET; otherwise setDoOutput turns the request into a form-encoded
		// POST in UTF-8, and the whole reply is read as UTF-8. Any exception, including the
		// IOException getInputStream throws on an error status, becomes a test failure.
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(BASE + path).openConnection();
			if (form != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(form.getBytes("UTF-8"));
				}
			}
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				in.transferTo(bytes);
				return bytes.toString("UTF-8");
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
