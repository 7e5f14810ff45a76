/*
 * Shows a paged list of comments for the phone number passed in the launching intent. Pull down
 * reloads page one and pull up appends the next page. onCreate binds the list view, registers the
 * pull listeners, then iniData loads the first page on a plain thread and posts message 0 or 1 to
 * the handler. The two AsyncTask subclasses share the list, adapter and pageIndex fields with that
 * path. Whichever path first has data creates the adapter.
 */
package com.ralsavo.logistics.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralsavo.logistics.MyApp;
import com.ralsavo.logistics.R;
import com.ralsavo.logistics.adapter.EvaluateListAdapter;
import com.ralsavo.logistics.entity.CommentInfo;
import com.ralsavo.logistics.util.RemotingService;

import java.util.ArrayList;
import java.util.List;

public class EvaluateListActivity extends BaseActivity {
	private EvaluateListAdapter mAdapter;
	private PullToRefreshListView car_list_listview;
	private RemotingService mRemotingService;
	private List<CommentInfo> list;
	private Toast toast;
	private int pageIndex;
	private String telephone;
	/**
	 * Both messages first dismiss the progress dialog started in iniData, so it closes whether or
	 * not comments were found. Message 0 builds a fresh adapter over list. Message 1 only shows a
	 * centered toast and leaves mAdapter null for the pull tasks to create later.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MyApp.getInstance().stopProgressDialog();
			switch (msg.what) {
			case 0:// 更新成功
				mAdapter = new EvaluateListAdapter(EvaluateListActivity.this,list);
				car_list_listview.setAdapter(mAdapter);
				break;
			case 1:// 暂时没有评价
				toast = Toast.makeText(EvaluateListActivity.this, "暂时没有评价", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
		setContentView(R.layout.evaluate_list);
		// Must be set before iniData, because the first fetch reads pageIndex.
		pageIndex = 1;
		mRemotingService = new RemotingService(this);
		viewLoad();
		setListener();
		iniData();
		
	}

	private void setListener() {
		car_list_listview
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Formats the current time with date and abbreviations for the pull
						// header's last-updated text.
						String label = DateUtils.formatDateTime(
								EvaluateListActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Each pull starts a new task, and earlier tasks are not cancelled.
						new PullDownGetDataTask().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								EvaluateListActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						new PullUpGetDataTask().execute();
					}
				});
	}

	// 下拉操作
	private class PullDownGetDataTask extends
			AsyncTask<Void, Void, Integer> {
		/**
		 * Holds the fetched page between doInBackground and onPostExecute.
		 */
		private List<CommentInfo> aList;

		@Override
		protected Integer doInBackground(Void... params) {
			int success = 0;
			// Reset to 1 so that later pull-ups continue from page 2; the result is always 0 and
			// onPostExecute ignores it.
			pageIndex = 1;
			aList = mRemotingService.GetCommentBycarPhone(telephone, pageIndex);
			return success;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (list == null) {
				list = new ArrayList<CommentInfo>();
			}
			// A null fetch keeps the current rows, while any non-null result, even an empty one,
			// replaces them; the list is cleared and refilled in place rather than reassigned.
			if (aList != null) {
				list.clear();
				list.addAll(aList);
			}
			// Reached when the initial load found nothing, so no adapter was built by the handler.
			if (mAdapter == null) {
				mAdapter = new EvaluateListAdapter(EvaluateListActivity.this,list);
				car_list_listview.setAdapter(mAdapter);
			}
			mAdapter.notifyDataSetChanged();
			car_list_listview.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	// 上拉操作
	private class PullUpGetDataTask extends AsyncTask<Void, Void, Integer> {
		private List<CommentInfo> aList;

		@Override
		protected Integer doInBackground(Void... params) {
			int success = 0;
			// Incremented before fetching: on page 2 a pull asks for page 3, and if that comes
			// back null or empty pageIndex drops back to 2 so the next pull asks for page 3 again.
			pageIndex++;
			aList = mRemotingService.GetCommentBycarPhone(telephone, pageIndex);
			if (aList == null || aList.size() <= 0) {
				success = 1;
				pageIndex--;
			}
			return success;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Result 0 appends the page and 1 shows the toast meaning all content has been shown;
			// both branches close the pull indicator.
			switch (result) {
			// 获取更多成功
			case 0:
				if (list == null) {
					list = new ArrayList<CommentInfo>();
				}
				// aList is non-null here, since result 0 is only returned for a non-empty page.
				list.addAll(aList);
				if (mAdapter == null) {
					mAdapter = new EvaluateListAdapter(EvaluateListActivity.this,list);
					car_list_listview.setAdapter(mAdapter);
				}
				mAdapter.notifyDataSetChanged();
				car_list_listview.onRefreshComplete();
				break;
			// 已显示全部内容
			case 1:
				toast = Toast.makeText(EvaluateListActivity.this, "已显示全部内容", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				car_list_listview.onRefreshComplete();
				break;

			default:
				break;
			}
			super.onPostExecute(result);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		super.setText("货车列表");
	}
	
	private void iniData() {
		Intent intent = this.getIntent();
		// 获得车主手机号
		telephone = intent.getExtras().getString("telephone");
		//开始进度条
		MyApp.getInstance().startProgressDialog(EvaluateListActivity.this);
		// The fetch runs off the main thread, and its result is assigned straight into the shared
		// list field before the handler reads it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 获取评论列表
				list = mRemotingService.GetCommentBycarPhone(telephone, pageIndex);
				// Null and empty results both map to message 1.
				if(list == null || list.size() == 0){
					handler.sendEmptyMessage(1);
				}else{
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
		
	}

	private void viewLoad() {
		car_list_listview = (PullToRefreshListView) findViewById(R.id.evaluate_list_listview);
		// BOTH enables the pull-down and pull-up gestures that setListener handles.
		car_list_listview.setMode(Mode.BOTH);
	}
	
	//监听返回键
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean flag = true;
			// Only the first back press, with a repeat count of 0, is routed to
			// MyApp.finishActivity and consumed. Held-key repeats and other keys fall through to
			// the default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				MyApp.getInstance().finishActivity();
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
			return flag;
		}
	
}
