/*
 * Settings screen with an image toggle for a public-data flag and a logout button. On first
 * creation it inflates the layout, creates RemotingService, binds views and listeners, and then
 * initData fetches the current flag on a worker thread; handler sets sb_on and the image from the
 * "success" entry of the returned map. A tap flips sb_on and the image at once and sends the new
 * value; modifyHandler only closes the progress dialog. Logout clears the login state in MyApp and
 * in shared preferences, then starts MainActivity.
 */
package com.ralsavo.logistics.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.ralsavo.logistics.MainActivity;
import com.ralsavo.logistics.MyApp;
import com.ralsavo.logistics.R;
import com.ralsavo.logistics.util.RemotingService;

import java.util.Map;

/**
 * 个人中心下的设置界面
 */
public class HZ_PersonalTwoFragment extends TitleFragment {
	private Activity activity;
	private View view;
	private Button btn_exit;
	/**
	 * Mirrors the toggle image: set from the server by handler, flipped locally by each tap.
	 */
	private boolean sb_on;	// 公开数据开关状态
	private RemotingService mRemotingService;// 后台接口类
	/**
	 * Written by both the query and the toggle threads; only handler reads it, after initData's
	 * query.
	 */
	private Map<String, Object> map;
	
	private ImageView personal_sb;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.hz_fragment_personal_two, null);
			if (activity == null || activity.isFinishing()) {
				activity = getActivity();
			}
			mRemotingService = new RemotingService(activity);
			viewLoad();
			setListener();
			initData();
		}
		return view;
	}
	
	private void initData(){
		MyApp.getInstance().startProgressDialog(activity);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// A null result goes to modifyHandler, which only stops the dialog, because handler
				// reads map without a null check.
				map = mRemotingService.QueryPulicData(MyApp.telephone);
				if (map != null) {
					handler.sendEmptyMessage(0);
				} else {
					modifyHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	
	private void setListener() {
		
		
		personal_sb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Flag and image change before the request, and the reply stored in map is not
				// read back, so the screen keeps the tapped state.
				if(sb_on){
					personal_sb.setImageResource(R.drawable.sb_off);
					sb_on = false;
				}else {
					personal_sb.setImageResource(R.drawable.sb_on);
					sb_on = true;
				}
				MyApp.getInstance().startProgressDialog(activity);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// The worker reads sb_on as the click handler left it just before starting
						// the thread.
						map = mRemotingService.Publicdata(MyApp.telephone, sb_on);
						modifyHandler.sendEmptyMessage(0);
					}
				}).start();
				
			}
		});
		
		btn_exit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Clearing both the in-memory fields and the stored preferences makes a later
				// launch also see the user as logged out; commit writes synchronously before the
				// activity switch.
				MyApp.isLogin = false;
				MyApp.userId = "";
				MyApp.getInstance().mSharedPreferences.edit().putString("userId", "").commit();// 保存
				MyApp.getInstance().mSharedPreferences.edit().putBoolean("isLogin", false).commit();// 保存
				MyApp.getInstance().finishActivity();
				Intent intent = new Intent(getActivity(), MainActivity.class);
				getActivity().startActivity(intent);
			}
		});
		
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MyApp.getInstance().stopProgressDialog();
			// The "success" value is cast to Boolean and unboxed, so it decides the toggle state
			// directly.
			sb_on = (Boolean)map.get("success");
			if (sb_on) {
				personal_sb.setImageResource(R.drawable.sb_on);
			} else {
				personal_sb.setImageResource(R.drawable.sb_off);
			}
		}
	};
	
	/**
	 * Shared by the failed initial query and every toggle request; it only ends the progress
	 * dialog.
	 */
	private Handler modifyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MyApp.getInstance().stopProgressDialog();
		}
	};

	private void viewLoad() {
		personal_sb = (ImageView) view.findViewById(R.id.personal_sb);
		btn_exit = (Button) view.findViewById(R.id.btn_exit);
	}

	@Override
	public void onResume() {
		super.onResume();
		super.setText("设置");
	}
}
