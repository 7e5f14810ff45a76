/*
 * Hosts a bottom tab bar and one content frame, main_fl_content, and swaps fragments into that
 * frame when the user taps a tab or a fragment reports an event through onArticleSelected. The
 * field index names the highlighted tab. onCreate reads it from the launching intent, tab taps and
 * some fragment events update it, and onResume clears all tab styling with init() and then
 * re-highlights through iniData(). Each fragment event carries an int "position" in a Bundle, and
 * the pair of fragment type and position picks the next screen, which usually goes on the back
 * stack with that bundle as its arguments. One event calls modifyState on a worker thread and
 * reports back through arriveHandler on the main thread.
 */
package com.ralsavo.logistics;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsavo.logistics.fragment.BaseFragment;
import com.ralsavo.logistics.fragment.HZ_FaHuoOneFragment;
import com.ralsavo.logistics.fragment.HZ_FaHuoThreeFragment;
import com.ralsavo.logistics.fragment.HZ_FaHuoTwoFragment;
import com.ralsavo.logistics.fragment.HZ_OrderCardetailFragment;
import com.ralsavo.logistics.fragment.HZ_OrderCarlistlFragment;
import com.ralsavo.logistics.fragment.HZ_OrderModifyFragment;
import com.ralsavo.logistics.fragment.HZ_OrderOneArriveFragment;
import com.ralsavo.logistics.fragment.HZ_OrderOneFragment;
import com.ralsavo.logistics.fragment.HZ_OrderOneQiangFragment;
import com.ralsavo.logistics.fragment.HZ_OrderOneRoadFragment;
import com.ralsavo.logistics.fragment.HZ_OrderOneWaitFragment;
import com.ralsavo.logistics.fragment.HZ_OrderThreeFragment;
import com.ralsavo.logistics.fragment.HZ_OrderTwoFragment;
import com.ralsavo.logistics.fragment.HZ_PersonalFiveFragment;
import com.ralsavo.logistics.fragment.HZ_PersonalFourFragment;
import com.ralsavo.logistics.fragment.HZ_PersonalOneFragment;
import com.ralsavo.logistics.fragment.HZ_PersonalThreeFragment;
import com.ralsavo.logistics.fragment.HZ_PersonalTwoFragment;
import com.ralsavo.logistics.util.RemotingService;

import java.util.Map;

/**
 * Implements both the click listener for the tab bar and the fragment callback, so both kinds of
 * event are routed through this activity.
 */
