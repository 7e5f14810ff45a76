/*
 * Shows the order and vehicle details for the Goods passed as the "goods" argument and lets the
 * user submit a rating with a short comment. Each network call runs on its own Thread and posts a
 * result code to a Handler. Submission is a chain: the click validates the input and disables the
 * button, findCommentIsthere runs, isCommitHandler starts insertComment on success, and
 * pingjiaHandler reports the result. On success, the host is told through mCallback. Every failure
 * branch turns the button back on.
 */
package com.ralsavo.logistics.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ralsavo.logistics.MyApp;
import com.ralsavo.logistics.R;
import com.ralsavo.logistics.entity.CheZhu;
import com.ralsavo.logistics.entity.Goods;
import com.ralsavo.logistics.util.RemotingService;

import java.util.Map;

/**
 * Lint's HandlerLeak check flags anonymous Handler subclasses like the three below, which hold a
 * reference to the fragment.
 */
@SuppressLint("HandlerLeak")
public class HZ_OrderThreeFragment extends TitleFragment{

	private View view;
	private Activity activity;

	private TextView order_id_tv;
	private TextView order_where_tv;
	private TextView chezhu_name_tv;
	private TextView chezhu_carno_tv;
	private TextView chezhu_pingjia_tv;
	private RadioButton radio_good;
	private RadioButton radio_normal;
	private RadioButton radio_bad;
	private EditText content_et;
	private Button order_btn_pingjia;
	private ImageView chezhu_head_iv;
	private ImageView examinestate_iv;
	private ImageView vehiclestate_iv;

	private int carId;
	private Toast toast;
	private CheZhu chezhu;
	private Goods goods;
	private RemotingService mRemotingService;
	/**
	 * Rating code 1, 2 or 3, set on the main thread at click time and read later by the insert
	 * thread.
	 */
	private int choice;
	private String comment;

