/*
 * Drop-down list shown in a popup under an anchor view. Picking a row writes that row's text into
 * the given TextView and closes the popup. The size comes from the anchor measured at
 * construction. The rows come from whichever setList call ran last.
 */
package com.ralsavo.logistics.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsavo.logistics.R;
import com.ralsavo.logistics.adapter.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class MySpinner extends PopupWindow {
	private View contentView; // 布局的view
	private LayoutInflater inflater; // 动态Inflater
	private ListView spinner_list;	//展示的列表

	private List<String> list;
	
	@SuppressWarnings("deprecation")
	public MySpinner(final Activity context, View view, final TextView tv) {
		super();
		
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE); // 初始化布局
		// 从布局初始化view
		contentView = inflater.inflate(R.layout.myspinner, null); // 加载布局
		this.setContentView(contentView); // 加载布局的Window

		// The anchor must already be laid out; before layout its width and height read as 0, and
		// the popup would have no size.
		this.setWidth(view.getWidth());
		// The height fits about five rows of the anchor's height; setSpinnerHeight can replace it
		// later.
		this.setHeight(view.getHeight()*5);

		this.setFocusable(true);
		this.setOutsideTouchable(true); // 设置PopupWindow可触摸
		this.setBackgroundDrawable(new BitmapDrawable()); // 触摸其他地方时关闭PopupWindow
		
		spinner_list = (ListView) contentView.findViewById(R.id.spinner_list);
		
		spinner_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Relies on setList having run first; position indexes the same list that backs
				// the adapter.
				String str = list.get(position);
				tv.setText(str);
				MySpinner.this.dismiss();
			}
		});
		
	}
	
	/**
	 * 显示MySpinner
	 * @param view
	 */
	public void showPopupWindow(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);	//获取子控件坐标
		// A y offset of -10 pulls the popup up by 10 pixels so it overlaps the anchor's bottom
		// edge.
		showAsDropDown(view, 0, -10);
	}
	
	public void setList(Activity context, String[] strs){
		// Each call replaces the previous list and adapter; the array is copied, so later changes
		// to it don't show.
		list = new ArrayList<String>();
		for (String string : strs) {
			list.add(string);
		}
		spinner_list.setAdapter(new SpinnerAdapter(context, list));
	}
	
	/**
	 * Same as above, but the size argument is passed on to the adapter.
	 */
	public void setList(Activity context, String[] strs, int size){
		list = new ArrayList<String>();
		for (String string : strs) {
			list.add(string);
		}
		spinner_list.setAdapter(new SpinnerAdapter(context, list, size));
	}
	
	public void setSpinnerHeight(int height){
		this.setHeight(height);
	}
	
}
