/*
 * Sends form fields and files as one multipart POST while a progress dialog shows, then reads the
 * JSON reply. When the reply's "success" flag is true, it records that the profile is complete. If
 * no password is stored, it opens the main screen. Otherwise it logs in on a background thread and
 * posts message 0 or 1 to the handler on the main thread. The static map carries each parsed reply
 * from the callback and the login thread to the handler.
 */
package com.ralsavo.logistics.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ralsavo.logistics.MainActivity;
import com.ralsavo.logistics.MyApp;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class UploadUtil {

	private Context context;
	/**
	 * Overwritten first by the upload reply, then by the login reply; the handler reads the login
	 * reply's "message" from it.
	 */
	private static Map<String, Object> map;
	private static Toast toast;

	/**
	 * The context must be an Activity, because it is cast to one when the progress dialog starts.
	 */
	public UploadUtil(Context context) {
		this.context = context;
	}

	public void sendPostRequest(String url, HashMap<String, String> mapStr,
			HashMap<String, File> mapFile) {

		MyApp.getInstance().startProgressDialog((Activity) context);
		RequestParams params = new RequestParams();

		// Both maps must be non-null, since their sizes are read; empty maps simply add no parts.
		if (mapStr.size() != 0) {
			for (String key : mapStr.keySet()) {
				params.add(key, mapStr.get(key));
			}
		}

		Log.i("yj", "files.size()=" + mapFile.size());
		// A file that cannot be opened ends the upload as a failure, before any request is sent.
		if (mapFile.size() != 0) {
			for (String key : mapFile.keySet()) {
				try {
					params.put(key, mapFile.get(key));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					MyApp.getInstance().stopProgressDialog();
					toast = Toast.makeText(context, "完善信息失败！", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
			}
		}
		// A new client for each upload, with a two-minute timeout suited to large files.
		AsyncHttpClient client = new AsyncHttpClient();
		// 设置请求超时时间
		client.setTimeout(120000);
		client.post(url, params, new AsyncHttpResponseHandler() {

			// 成功
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				MyApp.getInstance().stopProgressDialog();
				// The body is decoded with the platform's default charset.
				String json = new String(responseBody);
				Log.i("yj", "请求成功！json=" + json);
				// 反序列化
				map = (Map<String, Object>) JSON.parse(json);
				// A missing "success" key counts as failure.
				if (map != null && Boolean.TRUE.equals(map.get("success"))) {

					// 保存填写信息状态
					MyApp.isInformation = true;
					MyApp.mSharedPreferences.edit()
							.putBoolean("isInformation", true).commit();

					toast = Toast.makeText(context, "注册成功！", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

					// With no stored password there is nothing to log in with, so it goes straight
					// to the main screen.
					if (MyApp.password == null) {

						// 关闭Activity
						MyApp.getInstance().finishActivity();
						// 跳转到主界面
						Intent intent = new Intent(context, MainActivity.class);
						context.startActivity(intent);

					} else {

						// The login call runs off the main thread; only the handler touches views
						// and starts activities.
						new Thread(new Runnable() {

							@Override
							public void run() {
								// 实现登陆

								RemotingService mRemotingService = new RemotingService(
										context);
								map = mRemotingService.GoodsOwenrLogin(
										MyApp.telephone, MyApp.password);

								if (map != null && Boolean.TRUE.equals(map.get("success"))) {
									handler.sendEmptyMessage(0);
								} else {
									handler.sendEmptyMessage(1);
								}

							}
						}).start();

					}

				} else {
					toast = Toast.makeText(context, "完善信息失败！",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

				}
			}

			// 失败
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				MyApp.getInstance().stopProgressDialog();
				Log.i("yj", "请求失败！");
				MyApp.getInstance().stopProgressDialog();

				toast = Toast.makeText(context, "完善信息失败！", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}

	/**
	 * 处理请求的Handler
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// 0 means the login reply had success true, and its "message" holds the user id saved
			// below.
			if (msg.what == 0) {

				// 通知Application已经登陆
				MyApp.isLogin = true;
				MyApp.userId = (String) map.get("message");

				// 保存信息
				MyApp.mSharedPreferences.edit()
						.putString("userId", (String) map.get("message"))
						.commit();
				MyApp.mSharedPreferences.edit().putBoolean("isLogin", true)
						.commit();

				// 关闭Activity
				MyApp.getInstance().finishActivity();

				// 登陆成功进行跳转
				Intent intent = new Intent(context, MainActivity.class);
				context.startActivity(intent);

			} else {
				// Any other code, here only 1, means the login failed or returned no reply.
				toast = Toast.makeText(context, "登陆失败", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

		}
	};

}