	/**
	 * Shared by both request threads; each one overwrites it with its own response before checking
	 * "success".
	 */
	private Map<String, Object> map;
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.hz_fragment_order_three, null);
			if (activity == null || activity.isFinishing()) {
				activity = getActivity();
			}
			viewLoad();
			setListener();

			// Precondition: the arguments must carry a serializable Goods under "goods", and its
			// car id is used for the vehicle lookup.
			goods = (Goods) getArguments().getSerializable("goods");
			carId = goods.getCarId();
			mRemotingService = new RemotingService(activity);
			// Runs only when the view is first inflated, so a reused view keeps the details
			// already shown.
			new Thread(new Runnable() { //获取车主信息网络请求线程
				public void run() {
					chezhu = mRemotingService.getCarOwnerRegId(carId, MyApp.userId);  
					if(chezhu != null){
						handler.sendEmptyMessage(0);
					}else{
						handler.sendEmptyMessage(1);
					}
				}
			}).start();
		}
		return view;
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case 0:
					// Message 0 is sent only when chezhu is non-null, so its getters are reached
					// only with data.
					order_id_tv.setText("单号：" + goods.getId());
					order_where_tv.setText(goods.getStartAddress() + "->" + goods.getEndAddress());
					chezhu_name_tv.setText(goods.getCarName());
					chezhu_carno_tv.setText(chezhu.getPlateNumber());
					chezhu_pingjia_tv.setText(chezhu.getComment());
					// The icons change only when a flag is true; otherwise the layout's default
					// image stays.
					if (chezhu.isDrivingState()) {
						vehiclestate_iv.setImageResource(R.drawable.is_car);
					} 
					if (chezhu.isExamineState()) {
						examinestate_iv.setImageResource(R.drawable.is_identify);
					}
					Glide.with(activity).load(chezhu.getCarHead()).centerCrop().into(chezhu_head_iv);
					break;
				case 1:
					toast = Toast.makeText(activity, "获取信息失败", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					break;
				}
		}
	};
	private void setListener() {
		order_btn_pingjia.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				comment = content_et.getText().toString();
				// The comment must be non-empty before any request is made.
				if(comment==null || "".equals(comment)){
					toast = Toast.makeText(activity, "写一些评语吧", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				
				int len = comment.length();
				// The limit counts Java chars: 30 characters pass and 31 are rejected.
				if(len>30){
					toast = Toast.makeText(activity, "您的评价有点多哦，请控制在30个字符以内", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				if(radio_good.isChecked()){
					choice = 1;
				}else if(radio_normal.isChecked()){
					choice = 2;
				}else{
					choice = 3;
				}
				// The button stays off until the answer comes, so a second tap sends nothing.
				order_btn_pingjia.setEnabled(false);
				new Thread(new Runnable(){
					@Override
					public void run() {
						map = mRemotingService.findCommentIsthere(goods.getCarId(),goods.getUserId(),MyApp.userId,goods.getId());
						// Only a non-null map whose "success" is true moves on to insertion;
						// anything else takes the path that re-enables the button.
						if(map!=null && (Boolean)map.get("success")==true){
							isCommitHandler.sendEmptyMessage(0);
						}else{
							isCommitHandler.sendEmptyMessage(1);
						}
						
					}
				}).start();
						
					
			}
		});
	}
	
	private Handler isCommitHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0:
				// The insert runs on a new thread, because this handler runs on the thread that
				// owns its Looper and the call goes over the network.
				new Thread(new Runnable(){
					@Override
					public void run() {
						// The comment checked when the button was tapped is submitted.
						map = mRemotingService.insertComment(goods.getCarId(),goods.getUserId(),MyApp.userId,comment,choice,goods.getId());
						if(map!=null && (Boolean)map.get("success")==true){
							pingjiaHandler.sendEmptyMessage(0);
						}else{
							pingjiaHandler.sendEmptyMessage(1);
						}
					}
				}).start();
				break;
			case 1:
				// Turned back on so the user can edit and try again.
				order_btn_pingjia.setEnabled(true);
				toast = Toast.makeText(activity, "您已经评价过了", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
		}
	};
	
	private Handler pingjiaHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case 0:
					toast = Toast.makeText(activity, "评价成功！感谢您的评价", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					/*********重新设置vp的显示位置*********/
					Bundle bundle=new Bundle();
					// The host receives a Bundle holding only position 5, with no Goods attached.
					bundle.putInt("position", 5);
					mCallback.onArticleSelected(bundle, HZ_OrderThreeFragment.this);
					
					break;
				case 1:
					// Re-enabled after a failed insert so the submission can be retried.
					order_btn_pingjia.setEnabled(true);
					toast = Toast.makeText(activity, "操作失败", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					break;
			}
		}
	};
	
	public void onResume() {
		super.onResume();
		super.setText("评价车主");
	}
	
	private void viewLoad(){
		order_btn_pingjia = (Button) view.findViewById(R.id.order_btn_pingjia);
		order_id_tv = (TextView) view.findViewById(R.id.order_id_tv);
		order_where_tv = (TextView) view.findViewById(R.id.order_where_tv);
		chezhu_name_tv = (TextView) view.findViewById(R.id.chezhu_name_tv);
		chezhu_carno_tv = (TextView) view.findViewById(R.id.chezhu_carno_tv);
		chezhu_pingjia_tv = (TextView) view.findViewById(R.id.chezhu_pingjia_tv);
		chezhu_head_iv = (ImageView) view.findViewById(R.id.chezhu_head_iv);
		examinestate_iv = (ImageView) view.findViewById(R.id.examinestate_iv);
		vehiclestate_iv = (ImageView) view.findViewById(R.id.vehiclestate_iv);
		radio_good = (RadioButton) view.findViewById(R.id.radio_good);
		radio_normal = (RadioButton) view.findViewById(R.id.radio_normal);
		radio_bad  = (RadioButton) view.findViewById(R.id.radio_bad);
		content_et = (EditText) view.findViewById(R.id.content_et);
	}
	
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Same host requirement as the other fragments: attaching to an activity without
			// OnHeadlineSelectedListener throws at once.
			mCallback = (OnHeadlineSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}
	}
}
