/*
 * Binds Goods records to rows of order_arrive_title for the arrived-orders list. It follows the
 * recycle-and-tag ViewHolder pattern: a row is inflated only when none is recycled. Each bind sets
 * the route, a goods summary and the remarks from the record at that position. Rows have no click
 * handling.
 */
package com.ralsavo.logistics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsavo.logistics.R;
import com.ralsavo.logistics.entity.Goods;

import java.util.List;

/**
 * 已到达订单列表的适配器
 *
 */
public class HZ_OrderArriveListAdapter extends BaseAdapter {

	private Context context;

	private List<Goods> list;

	private LayoutInflater layoutInflater;

	/**
	 * Reassigned on every getView call and meaningful only during that call.
	 */
	private ViewHolder viewHolder = null;

	public HZ_OrderArriveListAdapter(Context context, List<Goods> list) {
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
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.order_arrive_title, null);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
			viewHolder.arrive_where_tv = (TextView) convertView.findViewById(R.id.arrive_where_tv);
			viewHolder.arrive_goods_tv = (TextView) convertView.findViewById(R.id.arrive_goods_tv);
			viewHolder.arrive_remark_tv = (TextView) convertView.findViewById(R.id.arrive_remark_tv);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Start and end are joined by "-" with no spaces, so start A and end B give "A-B".
		viewHolder.arrive_where_tv.setText(list.get(position).getStartAddress() + "-" + list.get(position).getEndAddress());
		// Goods type, weight and car model are joined by single spaces, in that order.
		viewHolder.arrive_goods_tv.setText(list.get(position).getGoodsType() + " " + list.get(position).getWeight() + " " + list.get(position).getCarModel());
		viewHolder.arrive_remark_tv.setText(list.get(position).getRemarks());
		return convertView;
	}

	public static class ViewHolder {
		/** 地点 */
		public TextView arrive_where_tv;
		/** 货物 */
		public TextView arrive_goods_tv;
		/** 备注 */
		public TextView arrive_remark_tv;

	}

}
