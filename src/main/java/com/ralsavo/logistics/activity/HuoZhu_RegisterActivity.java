/*
 * Registers a goods owner from a phone number, an SMS verification code and a password. Input is
 * checked on the UI thread, and then a worker thread asks RemotingService whether the phone is
 * free and reports back to handler. On success, handler starts a second worker that inserts the
 * registration, and registerHandler stores the result in MyApp and SharedPreferences before
 * opening the information screen. The fields telephone, password, content and map are written on
 * the UI thread and read by these workers. The get-code button runs its own 60-second countdown
 * thread and a separate SMS request.
 */
package com.ralsavo.logistics.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsavo.logistics.MyApp;
import com.ralsavo.logistics.R;
import com.ralsavo.logistics.util.RemotingService;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 货主注册
 */
@SuppressLint("HandlerLeak")
public class HuoZhu_RegisterActivity extends BaseActivity {
	private Button btn_register;

	private Button btn_login;

	private ImageView btn_agree;

	private EditText et_telephone;
	private EditText et_identify;
	private EditText et_password;
	private TextView getId;
	private String telephone;
	/**
	 * Flipped by btn_agree; registration does not start while this is false.
	 */
	private boolean agree;
	private Toast toast;
	/**
	 * Result of the SMS request; iHandler reads its "message" entry to build the failure toast.
	 */
	private Map<String, Object> identityMap;
	private RemotingService mRemotingService;
	private String content;
	/**
	 * Reused for both the availability check and the insert result, so each worker overwrites the
	 * previous value.
	 */
	private Map<String, Object> map;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with MyApp's instance; the back key and a successful registration later close
		// this screen through its finishActivity rather than finish().
		MyApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_huozhu_register);
		// Every server call below goes through this instance and runs on a worker thread, never on
		// the UI thread.
		mRemotingService = new RemotingService(this);
		viewLoad();
		setListener();
	}

	private void setListener() {
		// Checks run in a fixed order and stop at the first failure with a centred toast: empty
		// phone, phone format, empty code, empty password, password length, then agreement.
		btn_register.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				telephone = et_telephone.getText().toString();
				password = et_password.getText().toString();
				content = et_identify.getText().toString();
				if (telephone == null || "".equals(telephone)) {
					toast = Toast.makeText(HuoZhu_RegisterActivity.this, "请输入手机号码", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					if (isMobileNO(telephone)) {
						if (content == null || "".equals(content)) {
							toast = Toast
									.makeText(HuoZhu_RegisterActivity.this, "验证码不能为空", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else {
							if (password == null || "".equals(password)) {
								toast = Toast.makeText(HuoZhu_RegisterActivity.this,
										"请输入密码", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							} else {
								// Bounds are inclusive, so a 5-character password is rejected and
								// an 18-character one is accepted.
								if (password.length() >= 6 && password.length() <= 18) {
									if (!agree) {
										toast = Toast.makeText(
												HuoZhu_RegisterActivity.this,
												"请阅读《软件许可及服务协议》", Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();
									} else {
										// This dialog is closed either by handler case 1 or by
										// registerHandler, whichever message ends the chain.
										MyApp.getInstance().startProgressDialog(
												HuoZhu_RegisterActivity.this);
										new Thread(new Runnable() {

											@Override
											public void run() {
												// 检查手机号是否可注册
												map = mRemotingService
														.GetGoodsOwnerRegByPhone(telephone);
												// A null map and a false "success" are both reported
												// as message 1, which is shown as "already
												// registered". The map must hold a Boolean under
												// "success", because the cast unboxes it.
												if (map != null
														&& (Boolean) map.get("success")) {
													handler.sendEmptyMessage(0);
												} else {
													handler.sendEmptyMessage(1);
												}
											}
										}).start();
									}
								} else {
									toast = Toast.makeText(HuoZhu_RegisterActivity.this,
											"请输入6~18位密码", Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							}
						}
					} else {
						toast = Toast.makeText(HuoZhu_RegisterActivity.this, "请输入正确的手机号码",
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
			}
		});
		btn_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(HuoZhu_RegisterActivity.this,
						HuoZhu_LoginActivity.class);
				startActivity(intent);
			}
		});
		btn_agree.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!agree) {
					btn_agree.setImageResource(R.drawable.click_on);
					agree = true;
				} else {
					btn_agree.setImageResource(R.drawable.click_off);
					agree = false;
				}
			}
		});
		// Only the phone number is validated here; the code and password fields are ignored until
		// registration.
		getId.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				telephone = et_telephone.getText().toString();
				if (telephone == null||"".equals(telephone)) {
					toast = Toast
							.makeText(HuoZhu_RegisterActivity.this, "请输入手机号码", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					if (isMobileNO(telephone)) {
						// The button is disabled and shows 60 straight away, because the first
						// tick only arrives after one second.
						getId.setBackgroundResource(R.drawable.gray_round);
						getId.setClickable(false);
						getId.setText("重新获取(60)");
						new Thread(new Runnable() {
							public void run() {
								// One message per second carries the seconds left, from 59 down to
								// 0, so the whole wait is 60 seconds; message 0 restores the
								// button.
								for (int i = 59; i >= 0; i--) {
									try {
										Thread.sleep(1000);
										timeHandler.sendEmptyMessage(i);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						}).start();
						
						telephone=et_telephone.getText().toString();
						Log.i("yj", "telephone="+telephone);
						// Only failure is reported, through iHandler message 1; a successful send
						// shows nothing.
						new Thread(new Runnable() {
							public void run() {
								Log.i("yj", "getId Thread");
								identityMap = mRemotingService.SendMessages(telephone);
								if (identityMap == null
										|| !(Boolean) identityMap.get("success")) {
									iHandler.sendEmptyMessage(1);
								}
							}
						}).start();
					} else {
						toast = Toast
								.makeText(HuoZhu_RegisterActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Passes the screen caption to BaseActivity's setText on every resume.
		super.setText("注册");
	}

	private void viewLoad() {
		btn_register = (Button) findViewById(R.id.button1);
		btn_login = (Button) findViewById(R.id.button2);
		btn_agree = (ImageView) findViewById(R.id.btn_agree);
		et_telephone = (EditText) findViewById(R.id.et_telephone);
		et_identify = (EditText) findViewById(R.id.et_identify);
		et_password = (EditText) findViewById(R.id.et_password);
		getId = (TextView) findViewById(R.id.tv2);
	}

	/**
	 * msg.what is the number of seconds left, so what=42 shows "重新获取(42)". Zero re-enables the
	 * button with the orange background and the original caption.
	 */
	private Handler timeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what != 0) {
				getId.setText("重新获取(" + msg.what + ")");
			} else {
				getId.setBackgroundResource(R.drawable.orange_round);
				getId.setClickable(true);
				getId.setText("获取验证码");
			}
		}
	};

	/**
	 * Shows the server's own "message" when a response map came back, or a generic failure text
	 * when the call returned null.
	 */
	private Handler iHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				if (identityMap != null) {
					toast = Toast.makeText(HuoZhu_RegisterActivity.this,
							(String) identityMap.get("message"), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					toast = Toast.makeText(HuoZhu_RegisterActivity.this, "获取验证码失败！", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		}
	};
	
	/**
	 * Accepts exactly 11 digits starting with 1. For example, "13800000000" passes, while
	 * "1380000000" (10 digits) and "23800000000" fail. The pattern is compiled on every call.
	 */
	public boolean isMobileNO(String mobiles) {
		Pattern p = Pattern.compile("^1\\d{10}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press, with repeat count 0, closes the screen through MyApp; repeats from
		// a held key fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			MyApp.getInstance().finishActivity();
			return true;
		} else {

			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Receives the availability check: 0 means the phone may register, and 1 means it may not or
	 * the call failed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The progress dialog stays open here, because registerHandler closes it when the insert
			// finishes.
			case 0:
				// The insert needs its own thread because handleMessage runs on the UI thread.
				new Thread(new Runnable() {

					@Override
					public void run() {
						// 注册货主
						map = mRemotingService.insertGoodsOwenrReg(telephone, password,
								content);
						if (map != null && (Boolean) map.get("success")) {
							registerHandler.sendEmptyMessage(0);
						} else {
							registerHandler.sendEmptyMessage(1);
						}
					}
				}).start();
				break;
			case 1:
				// The dialog is closed before the toast, because this ends the chain without
				// reaching registerHandler.
				MyApp.getInstance().stopProgressDialog();
				toast = Toast.makeText(HuoZhu_RegisterActivity.this, "该手机号已经注册", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;

			default:
				break;
			}
		}
	};
	private Handler registerHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Closed before the switch, so both outcomes dismiss the dialog.
			MyApp.getInstance().stopProgressDialog();
			switch (msg.what) {
			case 0:
				// The password is kept only in MyApp's static field. The phone number and both
				// flags are also written to SharedPreferences, each with its own commit.
				MyApp.telephone=telephone;
				MyApp.password=password;
				MyApp.mSharedPreferences.edit().putString("telephone", telephone).commit();
				MyApp.isRegister=true;
				MyApp.mSharedPreferences.edit().putBoolean("isRegister", true).commit();
				MyApp.isInformation=false;
				MyApp.mSharedPreferences.edit().putBoolean("isInformation", false).commit();
				// This screen is closed through MyApp before the information screen is started.
				MyApp.getInstance().finishActivity();
				Intent intent=new Intent(HuoZhu_RegisterActivity.this, HuoZhu_InformationActivity.class);
				startActivity(intent);
				break;
			case 1:
				toast = Toast.makeText(HuoZhu_RegisterActivity.this, "输入信息有误,注册失败！", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
				
				default:
					break;
			}
		}
	};

}
