/*
 * Shows a pull-to-refresh list of Goods fetched page by page from RemotingService with the WAY and
 * SECTION arguments, and passes a tapped row's id to mCallback. onCreateView inflates the layout
 * once, wires the listeners and starts the first load on a plain thread, whose outcome reaches the
 * views through handler. Pulling down reloads page 1 and pulling up appends the next page through
 * AsyncTasks that share list, mAdapter and pageIndex with that first load. Unlike a reload on
 * every resume, onResume here only sets the title, so the rows change only through pulls.
 */
package com.ralsavo.logistics.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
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
import com.ralsavo.logistics.adapter.HZ_OrderRoadListAdapter;
import com.ralsavo.logistics.entity.Goods;
import com.ralsavo.logistics.util.RemotingService;

import java.util.ArrayList;
import java.util.List;

/**
 * 正在配送
 */
public class HZ_OrderOneRoadFragment extends TitleFragment
{

	private Activity activity;
	private View view;
	private PullToRefreshListView order_road_list;
	/**
	 * Starts as an empty list at creation and is then replaced by the first load's result; the
	 * pull tasks change whatever object it holds in place.
	 */
	private List<Goods> list;
	private HZ_OrderRoadListAdapter mAdapter;
	private RemotingService mRemotingService;
	private Toast toast;
	/**
	 * Last page loaded, starting at 1; both pull tasks write it from background threads.
	 */
	private int pageIndex;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState)
	{
		// The view is kept across calls, so a reused view is detached from its old parent first,
		// since Android will not add a view that already has one.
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
			view = inflater.inflate(R.layout.hz_fragment_order_one_road, null);
			// The activity is replaced only when it is unset or finishing.
			if (activity == null || activity.isFinishing())
			{
				activity = getActivity();
			}
			pageIndex = 1;
			list = new ArrayList<Goods>();
			mRemotingService = new RemotingService(activity);
			viewLoad(view);
			setListener();
			// The first load runs once per inflation, after the list view and listeners exist,
			// because handler and the tasks use order_road_list.
			iniData();
		}
		return view;
	}

	/**
	 * 
	 * 事件监听
	 */
	private void setListener()
	{

		order_road_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
			        long arg3)
			{
				Bundle bundle = new Bundle();
				bundle.putInt("position", 4);
				// The clicked position is one more than the list index, so position 1 sends the id
				// of list entry 0 under the key goodsId, with position value 4.
				bundle.putInt("goodsId", list.get(arg2 - 1).getId());
				mCallback.onArticleSelected(bundle, HZ_OrderOneRoadFragment.this);
			}
		});

		order_road_list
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
	}

	@Override
	public void onResume()
	{
		super.onResume();
		super.setText("货物一览");
	}

	/**
	 * Receives the first load's outcome: what 0 means rows arrived and a new adapter is built on
	 * list; any other value only closes the progress dialog.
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
				mAdapter = new HZ_OrderRoadListAdapter(activity, list);
				order_road_list.setAdapter(mAdapter);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Fetches the page in pageIndex, which is 1 when called from onCreateView, on a new thread so
	 * the network call stays off the main thread.
	 */
	private void iniData()
	{
		MyApp.getInstance().startProgressDialog(activity);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				list = mRemotingService.getOrderWaitByGoods(MyApp.telephone,
				        MyApp.userId, pageIndex, RemotingService.WAY, RemotingService.SECTION);
				if (list != null && list.size() > 0)
					handler.sendEmptyMessage(0);
				else
					handler.sendEmptyMessage(1);
			}
		}).start();
	}

	private void viewLoad(View view)
	{
		order_road_list = (PullToRefreshListView) view.findViewById(R.id.order_road_list);
		// BOTH enables the pull-down and pull-up callbacks that setListener hands to the two
		// tasks.
		order_road_list.setMode(PullToRefreshBase.Mode.BOTH);

	}

	private class PullDownGetDataTask extends AsyncTask<Void, Void, Integer>
	{
		private List<Goods> aList;

		@Override
		protected Integer doInBackground(Void... arg0)
		{
			// Pull-down resets to page 1.
			pageIndex = 1;
			aList = mRemotingService.getOrderWaitByGoods(MyApp.telephone,
			        MyApp.userId, pageIndex, RemotingService.WAY, RemotingService.SECTION);
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			// The rows are replaced on the main thread only when the new list is non-null, so a
			// failed request keeps the current rows.
			if (list == null)
			{
				list = new ArrayList<Goods>();
			}
			if (aList != null)
			{
				list.clear();
				list.addAll(aList);
			}
			// The adapter is created here only when the first load found no rows; otherwise the
			// existing one is told to redraw.
			if (mAdapter == null)
			{
				mAdapter = new HZ_OrderRoadListAdapter(activity, list);
				order_road_list.setAdapter(mAdapter);
			}
			mAdapter.notifyDataSetChanged();
			order_road_list.onRefreshComplete();
			super.onPostExecute(result);
		}

	}

	private class PullUpGetDataTask extends AsyncTask<Void, Void, Integer>
	{
		private List<Goods> aList;

		@Override
		protected Integer doInBackground(Void... arg0)
		{
			// Example: with pageIndex 2, page 3 is requested; a null or empty answer drops the
			// index back to 2 and returns 1, so the next pull-up retries page 3.
			pageIndex++;

			aList = mRemotingService.getOrderWaitByGoods(MyApp.telephone,
			        MyApp.userId, pageIndex, RemotingService.WAY, RemotingService.SECTION);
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
			// Result 0 appends the page and redraws; result 1 only shows a short centered toast;
			// both release the pull indicator through onRefreshComplete.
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
					mAdapter = new HZ_OrderRoadListAdapter(activity, list);
					order_road_list.setAdapter(mAdapter);
				}
				mAdapter.notifyDataSetChanged();
				order_road_list.onRefreshComplete();
				break;
			case 1:
				toast = Toast.makeText(activity, "已显示全部内容",
				        Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				order_road_list.onRefreshComplete();
				break;
			}
			super.onPostExecute(result);

		}

	}
}
