/*
 * Shows a pull-to-refresh list of vehicles fetched from RemotingService. The first load is a
 * search built from extras passed in by the caller; later loads filter by origin, destination and
 * sort order. onCreate reads the extras, wires the listeners and starts iniData, whose background
 * thread fills the shared list field and posts to handler, which attaches the adapter. A change to
 * any of the three label TextViews rebuilds city_from, city_to and screening from all three labels
 * and refetches page 1 through sortHandler. Pull-down reloads page 1 and pull-up appends the next
 * page, and all these paths share list, mAdapter and pageIndex.
 */
package com.ralsavo.logistics.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralsavo.logistics.MyApp;
import com.ralsavo.logistics.R;
import com.ralsavo.logistics.adapter.HZ_CarListAdapter;
import com.ralsavo.logistics.entity.Car;
import com.ralsavo.logistics.util.RemotingService;
import com.ralsavo.logistics.view.MySpinner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CarListActivity extends BaseActivity {
	private PullToRefreshListView car_list_listview;
	private HZ_CarListAdapter mAdapter;
	private List<Car> list;
	private RemotingService mRemotingService;
	private Toast toast;
	private RelativeLayout car_list_rel1,car_list_rel2,car_list_rel3;//选择起点，终点，排序的按钮
	private TextView car_list_spinner_tv1,car_list_spinner_tv2,car_list_spinner_tv3;// 显示内容（起点，终点，排序）
	private String cartype;//上一个页面传递的参数（车类型）
	private String province;//上一个页面传递的参数（省份）
	private String xingji;//上一个页面传递的参数（星级）
	private String weight;//上一个页面传递的参数（载重量）
	private MySpinner mySpinner;
	/**
	 * screening is "1" when the sort label equals the starsort text and "2" otherwise; city_from
	 * and city_to are null while their labels show the placeholder text, so no filter is sent for
	 * them.
	 */
	private String city_from,city_to,sort,screening;//界面显示的起点，终点，排序，排序后台参数
	/**
	 * 1-based page number sent to findowner and seniorSearch; onCreate, pull-down and every filter
	 * change reset it to 1, and pull-up raises it.
	 */
	private int pageIndex;//分页


	//PullToRefresh下拉刷新
	private class PullDownGetDataTask extends AsyncTask<Void, Void, Integer> {
		private List<Car> aList;

		// 后台处理部分
		@Override
		protected Integer doInBackground(Void... params) {

			// Resetting to page 1 here means a later pull-up continues from page 2 of the current
			// filters.
			pageIndex = 1;
			// Runs off the main thread and reads the filter fields as the text watchers last set
			// them.
			aList = mRemotingService.findowner(MyApp.latitude,MyApp.longitude,
					city_from, city_to,MyApp.userId,
					screening,pageIndex);

			return 0;
		}

		// 刷新结束后更新列表
		@Override
		protected void onPostExecute(Integer result) {
			// The shared list is cleared and refilled on the main thread rather than replaced,
			// because the adapter holds this same instance and only sees changes made to it. A
			// null result leaves the old rows in place.
			if(list==null){
				list=new ArrayList<>();
			}
			if(aList!=null){
				list.clear();
				list.addAll(aList);
			}
			if(mAdapter == null){
				mAdapter = new HZ_CarListAdapter(CarListActivity.this, list);
				car_list_listview.setAdapter(mAdapter);
			}

			mAdapter.notifyDataSetChanged();

			// Call onRefreshComplete when the list has been refreshed.
			car_list_listview.onRefreshComplete();
			super.onPostExecute(result);
		}
	}


	//PullToRefresh上拉加载更多
	private class PullUpGetDataTask extends AsyncTask<Void, Void, Integer> {
		private List<Car> aList;

		// 后台处理部分
		@Override
		protected Integer doInBackground(Void... params) {
			int code=0;

			// The page number is raised before the fetch so the request asks for the next page.
			pageIndex++;
			aList = mRemotingService.findowner(MyApp.latitude,MyApp.longitude,
					city_from, city_to,MyApp.userId,
					screening,pageIndex);
			// On a null or empty page the increment is undone, so the next pull-up asks for the
			// same page again. Code 1 tells onPostExecute to show the end toast instead of
			// appending. For example, with pages 1 and 2 loaded, pageIndex goes 2 to 3 and then
			// back to 2.
			if(aList==null||aList.size()<=0){pageIndex--;code=1;}

			return code;
		}

		// 加载结束后更新列表，没有更多数据时提示
		@Override
		protected void onPostExecute(Integer result) {
			// Call onRefreshComplete when the list has been refreshed.
			switch (result){
				case 0:
					// Pages are appended to the shared list on the main thread so the adapter
					// shows all loaded pages in order.
					if(list==null){
						list=new ArrayList<>();
					}
					// aList is non-null here because code 0 is only returned for a non-empty page.
					list.addAll(aList);
					if(mAdapter == null){
						mAdapter = new HZ_CarListAdapter(CarListActivity.this, list);
						car_list_listview.setAdapter(mAdapter);
					}

					mAdapter.notifyDataSetChanged();
					car_list_listview.onRefreshComplete();
					break;
				case 1:
					toast = Toast.makeText(CarListActivity.this, "已显示全部内容", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					// The completion call is made in both branches so the loading indicator closes
					// even when nothing was added.
					car_list_listview.onRefreshComplete();
					break;
			}

			super.onPostExecute(result);
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
		setContentView(R.layout.hz_car_list);
		viewLoad();
		setListener();
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		// The launching intent must carry extras; these four values are used only by the initial
		// seniorSearch in iniData.
		cartype=bundle.getString("cartype");
		province=bundle.getString("province");
		xingji=bundle.getString("xingji");
		weight=bundle.getString("weight");
		pageIndex=1;
		// "1" matches the star-sort label, which is the default sort.
		screening="1";
		mRemotingService=new RemotingService(CarListActivity.this);
		iniData();
	}

	private void setListener() {
		car_list_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				Intent intent = new Intent();
				Bundle bundle=new Bundle();
				// The clicked position is shifted down by one to index list, because the list view
				// counts one leading row before the adapter's items.
				bundle.putSerializable("carInfo", (Serializable) list.get(position-1));
				intent.putExtras(bundle);
				intent.setClass(CarListActivity.this, CarDetailActivity.class);
				startActivity(intent);
			}
		});
		car_list_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2(){

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Formats the current time as an abbreviated date and time for the loading
				// layout's last-updated label.
				String label = DateUtils.formatDateTime(
						CarListActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				new PullDownGetDataTask().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// 更新时间
				String label = DateUtils.formatDateTime(
						CarListActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);

				// 异步加载下一页数据并适配到UI
				new PullUpGetDataTask().execute();
			}
		});
		car_list_rel1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CarListActivity.this,ZuoBiaoActivity.class);
				Bundle bundle=new Bundle();
				// "choice" and the request code are 1 for the origin and 2 for the destination,
				// matching the cases in onActivityResult.
				bundle.putInt("choice", 1);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}
		});
		car_list_rel2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CarListActivity.this,ZuoBiaoActivity.class);
				Bundle bundle=new Bundle();
				bundle.putInt("choice", 2);
				intent.putExtras(bundle);
				startActivityForResult(intent, 2);
			}
		});

		car_list_rel3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A new MySpinner is built on each tap, anchored to rel3 and given tv3, whose text
				// watcher triggers the refetch when that text changes.
				mySpinner=new MySpinner(CarListActivity.this, car_list_rel3,car_list_spinner_tv3);
				String [] strs=new String[]{getResources().getString(R.string.starsort),getResources().getString(R.string.commentsort)};

				// The popup height is twice the button's measured height; for example, a 48 px row
				// gives 96 px.
				mySpinner.setSpinnerHeight(car_list_rel3.getHeight()*2);
				mySpinner.setList(CarListActivity.this, strs);
				mySpinner.showPopupWindow(car_list_rel3);
			}
		});

		// Any text change, including setText from onActivityResult or onResume, triggers a
		// refetch. The tv2 and tv3 watchers below do exactly the same work.
		car_list_spinner_tv1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// All three labels are reread so that changing one label keeps the filters the
				// other two hold.
				city_from=car_list_spinner_tv1.getText().toString();
				city_to=car_list_spinner_tv2.getText().toString();
				sort=car_list_spinner_tv3.getText().toString();
				// Any sort text other than the starsort string, including commentsort, selects
				// screening "2".
				if(getResources().getString(R.string.starsort).equals(sort)){
					screening="1";
				}else{screening="2";}
				// The placeholder origin label means no origin filter, so null is sent to the
				// service.
				if(getResources().getString(R.string.from).equals(city_from)){
					city_from=null;
				}
				if(getResources().getString(R.string.to).equals(city_to)){
					city_to=null;
				}
				pageIndex=1;
				MyApp.getInstance().startProgressDialog(CarListActivity.this);
				// The fetch runs on a plain thread. sortHandler was created on the main thread
				// when the activity was built, so its reply runs there, with what 0 carrying the
				// list or what 1 for no results.
				new Thread(new Runnable() {

					@Override
					public void run() {

						List<Car> aList=new ArrayList<Car>();
						aList = mRemotingService.findowner(MyApp.latitude,MyApp.longitude,
								city_from, city_to,MyApp.userId,
								screening,pageIndex);
						if(aList!=null&&aList.size()!=0){
							sortHandler.obtainMessage(0, aList).sendToTarget();
						}else{
							sortHandler.sendEmptyMessage(1);
						}
					}
				}).start();
			}
		});

		// Same rebuild-and-refetch as the origin watcher, fired when the destination label
		// changes.
		car_list_spinner_tv2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				city_from=car_list_spinner_tv1.getText().toString();
				city_to=car_list_spinner_tv2.getText().toString();
				sort=car_list_spinner_tv3.getText().toString();
				if(getResources().getString(R.string.starsort).equals(sort)){
					screening="1";
				}else{
					screening="2";
				}
				if(getResources().getString(R.string.from).equals(city_from)){
					city_from=null;
				}
				if(getResources().getString(R.string.to).equals(city_to)){
					city_to=null;
				}
				pageIndex=1;
				MyApp.getInstance().startProgressDialog(CarListActivity.this);
				new Thread(new Runnable() {

					@Override
					public void run() {

						List<Car> aList=new ArrayList<>();
						aList = mRemotingService.findowner(MyApp.latitude,MyApp.longitude,
								city_from, city_to,MyApp.userId,
								screening,pageIndex);
						if(aList!=null&&aList.size()!=0){
							sortHandler.obtainMessage(0, aList).sendToTarget();
						}else{
							sortHandler.sendEmptyMessage(1);
						}
					}
				}).start();
			}
		});
		// Same rebuild-and-refetch as the origin watcher, fired when the sort label changes.
		car_list_spinner_tv3.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				city_from=car_list_spinner_tv1.getText().toString();
				city_to=car_list_spinner_tv2.getText().toString();
				sort=car_list_spinner_tv3.getText().toString();
				if(getResources().getString(R.string.starsort).equals(sort)){
					screening="1";
				}else{screening="2";}
				if(getResources().getString(R.string.from).equals(city_from)){
					city_from=null;
				}
				if(getResources().getString(R.string.to).equals(city_to)){
					city_to=null;
				}
				pageIndex=1;
				MyApp.getInstance().startProgressDialog(CarListActivity.this);
				new Thread(new Runnable() {

					@Override
					public void run() {

						List<Car> aList=new ArrayList<Car>();
						aList = mRemotingService.findowner(MyApp.latitude,MyApp.longitude,
								city_from, city_to,MyApp.userId,
								screening,pageIndex);
						if(aList!=null&&aList.size()!=0){
							sortHandler.obtainMessage(0, aList).sendToTarget();
						}else{
							sortHandler.sendEmptyMessage(1);
						}
					}
				}).start();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		super.setText("货车列表");
		// When the screen returns showing comment sort, the label is set back to star sort; this
		// fires tv3's watcher, so the list is refetched with screening "1".
		if(getResources().getString(R.string.commentsort).equals(car_list_spinner_tv3.getText().toString())){
			car_list_spinner_tv3.setText(getResources().getString(R.string.starsort));
		}
	}

	/**
	 * The first load uses seniorSearch with the caller's extras rather than the city filters. list
	 * is assigned from the background thread before any adapter exists.
	 */
	private void iniData(){
		MyApp.getInstance().startProgressDialog(CarListActivity.this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				list = mRemotingService.seniorSearch(MyApp.latitude,MyApp.longitude,
						cartype,province,MyApp.userId,
						xingji,weight,pageIndex);
				// Message 0 makes handler attach an adapter, and message 1 shows the "not found"
				// toast.
				if(list!=null&&list.size()!=0){
					handler.sendEmptyMessage(0);
				}else{
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	/**
	 * Receives the results of filter changes; for what 1, msg.obj is null, so the list is only
	 * cleared.
	 */
	private Handler sortHandler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MyApp.getInstance().stopProgressDialog();
			// The list is replaced here on the main thread. An empty or null result still clears
			// it, so the screen shows no rows plus the "not found" toast rather than stale results.
			if(list!=null){
				list.clear();
			}else{
				list=new ArrayList<>();
			}
			if(msg.obj!=null){
				list.addAll((List<Car>) msg.obj);
			}
			if(mAdapter==null){
				mAdapter= new HZ_CarListAdapter(CarListActivity.this, list);
				car_list_listview.setAdapter(mAdapter);
			}
			mAdapter.notifyDataSetChanged();
			switch (msg.what) {
				case 0:
					break;
				case 1:

					toast=Toast.makeText(CarListActivity.this, "没找到相应数据", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					break;
				default:
					break;
			}
		};
	};

	/**
	 * Handles only the iniData result. Case 0 builds a fresh adapter over the list the thread
	 * assigned, and later paths then mutate that same instance.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MyApp.getInstance().stopProgressDialog();
			switch (msg.what) {
				case 0:
					mAdapter= new HZ_CarListAdapter(CarListActivity.this, list);
					car_list_listview.setAdapter(mAdapter);
					break;
				case 1:
					toast=Toast.makeText(CarListActivity.this, "没找到相应数据", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					break;
				default:
					break;
			}
		};
	};

	private void viewLoad() {
		car_list_listview=(PullToRefreshListView)findViewById(R.id.car_list_listview);
		car_list_rel1=(RelativeLayout)findViewById(R.id.car_list_rel1);
		car_list_rel2=(RelativeLayout)findViewById(R.id.car_list_rel2);
		car_list_rel3=(RelativeLayout)findViewById(R.id.car_list_rel3);
		car_list_spinner_tv1=(TextView)findViewById(R.id.car_list_spinner_tv1);
		car_list_spinner_tv2=(TextView)findViewById(R.id.car_list_spinner_tv2);
		car_list_spinner_tv3=(TextView)findViewById(R.id.car_list_spinner_tv3);
		// BOTH enables the pull-down and pull-up gestures that the OnRefreshListener2 callbacks
		// handle.
		car_list_listview.setMode(PullToRefreshBase.Mode.BOTH);

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result may carry no extras, so nothing is read.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		// A non-cancelled result must carry extras with "province" and "city" strings.
		Bundle bundle = data.getExtras();
		String p=bundle.getString("province");
		String c=bundle.getString("city");
		switch (requestCode) {
			case 1:
				// If either value equals its placeholder text, the selection is incomplete, so the
				// placeholder origin label is restored, which the watcher maps to null. Otherwise
				// the city name is shown, and either setText triggers a refetch.
				if(getResources().getString(R.string.province).equals(p)||getResources().getString(R.string.city).equals(c)){
					car_list_spinner_tv1.setText(getResources().getString(R.string.from));}
				else{car_list_spinner_tv1.setText(c);
				}
				break;
			case 2:
				// Same rule for the destination label, restoring the placeholder destination text.
				if(getResources().getString(R.string.province).equals(p)||getResources().getString(R.string.city).equals(c)){
					car_list_spinner_tv2.setText(getResources().getString(R.string.to));
				}else
				{car_list_spinner_tv2.setText(c);}
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press, with repeat count 0, closes the screen through MyApp instead of
		// the default handling; repeated key events fall through to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			MyApp.getInstance().finishActivity();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
