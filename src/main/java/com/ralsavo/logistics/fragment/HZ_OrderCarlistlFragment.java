/*
 * Lists the car owners for one order in a pull-to-refresh list, fetched a page at a time through
 * RemotingService.FindOwnerGrabSingle. Each fetch uses the order id, page number and MyApp's
 * latitude and longitude. The first load runs on a plain thread, and handler builds the adapter
 * afterwards. Pull-down reloads page 1 and replaces the contents. Pull-up fetches the next page
 * and appends it, stepping pageIndex back when nothing comes. list, pageIndex and mAdapter are
 * shared by all these paths, and a tapped row hands its Car to the host through mCallback.
 */
package com.ralsavo.logistics.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralsavo.logistics.MyApp;
import com.ralsavo.logistics.R;
import com.ralsavo.logistics.adapter.HZ_Order_CarListAdapter;
import com.ralsavo.logistics.entity.Car;
import com.ralsavo.logistics.util.RemotingService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HZ_OrderCarlistlFragment extends TitleFragment {

	private Activity activity;

	private View view;
	private PullToRefreshListView car_list_listview;

	private HZ_Order_CarListAdapter mAdapter;
	private Toast toast;
	/**
	 * Passed to the adapter, then changed in place by the pull tasks and followed by
	 * notifyDataSetChanged. It is also read by the item click listener.
	 */
	private List<Car> list;
	/**
	 * One-based page number: set to 1 on creation and on pull-down. Pull-up raises it first, e.g.
	 * 2 becomes 3, and returns it to 2 if page 3 is empty.
	 */
	private int pageIndex;
	private RemotingService mRemotingService;
	
	/**
	 * Read from the "orderid" argument; stays 0 when there are no arguments.
	 */
	private int orderid;

	private static final String URL = "http://orders.example:20000/Order/InsertOrder";


	/**
	 * handleMessage runs on the looper of the thread that created this Handler, so the adapter is
	 * built there and not on the worker thread. Every message builds a new adapter, whatever its
	 * contents.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			mAdapter = new HZ_Order_CarListAdapter(activity, list,orderid, mCallback,
					HZ_OrderCarlistlFragment.this);
			car_list_listview.setAdapter(mAdapter);
			
		};
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.hz_fragment_order_carlist, null);
			if (activity == null || activity.isFinishing()) {
				activity = getActivity();
			}
			// Reset before initData so that the first fetch asks for page 1.
			pageIndex = 1;
			// Created after activity is set, because the service is built with it.
			mRemotingService = new RemotingService(activity);
			viewLoad();
			setListener();
			initData();
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		setText("接单车主");
	}

	private void initData() {
		Bundle bundle = getArguments();
		if(bundle!=null){
			orderid=bundle.getInt("orderid");
			// Runs the network fetch off the UI thread. A null result sends no message, so no
			// adapter is set until a pull task creates one.
			new Thread(new Runnable() {
				@Override
				public void run() {
					list=mRemotingService.FindOwnerGrabSingle(orderid, pageIndex, MyApp.latitude, MyApp.longitude);
					if (list != null) {
						Log.i("yj", "list.size="+list.size());
						handler.sendEmptyMessage(0);
					}
					
				}
			}).start();
		}

	}

	private void setListener() {
		car_list_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Bundle bundle = new Bundle();
				// The bundle carries position 8 and the tapped Car under "carInfo", the key
				// HZ_OrderCardetailFragment reads. arg2-1 maps the clicked row to its list index,
				// e.g. row 1 becomes list.get(0).
				bundle.putInt("position", 8);
				bundle.putSerializable("carInfo", (Serializable) list.get(arg2-1));
				mCallback.onArticleSelected(bundle, HZ_OrderCarlistlFragment.this);
				
			}
		});
		car_list_listview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Stamps the refresh header with the current abbreviated date and time as
						// the last update.
						String label = DateUtils.formatDateTime(activity,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						new PullDownGetDataTask().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(activity,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						new PullUpGetDataTask().execute();
						
					}
				});
	}
	private void viewLoad() {
		car_list_listview = (PullToRefreshListView) view
				.findViewById(R.id.car_list_listview);
		// BOTH enables pull-down and pull-up, which the two refresh callbacks need.
		car_list_listview.setMode(PullToRefreshBase.Mode.BOTH);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallback = (OnHeadlineSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	/**
	 * Always returns 0; onPostExecute ignores the result and copies aList only when it is
	 * non-null.
	 */
	private class PullDownGetDataTask extends AsyncTask<Void, Void, Integer> {
		private List<Car> aList;

		@Override
		protected Integer doInBackground(Void... params) {
			pageIndex = 1;
			int code = 0;
			aList = mRemotingService.FindOwnerGrabSingle(orderid, pageIndex, MyApp.latitude, MyApp.longitude);
			return code;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Pull-down restarts at page 1 and replaces the contents in place on the main thread.
			// If the fetch returns null, nothing is copied.
			if (list == null) {
				list = new ArrayList<Car>();
			}
			if (aList != null) {
				list.clear();
				list.addAll(aList);
			}
			// Creates the adapter here when the first load never produced one, e.g. when it
			// returned null.
			if (mAdapter == null){
				mAdapter = new HZ_Order_CarListAdapter(
						activity, list,orderid, mCallback,
						HZ_OrderCarlistlFragment.this);
				car_list_listview.setAdapter(mAdapter);
			}
			mAdapter.notifyDataSetChanged();
			// Must be called on every path, or the refresh indicator keeps spinning.
			car_list_listview.onRefreshComplete();
			super.onPostExecute(result);
		}

	}

	private class PullUpGetDataTask extends AsyncTask<Void, Void, Integer> {
		private List<Car> aList;

		@Override
		protected Integer doInBackground(Void... params) {
			int code = 0;
			// Requests the next page first, then undoes the increment when nothing comes back, so
			// a failed pull-up does not skip a page.
			pageIndex += 1;
			aList =mRemotingService.FindOwnerGrabSingle(orderid, pageIndex, MyApp.latitude, MyApp.longitude);
			// Both null and an empty page mean there is no more data, code 1.
			if (aList == null || aList.size() <= 0) {
				code = 1;
				pageIndex -= 1;
			}
			return code;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Case 0 appends the new page to list; case 1 shows a centred "all shown" toast and
			// leaves the list unchanged.
			switch (result) {
			case 0:
				if (list == null) {
					list = new ArrayList<Car>();
				}
				list.addAll(aList);
				if (mAdapter == null){
					mAdapter = new HZ_Order_CarListAdapter(
							activity, list,orderid, mCallback,
							HZ_OrderCarlistlFragment.this);
					car_list_listview.setAdapter(mAdapter);
				}
				mAdapter.notifyDataSetChanged();
				car_list_listview.onRefreshComplete();
				break;
			case 1:
				toast = Toast.makeText(activity, "已显示全部内容", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				car_list_listview.onRefreshComplete();
				break;
			}

			super.onPostExecute(result);
		}

	}
}
