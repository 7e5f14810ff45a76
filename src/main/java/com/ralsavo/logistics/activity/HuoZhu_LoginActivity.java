/*
 * Login screen for cargo owners. It checks that the phone and password are non-empty, runs the
 * remote login on a background thread, and passes the outcome to a main-thread Handler as message
 * 0 for success or 1 for failure. On success the handler puts the user id, phone and password into
 * MyApp and saves userId, phone and isLogin to preferences. It then closes the newest registered
 * activity and starts the home screen.
 */
package com.ralsavo.logistics.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralsavo.logistics.MainActivity;
import com.ralsavo.logistics.MyApp;
import com.ralsavo.logistics.R;
import com.ralsavo.logistics.util.RemotingService;

import java.util.Map;

/**
 * 货主登录
 */
@SuppressLint("HandlerLeak")
public class HuoZhu_LoginActivity extends BaseActivity {
	private EditText et_telephone;
	private EditText et_password;
	private Button btn_login;
	private Button btn_register;
	private String telephone;
	private String password;
	private Toast toast;
	/**
	 * Written by the background login thread and read by the handler, which runs only after that
	 * thread's sendEmptyMessage.
	 */
	private Map<String, Object> map;
	private RemotingService mRemotingService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_huozhu_login);
		mRemotingService = new RemotingService(this);
		viewLoad();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		super.setText("登录");
	}

	private void viewLoad() {
		et_telephone = (EditText) findViewById(R.id.et_telephone);
		et_password = (EditText) findViewById(R.id.et_password);
		btn_login = (Button) findViewById(R.id.button1);
		btn_register = (Button) findViewById(R.id.button2);
	}

	private void setListener() {
		btn_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				telephone = et_telephone.getText().toString();
				password = et_password.getText().toString();
				// The phone is checked first, so with both fields empty only the phone hint shows.
				// Input made only of spaces passes both checks.
				if ("".equals(telephone)) {
					hint("请输入手机号码");
				} else if ("".equals(password)) {
					hint("请输入密码");
				} else {
					MyApp.getInstance().startProgressDialog(HuoZhu_LoginActivity.this);
					new Thread(new Runnable() {

						@Override
						public void run() {
							// A null map counts as failure, the same as a false success entry.
							map = mRemotingService.GoodsOwenrLogin(telephone, password);
							if (map != null && (Boolean) map.get("success")) {
								handler.sendEmptyMessage(0);
							} else {
								handler.sendEmptyMessage(1);
							}
						}
					}).start();
				}
			}
		});
		btn_register.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(HuoZhu_LoginActivity.this, HuoZhu_RegisterActivity.class));
			}
		});
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so its messages run
	 * there and may touch views and the dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed first so the progress dialog closes on success and on failure.
			MyApp.getInstance().stopProgressDialog();
			if (msg.what == 0) {
				// 登录成功，保存登录信息
				MyApp.isLogin = true;
				// The "message" entry of a successful reply is taken as the user id.
				MyApp.userId = (String) map.get("message");
				MyApp.telephone = telephone;
				MyApp.password = password;
				// The password is kept only in the MyApp field, not in preferences. commit writes
				// synchronously.
				MyApp.mSharedPreferences.edit().putString("userId", MyApp.userId)
						.putString("telephone", telephone).putBoolean("isLogin", true).commit();
				// This screen registered itself in onCreate, so unless a later screen registered
				// after it, this call finishes the login screen.
				MyApp.getInstance().finishActivity();
				startActivity(new Intent(HuoZhu_LoginActivity.this, MainActivity.class));
			} else {
				hint("登录失败，请检查手机号和密码");
			}
		}
	};

	private void hint(String s) {
		toast = Toast.makeText(this, s, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
