/*
 * Lets the user pick a province and then a city from MySpinner popups filled by CountryUtil, and
 * returns both strings to the caller. A TextWatcher on the province caption resets the city and
 * rebinds the city tap once a province is shown. Confirm returns result code 1 with "province" and
 * "city"; the back key returns RESULT_CANCELED. The screen caption depends on the "choice" extra
 * and is set again on each resume.
 */
package com.ralsavo.logistics.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsavo.logistics.MyApp;
import com.ralsavo.logistics.R;
import com.ralsavo.logistics.util.CountryUtil;
import com.ralsavo.logistics.view.MySpinner;

/**
 * 设置坐标
 */
public class ZuoBiaoActivity extends BaseActivity {
	/**
	 * Placeholder captions; comparing the TextView text against them tells whether a real choice
	 * has been made.
	 */
	private static final String PROVINCE = "--选择省份--";
	private static final String CITY = "--选择市--";
	private RelativeLayout provinces;
	private RelativeLayout citys;
	private TextView provinces_tv;
	private TextView citys_tv;
	private Button btn_confirm;
	private Button btn_cancel;
	private Toast toast;
	/**
	 * Replaced on every tap, so only the most recent popup is referenced.
	 */
	private MySpinner mySpinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_zuobiao);
		viewLoad();
		setListener();
	}

	private void setListener() {
		// 选择省
		provinces.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mySpinner=new MySpinner(ZuoBiaoActivity.this, provinces, provinces_tv);
				String[] strs=CountryUtil.getProvinces();
				mySpinner.setList(ZuoBiaoActivity.this, strs, 16);
				mySpinner.showPopupWindow(provinces);
			}
		});
		//选择省，监听省变化
		provinces_tv.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				// Once a real province is shown, any earlier city is reset to the placeholder, so
				// a city from the previous province cannot stay selected. The city tap is then
				// rebound to list that province's cities.
				if(!provinces_tv.getText().equals(PROVINCE)){
					if(!citys_tv.getText().equals(CITY)){
						citys_tv.setText(CITY);
					}
					citys.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							mySpinner=new MySpinner(ZuoBiaoActivity.this, citys, citys_tv);
							// The province is read at tap time, so the list always matches the
							// current caption.
							String[] strs=CountryUtil.getCitys(provinces_tv.getText().toString());
							mySpinner.setList(ZuoBiaoActivity.this, strs, 16);
							mySpinner.showPopupWindow(citys);
						}
					});
				}else{
					// If the caption returns to the placeholder, the city tap is rebound to only
					// warn.
					citys.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							if(provinces_tv.getText().equals(PROVINCE)){
								toast = Toast.makeText(ZuoBiaoActivity.this, "请选择省份！", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						}
					});
				}
			}
		});
		// 选择市
		citys.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(provinces_tv.getText().equals(PROVINCE)){
					toast = Toast.makeText(ZuoBiaoActivity.this, "请选择省份！", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				
			}
		});
		// 确认，返回数据
		btn_confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Values are sent as displayed, so a caption still showing a placeholder arrives
				// as that placeholder text.
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				bundle.putString("city", citys_tv.getText().toString());
				bundle.putString("province", provinces_tv.getText().toString());
				intent.putExtras(bundle);
				setResult(1, intent);
				finish();
			}
		});
		// 取消
		btn_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel goes through onBackPressed rather than through the onKeyDown override
				// below.
				onBackPressed();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Called from onResume, so the caption is recomputed every time the screen returns to the
		// foreground.
		iniData();
	}

	private void iniData() {
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		// getExtras() must be non-null, so the screen has to be started with extras. Values 1 to 4
		// choose the caption; any other value, including a missing "choice" (0), leaves it
		// unchanged.
		int choice=bundle.getInt("choice");
		switch (choice) {
		case 1:
			super.setText("从出发地");
			break;
		case 2:
			super.setText("到目的地");
			break;
		case 3:
			super.setText("设置终点");
			break;
		case 4:
			super.setText("设置起点");
			break;

		default:
			break;
		}
	}

	private void viewLoad() {
		provinces=(RelativeLayout) findViewById(R.id.provinces);
		citys=(RelativeLayout) findViewById(R.id.citys);
		provinces_tv=(TextView) findViewById(R.id.provinces_tv);
		citys_tv=(TextView) findViewById(R.id.citys_tv);
		btn_confirm=(Button) findViewById(R.id.btn_confirm);
		btn_cancel=(Button) findViewById(R.id.btn_cancel);
	}

	//返回按钮的监听事件
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Only the first press, with repeat count 0, is handled here; held-key repeats go to
			// the default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				// RESULT_CANCELED tells the caller the screen was dismissed without a selection, unlike
				// the 1 sent on confirm.
				setResult(RESULT_CANCELED);
				finish();
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}

}
