/*
 * Binds Goods records to rows of order_road_title for the in-transit orders list. Each bind takes
 * the ViewHolder from a recycled row's tag, or inflates a row and caches a new one. It then sets
 * the car owner, route, goods summary and remarks from the record at that position. Rows have no
 * click handling.
 */
package com.ralsavo.logistics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsavo.logistics.R;
import com.ralsavo.logistics.entity.Goods;
import com.ralsavo.logistics.util.RemotingService;

import java.util.List;
import java.util.Map;

/**
 * 在途订单列表的适配器
 *
 */
public class HZ_OrderRoadListAdapter extends BaseAdapter {

	private Context context;

	private List<Goods> list;

	private LayoutInflater layoutInflater;

	/**
	 * Reassigned on every getView call; it points at the bound row's holder only during that call.
	 */
	private ViewHolder viewHolder = null;
	private RemotingService mRemotingService;
	private Map<String, Object> map;
	// toast
	private Toast toast;
	private View parentView;

	public HZ_OrderRoadListAdapter(Context context, List<Goods> list) {
		this.context = context;
		this.list = list;
		this.layoutInflater = LayoutInflater.from(context);
		this.mRemotingService = new RemotingService(context);
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return this.list.get(position);
	}

	public long getItemId(int position) {
		// Ids equal positions, so they shift when the list changes.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.order_road_title, null);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
			viewHolder.road_chezhu_tv = (TextView) convertView.findViewById(R.id.road_chezhu_tv);
			viewHolder.road_where_tv = (TextView) convertView.findViewById(R.id.road_where_tv);
			viewHolder.road_goods_tv = (TextView) convertView.findViewById(R.id.road_goods_tv);
			viewHolder.road_remark_tv = (TextView) convertView.findViewById(R.id.road_remark_tv);

		} else {
			// A recycled row already carries its holder as its tag, so the view lookups are
			// skipped.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The car name follows a fixed label; a null name prints as "null" after it.
		viewHolder.road_chezhu_tv.setText("接单车主：" + list.get(position).getCarName());
		// Start and end addresses are joined by "-" with no spaces.
		viewHolder.road_where_tv.setText(list.get(position).getStartAddress() + "-" + list.get(position).getEndAddress());
		// Goods type, weight and car model appear in that order, separated by single spaces.
		viewHolder.road_goods_tv.setText(list.get(position).getGoodsType() + " " + list.get(position).getWeight() + " " + list.get(position).getCarModel());
		viewHolder.road_remark_tv.setText(list.get(position).getRemarks());
		return convertView;
	}

	public static class ViewHolder {

		public TextView road_chezhu_tv;

		public TextView road_where_tv;

		public TextView road_goods_tv;

		public TextView road_remark_tv;

	}

}
