/*
 * Application-wide state kept in static fields that screens use to hand data to each other; the
 * login screen, for example, writes userId and isLogin here. On start it restores the login flags,
 * the user id and the telephone from the "huozhu" preferences, sets up the image loader and reads
 * the last known location and city. Activities add themselves to a list so that finishActivity can
 * close the newest live one. One shared progress dialog is shown and dismissed through
 * start/stopProgressDialog.
 */
package com.ralsavo.logistics;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.LinkedList;
import java.util.List;

/**
 * 全局应用：登录状态、定位信息、打开的界面和进度框
 */
public class MyApp extends Application {
	private static MyApp instance;
	public static String userId;
	public static String telephone;
	public static String password;
	public static String city;
	public static boolean isOk;
	public static boolean isLogin;
	public static boolean isRegister;
	public static boolean isInformation;
	public static double latitude;
	public static double longitude;
	public static SharedPreferences mSharedPreferences;
	// 定时器信息（订单到期时间）
	public static Uri timeInfoUri = Uri.parse("content://" + TimeInfoProvider.AUTHORITY + "/timeinfo");

	private List<Activity> activityList = new LinkedList<Activity>();
	private Dialog progressDialog;

	public static MyApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 读取保存的登录信息
		mSharedPreferences = getSharedPreferences("huozhu", Context.MODE_PRIVATE);
		// When nothing has been saved, telephone defaults to null but userId defaults to the empty
		// string.
		telephone = mSharedPreferences.getString("telephone", null);
		userId = mSharedPreferences.getString("userId", "");
		isLogin = mSharedPreferences.getBoolean("isLogin", false);
		isRegister = mSharedPreferences.getBoolean("isRegister", false);
		isInformation = mSharedPreferences.getBoolean("isInformation", false);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		location();
	}

	/**
	 * 取最近一次定位的经纬度和所在城市
	 */
	private void location() {
		// The last GPS fix is preferred, with the network provider as fallback. If neither has a
		// fix, latitude and longitude stay 0 and city stays null.
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			Location loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (loc == null) {
				loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (loc != null) {
				latitude = loc.getLatitude();
				longitude = loc.getLongitude();
				// Only one address is requested, and city changes only when that address has a
				// locality.
				List<Address> list = new Geocoder(this).getFromLocation(latitude, longitude, 1);
				if (list != null && list.size() > 0 && list.get(0).getLocality() != null) {
					city = list.get(0).getLocality();
				}
			}
		} catch (Exception e) {
			// Any exception, such as a denied location permission or a geocoder failure, is logged
			// and leaves the values already set.
			Log.i("yj", "定位失败：" + e);
		}
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 关闭最近打开且仍未关闭的界面，已关闭的界面直接移除
	 */
	public void finishActivity() {
		// Pops from the end of the list. Entries already finishing are dropped, and the first live
		// one is finished, so one call closes at most one activity. For example, with [home
		// (finishing), login], login is finished and home stays in the list.
		while (!activityList.isEmpty()) {
			Activity activity = activityList.remove(activityList.size() - 1);
			if (!activity.isFinishing()) {
				activity.finish();
				return;
			}
		}
	}

	public void startProgressDialog(Activity activity) {
		// Dismisses any dialog still showing, so only one is ever referenced.
		stopProgressDialog();
		progressDialog = new Dialog(activity, R.style.CustomProgressDialog);
		progressDialog.setContentView(R.layout.customprogressdialog2);
		progressDialog.show();
	}

	public void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// When there is no active network, getActiveNetworkInfo gives null, which counts as not
		// connected.
		return info != null && info.isConnected();
	}
}
