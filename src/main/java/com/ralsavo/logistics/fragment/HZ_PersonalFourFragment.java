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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralsavo.logistics.MyApp;
import com.ralsavo.logistics.R;
import com.ralsavo.logistics.adapter.HZ_PersonalListAdapter;
import com.ralsavo.logistics.entity.Score;
import com.ralsavo.logistics.entity.ScoreInfo;
import com.ralsavo.logistics.util.RemotingService;

import java.util.ArrayList;
import java.util.List;

/**
 * Points screen: shows the total and a paged list of score entries. Pull down reloads page 1 and
 * pull up appends the next page.
 */
public class HZ_PersonalFourFragment extends TitleFragment {

	private View view;
	
	private TextView personal_totalscore; //总积分
	private PullToRefreshListView personal_list;
	private Button btn_exchange; 
	
	private List<Score> list;
	private HZ_PersonalListAdapter mAdapter;
	
	private RemotingService mRemotingService;
	private ScoreInfo scoreInfo;
	
	private int pageIndex; //页码
	private Toast toast;
	private Activity activity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fragment keeps its inflated view across recreations. When a cached view is reused,
		// it must be detached from its old parent first, or returning it fails because it already
		// has a parent. Listeners and widgets are set up only on first inflation.
		if (view != null) {
			 ViewGroup parent = (ViewGroup) view.getParent(); 
			 if (parent != null) { 
			 parent.removeView(view); 					
			} 
		} else {
			view = inflater.inflate(R.layout.hz_fragment_personal_four, null);
			
			if (activity == null || activity.isFinishing()) {
				activity = getActivity();
			}
			// Pages start at 1. The pull tasks keep this as the last page successfully loaded.
			pageIndex = 1;	//初始默认为1
			mRemotingService = new RemotingService(activity);
			viewLoad();
			setListener();
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		super.setText("我的积分");
		// This runs on every resume, so returning to the screen always reloads page 1 from the
		// network. That replaces scoreInfo and list and builds a new adapter.
		iniData();
	}

	private void setListener() {
		//下拉刷新上拉加载
		personal_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                //显示最后更新时间  
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);  
                new PullDownGetDataTask().execute();				
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                //显示最后更新时间  
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				new PullUpGetDataTask().execute();
			}
		});
		//点击积分兑换
		btn_exchange.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				toast = Toast.makeText(activity, "积分兑换即将上线，敬请期待", Toast.LENGTH_SHORT);  	  
		  		toast.setGravity(Gravity.CENTER, 0, 0);  	  
		  		toast.show();
			}
		}); 
	}

	/**
	 * Runs on the main thread. The progress dialog is dismissed for every message. Only what == 0
	 * renders. On 1 (empty or failed), the previous contents stay as they were.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MyApp.getInstance().stopProgressDialog();
			switch (msg.what) {
			case 0:
				//渲染界面
				personal_totalscore.setText(scoreInfo.getScoreTotal() + ""); //积分总和
				// The adapter is given the same list instance that the pull tasks later clear and
				// append to in place. That shared instance is why notifyDataSetChanged is enough
				// afterwards.
				mAdapter = new HZ_PersonalListAdapter(activity, list);
				personal_list.setAdapter(mAdapter);				
				break;
			default:
				break;
			}
		}		
	};
	
	private void iniData() {
		MyApp.getInstance().startProgressDialog(activity);
		pageIndex = 1;
		
		new Thread(new Runnable() {			
			@Override
			public void run() {
				scoreInfo = mRemotingService.getGoodsScore(MyApp.userId,
						MyApp.telephone, pageIndex);
				if (scoreInfo != null) {
					// The list is replaced with the server's list object. The pull tasks mutate
					// whatever instance is current here.
					list = scoreInfo.getScoresList(); //这是全局变量，下拉刷新上拉加载要用到、
					if (list != null && list.size() > 0) {
						handler.sendEmptyMessage(0); //初始化数据
					}else {
						handler.sendEmptyMessage(1); //没有数据
					}
				}else {
					handler.sendEmptyMessage(1);  //初始化失败
				}
			}
		}).start();
	}

	private void viewLoad() {
		personal_totalscore = (TextView) view.findViewById(R.id.personal_totalscore);
		personal_list = (PullToRefreshListView) view.findViewById(R.id.personal_list);
		btn_exchange = (Button) view.findViewById(R.id.btn_exchange);
		personal_list.setMode(PullToRefreshBase.Mode.BOTH);
	}
	
	/**
	 * 下拉刷新
	 *
	 */
	private class PullDownGetDataTask extends AsyncTask<Void, Void, Integer>{
		private List<Score> aList = new ArrayList<Score>();

		@Override
		protected Integer doInBackground(Void... params) {
			// A refresh always restarts at the first page.
			pageIndex = 1;
			Integer flag = 0; 
			scoreInfo = mRemotingService.getGoodsScore(MyApp.userId,
					MyApp.telephone, pageIndex);
			
			if (scoreInfo == null) {
				flag = 1; //网络错误
			}else {
				aList = scoreInfo.getScoresList();
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The list is changed here on the main thread. When the first load yielded no list,
			// a new one is made so the refreshed rows are kept.
			if (list == null) {
				list = new ArrayList<Score>();
			}
			if (result == 0) {
				list.clear();//删除旧的数据
				if (aList != null) {
					list.addAll(aList);
				}
			}
			if (mAdapter == null) {
				mAdapter = new HZ_PersonalListAdapter(activity, list);
				personal_list.setAdapter(mAdapter);
			}
			mAdapter.notifyDataSetChanged();
            personal_list.onRefreshComplete(); 
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 上拉加载
	 *
	 */
	private class PullUpGetDataTask extends AsyncTask<Void, Void, Integer>{
		private List<Score> aList = new ArrayList<Score>();

		@Override
		protected Integer doInBackground(Void... params) {
			// The page is advanced before the request. It is rolled back below when the request
			// fails or the page comes back empty, so the next pull asks for the same page again.
			// Example: on page 3, a pull requests 4; if 4 is empty, pageIndex returns to 3.
			pageIndex = pageIndex + 1;
			Integer flag = 0;
			scoreInfo = mRemotingService.getGoodsScore(MyApp.userId,
					MyApp.telephone, pageIndex);
			
			if (scoreInfo == null) {
				flag = 1; //网络错误
				pageIndex = pageIndex -1;
			}else {
				aList = scoreInfo.getScoresList();
				// An empty or null page means the end of the data, and the user is told that
				// everything is shown. A null scoreInfo also returns 1.
				if (aList == null || aList.size() <= 0) {
					flag = 1;
					pageIndex = pageIndex -1;
				}
			}	
			return flag;
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case 0:
				// The new rows are appended here on the main thread, to a new list and adapter when
				// the first load yielded none.
				if (list == null) {
					list = new ArrayList<Score>();
				}
				list.addAll(aList);//追加新数据
				if (mAdapter == null) {
					mAdapter = new HZ_PersonalListAdapter(activity, list);
					personal_list.setAdapter(mAdapter);
				}
				mAdapter.notifyDataSetChanged();
	            personal_list.onRefreshComplete();
				break;
			case 1: //没有数据
				toast = Toast.makeText(activity, "已显示全部内容", Toast.LENGTH_SHORT);  	  
		  		toast.setGravity(Gravity.CENTER, 0, 0);  	  
		  		toast.show();
				personal_list.onRefreshComplete();
				break;
			default:
				break;
			}
			super.onPostExecute(result);
		}	
	}

}
