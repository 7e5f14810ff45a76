/*
 * Drives the shipper app's account screens under Robolectric against the test backend from
 * AppTestBase. The flows are start-up routing by login state, registration with an SMS code
 * followed by the information form, input checks shown as toasts, login that survives a restart,
 * and logout. Each test moves between screens with launch and follow. MyApp's static fields carry
 * the login state, and restart clears them and runs MyApp.onCreate again so the app reloads its
 * saved state.
 */
package com.ralsavo.logistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsavo.logistics.activity.ExacFindActivity;
import com.ralsavo.logistics.activity.HuoZhu_InformationActivity;
import com.ralsavo.logistics.activity.HuoZhu_LoginActivity;
import com.ralsavo.logistics.activity.HuoZhu_RegisterActivity;
import com.ralsavo.logistics.activity.ImageActivity;
import com.ralsavo.logistics.entity.HuoZhu;
import com.ralsavo.logistics.fragment.HZ_FaHuoOneFragment;
import com.ralsavo.logistics.fragment.HZ_PersonalOneFragment;
import com.ralsavo.logistics.util.RemotingService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 启动、注册、完善信息、登录、退出
 */
public class AccountTest extends AppTestBase {
	/**
	 * Agreement checkbox state as this test has toggled it; JUnit makes a new instance per test,
	 * so it starts false, and fillRegister clicks only when the wanted state differs.
	 */
	private boolean agreed;

	@Test
	public void startLoggedOutLeadsToLogin() {
		MainActivity main = launch(MainActivity.class, null);
		Activity next = follow(main);
		// Without a login, MainActivity finishes itself and starts the login screen.
		assertTrue(main.isFinishing());
		assertEquals(HuoZhu_LoginActivity.class, next.getClass());
	}

	@Test
	public void startLoggedInOffersThreeEntries() {
		// Putting a logged-in owner into MyApp keeps MainActivity open on its home entries.
		loggedInOwner("张三");
		MainActivity main = launch(MainActivity.class, null);
		assertFalse(main.isFinishing());
		// Each follow launches whatever main started last, so each click must be followed before
		// the next one.
		click(main.findViewById(R.id.hz_rel_two));
		HuoZhu_FrameActivity fahuo = (HuoZhu_FrameActivity) follow(main);
		assertTrue(fahuo.getSupportFragmentManager().findFragmentById(R.id.main_fl_content) instanceof HZ_FaHuoOneFragment);
		click(main.findViewById(R.id.hz_rel_three));
		assertEquals(ExacFindActivity.class, follow(main).getClass());
		click(main.findViewById(R.id.hz_rel_person));
		HuoZhu_FrameActivity personal = (HuoZhu_FrameActivity) follow(main);
		assertTrue(personal.getSupportFragmentManager().findFragmentById(R.id.main_fl_content) instanceof HZ_PersonalOneFragment);
	}

	@Test
	public void registerThenCompleteInformation() throws Exception {
		HuoZhu_RegisterActivity register = openRegister();
		String phone = newPhone();
		setText(register, R.id.et_telephone, phone);
		click(register.findViewById(R.id.tv2));
		// Asking for the code starts a countdown on the same button, which begins at 60.
		assertEquals("重新获取(60)", ((TextView) register.findViewById(R.id.tv2)).getText().toString());
		// The code is requested in the background, so poll until the backend has recorded one for
		// this phone.
		waitFor("验证码", () -> backend.smsCode(phone) != null);
		fillRegister(register, phone, backend.smsCode(phone), "secret1", true);
		// The registration reply reaches the main thread later; the register screen finishes when
		// it succeeds.
		waitFor("进入完善信息", () -> register.isFinishing());
		HuoZhu_InformationActivity info = (HuoZhu_InformationActivity) follow(register);
		assertEquals(phone, MyApp.telephone);

		// 三个图片项各自选一张图片
		int[] rows = { R.id.information_lin1, R.id.information_lin2, R.id.information_lin3 };
		for (int row : rows) {
			click(info.findViewById(row));
			// The info screen asks for ImageActivity for a result; it is launched with that same
			// intent so its extras apply.
			Intent toImage = shadowOf(info).getNextStartedActivityForResult().intent;
			Activity image = launch(ImageActivity.class, toImage);
			Intent pick = shadowOf(image).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			// A real PNG file is returned as the picked image; ImageActivity then finishes with
			// result code 2, which is passed back to info under the original request intent.
			shadowOf(image).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
			assertTrue(image.isFinishing());
			assertEquals(2, shadowOf(image).getResultCode());
			shadowOf(info).receiveResult(toImage, 2, shadowOf(image).getResultIntent());
		}
		setText(info, R.id.et_name, "李四");
		setText(info, R.id.et_company_name, "四方物流");
		setText(info, R.id.et_company_address, "北京市朝阳区");
		setText(info, R.id.et_business_id, "91110000");
		click(info.findViewById(R.id.button1));
		// Submitting the form logs in and finishes the info screen; the screen it opened must stay
		// open.
		waitFor("登录后回到首页", () -> info.isFinishing());
		assertTrue(MyApp.isLogin);
		assertFalse(follow(info).isFinishing());

		HuoZhu owner = new RemotingService(info).getGoodsOwnerByPhone(phone, MyApp.userId);
		assertTrue(owner.isSuccess());
		assertEquals("李四", owner.getName());
		assertEquals("四方物流", owner.getCompanyName());
		assertEquals("91110000", owner.getBusinessId());
		// One picture was chosen per row, so the server record holds 3.
		assertEquals(3, owner.getPictureList().size());
	}

