/*
 * Collects the first step of posting cargo (a start location, a destination and a shipping date)
 * and hands them to the host activity. The start and destination come back from ZuoBiaoActivity
 * through onActivityResult, keyed by request codes 4 and 3, and the date comes from a
 * DatePickerDialog. Pressing the button queries the remote service on a background thread, stores
 * the answer in MyApp.isOk and signals the handler. The handler then checks the fields and passes
 * a Bundle to the listener captured in onAttach. onResume must run before the button is used,
 * because it fills the date and time that the handler compares and sends.
 */
package com.ralsavo.logistics.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsavo.logistics.MyApp;
import com.ralsavo.logistics.R;
import com.ralsavo.logistics.activity.ZuoBiaoActivity;
import com.ralsavo.logistics.util.RemotingService;
import com.ralsavo.logistics.util.T;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class HZ_FaHuoOneFragment extends TitleFragment {

	private Activity activity;
	private TextView fahuo_arrive_tv;
	private Button btn;
	private TextView fahuo_location_tv;
	
	private TextView fahuo_date_tv;
	private Toast toast;
	private LinearLayout fahuo_lin_setarrive;
	private LinearLayout fahuo_lin_setstart;
	private LinearLayout fahuo_date_lin;
	private View view;
	/**
	 * Last reply from GetGoodsState, written by the background thread.
	 */
	private Map<String, Object> map;
	private RemotingService mRemotingService;

	// 当前时间
	private String date;
	/**
	 * Both are refilled by init on each resume.
	 */
	private String time;

	/**
	 * The inflated view is cached across calls. When it is reused, it is first detached from its
	 * old parent because a View can belong to only one parent. Inflation, view lookups and
	 * listeners happen only the first time.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("yj", "onCreateView()");
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
	        if (parent != null) {
	        	parent.removeView(view);
	        }
		} else {
			view = inflater.inflate(R.layout.hz_fragment_fahuo_one, null);

			// The activity is refreshed only when it is absent or finishing, and RemotingService
			// is built from it once, together with the view.
			if (activity == null || activity.isFinishing()) {
				activity = getActivity();
			}
			mRemotingService = new RemotingService(activity);
			viewLoad();
			// Today's date uses the same yyyy-MM-dd pattern the handler parses, so the date check
			// works even if the picker is never opened.
			fahuo_date_tv.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			setListener();
			//显示定位的地址
			if(MyApp.city != null && !"".equals(MyApp.city)){
				fahuo_location_tv.setText(MyApp.city);
			}else{
				fahuo_location_tv.setText(getResources().getString(R.string.setstart));
				fahuo_location_tv.setTextColor(getResources().getColor(R.color.bottom_bar_txt));
			}
		}
		return view;
	}

	/**
	 * 添加监听
	 */
	private void setListener() {
		btn.setOnClickListener(new OnClickListener() {

			
			@Override
			public void onClick(View arg0) {
				// The remote call runs off the UI thread. That thread only writes map and
				// MyApp.isOk and leaves all view work to the handler.
				new Thread(new Runnable() { // 匿名线程类
					@Override
					public void run() {
						map = mRemotingService.GetGoodsState(
								MyApp.telephone, MyApp.userId);
						// isOk becomes true only when a reply arrived and its state entry is true;
						// a null reply counts as false.
						if (map != null && (boolean) map.get("state")) {
							MyApp.isOk = true;
						} else {
							MyApp.isOk = false;
						}
						// 调用handler
						handler.sendEmptyMessage(0);
					}
				}).start();
			}
		});

		fahuo_lin_setarrive.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), ZuoBiaoActivity.class);
				Bundle bundle = new Bundle();
				//标记后面查找数据的数据
				bundle.putInt("choice", 3);
				intent.putExtras(bundle);
				startActivityForResult(intent, 3);
			}
		});

		fahuo_lin_setstart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), ZuoBiaoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("choice", 4);
				intent.putExtras(bundle);
				startActivityForResult(intent, 4);
			}
		});

		fahuo_date_lin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				Calendar c = Calendar.getInstance();
				new DatePickerDialog(getActivity(),
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker dp, int year,
									int month, int day) {
								String mm;
								// DatePicker months are zero-based, so 1 is added. The month is
								// padded to two digits but the day is not: month 2 and day 5 give
								// a text ending -03-5, which SimpleDateFormat still parses.
								int m = month + 1;
								if (m < 10) {
									mm = "0" + m;
								} else {
									mm = "" + m;
								}
								fahuo_date_tv.setText(year + "-" + mm + "-"
										+ day);
								// Black text marks a chosen value, as opposed to the grey
								// placeholder color.
								fahuo_date_tv.setTextColor(getResources().getColor(R.color.black));
							}
						}, c.get(Calendar.YEAR), // 传入年份
						c.get(Calendar.MONTH), // 传入月份
						c.get(Calendar.DAY_OF_MONTH) // 传入天数
						).show();
			}
		});
	}
	/**
	 * Records today's date and the current time when the fragment resumes.
	 */
	@SuppressLint("SimpleDateFormat")
	private void init() {
		// 设置标题
		super.setText("发布货源");
		
		// 获取当前时间
		Date d = new Date();
		// date is the lower bound for the handler's date check. date and time are also sent
		// together as the "date" entry, so they reflect the last resume, not the moment of
		// submission.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		date = sdf.format(d); // 当期日期
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
		time = sdf2.format(d);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// initData sets the button label, and init sets the title and timestamps; both must finish
		// before a click reaches the handler, which reads date.
		initData();
		init();
	}

	private void initData() {
		btn.setText("下一步");
	}

	// 处理子线程查询的结果
	private Handler handler = new Handler() {

		// Runs on the thread that built the fragment, since the Handler takes that thread's
		// looper. It returns early when the fragment is detached, because getResources would then
		// throw.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (getActivity() == null) {
				return;
			}
			Log.i("test", "MyApp.isOk=" + MyApp.isOk);
			if (MyApp.isOk) {
				
				// 判断目前的控件值
				if (getResources().getString(R.string.setstart).equals(fahuo_location_tv.getText().toString())) {
					toast = Toast.makeText(getActivity(), "请设置起点",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

				} else if (getResources().getString(R.string.setarrive).equals(fahuo_arrive_tv.getText().toString())) {
					toast = Toast.makeText(getActivity(), "请设置终点",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

				} else {
					// 判断发货日期不能小于今天的日期
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					java.util.Date sDate = null;
					java.util.Date rDate = null;
					try {
						sDate = sdf.parse(fahuo_date_tv.getText().toString());
						rDate = sdf.parse(date);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// Both texts parse to midnight, so choosing today passes and only an earlier
					// day is rejected.
					if (sDate.getTime() < rDate.getTime()) {
						toast = Toast.makeText(getActivity(), "发货日期不能小于今天的日期",
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						
					}else{
						// The bundle holds position 1, the displayed start and destination text,
						// the resume timestamp as date and the chosen day as fahuo. mCallback was
						// set in onAttach.
						Bundle bundle = new Bundle();
						bundle.putInt("position", 1);
						bundle.putString("location", fahuo_location_tv.getText().toString());
						bundle.putString("arrive", fahuo_arrive_tv.getText().toString());
						
						bundle.putString("date", date + " " + time);
						bundle.putString("fahuo", fahuo_date_tv.getText().toString());
						
						mCallback.onArticleSelected(bundle, HZ_FaHuoOneFragment.this);
					}
				}

			} else {
				T.hint(getActivity());
			}
		}
	};

	private void viewLoad() {
		
		btn = (Button) view.findViewById(R.id.btn);
		fahuo_arrive_tv = (TextView) view.findViewById(R.id.fahuo_arrive_tv);
		fahuo_lin_setarrive = (LinearLayout) view.findViewById(R.id.fahuo_lin_setarrive);
		fahuo_lin_setstart = (LinearLayout) view.findViewById(R.id.fahuo_lin_setstart);
		fahuo_location_tv = (TextView) view.findViewById(R.id.fahuo_location_tv);
		fahuo_date_tv = (TextView) view.findViewById(R.id.fahuo_date_tv);
		fahuo_date_lin = (LinearLayout) view.findViewById(R.id.fahuo_date_lin);
	}

	/**
	 * 获取Activity实现的回调接口
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host must implement the listener; otherwise attaching fails with a
		// ClassCastException naming the activity.
		try {
			mCallback = (BaseFragment.OnHeadlineSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}
	
	/**
	 * Expects at least two arguments, province then city. If either still equals its placeholder
	 * resource, the destination resets to the setarrive hint in the hint color. Otherwise it shows
	 * both values joined by a space in black, so A and B display as "A B".
	 */
	public void updateArriveTextView(String...strings) {
		Log.i("yj", "updateArriveTextView");
		if(getResources().getString(R.string.province).equals(strings[0])||getResources().getString(R.string.city).equals(strings[1])){
			fahuo_arrive_tv.setText(getResources().getString(R.string.setarrive));
			fahuo_arrive_tv.setTextColor(getResources().getColor(R.color.bottom_bar_txt));
		}else{
			fahuo_arrive_tv.setText(strings[0] + " " + strings[1]);
			fahuo_arrive_tv.setTextColor(getResources().getColor(R.color.black));
		}
		
	}

	/**
	 * Same rule as updateArriveTextView, applied to the start field and its setstart placeholder.
	 */
	public void updateStartTextView(String...strings) {
		Log.i("yj", "updateStartTextView");
		if(getResources().getString(R.string.province).equals(strings[0])||getResources().getString(R.string.city).equals(strings[1])){
			fahuo_location_tv.setText(getResources().getString(R.string.setstart));
			fahuo_location_tv.setTextColor(getResources().getColor(R.color.bottom_bar_txt));
		}else{
			fahuo_location_tv.setText(strings[0] + " " + strings[1]);
			fahuo_location_tv.setTextColor(getResources().getColor(R.color.black));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled picker leaves the fields unchanged.
		// A non-zero result with null data would throw.
		if (resultCode != Activity.RESULT_CANCELED) {

			// The picker returns province and city extras; they are passed in that order because
			// the update methods read strings[0] as the province.
			Bundle bundle = data.getExtras();
			String city = bundle.getString("city");
			String province = bundle.getString("province");

			switch (requestCode) {
			case 3:
				updateArriveTextView(province, city);
				break;
			case 4:

				updateStartTextView(province, city);
				break;
			default:
				break;
			}
		}
	}
	
}
