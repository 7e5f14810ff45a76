/*
 * Collects four search filters, vehicle type, province, star level and load weight, through popup
 * pickers and opens CarListActivity with them as extras. Each row click creates a new MySpinner
 * bound to that row and its TextView and shows it with that row's option array. The search click
 * reads the four TextView texts back, so whatever they display is what gets sent. onResume resets
 * all four texts to their resource defaults, so returning to this screen discards earlier choices.
 */
package com.ralsavo.logistics.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsavo.logistics.MyApp;
import com.ralsavo.logistics.R;
import com.ralsavo.logistics.util.CountryUtil;
import com.ralsavo.logistics.util.TypeUtil;
import com.ralsavo.logistics.view.MySpinner;

/**
 * 高级搜索界面
 */

public class ExacFindActivity extends BaseActivity {
	private Button btn_search;  //点击搜索按钮
	
	private RelativeLayout exacfind_chexing;  //车型
	private RelativeLayout exacfind_province; //省份
	private RelativeLayout exacfind_liangji;  //星级
	private RelativeLayout exacfind_zaizhong; //载重
	
	private TextView exacfind_chexing_tv;
	private TextView exacfind_province_tv;
	private TextView exacfind_liangji_tv;
	private TextView exacfind_zaizhong_tv;
	
	/**
	 * Replaced on every row click, so only the most recent picker is referenced.
	 */
	private MySpinner mySpinner;  //自定义下拉列表
	
	private String cartype;  //车型
	private String province; //省份
	private String weight;  //载重
	/**
	 * Holds just the leading character of the star text, e.g. "4星" gives "4".
	 */
	private String xingji;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
		setContentView(R.layout.hz_exacfind);
		viewLoad();
		setListener();
	}

	private void setListener() {
		//点击查询按钮
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Values come from the displayed texts, so an untouched row sends its default
				// prompt string from iniData unchanged.
				cartype = exacfind_chexing_tv.getText().toString();
				province =  exacfind_province_tv.getText().toString();
				// substring(0,1) keeps the first character, e.g. "3星" becomes "3"; the star text
				// must be non-empty or this throws.
				xingji =  exacfind_liangji_tv.getText().toString().substring(0,1);
				weight =  exacfind_zaizhong_tv.getText().toString();
				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("cartype", cartype);
				bundle.putString("province", province);
				bundle.putString("xingji", xingji);
				bundle.putString("weight", weight);
				
				intent.putExtras(bundle);
				intent.setClass(ExacFindActivity.this, CarListActivity.class);
				startActivity(intent);
			}
		});
		
		//点击选择省份
		exacfind_province.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mySpinner = new MySpinner(ExacFindActivity.this, exacfind_province, exacfind_province_tv);
				String []strs = CountryUtil.getProvinces();//获取各省份名
				mySpinner.setList(ExacFindActivity.this,strs,18);
				mySpinner.showPopupWindow(exacfind_province);
			}
		});
		//点击选择车型
		exacfind_chexing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mySpinner = new MySpinner(ExacFindActivity.this, exacfind_chexing, exacfind_chexing_tv);
				String []strs =TypeUtil.getCartypes();
				mySpinner.setList(ExacFindActivity.this,strs,18);
				mySpinner.showPopupWindow(exacfind_chexing);
			}
		});
		//点击选择星级
		exacfind_liangji.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mySpinner = new MySpinner(ExacFindActivity.this, exacfind_liangji, exacfind_liangji_tv);
				// Options are ordered from 5 down to 1, each beginning with the digit that the
				// search click extracts.
				String []strs = {"5星","4星","3星","2星","1星"};
				mySpinner.setList(ExacFindActivity.this,strs,18);
				mySpinner.showPopupWindow(exacfind_liangji);
			}
		});
		
		//点击选择载重
		exacfind_zaizhong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mySpinner = new MySpinner(ExacFindActivity.this, exacfind_zaizhong, exacfind_zaizhong_tv);
				String []strs = TypeUtil.getWeights();
				mySpinner.setList(ExacFindActivity.this,strs,18);
				mySpinner.showPopupWindow(exacfind_zaizhong);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//初始化TextView
		iniData();
		//更改标题
		super.setText("高级搜索");
	}
	
	//初始化TextView
	private void iniData(){
		exacfind_chexing_tv.setText(getResources().getString(R.string.exac_cartype));
		exacfind_province_tv.setText(getResources().getString(R.string.exac_province));
		exacfind_liangji_tv.setText(getResources().getString(R.string.exac_xingji));
		exacfind_zaizhong_tv.setText(getResources().getString(R.string.exac_weight));
	}
	
	
	private void viewLoad(){
		btn_search = (Button) findViewById(R.id.btn_search);
		
		exacfind_chexing = (RelativeLayout) findViewById(R.id.exacfind_chexing);
		exacfind_province= (RelativeLayout) findViewById(R.id.exacfind_province);
		exacfind_liangji= (RelativeLayout) findViewById(R.id.exacfind_liangji);
		exacfind_zaizhong = (RelativeLayout) findViewById(R.id.exacfind_zaizhong);
		
		exacfind_chexing_tv= (TextView) findViewById(R.id.exacfind_chexing_tv);
		exacfind_province_tv = (TextView) findViewById(R.id.exacfind_province_tv);
		exacfind_liangji_tv = (TextView) findViewById(R.id.exacfind_liangji_tv);
		exacfind_zaizhong_tv= (TextView) findViewById(R.id.exacfind_zaizhong_tv);
	}
	
		//监听返回键
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean flag = true;
			// Only the first back press is consumed and routed to MyApp.finishActivity; other keys
			// and repeats get default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				MyApp.getInstance().finishActivity();
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
			return flag;
		}
}
