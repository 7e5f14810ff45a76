/*
 * Shows pending orders in rows of order_qiang_title, each with accept and reject buttons. Accept
 * passes a Bundle with the order id, together with the owning fragment, to the host's
 * OnHeadlineSelectedListener, and does no network work here. Reject asks for confirmation, shows
 * MyApp's progress dialog and deletes the order through RemotingService on a worker thread. The
 * worker reports to rejectHandler, which stops the dialog and then either removes that Goods from
 * the list and refreshes, or shows a centred failure toast. The list belongs to the caller, so
 * removals change it for the caller too.
 */
package com.ralsavo.logistics.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsavo.logistics.MyApp;
import com.ralsavo.logistics.R;
import com.ralsavo.logistics.entity.Goods;
import com.ralsavo.logistics.fragment.BaseFragment;
import com.ralsavo.logistics.fragment.HZ_OrderOneQiangFragment;
import com.ralsavo.logistics.util.RemotingService;

import java.util.List;
import java.util.Map;

/**
 * 待接订单列表的适配器
 *
 */
public class HZ_OrderQIangListAdapter extends BaseAdapter {

	private Context context;

	private List<Goods> list;

	private LayoutInflater layoutInflater;

	private ViewHolder viewHolder = null;
	private RemotingService mRemotingService;
	private Map<String, Object> map;
	// toast
	private Toast toast;
	/**
	 * Host callback that receives accept requests; it must be non-null before any accept tap.
	 */
	private BaseFragment.OnHeadlineSelectedListener mCallback;
	/**
	 * Passed with every accept request so the host knows which fragment raised it.
	 */
	private HZ_OrderOneQiangFragment fragment;
	private View parentView;

	private Handler acceptHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MyApp.getInstance().stopProgressDialog();
			switch (msg.what) {
			case 0:
				notifyDataSetChanged();
				break;
			case 1:
				toast = Toast.makeText(context, "操作失败！", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;

			default:
				break;

			}
		}
	};

	/**
	 * Bound to the thread that builds the adapter, so list changes and toasts happen there and not
	 * on the delete thread. what 0 means success, with the deleted Goods in obj; what 1 means
	 * failure. The progress dialog is stopped first in every case.
	 */
	private Handler rejectHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MyApp.getInstance().stopProgressDialog();
			switch (msg.what) {
			case 0:
				// Removal goes by object, not index, so it takes out the tapped order even if
				// positions shifted in the meantime; List.remove(Object) matches by equals.
				list.remove(msg.obj);
				notifyDataSetChanged();
				break;
			case 1:
				// The toast is centred on screen with zero offsets.
				toast = Toast.makeText(context, "操作失败！", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;

			default:
				break;

			}
		}
	};

	public HZ_OrderQIangListAdapter(Context context, List<Goods> list, BaseFragment.OnHeadlineSelectedListener mCallback, HZ_OrderOneQiangFragment fragment) {
		this.context = context;
		this.list = list;
		this.layoutInflater = LayoutInflater.from(context);
		this.mRemotingService = new RemotingService(context);
		this.mCallback = mCallback;
		this.fragment = fragment;
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return this.list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.order_qiang_title, null);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
			viewHolder.qiang_chezhu_tv = (TextView) convertView.findViewById(R.id.qiang_chezhu_tv);
			viewHolder.qiang_where_tv = (TextView) convertView.findViewById(R.id.qiang_where_tv);
			viewHolder.qiang_goods_tv = (TextView) convertView.findViewById(R.id.qiang_goods_tv);
			viewHolder.qiang_remark_tv = (TextView) convertView.findViewById(R.id.qiang_remark_tv);
			viewHolder.order_btn_accept = (Button) convertView.findViewById(R.id.order_btn_accept);
			viewHolder.order_btn_reject = (Button) convertView.findViewById(R.id.order_btn_reject);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The header shows the order id after the label, so id 1024 gives "订单编号：1024".
		viewHolder.qiang_chezhu_tv.setText("订单编号：" + list.get(position).getId());
		viewHolder.qiang_where_tv.setText(list.get(position).getStartAddress() + "-" + list.get(position).getEndAddress());
		viewHolder.qiang_goods_tv.setText(list.get(position).getGoodsType() + " " + list.get(position).getWeight() + " " + list.get(position).getCarModel());
		viewHolder.qiang_remark_tv.setText(list.get(position).getRemarks());
		viewHolder.order_btn_accept.setTag(position);
		viewHolder.order_btn_accept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The button's container three levels up must be a LinearLayout, or the cast
				// throws; that container then takes focus only when no descendant wants it.
				parentView = (View) view.getParent().getParent().getParent();
				((LinearLayout) parentView).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				Bundle bundle = new Bundle();
				// "position" always carries the fixed value 7 and "orderid" the tapped order's id;
				// the listener decides what both mean.
				bundle.putInt("position", 7);
				bundle.putInt("orderid", list.get(position).getId());
				mCallback.onArticleSelected(bundle, fragment);
			}
		});
		viewHolder.order_btn_reject.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Captured before the dialog opens, so the later delete and removal act on this
				// Goods even if the list changes while the dialog is showing.
				final Goods goods = list.get(position);
				parentView = (View) view.getParent().getParent().getParent();
				((LinearLayout) parentView).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				android.app.AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("温馨提示").setMessage(context.getResources().getString(R.string.deleteorder)).setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						// The context must be an Activity for this cast; the dialog stays up until
						// rejectHandler stops it.
						MyApp.getInstance().startProgressDialog((Activity) context);
						new Thread(new Runnable() {

							@Override
							public void run() {
								// Runs on a worker thread and deletes the order of the row that was
								// tapped.
								map = mRemotingService.deleteGoods(goods.getId());
								// A null map and a false "success" both report failure as message
								// 1; "success" must hold a Boolean, since it is unboxed directly.
								if (map != null) {
									if ((boolean) map.get("success")) {
										// The row is taken out of the list on the main thread.
										rejectHandler.obtainMessage(0, goods).sendToTarget();
									} else {
										rejectHandler.sendEmptyMessage(1);
									}
								} else {
									rejectHandler.sendEmptyMessage(1);
								}
							}
						}).start();
					}
				}).setNegativeButton("否", null).create().show();
			}
		});
		return convertView;
	}

	public static class ViewHolder {

		public TextView qiang_chezhu_tv;

		public TextView qiang_where_tv;

		public TextView qiang_goods_tv;

		public TextView qiang_remark_tv;

		public Button order_btn_accept;

		public Button order_btn_reject;

	}

}
