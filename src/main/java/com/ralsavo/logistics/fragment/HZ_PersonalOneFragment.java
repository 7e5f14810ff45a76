/*
 * Shows the signed-in owner's profile (name, score, photo), reloading it on every resume, and
 * passes taps on its menu rows to the host activity. onAttach keeps the host as mCallback,
 * onCreateView inflates the layout once and reuses it afterwards, and onResume fetches the profile
 * on a background thread and posts message 0 or 1 to the handler. The handler runs on the main
 * thread, closes the progress dialog and fills the views only on success. onClick sends the
 * callback a bundle whose position key picks the target page, or asks for confirmation before
 * placing a call.
 */
package com.ralsavo.logistics.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsavo.logistics.MyApp;
import com.ralsavo.logistics.R;
import com.ralsavo.logistics.entity.HuoZhu;
import com.ralsavo.logistics.entity.Photo;
import com.ralsavo.logistics.util.RemotingService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HZ_PersonalOneFragment extends NoTitleFragment implements View.OnClickListener{

	private View view;

	private LinearLayout personal_lin_myorder;
	private LinearLayout personal_lin_integral;
	private LinearLayout personal_lin_set;
	private LinearLayout personal_lin_mine;
	private TextView personal_btn_call;
	
	private ImageView personal_photo;
	private TextView personal_tv;
	private TextView personal_one_score;
	private RemotingService mRemotingService;
	private HuoZhu huozhu;
	private List<Photo> list;
	
	/**
	 * Only replaced when null or finishing.
	 */
	private Activity activity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is kept across calls; a reused view is first removed from its old parent, since
		// a view that still has a parent cannot be added to a new container.
		if (view != null) {
			 ViewGroup parent = (ViewGroup) view.getParent(); 
			 if (parent != null) { 
			 parent.removeView(view); 					
			} 
		} else {
			view = inflater.inflate(R.layout.hz_fragment_personal_one, null);			
			if (activity == null || activity.isFinishing()) {
				activity = getActivity();
			}
			viewLoad();
			setListener();
			mRemotingService = new RemotingService(activity);
		}
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement the listener, or attaching fails with a
			// ClassCastException that names the activity.
			mCallback = (BaseFragment.OnHeadlineSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The handler stops this dialog for both messages, so a failed fetch also closes it.
		MyApp.getInstance().startProgressDialog(activity);
		
		new Thread(new Runnable() {			
			@Override
			public void run() {
				huozhu = mRemotingService.getGoodsOwnerByPhone(MyApp.telephone,
						MyApp.userId);
				// Message 1 covers both a null result and an unsuccessful one; in that case the
				// handler only closes the dialog and leaves the views unchanged.
				if (huozhu != null && huozhu.isSuccess()) {
					handler.sendEmptyMessage(0); //初始化数据
				}else {
					handler.sendEmptyMessage(1);  //初始化失败
				}
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MyApp.getInstance().stopProgressDialog();
			switch (msg.what) {
			case 0: //初始化成功
				personal_tv.setText(huozhu.getName());
				personal_one_score.setText("积分:" + huozhu.getScore());
				
				list = huozhu.getPictureList();
				// Each photo of type 1 starts a new load into the same image view, so when several
				// match, the last one in the list is the last request made.
				for (int i = 0; i < list.size(); i++) {
					Photo p = list.get(i);
					if (p.getType() == 1) {
						
						ImageLoader.getInstance().displayImage(p.getPicture(), personal_photo);
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	private void setListener(){
		personal_lin_myorder.setOnClickListener(this);
		personal_lin_integral.setOnClickListener(this);
		personal_lin_set.setOnClickListener(this);
		personal_lin_mine.setOnClickListener(this);
		personal_btn_call.setOnClickListener(this);
	}
	
	private void viewLoad() {
		personal_lin_myorder = (LinearLayout) view.findViewById(R.id.personal_lin_myorder);
		personal_lin_integral = (LinearLayout) view.findViewById(R.id.personal_lin_integral);
		personal_lin_set = (LinearLayout) view.findViewById(R.id.personal_lin_set);
		personal_lin_mine = (LinearLayout) view.findViewById(R.id.personal_lin_mine);
		personal_photo = (ImageView) view.findViewById(R.id.personal_photo);
		personal_tv = (TextView) view.findViewById(R.id.personal_tv);
		personal_one_score = (TextView) view.findViewById(R.id.personal_one_score);
		personal_btn_call = (TextView) view.findViewById(R.id.personal_btn_call);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Positions 1 to 4 choose the page. Only position 4 also carries the owner object, which
		// is null before the first fetch returns and may be an unsuccessful result if that fetch
		// failed.
		Bundle bundle = new Bundle();
		switch (id) {
		case R.id.personal_lin_set: //设置
			//点击跳转界面
			bundle.putInt("position", 1);
			mCallback.onArticleSelected(bundle, this);
			break;
		case R.id.personal_lin_myorder: //我的订单
			//点击跳转界面
			bundle.putInt("position", 2);
			mCallback.onArticleSelected(bundle, this);
			break;
		case R.id.personal_lin_integral: //我的积分
			//点击跳转界面
			bundle.putInt("position", 3);
			mCallback.onArticleSelected(bundle, this);
			break;
		case R.id.personal_lin_mine: //我的信息
			bundle.putInt("position", 4);
			bundle.putSerializable("huozhu", huozhu);
			mCallback.onArticleSelected(bundle, this);
			break;
		case R.id.personal_btn_call: //拨打客服电话
			//确认后拨打电话
			new AlertDialog.Builder(activity).setTitle("确定拨打客服电话：01234567890吗？")
			.setPositiveButton("是",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog, int which) {		
							// ACTION_CALL places the call directly instead of opening the dialer,
							// so the confirmation dialog is the only step before dialing.
							Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:01234567890"));  
							activity.startActivity(intent);  

						}
					}).setNegativeButton("否", null).create().show();
			break;
		}
	}

}
