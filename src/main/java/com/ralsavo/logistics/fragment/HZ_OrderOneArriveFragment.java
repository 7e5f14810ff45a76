/*
 * Shows a paged, pull-to-refresh list of Goods fetched from RemotingService, and lets the user
 * re-sort it through a popup spinner. onCreateView inflates the view once, then calls viewLoad,
 * setListener and iniData in that order, because the listeners and loaders use the fields that
 * viewLoad fills. Every fetch reads the shared pageIndex, and the sort and pull fetches also read
 * section. Worker threads or AsyncTask background work do the fetching, then sortHandler, handler
 * or onPostExecute update the one list the adapter shows, on the main thread. Tapping a row hands
 * the chosen Goods to mCallback.
 */
package com.ralsavo.logistics.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralsavo.logistics.MyApp;
import com.ralsavo.logistics.R;
import com.ralsavo.logistics.adapter.HZ_OrderArriveListAdapter;
import com.ralsavo.logistics.entity.Goods;
import com.ralsavo.logistics.util.RemotingService;
import com.ralsavo.logistics.view.MySpinner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HZ_OrderOneArriveFragment extends TitleFragment {
	
	/**
	 * Inflated once and kept across onCreateView calls, so the list, adapter and page state last
	 * as long as this fragment instance.
	 */
	private View view;
	private PullToRefreshListView order_list;
	private Activity activity;
	private RelativeLayout order_four_spinner;

	private List<Goods> list;
	private HZ_OrderArriveListAdapter mAdapter;
	
	/**
	 * 1-based page for the next fetch. The first load, pull-down and every sort change set it to
	 * 1, and pull-up raises it.
	 */
	private int pageIndex;
	
	private RemotingService mRemotingService;
	
	private MySpinner mySpinner;
	private TextView spinner_select_tv;
	private Toast toast;
	/**
	 * Sort key sent with sort and pull fetches. afterTextChanged sets it to 1–6 from the spinner
	 * text.
	 */
	private int section = RemotingService.SECTION;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		if (view != null) {
			// A view can have only one parent, so the cached view is taken off its old container
			// before it is returned again; adding it while still attached would throw.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.hz_fragment_order_one_arrive, null);
			// The activity is replaced only when it is missing or finishing.
			if (activity == null || activity.isFinishing()) {
				activity = getActivity();
			}
			pageIndex = 1;
			list = new ArrayList<Goods>();
			// The service is built from activity, so activity is resolved above before this line.
			mRemotingService = new RemotingService(activity);
			
			//加载控件
			viewLoad();
			//设置监听器
			setListener();
			//数据初始化
			iniData();
		}
		
		return view;
	}

	private void setListener() {
		order_four_spinner.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Log.i("yj","mySpinner="+mySpinner);
				// A new MySpinner is built on each tap, filled with the six sort labels and
				// anchored at order_four_spinner. spinner_select_tv is passed to it, and the
				// TextWatcher below reacts to any change of that text.
				mySpinner=new MySpinner(getActivity(),order_four_spinner,spinner_select_tv);
				String [] strs={getResources().getString(R.string.sort1),
						getResources().getString(R.string.sort2),
						getResources().getString(R.string.sort3),
						getResources().getString(R.string.sort4),
						getResources().getString(R.string.sort5),
						getResources().getString(R.string.sort6)};
				mySpinner.setList(getActivity(),strs);
				mySpinner.showPopupWindow(order_four_spinner);
			}
		});
		order_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Log.i("yj","=========================>onitemclick");
				Bundle bundle=new Bundle();
				// The fixed value 1 goes under "position" whatever row was tapped; the tapped row
				// itself travels as "goods".
				bundle.putInt("position",1);
				// The position is reduced by one before indexing list, so the first data row maps
				// to index 0.
				bundle.putSerializable("goods",(Serializable)list.get(position-1));
				mCallback.onArticleSelected(bundle, HZ_OrderOneArriveFragment.this);
			}
		});

		order_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// The pull header's last-updated label gets the current date and time before the
				// fetch starts.
				String label = DateUtils.formatDateTime(
						getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				new PullDownGetDataTask().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(
						getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				new PullUpGetDataTask().execute();

			}

		});
		
		spinner_select_tv.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Each text change starts a new sort from page 1. The dialog shown here is hidden
				// again by sortHandler.
				MyApp.getInstance().startProgressDialog(activity);
				
				pageIndex = 1;
				String sortStr = spinner_select_tv.getText().toString();
				// The label is matched against the six sort strings, for example the sort3 label
				// gives section 3. Text that matches none of them leaves section at its previous
				// value.
				if (getResources().getString(R.string.sort1).equals(sortStr)) {
					section = 1;
				} else if (getResources().getString(R.string.sort2).equals(sortStr)) {
					section = 2;
				} else if (getResources().getString(R.string.sort3).equals(sortStr)) {
					section = 3;
				} else if (getResources().getString(R.string.sort4).equals(sortStr)) {
					section = 4;
				} else if (getResources().getString(R.string.sort5).equals(sortStr)) {
					section = 5;
				} else if (getResources().getString(R.string.sort6).equals(sortStr)) {
					section = 6;
				}
				new Thread(new Runnable(){
					@Override
					public void run() {
						List<Goods> aList = new ArrayList<Goods>();
						// A sorted load asks the service for the chosen section; until one is chosen
						// it stays -1.
						aList = mRemotingService.getOrderWaitByGoods(MyApp.telephone, MyApp.userId, pageIndex, RemotingService.DELIVERY, section);
						// The rows are handed to sortHandler, which replaces the shared list on the
						// main thread. The shown rows are kept when the fetch returns null.
						if (aList != null) {
							sortHandler.obtainMessage(0, aList).sendToTarget();
						} else {
							sortHandler.sendEmptyMessage(1);
						}
					}}).start();
			}
		});
		
	}
	

	/**
	 * Bound to the looper of the thread that constructs the fragment. what 0 replaces list's
	 * contents in place, so an adapter already holding the same list object sees them. what 1 only
	 * shows a failure toast and keeps the old rows.
	 */
	private Handler sortHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			MyApp.getInstance().stopProgressDialog();
			
			switch (msg.what) {
			case 0:
				Log.i("yj","进入sortHandler");
				list.clear();
				list.addAll((List<Goods>) msg.obj);
				if (mAdapter == null) {
					mAdapter = new HZ_OrderArriveListAdapter(activity, list);
					order_list.setAdapter(mAdapter);
				}
				mAdapter.notifyDataSetChanged();
				break;
			case 1:
				toast = Toast.makeText(activity, "获取信息失败！", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		super.setText("货物一览");
	}
	
	/**
	 * The first load fetches page 1 with RemotingService.SECTION, not the section field. handler
	 * hides the progress dialog shown here.
	 */
	private void iniData() {
		MyApp.getInstance().startProgressDialog(activity);
		
		new Thread(new Runnable(){
			@Override
			public void run() {
				// The first load replaces the list reference with whatever the service returns,
				// which may be null. handler then binds the adapter to it, or to an empty list.
				list = mRemotingService.getOrderWaitByGoods(MyApp.telephone, MyApp.userId, pageIndex, RemotingService.DELIVERY, RemotingService.SECTION);
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * Builds a new adapter around the current list object every time. Later loads change that same
	 * object in place and call notifyDataSetChanged.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			MyApp.getInstance().stopProgressDialog();
			// A null result is replaced so that the adapter, and the later clear/addAll calls,
			// have a list to work on.
			if (list == null) {
				list = new ArrayList<Goods>();
			}
			mAdapter = new HZ_OrderArriveListAdapter(activity, list);
			order_list.setAdapter(mAdapter);
		}
	};
	

	private void viewLoad() {
		order_list = (PullToRefreshListView) view.findViewById(R.id.order_list);
		// BOTH turns on pull-down and pull-up, which start the two AsyncTasks below.
		order_list.setMode(PullToRefreshBase.Mode.BOTH);
		
		order_four_spinner = (RelativeLayout) view.findViewById(R.id.order_four_spinner);
		spinner_select_tv = (TextView) view.findViewById(R.id.spinner_select_tv);
	}
	

	/**
	 * Pull down reloads page 1 of the current section. onPostExecute copies the rows into list in
	 * place only when both lists are non-null; otherwise the shown rows stay. It then ends the
	 * refresh animation.
	 */
	private class PullDownGetDataTask extends
			AsyncTask<Void, Void, Integer> {
		private List<Goods> aList;

		@Override
		protected Integer doInBackground(Void... params) {
			int result = 0;
			pageIndex = 1;
			aList = mRemotingService.getOrderWaitByGoods(MyApp.telephone, MyApp.userId, pageIndex, RemotingService.DELIVERY, section);
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (list != null && aList != null) {
				list.clear();
				list.addAll(aList);
			}
			if (mAdapter == null) {
				mAdapter = new HZ_OrderArriveListAdapter(activity, list);
				order_list.setAdapter(mAdapter);
			}
			mAdapter.notifyDataSetChanged();
			order_list.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Pull up asks for the next page. A null or empty page undoes the increment and returns 1.
	 * Example: with pageIndex 2, an empty page 3 sets it back to 2, so the next pull asks for page
	 * 3 again.
	 */
	private class PullUpGetDataTask extends AsyncTask<Void, Void, Integer> {
		private List<Goods> aList;

		@Override
		protected Integer doInBackground(Void... params) {
			int result = 0;
			pageIndex++;
			aList = mRemotingService.getOrderWaitByGoods(MyApp.telephone, MyApp.userId, pageIndex, RemotingService.DELIVERY, section);
			if (aList == null || !(aList.size() > 0)) {
				pageIndex--;
				result = 1;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// 0 appends the new page below the rows already shown. 1 shows the "all content shown"
			// toast. Both end the refresh so the footer is released.
			switch (result) {
			case 0:
				// The first load has already created the adapter.
				list.addAll(aList);
				mAdapter.notifyDataSetChanged();
				order_list.onRefreshComplete();
				break;
			case 1:
				toast = Toast.makeText(activity, "已显示全部内容",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				order_list.onRefreshComplete();
				break;
			default:
				break;
			}

			super.onPostExecute(result);
		}
	}

	
}
