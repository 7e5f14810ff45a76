/*
 * Binds CommentInfo records to rows of the evaluate_title layout, one row per record in list
 * order. getView inflates a row only when the list view supplies no recycled view, and caches the
 * row's child views in a ViewHolder stored as the view's tag. It then fills the name, grade, date,
 * content and head image from the record at that position.
 */
package com.ralsavo.logistics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsavo.logistics.R;
import com.ralsavo.logistics.entity.CommentInfo;
import com.ralsavo.logistics.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 评价列表的适配器
 *
 */
public class EvaluateListAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Holds the caller's list itself, not a copy, so changes to it show after
	 * notifyDataSetChanged.
	 */
	private List<CommentInfo> list;

	private LayoutInflater layoutInflater;

	/**
	 * Scratch reference that each getView call reassigns; it points at the bound row's holder only
	 * during that call.
	 */
	private ViewHolder viewHolder = null;

	public EvaluateListAdapter(Context context, List<CommentInfo> list) {
		this.context = context;
		this.list = list;
		layoutInflater = LayoutInflater.from(context);

	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return this.list.get(position);
	}

	public long getItemId(int position) {
		// The id is the row's position, so it changes when items are inserted or removed ahead of
		// it.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.evaluate_title, null);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
			viewHolder.eva_name = (TextView) convertView.findViewById(R.id.eva_name);
			viewHolder.eva_grade = (TextView) convertView.findViewById(R.id.eva_grade);
			viewHolder.eva_date = (TextView) convertView.findViewById(R.id.eva_date);
			viewHolder.eva_content = (TextView) convertView.findViewById(R.id.eva_content);
			viewHolder.eva_head = (CircleImageView) convertView.findViewById(R.id.eva_head);
		} else {
			// A recycled row already carries its holder as its tag, so the findViewById lookups
			// are skipped.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.eva_name.setText(this.list.get(position).getGoodsName());
		viewHolder.eva_grade.setText(this.list.get(position).getGrade());
		viewHolder.eva_date.setText(this.list.get(position).getDatetime());
		viewHolder.eva_content.setText(this.list.get(position).getContent());
		// Runs on every bind, including recycled rows, so the reused image view is pointed at this
		// record's head address instead of the previous record's.
		ImageLoader.getInstance().displayImage(this.list.get(position).getHead(), viewHolder.eva_head);
		return convertView;
	}

	public static class ViewHolder {
		/** 名称 */
		public TextView eva_name;
		/** 评价 */
		public TextView eva_grade;
		/** 日期 */
		public TextView eva_date;
		/** 内容 */
		public TextView eva_content;
		/** 头像 */
		public CircleImageView eva_head;

	}

}
