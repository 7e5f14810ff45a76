/*
 * Shows shipment trend rows for the logged-in user in a list, with a dropdown that picks one of
 * six query options. The first onCreateView call inflates the layout, binds views and listeners,
 * and runs a background query with choice 1 whose outcome goes to handler as what 0 (rows) or 1
 * (none). Picking a dropdown entry changes the text of personal_spinner_tv; the TextWatcher maps
 * that text to a choice from 1 to 6 and re-queries on a new thread, posting the rows to
 * sortHandler. The two handlers share list and mAdapter, so the adapter stays bound to one list
 * object.
 */
package com.ralsavo.logistics.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsavo.logistics.MyApp;
import com.ralsavo.logistics.R;
import com.ralsavo.logistics.adapter.QushiListAdapter;
import com.ralsavo.logistics.entity.Qushi;
import com.ralsavo.logistics.util.RemotingService;
import com.ralsavo.logistics.view.MySpinner;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心下的订单统计界面
 */
@SuppressLint("HandlerLeak")
public class HZ_PersonalThreeFragment extends TitleFragment {
	private Activity activity;
	private View view;
	private RelativeLayout personal_three_spinner;
	private TextView personal_spinner_tv;
	private ListView qs_listview;
	private MySpinner mySpinner;
	private Toast toast;
	private List<Qushi> list;
	/**
	 * Query selector passed to getShipmentTrends, where 1 to 6 follow the order of sort1 to sort6;
	 * set to 1 on first creation.
	 */
	private int choice; 
	private RemotingService mRemotingService;// 后台接口类
	private QushiListAdapter mAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once and kept; on later calls it is detached from its old parent
		// before being returned, because a view that still has a parent cannot be added to a new
		// container.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.hz_fragment_personal_three, null);
			// A previously stored activity is kept unless it is missing or finishing.
			if (activity == null || activity.isFinishing()) {
				activity = getActivity();
			}
			choice = 1;
			viewLoad();
			setListener();
			// Only handler stops this dialog, so both outcomes of the first load must reach it.
			MyApp.getInstance().startProgressDialog(activity);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					mRemotingService = new RemotingService(activity);
					list = mRemotingService.getShipmentTrends(MyApp.userId, MyApp.telephone, choice);
					// Null and empty results both send 1, but handler still builds an adapter for
					// an empty non-null list before showing the toast.
					if(list == null || list.size() == 0){
						handler.sendEmptyMessage(1);
					}else{
						handler.sendEmptyMessage(0);
					}
				}
			}).start();
		}
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		super.setText("订单统计");
	}
	
	private void setListener() {
		personal_three_spinner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mySpinner = new MySpinner(getActivity(),
						personal_three_spinner, personal_spinner_tv);
				// The array order fixes the mapping used in afterTextChanged: sort1 gives choice
				// 1, sort6 gives choice 6.
				String[] strs = {
						getResources().getString(R.string.sort1),
						getResources().getString(R.string.sort2),
						getResources().getString(R.string.sort3),
						getResources().getString(R.string.sort4),
						getResources().getString(R.string.sort5),
						getResources().getString(R.string.sort6)};
				 // 给spinner赋值
				mySpinner.setList(getActivity(), strs);
				mySpinner.showPopupWindow(personal_three_spinner);
			}
		});
		
		personal_spinner_tv.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence cs, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence cs, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				// Text that matches none of the six strings leaves choice unchanged, and the query
				// still runs with it; for example, the text of sort4 sets choice 4.
				if (getResources().getString(R.string.sort1).equals(personal_spinner_tv.getText().toString())){
					choice = 1;
				} else if (getResources().getString(R.string.sort2).equals(personal_spinner_tv.getText().toString())){
					choice = 2;
				} else if (getResources().getString(R.string.sort3).equals(personal_spinner_tv.getText().toString())){
					choice = 3;
				} else if (getResources().getString(R.string.sort4).equals(personal_spinner_tv.getText().toString())){
					choice = 4;
				} else if (getResources().getString(R.string.sort5).equals(personal_spinner_tv.getText().toString())){
					choice = 5;
				} else if (getResources().getString(R.string.sort6).equals(personal_spinner_tv.getText().toString())){
					choice = 6;
				}
				
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// Run the re-query off the main thread. It reuses the RemotingService
						// created by the first load, so it needs that load's thread to have run
						// first. The rows go to sortHandler in msg.obj.
						List<Qushi> aList = new ArrayList<Qushi>();
						aList = mRemotingService.getShipmentTrends(MyApp.userId, MyApp.telephone, choice);
						if(aList == null || aList.size() == 0){
							// aList goes to the handler even when null; sortHandler only copies a
							// non-null obj.
							sortHandler.obtainMessage(1, aList).sendToTarget();
						}else{
							sortHandler.obtainMessage(0, aList).sendToTarget();
						}						
					}
				}).start();
			}
		});
		
	}
	
	private Handler sortHandler = new Handler(){			
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Refill the list in place on the main thread so the adapter already bound to it sees
			// the new rows. A first load that returned null left no list, so one is made here.
			if (list == null) {
				list = new ArrayList<Qushi>();
			}
			list.clear();
			if (msg.obj != null) {
				list.addAll((List<Qushi>) msg.obj);
			}
			// If the first load returned null, handler set no adapter, so the first re-query
			// creates one here.
			if(mAdapter == null){
				mAdapter = new QushiListAdapter(
						activity, list);
				qs_listview.setAdapter(mAdapter);
			}
			// Needed because the list was changed in place rather than replaced.
			mAdapter.notifyDataSetChanged();
			
			if (1 == msg.what){
				toast = Toast.makeText(activity, "没找到相应数据", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	};
	
	/**
	 * Receives the first load only; it stops the progress dialog whatever the outcome.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MyApp.getInstance().stopProgressDialog();
			// A null list leaves the ListView without an adapter until sortHandler creates one.
			if (list != null) {
				mAdapter = new QushiListAdapter(
						activity, list);
				qs_listview.setAdapter(mAdapter);
			}
			if (1 == msg.what){
				toast = Toast.makeText(activity, "没找到相应数据", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	};

	/**
	 * Must run after inflation and before setListener, since the listeners use these fields.
	 */
	private void viewLoad() {
		personal_three_spinner = (RelativeLayout) view.findViewById(R.id.personal_three_spinner);
		personal_spinner_tv = (TextView) view.findViewById(R.id.personal_spinner_tv);
		qs_listview = (ListView) view.findViewById(R.id.qs_listview);
	}

}
