package com.ralsavo.logistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ralsavo.logistics.activity.HuoZhu_LoginActivity;

import org.junit.Test;

/**
 * 启动、注册、完善信息、登录、退出
 */
public class AccountTest extends AppTestBase {

	@Test
	public void startLoggedOutLeadsToLogin() {
		MainActivity main = launch(MainActivity.class, null);
		Activity next = follow(main);
		assertTrue(main.isFinishing());
		assertEquals(HuoZhu_LoginActivity.class, next.getClass());
	}
}
