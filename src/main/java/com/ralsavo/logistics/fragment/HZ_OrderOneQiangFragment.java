/*
 * Shows a pull-to-refresh list of Goods fetched page by page from RemotingService with the ROBBED
 * and SECTION arguments, and passes a tapped row's id to mCallback. onCreateView inflates the
 * layout once and keeps it, and every onResume reloads page 1 on a plain thread whose outcome
 * reaches the views through handler. Pulling down reloads page 1 and pulling up appends the next
 * page, each through an AsyncTask that shares list, mAdapter and pageIndex with the handler path.
 * viewLoad must run before setListener, because the listeners are attached to the list view that
 * viewLoad looks up.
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
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralsavo.logistics.MyApp;
import com.ralsavo.logistics.R;
import com.ralsavo.logistics.adapter.HZ_OrderQIangListAdapter;
import com.ralsavo.logistics.entity.Goods;
import com.ralsavo.logistics.util.RemotingService;

import java.util.ArrayList;
import java.util.List;

public class HZ_OrderOneQiangFragment extends TitleFragment
{

	private Activity activity;

	private PullToRefreshListView order_qiang_list;
	/**
	 * Rows behind the adapter: the reload thread replaces this reference outright, while the two
	 * pull tasks change the existing object in place.
	 */
	private List<Goods> list;
	private RemotingService mRemotingService;
	private HZ_OrderQIangListAdapter mAdapter;
	private View view;
	private Toast toast;
	/**
	 * Last page loaded, starting at 1; it is written from background threads by the reload thread
	 * and by both pull tasks.
	 */
	private int pageIndex;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState)
	{
		// The inflated view is kept in a field, so a later call reuses it and first detaches it
		// from its old parent, since Android will not add a view that already has a parent.
		if (view != null)
		{
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
			{
				parent.removeView(view);
			}
		}
		else
		{
			// Inflating with a null root leaves attaching the view to the fragment machinery,
			// which adds it to container itself.
			view = inflater.inflate(R.layout.hz_fragment_order_one_qiang, null);
			// The activity is replaced only when it is unset or finishing.
			if (activity == null || activity.isFinishing())
			{
				activity = getActivity();
			}
			pageIndex = 1;
			mRemotingService = new RemotingService(activity);
			viewLoad();
			setListener();
		}
		return view;
	}

	/**
	 * 
	 * 事件监听
	 */
	private void setListener()
	{

		order_qiang_list
		        .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2()
				{

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView)
			{
				String label = DateUtils.formatDateTime(getActivity(),
				        System.currentTimeMillis(),
				        DateUtils.FORMAT_SHOW_TIME
				                | DateUtils.FORMAT_SHOW_DATE
				                | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Do work to refresh the list here.
				new PullDownGetDataTask().execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView)
			{
				String label = DateUtils.formatDateTime(getActivity(),
				        System.currentTimeMillis(),
				        DateUtils.FORMAT_SHOW_TIME
				                | DateUtils.FORMAT_SHOW_DATE
				                | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Do work to refresh the list here.
				new PullUpGetDataTask().execute();
			}

		});
		order_qiang_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
			        long arg3)
			{
				Log.i("yj", "onItemClick");
				Log.i("yj", "orderid=" + list.get(arg2 - 1).getId());
				Bundle bundle = new Bundle();
				bundle.putInt("position", 7);
				// The clicked position is one more than the list index, so a click at position 1
				// sends the id of list entry 0, alongside the fixed position value 7 that the
				// callback receives.
				bundle.putInt("orderid", list.get(arg2 - 1).getId());
				mCallback.onArticleSelected(bundle,
				        HZ_OrderOneQiangFragment.this);
			}
		});
	}

	private class PullDownGetDataTask extends AsyncTask<Void, Void, Integer>
	{
		private List<Goods> aList;

		@Override
		protected Integer doInBackground(Void... arg0)
		{
			// A pull-down always restarts from page 1.
			pageIndex = 1;
			aList = mRemotingService.getOrderWaitByGoods(MyApp.telephone,
			        MyApp.userId, pageIndex, RemotingService.ROBBED, RemotingService.SECTION);
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			// The old rows are dropped on the main thread only when the new list exists, so a
			// failed load keeps what is shown.
			if (list == null)
			{
				list = new ArrayList<Goods>();
			}
			if (aList != null)
			{
				list.clear();
				list.addAll(aList);
			}
			// An adapter is built here only when no earlier load has made one; otherwise the
			// existing adapter, which wraps the same list, is just told to redraw.
			if (mAdapter == null)
			{
				mAdapter = new HZ_OrderQIangListAdapter(activity, list,
				        mCallback, HZ_OrderOneQiangFragment.this);
				order_qiang_list.setAdapter(mAdapter);
			}
			mAdapter.notifyDataSetChanged();
			order_qiang_list.onRefreshComplete();
			super.onPostExecute(result);
		}

	}

	private class PullUpGetDataTask extends AsyncTask<Void, Void, Integer>
	{
		private List<Goods> aList;

		@Override
		protected Integer doInBackground(Void... arg0)
		{
			// Example: with pageIndex 2, page 3 is requested; if it comes back null or empty, the
			// index drops back to 2 and the task returns 1, so the next pull-up asks for page 3
			// again.
			pageIndex++;

			aList = mRemotingService.getOrderWaitByGoods(MyApp.telephone,
			        MyApp.userId, pageIndex, RemotingService.ROBBED, RemotingService.SECTION);
			int returnInt;
			if (aList == null || aList.size() <= 0)
			{
				pageIndex--;
				returnInt = 1;
			}
			else
			{
				returnInt = 0;
			}
			return returnInt;
		}

		@Override
		protected void onPostExecute(Integer result)
		{

			// Result 0 appends the new page to the rows, and result 1 only shows a short centered
			// toast; both paths call onRefreshComplete so the pull indicator is released.
			switch (result)
			{
			case 0:
				if (list == null)
				{
					list = new ArrayList<Goods>();
				}
				list.addAll(aList);
				if (mAdapter == null)
				{
					mAdapter = new HZ_OrderQIangListAdapter(activity, list,
					        mCallback, HZ_OrderOneQiangFragment.this);
					order_qiang_list.setAdapter(mAdapter);
				}
				mAdapter.notifyDataSetChanged();
				order_qiang_list.onRefreshComplete();
				break;
			case 1:
				toast = Toast.makeText(activity, "已显示全部内容",
				        Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				order_qiang_list.onRefreshComplete();
				break;
			}
			super.onPostExecute(result);
		}

	}

	@Override
	public void onResume()
	{
		super.onResume();
		// This runs on every resume, so the list is fetched again from page 1 and replaces the
		// previous list object.
		iniData();
		super.setText("货物一览");
	}

	/**
	 * Receives the reload thread's outcome: what 0 means the fetched list has rows, and a new
	 * adapter is built on it; any other value only closes the progress dialog opened in iniData.
	 */
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			MyApp.getInstance().stopProgressDialog();
			switch (msg.what)
			{
			case 0:
				mAdapter = new HZ_OrderQIangListAdapter(activity, list,
				        mCallback, HZ_OrderOneQiangFragment.this);
				order_qiang_list.setAdapter(mAdapter);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Opens the progress dialog, resets to page 1 and fetches on a new thread, so the network call
	 * stays off the main thread and handler does all of the view work.
	 */
	private void iniData()
	{
		MyApp.getInstance().startProgressDialog(activity);
		pageIndex = 1;
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				list = mRemotingService.getOrderWaitByGoods(MyApp.telephone,
				        MyApp.userId, pageIndex, RemotingService.ROBBED, RemotingService.SECTION);
				if (list != null && list.size() > 0)
					handler.sendEmptyMessage(0);
				else
					handler.sendEmptyMessage(1);
			}
		}).start();
	}

	private void viewLoad()
	{
		order_qiang_list = (PullToRefreshListView) view
		        .findViewById(R.id.order_qiang_list);
		// BOTH makes the list fire both pull-down and pull-up callbacks, which setListener maps to
		// the two tasks.
		order_qiang_list.setMode(PullToRefreshBase.Mode.BOTH);
	}

}