	@Test
	public void registerRefusesBadInput() {
		HuoZhu_RegisterActivity register = openRegister();
		String phone = newPhone();
		// Each case fails locally before any request is sent, so the latest toast can be read at
		// once.
		fillRegister(register, "", "123456", "secret1", true);
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		fillRegister(register, "2380000000", "123456", "secret1", true);
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		fillRegister(register, phone, "", "secret1", true);
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		fillRegister(register, phone, "123456", "", true);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		fillRegister(register, phone, "123456", "12345", true);
		assertEquals("请输入6~18位密码", ShadowToast.getTextOfLatestToast());
		fillRegister(register, phone, "123456", "secret1", false);
		assertEquals("请阅读《软件许可及服务协议》", ShadowToast.getTextOfLatestToast());
		// 验证码错误，和已注册的手机号
		fillRegister(register, phone, "000000", "secret1", true);
		waitForToast("输入信息有误,注册失败！");
		// loggedInOwner registers a fresh phone, which gives a number that is already taken.
		fillRegister(register, loggedInOwner(null), "123456", "secret1", true);
		waitForToast("该手机号已经注册");
		// None of the failed attempts may have opened another screen.
		assertNull(shadowOf(register).peekNextStartedActivity());
	}

	@Test
	public void loginStaysLoggedInAfterRestartAndLogoutStaysOut() {
		String phone = loggedInOwner("王五");
		// The account exists with password secret1, but clearing the flag makes MainActivity route
		// to login.
		MyApp.isLogin = false;
		HuoZhu_LoginActivity login = (HuoZhu_LoginActivity) follow(launch(MainActivity.class, null));
		setText(login, R.id.et_telephone, phone);
		setText(login, R.id.et_password, "wrong99");
		click(login.findViewById(R.id.button1));
		waitForToast("登录失败，请检查手机号和密码");
		assertFalse(login.isFinishing());
		// Calls the login service directly to check the server's own message for a wrong password.
		assertEquals("密码错误", new RemotingService(login).GoodsOwenrLogin(phone, "wrong99").get("message"));
		setText(login, R.id.et_password, "secret1");
		click(login.findViewById(R.id.button1));
		waitFor("登录成功", () -> login.isFinishing());
		assertFalse(follow(login).isFinishing());
		// After the simulated restart, the login and phone must come back from the saved state.
		restart();
		assertTrue(MyApp.isLogin);
		assertEquals(phone, MyApp.telephone);
		assertFalse(launch(MainActivity.class, null).isFinishing());

		// 个人中心 -> 设置 -> 退出
		HuoZhu_FrameActivity frame = launch(HuoZhu_FrameActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HuoZhu_FrameActivity.class).putExtra("index", "3"));
		click(frame.findViewById(R.id.personal_lin_set));
		click(frame.findViewById(R.id.btn_exit));
		assertTrue(frame.isFinishing());
		// Exit finishes the frame, and the screen it starts in turn starts login, hence two
		// follows.
		assertEquals(HuoZhu_LoginActivity.class, follow(follow(frame)).getClass());
		restart();
		assertFalse(MyApp.isLogin);
		// After logout and a restart, main routes to login again by finishing itself.
		assertTrue(launch(MainActivity.class, null).isFinishing());
	}

	/**
	 * Logged-out main leads to login, whose button2 opens registration.
	 */
	private HuoZhu_RegisterActivity openRegister() {
		HuoZhu_LoginActivity login = (HuoZhu_LoginActivity) follow(launch(MainActivity.class, null));
		click(login.findViewById(R.id.button2));
		return (HuoZhu_RegisterActivity) follow(login);
	}

	/**
	 * Overwrites all three fields on every call, so earlier attempts leave nothing behind.
	 */
	private void fillRegister(HuoZhu_RegisterActivity register, String phone, String code, String password, boolean agree) {
		setText(register, R.id.et_telephone, phone);
		setText(register, R.id.et_identify, code);
		setText(register, R.id.et_password, password);
		// 协议勾选状态与要求不同时点一下
		if (agreed != agree) {
			click(register.findViewById(R.id.btn_agree));
			agreed = agree;
		}
		click(register.findViewById(R.id.button1));
	}

	private static void setText(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** 模拟重新启动程序：内存中的状态清空，再由 MyApp 从保存的信息读回 */
	private static void restart() {
		// Only memory is cleared; onCreate is called again on the existing application instance.
		MyApp.isLogin = false;
		MyApp.userId = null;
		MyApp.telephone = null;
		MyApp.getInstance().onCreate();
	}

	/**
	 * Writes a 40×30 ARGB bitmap as a PNG to a temp file, so the picker result points at a
	 * readable image.
	 */
	private static File picture() throws Exception {
		File file = File.createTempFile("pick", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
