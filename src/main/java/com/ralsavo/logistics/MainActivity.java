/*
 * Home screen that sends the user to login whenever the app's login flag is false. Otherwise three
 * tiles open publishing cargo, finding trucks or the personal center. It registers itself with
 * MyApp so that MyApp.finishActivity can close it.
 */
package com.ralsavo.logistics;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.ralsavo.logistics.activity.BaseActivity;
import com.ralsavo.logistics.activity.ExacFindActivity;
import com.ralsavo.logistics.activity.HuoZhu_LoginActivity;

/**
 * 首页：未登录时进入登录界面，登录后可发布货源、找车、进入个人中心
 */
public class MainActivity extends BaseActivity implements OnClickListener {
	private RelativeLayout hz_rel_two, hz_rel_three, hz_rel_person;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_home);
		viewLoad();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		super.setText("首页");
		// Checked on every resume, not once in onCreate, so returning here while logged out also
		// redirects. finish() removes the home screen from the back stack.
		if (!MyApp.isLogin) {
			startActivity(new Intent(this, HuoZhu_LoginActivity.class));
			finish();
		}
	}

	private void viewLoad() {
		hz_rel_two = (RelativeLayout) findViewById(R.id.hz_rel_two);
		hz_rel_three = (RelativeLayout) findViewById(R.id.hz_rel_three);
		hz_rel_person = (RelativeLayout) findViewById(R.id.hz_rel_person);
	}

	private void setListener() {
		hz_rel_two.setOnClickListener(this);
		hz_rel_three.setOnClickListener(this);
		hz_rel_person.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hz_rel_two:// 发布货源
			// The same activity is opened for two tiles, told apart only by the string extra
			// index: "1" here and "3" for the personal center.
			startActivity(new Intent(this, HuoZhu_FrameActivity.class).putExtra("index", "1"));
			break;
		case R.id.hz_rel_three:// 找车
			startActivity(new Intent(this, ExacFindActivity.class));
			break;
		case R.id.hz_rel_person:// 个人中心
			startActivity(new Intent(this, HuoZhu_FrameActivity.class).putExtra("index", "3"));
			break;
		}
	}
}
