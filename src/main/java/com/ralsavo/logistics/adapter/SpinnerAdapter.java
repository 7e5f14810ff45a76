/*
 * Adapter that shows a list of strings in the spinner_title row layout, optionally forcing a text
 * size in sp. Rows are reused through a ViewHolder in each row's tag.
 */
package com.ralsavo.logistics.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsavo.logistics.R;

import java.util.List;

/**
 * 下拉选择框(MySpinner)的适配器
 */
public class SpinnerAdapter extends BaseAdapter {

	private List<String> list;
	private LayoutInflater layoutInflater;
	private int textSize;//字号(sp)，0表示用布局中的字号
	private ViewHolder viewHolder = null;

	public SpinnerAdapter(Activity context, List<String> list) {
		// A size of 0 keeps the text size set in the layout.
		this(context, list, 0);
	}

	public SpinnerAdapter(Activity context, List<String> list, int textSize) {
		this.list = list;
		this.textSize = textSize;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.spinner_title, parent, false);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
			viewHolder.spinner_tv = (TextView) convertView.findViewById(R.id.spinner_tv);
			// Applied only when a row is first inflated, because recycled rows already carry the
			// size. A textSize of 14 sets 14sp once per row view.
			if (textSize > 0) {
				viewHolder.spinner_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			}
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The string is shown as is, and getItem returns the same string.
		viewHolder.spinner_tv.setText(list.get(position));
		return convertView;
	}

	public static class ViewHolder {
		public TextView spinner_tv;
	}
}