public class HuoZhu_FrameActivity extends FragmentActivity implements View.OnClickListener, BaseFragment.OnHeadlineSelectedListener{
	private FragmentManager fm;
	private Toast toast;
	private RemotingService mRemotingService;
	/**
	 * Holds the result of the last modifyState call; it is written and read on the same worker
	 * thread in onArticleSelected.
	 */
	private Map<String, Object> map;
	/**
	 * 1, 2 or 3 selects the fahuo, order or personal tab in iniData; any other value leaves every
	 * tab unhighlighted after onResume.
	 */
	private int index;
	//首页，发货，订单，个人中心
	private RelativeLayout rel_home,rel_fahuo,rel_order,rel_personal;
	/**
	 * Tab backgrounds paired by use: rel2 with fahuo, rel3 with order, rel4 with personal; the
	 * home tab has no highlight state.
	 */
	private RelativeLayout main_bottom_rel2,main_bottom_rel3,main_bottom_rel4;
	private ImageView img_fahuo,img_order,img_personal;
	private TextView txt_fahuo,txt_order,txt_personal;
	/**
	 * Indicator views whose background switches between the bottom_bar_view color and the
	 * bg_bottom_yw_bar_view drawable.
	 */
	private View view_fahuo,view_order,view_personal;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with the MyApp instance; onKeyDown later calls finishActivity on that same
		// instance.
		MyApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_main);
		mRemotingService = new RemotingService(this);
		Intent intent =super.getIntent();
		// The extras must contain "index" as a String holding an integer; a missing extras bundle
		// or a non-numeric string throws here, and the activity does not start.
		index = Integer.parseInt(intent.getExtras().getString("index"));
		// viewLoad must run before setListeners and before the switch below, because both use the
		// view fields it fills.
		viewLoad();
		setListeners();
		fm = getSupportFragmentManager();
		// Only 1 and 3 place a first fragment; for 2 or any other value the frame keeps its layout
		// content until a tab is tapped. The styling set here is redone by onResume, which runs
		// after onCreate.
		switch (index) {
		case 1:
			fm.beginTransaction().replace(R.id.main_fl_content, new HZ_FaHuoOneFragment()).commit();
			main_bottom_rel2.setBackgroundColor(getResources().getColor(R.color.hz_yellow));
			view_fahuo.setBackgroundResource(R.drawable.bg_bottom_yw_bar_view);
			img_fahuo.setImageResource(R.drawable.bottom_fahuo_select);
			txt_fahuo.setTextColor(getResources().getColor(R.color.white));
			break;
		case 3:
			img_personal.setImageResource(R.drawable.bottom_personal_select);
			txt_personal.setTextColor(getResources().getColor(R.color.white));
    		main_bottom_rel4.setBackgroundColor(getResources().getColor(R.color.hz_yellow));
    		view_personal.setBackgroundResource(R.drawable.bg_bottom_yw_bar_view);
			fm.beginTransaction().replace(R.id.main_fl_content, new HZ_PersonalOneFragment()).commit();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		init();
		iniData();
	}

	/**
	 * Assumes init() has just reset all tabs, as onResume does, so that exactly one tab ends up
	 * highlighted.
	 */
	private void iniData() {
		switch (index) {
		case 1:
			main_bottom_rel2.setBackgroundColor(getResources().getColor(R.color.hz_yellow));
			view_fahuo.setBackgroundResource(R.drawable.bg_bottom_yw_bar_view);
			img_fahuo.setImageResource(R.drawable.bottom_fahuo_select);
			txt_fahuo.setTextColor(getResources().getColor(R.color.white));
			break;
		case 2:
			img_order.setImageResource(R.drawable.bottom_order_select);
			txt_order.setTextColor(getResources().getColor(R.color.white));
    		main_bottom_rel3.setBackgroundColor(getResources().getColor(R.color.hz_yellow));
    		view_order.setBackgroundResource(R.drawable.bg_bottom_yw_bar_view);
			break;
		case 3:
			img_personal.setImageResource(R.drawable.bottom_personal_select);
			txt_personal.setTextColor(getResources().getColor(R.color.white));
    		main_bottom_rel4.setBackgroundColor(getResources().getColor(R.color.hz_yellow));
    		view_personal.setBackgroundResource(R.drawable.bg_bottom_yw_bar_view);
			break;

		default:
			break;
		}
	}

	private void setListeners(){
		rel_home.setOnClickListener(this);
		rel_fahuo.setOnClickListener(this);
		rel_order.setOnClickListener(this);
		rel_personal.setOnClickListener(this);
	}
	
	private void viewLoad(){
		rel_home = (RelativeLayout)findViewById(R.id.main_bottom_rel_home);
		rel_fahuo = (RelativeLayout)findViewById(R.id.main_bottom_rel_fahuo);
		rel_order = (RelativeLayout)findViewById(R.id.main_bottom_rel_order);
		rel_personal = (RelativeLayout)findViewById(R.id.main_bottom_rel_personal);
		
		main_bottom_rel2 = (RelativeLayout)findViewById(R.id.main_bottom_rel2);
		main_bottom_rel3 = (RelativeLayout)findViewById(R.id.main_bottom_rel3);
		main_bottom_rel4 = (RelativeLayout)findViewById(R.id.main_bottom_rel4);
		
		img_fahuo = (ImageView)findViewById(R.id.main_bottom_fahuo_img);
		img_order = (ImageView)findViewById(R.id.main_bottom_order_img);
		img_personal = (ImageView)findViewById(R.id.main_bottom_personal_img);
		
		txt_fahuo = (TextView)findViewById(R.id.main_bottom_fahuo_txt);
		txt_order = (TextView)findViewById(R.id.main_bottom_order_txt);
		txt_personal = (TextView)findViewById(R.id.main_bottom_personal_txt);
		
		view_fahuo = (View)findViewById(R.id.main_bottom_view_fahuo);
		view_order = (View)findViewById(R.id.main_bottom_view_order);
		view_personal = (View)findViewById(R.id.main_bottom_view_personal);
	}
	
	/**
	 * Puts all three selectable tabs in their unselected icon, text color, background and
	 * indicator state; each highlighting path calls this first.
	 */
	public void init(){
		img_fahuo.setImageResource(R.drawable.bottom_fahuo);
		img_order.setImageResource(R.drawable.bottom_order);
		img_personal.setImageResource(R.drawable.bottom_personal);
		txt_fahuo.setTextColor(getResources().getColor(R.color.bottom_bar_txt));
		txt_order.setTextColor(getResources().getColor(R.color.bottom_bar_txt));
		txt_personal.setTextColor(getResources().getColor(R.color.bottom_bar_txt));
		main_bottom_rel2.setBackgroundColor(getResources().getColor(R.color.white));
		main_bottom_rel3.setBackgroundColor(getResources().getColor(R.color.white));
		main_bottom_rel4.setBackgroundColor(getResources().getColor(R.color.white));
		view_fahuo.setBackgroundColor(getResources().getColor(R.color.bottom_bar_view));
		view_order.setBackgroundColor(getResources().getColor(R.color.bottom_bar_view));
		view_personal.setBackgroundColor(getResources().getColor(R.color.bottom_bar_view));
	}
	
	/**
	 * Built during field initialization on the main thread, so handleMessage runs there, where
	 * fragment transactions and toasts are allowed; what 0 means success and 1 means failure.
	 */
	private Handler arriveHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Stops the dialog that onArticleSelected started before the worker thread, whichever
			// result arrives.
			MyApp.getInstance().stopProgressDialog();
			switch(msg.what){
			case 0:
				// commitAllowingStateLoss lets the swap go through even if the activity state was
				// saved while the request ran; plain commit would throw in that case.
				fm.beginTransaction().replace(R.id.main_fl_content, new HZ_OrderOneFragment(4)).addToBackStack(null).commitAllowingStateLoss();
				break;
			case 1:
				toast = Toast.makeText(HuoZhu_FrameActivity.this, "操作失败！", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
		};
	};
	
	@Override
	public void onClick(View v) {
		// A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry, so a tap always
		// starts from the tab's root screen instead of stacking on deeper screens.
		fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		switch (v.getId()) {
		case R.id.main_bottom_rel_home:
			// Home loads no fragment and hands off to onBackPressed.
			onBackPressed();
			break;
		case R.id.main_bottom_rel_fahuo:
			init();
			// Saved so that onResume re-highlights this tab after the activity returns to the
			// foreground.
			index = 1;
			img_fahuo.setImageResource(R.drawable.bottom_fahuo_select);
			txt_fahuo.setTextColor(getResources().getColor(R.color.white));
			main_bottom_rel2.setBackgroundColor(getResources().getColor(R.color.hz_yellow));
			view_fahuo.setBackgroundResource(R.drawable.bg_bottom_yw_bar_view);
			// Root tab fragments are committed without addToBackStack, so they replace the current
			// screen instead of stacking on it.
			fm.beginTransaction().replace(R.id.main_fl_content, new HZ_FaHuoOneFragment()).commit();
			break;
		case R.id.main_bottom_rel_order:
			init();
			index = 2;
			img_order.setImageResource(R.drawable.bottom_order_select);
			txt_order.setTextColor(getResources().getColor(R.color.white));
    		main_bottom_rel3.setBackgroundColor(getResources().getColor(R.color.hz_yellow));
    		view_order.setBackgroundResource(R.drawable.bg_bottom_yw_bar_view);
    		// The order tab passes 1 to HZ_OrderOneFragment; other paths pass 3 or 4.
    		fm.beginTransaction().replace(R.id.main_fl_content, new HZ_OrderOneFragment(1)).commit();
			break;
		case R.id.main_bottom_rel_personal:
			init();
			index = 3;
			img_personal.setImageResource(R.drawable.bottom_personal_select);
			txt_personal.setTextColor(getResources().getColor(R.color.white));
    		main_bottom_rel4.setBackgroundColor(getResources().getColor(R.color.hz_yellow));
    		view_personal.setBackgroundResource(R.drawable.bg_bottom_yw_bar_view);
			fm.beginTransaction().replace(R.id.main_fl_content, new HZ_PersonalOneFragment()).commit();
			break;
		}
	}
	
	@Override
    public void onArticleSelected(final Bundle bundle,Fragment fragment) {
		// getInt gives 0 when "position" is missing. Position numbers repeat across fragments: 2
		// from HZ_FaHuoTwoFragment shows a toast, while 2 from HZ_OrderTwoFragment starts the
		// remote update. Each branch therefore checks the fragment type first, and a pair that
		// matches no branch is ignored.
		int position = bundle.getInt("position");
		// The inner switch has only case 1, which the condition already guarantees.
		if(fragment instanceof HZ_FaHuoOneFragment && position==1){//第一步点击下一步
			switch (position) {
			case 1:
				HZ_FaHuoTwoFragment hz_FaHuoTwoFragment = new HZ_FaHuoTwoFragment();
				// The same bundle, position included, becomes the next fragment's arguments.
				hz_FaHuoTwoFragment.setArguments(bundle);
				fm.beginTransaction().replace(R.id.main_fl_content, hz_FaHuoTwoFragment).addToBackStack(null).commit();
				break;}
		}else if(fragment instanceof HZ_FaHuoTwoFragment && position==2){
			toast = Toast.makeText(this,"发布货源成功！", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			fm.beginTransaction().replace(R.id.main_fl_content, new HZ_FaHuoThreeFragment()).addToBackStack(null).commit();
		}else if(fragment instanceof HZ_FaHuoThreeFragment && position==3){
			// After publishing, the view moves to the order list, so the order tab is highlighted
			// and index is stored for a later onResume.
			fm.beginTransaction().replace(R.id.main_fl_content, new HZ_OrderOneFragment(1)).addToBackStack(null).commit();
			init();
			index = 2;
			img_order.setImageResource(R.drawable.bottom_order_select);
			txt_order.setTextColor(getResources().getColor(R.color.white));
    		main_bottom_rel3.setBackgroundColor(getResources().getColor(R.color.hz_yellow));
    		view_order.setBackgroundResource(R.drawable.bg_bottom_yw_bar_view);
		}else if (fragment instanceof HZ_OrderOneRoadFragment && position == 4) {// 点击发车通知
			HZ_OrderTwoFragment hz_OrderTwoFragment = new HZ_OrderTwoFragment();
			hz_OrderTwoFragment.setArguments(bundle);
			fm.beginTransaction().replace(R.id.main_fl_content, hz_OrderTwoFragment).addToBackStack(null).commit();
		}else if(fragment instanceof HZ_OrderOneWaitFragment && position == 5){//点击修改订单
			HZ_OrderModifyFragment hz_OrderModifyFragment = new HZ_OrderModifyFragment();
			hz_OrderModifyFragment.setArguments(bundle);
			fm.beginTransaction().replace(R.id.main_fl_content, hz_OrderModifyFragment).addToBackStack(null).commit();
		}else if(fragment instanceof HZ_OrderOneQiangFragment && position == 7){//点击查看报价，进入查看报价界面
			HZ_OrderCarlistlFragment hz_OrderCarlistlFragment = new HZ_OrderCarlistlFragment();
			hz_OrderCarlistlFragment.setArguments(bundle);
			fm.beginTransaction().replace(R.id.main_fl_content, hz_OrderCarlistlFragment).addToBackStack(null).commit();
		}else if((fragment instanceof HZ_OrderCarlistlFragment && position == 8)||(fragment instanceof HZ_OrderCarlistlFragment && position == 9)){//查看承运人
			if(position == 8){//如果点击的是查看承运人
				HZ_OrderCardetailFragment hz_OrderCardetailFragment = new HZ_OrderCardetailFragment();
				hz_OrderCardetailFragment.setArguments(bundle);
				fm.beginTransaction().replace(R.id.main_fl_content, hz_OrderCardetailFragment).addToBackStack(null).commit();
			}else{//点击的是取消
				fm.beginTransaction().replace(R.id.main_fl_content, new HZ_OrderOneFragment(3)).addToBackStack(null).commit();
			}
		}else if(fragment instanceof HZ_OrderModifyFragment && position == 6){//订单修改成功返回等待报价页面
			// Unlike the position-3 branch, this one highlights the order tab but does not set
			// index, so onResume highlights whichever tab index last named.
			fm.beginTransaction().replace(R.id.main_fl_content, new HZ_OrderOneFragment(1)).addToBackStack(null).commit();
			init();
			img_order.setImageResource(R.drawable.bottom_order_select);
			txt_order.setTextColor(getResources().getColor(R.color.white));
    		main_bottom_rel3.setBackgroundColor(getResources().getColor(R.color.hz_yellow));
    		view_order.setBackgroundResource(R.drawable.bg_bottom_yw_bar_view);
		}else if(fragment instanceof HZ_OrderTwoFragment && position ==2){
			// Started before the thread; arriveHandler stops it for either outcome.
			MyApp.getInstance().startProgressDialog(this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					Log.i("yj", "积分score="+bundle.getInt("score"));
					int score = bundle.getInt("score");
					// A missing or zero score is sent as 1: score 0 becomes 1, while score 5 stays
					// 5.
					if(score==0){
						score= 1;
					}
					// Runs on this worker thread; the outcome reaches the UI only through
					// arriveHandler messages.
					map = mRemotingService.modifyState(bundle.getInt("id"), MyApp.userId, RemotingService.DELIVERY,score);
					// A null map or a false "success" value both send message 1, so the failure
					// toast appears.
					if(map!=null && (Boolean)map.get("success")){
						arriveHandler.sendEmptyMessage(0);
					}else
						arriveHandler.sendEmptyMessage(1);
				}
			}).start();
		}else if(fragment instanceof HZ_OrderOneArriveFragment && position == 1){
			Log.i("yj", "===================>frameActivity");
			HZ_OrderThreeFragment hz_OrderThreeFragment = new HZ_OrderThreeFragment();
			hz_OrderThreeFragment.setArguments(bundle);
			fm.beginTransaction().replace(R.id.main_fl_content, hz_OrderThreeFragment).addToBackStack(null).commit();
		}else if(fragment instanceof HZ_OrderThreeFragment && position ==5){//评价完成返回上一页
			// Position 5 from HZ_OrderThreeFragment only steps back one screen.
			onBackPressed();
		}else if(fragment instanceof HZ_PersonalOneFragment){//个人中心点击点击会跳转到相应页面
			// This branch has no position check, so it takes every event from
			// HZ_PersonalOneFragment, including -1, and the back branch below never sees that
			// fragment. Positions outside 1 to 4 do nothing; only 4 passes the bundle on.
			switch (position) {
			case 1:
				fm.beginTransaction().replace(R.id.main_fl_content, new HZ_PersonalTwoFragment()).addToBackStack(null).commit();
				break;
			case 2:
				fm.beginTransaction().replace(R.id.main_fl_content, new HZ_PersonalThreeFragment()).addToBackStack(null).commit();
				break;
			case 3:
				fm.beginTransaction().replace(R.id.main_fl_content, new HZ_PersonalFourFragment()).addToBackStack(null).commit();
				break;
			case 4:
				HZ_PersonalFiveFragment hz_PersonalFiveFragment = new HZ_PersonalFiveFragment();
				hz_PersonalFiveFragment.setArguments(bundle);
				fm.beginTransaction().replace(R.id.main_fl_content, hz_PersonalFiveFragment).addToBackStack(null).commit();
				break;
			}
		}else if (fragment instanceof BaseFragment && position == -1) {// 返回上一页
			// Going back from HZ_OrderOneWaitFragment highlights the fahuo tab but leaves index
			// unchanged.
			if(fragment instanceof HZ_OrderOneWaitFragment){
				init();
				img_fahuo.setImageResource(R.drawable.bottom_fahuo_select);
				txt_fahuo.setTextColor(getResources().getColor(R.color.white));
				main_bottom_rel2.setBackgroundColor(getResources().getColor(R.color.hz_yellow));
				view_fahuo.setBackgroundResource(R.drawable.bg_bottom_yw_bar_view);
				}
				// Runs for each BaseFragment sending -1 that no earlier branch caught, after any
				// re-highlighting above.
				onBackPressed();
		}
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only logs the codes; no result data is used.
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("yj", "onActivityResult");
		Log.i("yj", "requestCode=" + requestCode);
		Log.i("yj", "resultCode=" + resultCode);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press, with repeat count 0, is consumed and ends the activity through
		// MyApp instead of popping the fragment back stack. Held-key repeats and other keys go to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			MyApp.getInstance().finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
