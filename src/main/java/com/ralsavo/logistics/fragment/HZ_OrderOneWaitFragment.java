/*
 * Shows a paged list of Goods fetched from RemotingService, with pull-to-refresh at both ends, and
 * hands a tapped item to the host activity through mCallback. The first page is loaded on a plain
 * Thread that posts to goodsHandler, which binds the adapter on the handler's thread. Pull-down
 * reloads page 1 and pull-up appends the next page, both through AsyncTasks that share pageIndex,
 * list and mAdapter with the initial load. For each fetched id not yet stored at
 * MyApp.timeInfoUri, a row with the release time plus two days is inserted. onAttach must succeed
 * before any tap, since the click listener calls mCallback.
 */
package com.ralsavo.logistics.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralsavo.logistics.MyApp;
import com.ralsavo.logistics.R;
import com.ralsavo.logistics.adapter.HZ_OrderWaitListAdapter;
import com.ralsavo.logistics.entity.Goods;
import com.ralsavo.logistics.util.DateUtil;
import com.ralsavo.logistics.util.RemotingService;

import java.util.ArrayList;
import java.util.List;

public class HZ_OrderOneWaitFragment extends TitleFragment {
	
	/**
	 * Kept across onCreateView calls, so the inflated layout, listeners and loaded data are built
	 * only once per fragment instance.
	 */
	private View view;
	private Activity activity;
	/**
	 * One-based page number shared by the initial load and both refresh tasks: pull-down resets it
	 * to 1, and pull-up advances it, undoing the step when a page comes back empty.
	 */
	private int pageIndex;
	private PullToRefreshListView order_wait_list;
	private HZ_OrderWaitListAdapter mAdapter;
	private Toast toast;
	private RemotingService mRemotingService;
	/**
	 * Backing list handed to the adapter, so the refresh tasks change it in place rather than
	 * replacing it.
	 */
	private List<Goods> list;
	
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		Log.i("test", "onCreateView");
		// A reused view must be detached from its old parent first, because Android throws
		// IllegalStateException when a view that already has a parent is added again.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.hz_fragment_order_one_wait, null);
			// The activity is replaced only when it is missing or finishing.
			if (activity == null || activity.isFinishing()) {
				activity = getActivity();
			}
			// viewLoad must run before setListener and iniData, because both use order_wait_list,
			// which viewLoad looks up.
			pageIndex = 1;
			viewLoad();
			setListener();
			iniData();
		}
		return view;
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
	 * handleMessage runs there and not on the loading thread.
	 */
	private Handler goodsHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed for every message, so it closes whether the first load found
			// data or not.
			MyApp.getInstance().stopProgressDialog();			
			switch(msg.what){
				case 0:
					mAdapter = new HZ_OrderWaitListAdapter(activity, list);
					order_wait_list.setAdapter(mAdapter);
					
					break;
			}
		}
	};
	
	public void onResume() {
		super.onResume();
		super.setText("货物一览");
	}
	
	private void iniData(){
		list=new ArrayList<Goods>();
		mRemotingService = new RemotingService(activity);	
		MyApp.getInstance().startProgressDialog(activity);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The field is replaced with the service result on the worker thread, and
				// goodsHandler reads it after message 0.
				list = mRemotingService.getOrderWaitByGoods(MyApp.telephone, MyApp.userId, pageIndex, RemotingService.WAIT, RemotingService.SECTION);
				if(list!=null && list.size()>0){
					
					//将所有数据的定时器信息存入数据库（id,到期时间）
					for(int i=0;i<list.size();i++){
						boolean isRepet = false;
						int id = list.get(i).getId();
						Log.i("yj", "id="+list.get(i).getId());
						// For each fetched item, every row at timeInfoUri is queried and scanned
						// for a matching _id, so ids already stored keep their original expiry.
						Cursor cursor = activity.getContentResolver().query(MyApp.timeInfoUri, null, null, null, null);
						while(cursor.moveToNext()){
							int dbId = cursor.getInt(cursor.getColumnIndex("_id"));
							if(dbId==id){
								isRepet=true;
							}
						}
						cursor.close();
						if(!isRepet){
							// Items without a release time get no expiry row.
							if(list.get(i).getReleaseTime()!=null){
								String time = list.get(i).getReleaseTime();
								long releaseLong = DateUtil.strToLong(time);
								// 1000*60*60*24*2 is 172,800,000 ms, or two days, and fits in an
								// int before being widened by the long addition; a release time of
								// 1,000,000 ms gives 173,800,000.
								long totoaTimeInfo = 1000*60*60*24*2+releaseLong;
								Log.i("yj","写入DB时间："+totoaTimeInfo);
								String totaltime = totoaTimeInfo + "";
								ContentValues cv = new ContentValues();
								cv.put("_id", id);
								cv.put("totaltime", totaltime);
								activity.getContentResolver().insert(MyApp.timeInfoUri, cv);
								
							}
						}	
					}
							
					
					// Message 0 is sent only for a non-empty page, after all inserts are done.
					goodsHandler.sendEmptyMessage(0);
				}else{
					goodsHandler.sendEmptyMessage(1);
				}
			}
		}).start();
	}
	
	private void setListener(){
		order_wait_list.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The label shows the current date and time in abbreviated form under the refresh
				// header.
				String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(), 
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				new PullDownGetDataTask().execute();
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(), 
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				new PullUpGetDataTask().execute();
			}
		});
		order_wait_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Bundle bundle=new Bundle();
				bundle.putInt("position", 5);
				// The row is read at position minus one because the pull-to-refresh header sits at
				// index 0 of the inner ListView, so the first data row arrives as position 1.
				bundle.putSerializable("goodsInfo", list.get(position-1));
				
				mCallback.onArticleSelected(bundle, HZ_OrderOneWaitFragment.this);
			}
		}); 
	}
	
	/**
	 * Resets to page 1 and refills the existing list in place on the main thread, so an adapter
	 * already bound to it sees the new contents.
	 */
	private class PullDownGetDataTask extends AsyncTask<Void, Void, Integer>{
		/**
		 * Set in doInBackground and read in onPostExecute, which runs after it.
		 */
		private List<Goods> aList;
		@Override
		protected Integer doInBackground(Void... params) {
			pageIndex = 1;
			aList = mRemotingService.getOrderWaitByGoods(MyApp.telephone, MyApp.userId, pageIndex, RemotingService.WAIT, RemotingService.SECTION);
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The list can be null here if the first fetch returned null.
			if(list==null){
				list=new ArrayList<Goods>();
			}
			list.clear();
			if(aList!=null){
				list.addAll(aList);
			}
			// An adapter is created only if the first load never bound one, for example when page
			// 1 was empty.
			if (mAdapter == null) {
				mAdapter = new HZ_OrderWaitListAdapter(activity, list);
				order_wait_list.setAdapter(mAdapter);
			}
			mAdapter.notifyDataSetChanged();
			order_wait_list.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	
	private class PullUpGetDataTask extends AsyncTask<Void, Void, Integer>{
		private List<Goods> aList;
		@Override
		protected Integer doInBackground(Void... params) {

			// Advanced before the fetch, so after the first page the first pull-up asks for page
			// 2.
			pageIndex++;
			aList = mRemotingService.getOrderWaitByGoods(MyApp.telephone, MyApp.userId, pageIndex, RemotingService.WAIT, RemotingService.SECTION);
			
			if(aList!=null && aList.size()>0){
				
				//将所有数据的定时器信息存入数据库（id,到期时间）
				for(int i=0;i<aList.size();i++){
					boolean isRepet = false;
					int id = aList.get(i).getId();
					Log.i("yj", "id="+aList.get(i).getId());
					// Same duplicate scan and two-day expiry insert as the first load, applied to
					// this page.
					Cursor cursor = activity.getContentResolver().query(MyApp.timeInfoUri, null, null, null, null);
					while(cursor.moveToNext()){
						int dbId = cursor.getInt(cursor.getColumnIndex("_id"));
						if(dbId==id){
							isRepet=true;
						}
					}
					cursor.close();
					if(!isRepet){
						String time = aList.get(i).getReleaseTime();
						long releaseLong = DateUtil.strToLong(time);
						long totoaTimeInfo = 1000*60*60*24*2+releaseLong;
						String totaltime = totoaTimeInfo + "";
						ContentValues cv = new ContentValues();
						cv.put("_id", id);
						cv.put("totaltime", totaltime);
						activity.getContentResolver().insert(MyApp.timeInfoUri, cv);
						
					}	
				}
				
			}else{
				// Rolling back keeps the next pull-up on the same page: an empty page 3 returns
				// pageIndex to 2, so the next pull asks for 3 again.
				pageIndex--;
				return 1;
			}
			
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch(result){
			case 0:
				if(list==null){
					list=new ArrayList<Goods>();
				}
				// Result 0 is returned only when aList is non-empty, so the new page is appended
				// after the rows already shown.
				list.addAll(aList);
				if (mAdapter == null) {
					mAdapter = new HZ_OrderWaitListAdapter(activity, list);
					order_wait_list.setAdapter(mAdapter);
				}
				mAdapter.notifyDataSetChanged();
				order_wait_list.onRefreshComplete();
				break;
			case 1:
				toast = Toast.makeText(activity, "已显示全部内容", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				// The refresh header is released in both cases so the list stops showing its
				// loading state.
				order_wait_list.onRefreshComplete();
				break;
			}
			super.onPostExecute(result);
		}
	}
	
	private void viewLoad(){
		order_wait_list = (PullToRefreshListView) view.findViewById(R.id.order_wait_list);
		// BOTH enables pull-down and pull-up, which drive the two refresh tasks.
		order_wait_list.setMode(Mode.BOTH);
	}
	
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement OnHeadlineSelectedListener; any other host fails at
			// attach with a ClassCastException naming the activity.
			mCallback = (OnHeadlineSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}
	}
}
