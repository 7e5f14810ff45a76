/*
 * Exercises the owner's personal centre under Robolectric: the profile, the settings switch, order
 * statistics, the points list and the editable information page. Each test creates an owner and
 * seeds data on the server through deliver, upload, get or post. It then calls open(), which
 * builds the frame activity and waits for the loading dialog to close before clicking an entry.
 * Images are checked by drawing the drawable and reading its centre pixel, which relies on the
 * native graphics mode set on the class. finishFrame ends the activity after each test.
 */
package com.ralsavo.logistics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralsavo.logistics.activity.ImageActivity;
import com.ralsavo.logistics.entity.HuoZhu;
import com.ralsavo.logistics.fragment.HZ_PersonalFiveFragment;
import com.ralsavo.logistics.fragment.HZ_PersonalFourFragment;
import com.ralsavo.logistics.fragment.HZ_PersonalOneFragment;
import com.ralsavo.logistics.fragment.HZ_PersonalThreeFragment;
import com.ralsavo.logistics.fragment.HZ_PersonalTwoFragment;
import com.ralsavo.logistics.util.RemotingService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * 个人中心：资料、设置、订单统计、积分、我的信息
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalTest extends AppTestBase {
	/**
	 * Opaque ARGB values that colour() returns when a pixel is clearly red or clearly blue.
	 */
	private static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;
	/**
	 * Built on the application context, so it can be used before any activity exists.
	 */
	private final RemotingService service = new RemotingService(RuntimeEnvironment.getApplication());
	private ActivityController<HuoZhu_FrameActivity> controller;
	private HuoZhu_FrameActivity frame;

	@After
	public void finishFrame() {
		if (frame != null) {
			frame.finish();
		}
	}

	/** 像首页的“个人中心”一样打开，等资料载入后点 entry（0 为不点），返回显示的页面 */
	private Fragment open(int entry) {
		// The "index" extra of "3" makes the frame open on the personal centre, the same way the
		// home page entry does.
		controller = Robolectric.buildActivity(HuoZhu_FrameActivity.class, new Intent().putExtra("index", "3")).setup();
		frame = controller.get();
		// Entries are clicked only after the loading dialog has closed.
		waitFor("资料", () -> !ShadowDialog.getLatestDialog().isShowing());
		if (entry != 0) {
			click(frame.findViewById(entry));
		}
		return frame.getSupportFragmentManager().findFragmentById(R.id.main_fl_content);
	}

	private <T extends View> T view(int id) {
		return frame.findViewById(id);
	}

	/** 送达一个订单并记 score 分，返回订单 id */
	private int deliver(String end, int score) {
		int id = publishOrder("河北省 石家庄市", end, "10吨", "");
		grab(id, 1);
		// Moves the order in transit and then to delivered with the given score; both calls must
		// report success.
		assertTrue((Boolean) service.modifyState(id, MyApp.userId, RemotingService.WAY, 0).get("success"));
		assertTrue((Boolean) service.modifyState(id, MyApp.userId, RemotingService.DELIVERY, score).get("success"));
		return id;
	}

	private static byte[] png(int color) throws Exception {
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		// Walks every pixel row by row: for example, i = 41 sets x 1, y 1.
		for (int i = 0; i < 40 * 30; i++) {
			image.setRGB(i % 40, i / 40, color);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** 以 multipart 表单上传货主的一张图片（准备数据） */
	private static void upload(String phone, String field, byte[] bytes) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/GoodsOwenr/GoodsOwenrReg/ModifyGoodsOwenrReg").openConnection();
		c.setDoOutput(true);
		// The boundary XyZ must match the delimiters written into the body below.
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		try (OutputStream out = c.getOutputStream()) {
			// The first part carries the phone number. The second opens the file part, whose
			// content is the raw bytes written next. The final delimiter ends with two dashes.
			out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"telephone\"\r\n\r\n" + phone + "\r\n--XyZ\r\n"
					+ "Content-Disposition: form-data; name=\"" + field + "\"; filename=\"a.png\"\r\n\r\n").getBytes("UTF-8"));
			out.write(bytes);
			out.write("\r\n--XyZ--\r\n".getBytes("UTF-8"));
		}
		// Reading the response completes the request, and the body must contain "true".
		assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("true"));
	}

	/** 图片中心的颜色（不显示图片时为 0） */
	private static int colour(ImageView iv) {
		Drawable d = iv.getDrawable();
		// No drawable, or one without an intrinsic size, counts as no picture.
		if (d == null || d.getIntrinsicWidth() <= 0) {
			return 0;
		}
		Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		d.setBounds(0, 0, b.getWidth(), b.getHeight());
		d.draw(new Canvas(b));
		int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		// Pixels within the thresholds map to RED or BLUE, so small shifts from decoding still
		// match; any other pixel is returned unchanged.
		return Color.red(c) > 200 && Color.blue(c) < 60 ? RED : Color.blue(c) > 200 && Color.red(c) < 60 ? BLUE : c;
	}

	private static boolean shows(ImageView iv, int res) {
		// Compares the resource id the drawable was created from, so only drawables set from
		// resources can match.
		return iv.getDrawable() != null && shadowOf(iv.getDrawable()).getCreatedFromResId() == res;
	}

	/** 列表第 i 行各个文字，以空格连接 */
	private static String row(ListView lv, int i, int... ids) {
		// Adds the header count so that i counts data rows only.
		View v = lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
		return Arrays.stream(ids).mapToObj(id -> ((TextView) v.findViewById(id)).getText().toString()).collect(Collectors.joining(" "));
	}

	@Test
	public void profileShowsNamePointsHeadAndDials() throws Exception {
		String phone = loggedInOwner("王货主");
		// Scores of 3 and 5 give the 8 points the profile must show.
		deliver("山东省 济南市", 3);
		deliver("北京市 北京市", 5);
		upload(phone, "head", png(RED));
		upload(phone, "identityPicture", png(BLUE)); // 只有头像（类型 1）显示在资料里
		assertTrue(open(0) instanceof HZ_PersonalOneFragment);
		assertEquals("王货主", ((TextView) view(R.id.personal_tv)).getText().toString());
		assertEquals("积分:8", ((TextView) view(R.id.personal_one_score)).getText().toString());
		waitFor("头像", () -> colour(view(R.id.personal_photo)) == RED);

		// recreate() replaces the activity; the call dialog must then belong to the new one.
		frame = controller.recreate().get(); // 旋转屏幕：界面重建后再拨打
		waitFor("重新载入", () -> !ShadowDialog.getLatestDialog().isShowing());
		click(view(R.id.personal_btn_call));
		Context owner = ShadowDialog.getLatestDialog().getContext(); // 对话框属于重建后的界面
		// Dialog contexts can be wrapped, so base contexts are unwrapped until the activity is
		// reached.
		while (!(owner instanceof Activity)) {
			owner = ((ContextWrapper) owner).getBaseContext();
		}
		assertSame(frame, owner);
		confirm();
		Intent dial = shadowOf(frame).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:01234567890", dial.getDataString());
	}

	@Test
	public void settingsSwitchShowsAndFlipsPublicData() {
		String phone = loggedInOwner("王货主");
		get("/GoodsOwenr/GoodsOwenrReg/Publicdata?telePhone=" + phone + "&state=true");
		assertTrue(open(R.id.personal_lin_set) instanceof HZ_PersonalTwoFragment);
		ImageView sb = view(R.id.personal_sb);
		waitFor("开关", () -> shows(sb, R.drawable.sb_on));
		// Each pass flips the switch, waits for the server to hold the new value, then pauses and
		// resumes so the next pass starts from reloaded state.
		for (boolean now : new boolean[] { false, true }) { // 关掉，离开又回到界面后再打开
			click(sb);
			assertTrue(shows(sb, now ? R.drawable.sb_on : R.drawable.sb_off));
			waitFor("保存", () -> (Boolean) service.QueryPulicData(phone).get("success") == now);
			controller.pause().resume();
		}
	}

	@Test
	public void statisticsCountCitiesPerRange() {
		loggedInOwner("王货主");
		assertTrue(open(R.id.personal_lin_myorder) instanceof HZ_PersonalThreeFragment);
		// With no orders, the page only shows a toast.
		waitForToast("没找到相应数据"); // 没有订单
		// Finishing the frame lets the second open() build a new one that loads the seeded orders.
		frame.finish();

		loggedInOwner("王货主");
		publishOrder("河北省 石家庄市", "北京市 北京市", "10吨", "");
		publishOrder("河北省 石家庄市", "北京市 北京市", "10吨", "");
		publishOrder("河北省 石家庄市", "广东省 广州市", "10吨",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 200 * 86400000L)));
		open(R.id.personal_lin_myorder);
		ListView lv = view(R.id.qs_listview);
		waitFor("最近一周", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		// The week range groups the two Beijing orders into one city row with a count of 2.
		assertEquals("北京市 2", row(lv, 0, R.id.city, R.id.num));

		click(view(R.id.personal_three_spinner));
		ListView choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.spinner_list);
		// Item 4 of the range popup is the last year, as the label check confirms.
		choices.performItemClick(choices.getAdapter().getView(4, null, choices), 4, 4);
		assertEquals("最近一年", ((TextView) view(R.id.personal_spinner_tv)).getText().toString());
		waitFor("最近一年", () -> lv.getAdapter().getCount() == 2);
		assertEquals("北京市 2", row(lv, 0, R.id.city, R.id.num));
		assertEquals("广州市 1", row(lv, 1, R.id.city, R.id.num));
	}

	@Test
	public void pointsListTenAPageWithPulls() {
		loggedInOwner("王货主");
		int[] ids = new int[12];
		for (int i = 0; i < 12; i++) {
			// Scores 1 to 12 sum to 78, the total the page must show.
			ids[i] = deliver("北京市 北京市", i + 1);
		}
		assertTrue(open(R.id.personal_lin_integral) instanceof HZ_PersonalFourFragment);
		PullToRefreshListView list = view(R.id.personal_list);
		waitFor("第一页", () -> rows(list) == 10);
		assertEquals("78", ((TextView) view(R.id.personal_totalscore)).getText().toString());
		String first = row(list.getRefreshableView(), 0, R.id.personal_list_orderno, R.id.personal_list_score, R.id.personal_list_date);
		// The list is newest first: the last delivered order, with score 12, leads, followed by
		// its date and time to the second.
		assertTrue(first, first.matches(ids[11] + " 12 \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		pull(list, true);
		waitFor("第二页", () -> rows(list) == 12);
		// The second page holds the two oldest orders, so row 11 is ids[0] with 1 point.
		assertTrue(row(list.getRefreshableView(), 11, R.id.personal_list_orderno, R.id.personal_list_score).equals(ids[0] + " 1"));
		pull(list, true); // 没有更多
		waitForToast("已显示全部内容");
		assertEquals(12, rows(list));
		// Pull-down reloads from the first page, dropping back to ten rows.
		pull(list, false);
		waitFor("刷新", () -> rows(list) == 10);
		pull(list, true);
		waitFor("再加载", () -> rows(list) == 12);
		// Resuming reloads the first page, which drops the appended rows.
		controller.pause().resume(); // 回到界面从第一页重新载入
		waitFor("重新载入", () -> rows(list) == 10);
		assertTrue(row(list.getRefreshableView(), 0, R.id.personal_list_orderno).equals(ids[11] + ""));

		click(view(R.id.btn_exchange));
		waitForToast("积分兑换即将上线，敬请期待");
	}

	@Test
	public void pointsPullUpAfterAnEmptyFirstLoad() {
		loggedInOwner("王货主");
		open(R.id.personal_lin_integral);
		PullToRefreshListView list = view(R.id.personal_list);
		// The first load finds nothing, so the list is empty when the orders are added.
		waitFor("没有积分", () -> !isLoading());
		int[] ids = new int[11];
		for (int i = 0; i < 11; i++) {
			ids[i] = deliver("北京市 北京市", 1);
		}
		// The pull-up requests page two, which with eleven orders holds only the oldest. Page one
		// was never reloaded, so exactly one row shows.
		pull(list, true); // 第二页只有最早的一条
		waitFor("第二页", () -> rows(list) == 1);
		assertEquals(ids[0] + "", row(list.getRefreshableView(), 0, R.id.personal_list_orderno));
	}

	@Test
	public void myInformationShowsEditsAndSaves() throws Exception {
		// A null name leaves the name field empty, matching the first expected text below.
		String phone = loggedInOwner(null);
		post("/GoodsOwenr/GoodsOwenrReg/ModifyGoodsOwenrReg", "telephone=" + phone + "&companyName=" + enc("旧公司")
				+ "&companyAddress=" + enc("石家庄市 中山路1号") + "&businessId=B-1");
		upload(phone, "head", png(RED));
		upload(phone, "identityPicture", png(RED));
		upload(phone, "businessPicture", png(RED));
		assertTrue(open(R.id.personal_lin_mine) instanceof HZ_PersonalFiveFragment);
		assertEquals(phone, ((TextView) view(R.id.myinfo_telephone_tv)).getText().toString());
		int[][] rowsAndFields = { { R.id.myinfo_name_rel, R.id.myinfo_name_et }, { R.id.myinfo_companynam_rel, R.id.myinfo_companyname_et },
				{ R.id.myinfo_address_rel, R.id.myinfo_address_et }, { R.id.myinfo_businessid_rel, R.id.myinfo_businessid_et } };
		String[] texts = { "", "旧公司", "石家庄市 中山路1号", "B-1" };
		for (int i = 0; i < 4; i++) {
			EditText et = view(rowsAndFields[i][1]);
			assertEquals(texts[i], et.getText().toString());
			// Clicking each row must focus its field and place the cursor at the end of the text.
			click(view(rowsAndFields[i][0]));
			assertTrue(et.isFocused());
			assertEquals(texts[i].length(), et.getSelectionStart());
		}
		int[] badges = { R.id.head_identify_iv, R.id.identity_identify_iv, R.id.business_identify_iv };
		int[] photos = { R.id.head_photo_iv, R.id.identity_photo_iv, R.id.business_photo_iv };
		for (int i = 0; i < 3; i++) {
			// Freshly uploaded pictures start out not reviewed.
			assertTrue(shows(view(badges[i]), R.drawable.not_identify)); // 未审核
			int photo = photos[i];
			waitFor("照片", () -> colour(view(photo)) == RED);
		}

		// 换头像：ImageActivity 从图库选一张
		click(view(R.id.myinfo_head_rel));
		// The frame's request intent is kept so the image activity's result can be handed back to
		// it.
		Intent request = shadowOf(frame).getNextStartedActivityForResult().intent;
		Activity image = follow(frame);
		assertEquals(ImageActivity.class, image.getClass());
		Intent pick = shadowOf(image).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "blue.png");
		Files.write(picked.toPath(), png(BLUE));
		// Returns the picked file as the gallery result; ImageActivity must then finish with its
		// own result.
		shadowOf(image).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertTrue(image.isFinishing());
		shadowOf(frame).receiveResult(request, shadowOf(image).getResultCode(), shadowOf(image).getResultIntent());
		waitFor("新头像", () -> colour(view(R.id.head_photo_iv)) == BLUE);

		// 修改：清空的地址不提交，保持原样
		((EditText) view(R.id.myinfo_name_et)).setText("李四");
		((EditText) view(R.id.myinfo_companyname_et)).setText("新公司");
		((EditText) view(R.id.myinfo_address_et)).setText("");
		((EditText) view(R.id.myinfo_businessid_et)).setText("B-2");
		click(view(R.id.btn_modify));
		confirm();
		waitForToast("修改信息成功！");
		// Saving reloads the page, and the head badge switching to reviewed marks that reload.
		waitFor("重新载入", () -> shows(view(R.id.head_identify_iv), R.drawable.identify));
		assertEquals("石家庄市 中山路1号", ((EditText) view(R.id.myinfo_address_et)).getText().toString());
		assertTrue(shows(view(R.id.business_identify_iv), R.drawable.identify));

		HuoZhu owner = service.getGoodsOwnerByPhone(phone, MyApp.userId);
		assertEquals("李四 新公司 石家庄市 中山路1号 B-2",
				owner.getName() + " " + owner.getCompanyName() + " " + owner.getCompanyAddress() + " " + owner.getBusinessId());
		// The new head picture is expected as exactly one file with this prefix in external
		// storage.
		File[] saved = Environment.getExternalStorageDirectory().listFiles((d, n) -> n.startsWith("logitics_"));
		assertEquals(1, saved.length);
		try (InputStream in = new URL(owner.getPictureList().stream().filter(p -> p.getType() == 1).findFirst().get().getPicture()).openStream()) {
			// The saved file must match byte for byte what the server now serves as the type 1
			// picture.
			assertArrayEquals(Files.readAllBytes(saved[0].toPath()), in.readAllBytes()); // 上传的头像
		}
	}
}
