/*
 * Shows trucks as rows of hz_car_list_title and lets the user phone a truck's driver from its row.
 * getView binds each Car to a cached ViewHolder. Tapping the dial area starts a worker thread that
 * asks RemotingService.GetGoodsState about the current user, stores the outcome in MyApp.isOk, and
 * then posts the row position to handler. The handler places the call only when MyApp.isOk is true
 * and the car has a telephone; otherwise it calls T.hint. The order matters: isOk must be written
 * before the message is sent, because the handler reads it when the message arrives.
 */
package com.ralsavo.logistics.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralsavo.logistics.MyApp;
import com.ralsavo.logistics.R;
import com.ralsavo.logistics.entity.Car;
import com.ralsavo.logistics.util.RemotingService;
import com.ralsavo.logistics.util.T;

import java.util.List;
import java.util.Map;

/**
 * 货车列表的适配器
 *
 */
public class HZ_CarListAdapter extends BaseAdapter {

	private Context context;

	private List<Car> list;

	private LayoutInflater layoutInflater;
	private ViewHolder viewHolder = null;
	private RemotingService mRemotingService;
	private Map<String, Object> map;

	private View parentView;
	/**
	 * new Handler() without a Looper binds to the thread that constructs the adapter, so
	 * startActivity runs there rather than on the worker thread. Message.what carries the row
	 * position: a tap on row 3 arrives as what 3 and dials list.get(3).
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int position = msg.what;
			if (MyApp.isOk) {
				if (list.get(position).getTelephone() != null) {
					// ACTION_CALL dials straight away instead of opening the dialer, using the
					// number from getTelephone appended to "tel:".
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + list.get(position).getTelephone()));
					context.startActivity(intent);
				}
			} else {
				T.hint(context);
			}

		}
	};

	public HZ_CarListAdapter(Context context, List<Car> list) {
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
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.hz_car_list_title, null);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
			viewHolder.car_list_name = (TextView) convertView.findViewById(R.id.car_list_name);
			viewHolder.car_list_chepai = (TextView) convertView.findViewById(R.id.car_list_chepai);
			viewHolder.car_list_cartype = (TextView) convertView.findViewById(R.id.car_list_cartype);
			viewHolder.car_list_address = (TextView) convertView.findViewById(R.id.car_list_address);
			viewHolder.car_list_distance = (TextView) convertView.findViewById(R.id.car_list_distance);
			viewHolder.car_list_identify = (ImageView) convertView.findViewById(R.id.car_list_identify);
			viewHolder.car_list_iscar = (ImageView) convertView.findViewById(R.id.car_list_iscar);
			viewHolder.car_list_photo = (ImageView) convertView.findViewById(R.id.car_list_photo);
			viewHolder.car_list_ratingbar = (RatingBar) convertView.findViewById(R.id.car_list_ratingbar);
			viewHolder.car_list_dial = (RelativeLayout) convertView.findViewById(R.id.car_list_dial);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.car_list_name.setText(list.get(position).getCarName());
		viewHolder.car_list_chepai.setText(list.get(position).getPlateNumber());
		// Model and length are joined by one space; a null value prints as "null".
		viewHolder.car_list_cartype.setText(list.get(position).getCarModel() + " " + list.get(position).getCarLong());
		viewHolder.car_list_address.setText(list.get(position).getPosition());
		// Distance sits between fixed labels, so a distance of 12 gives "距离 12公里".
		viewHolder.car_list_distance.setText("距离 " + list.get(position).getDistance() + "公里");
		// Both badges are reset to not_identify before the checks, because a recycled row would
		// otherwise keep the is_identify or is_car image of the car it showed before.
		viewHolder.car_list_identify.setImageResource(R.drawable.not_identify);
		viewHolder.car_list_iscar.setImageResource(R.drawable.not_identify);
		if (list.get(position).isExamineState()) {
			viewHolder.car_list_identify.setImageResource(R.drawable.is_identify);
		}
		if (list.get(position).isDrivingState()) {
			viewHolder.car_list_iscar.setImageResource(R.drawable.is_car);
		}
		// Glide crops the plate photo to fill the view and shows no_photo if loading fails.
		Glide.with(context).load(list.get(position).getPlateAccording()).error(R.drawable.no_photo).centerCrop().into(viewHolder.car_list_photo);
		viewHolder.car_list_ratingbar.setRating(list.get(position).getLevles());
		viewHolder.car_list_dial.setTag(position);
		viewHolder.car_list_dial.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The dial area's direct parent must be a LinearLayout, or the cast throws; that
				// parent then takes focus only when none of its descendants wants it.
				parentView = (View) view.getParent();
				((LinearLayout) parentView).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Runs off the main thread because it is a remote call. A null map and a
						// state of false both leave MyApp.isOk false. The map must hold a Boolean
						// under "state", since the value is unboxed directly.
						map = mRemotingService.GetGoodsState(MyApp.telephone, MyApp.userId);
						if (map != null) {
							boolean state = (boolean) map.get("state");
							if (state) {
								MyApp.isOk = true;
							} else {
								MyApp.isOk = false;
							}
						} else {
							MyApp.isOk = false;
						}
						// Sent only after isOk is set, so the handler sees this request's result.
						handler.sendEmptyMessage(position);
					}
				}).start();
			}
		});
		return convertView;
	}

	public static class ViewHolder {
		/** 货车姓名 */
		public TextView car_list_name;
		/** 货车车牌 */
		public TextView car_list_chepai;
		/** 货车类型 */
		public TextView car_list_cartype;
		/** 货车位置 */
		public TextView car_list_address;
		/** 货车距离 */
		public TextView car_list_distance;
		/** 是否认证 */
		public ImageView car_list_identify;
		/** 是否在途 */
		public ImageView car_list_iscar;
		/** 货车图片 */
		public ImageView car_list_photo;
		/** 货车评价 */
		public RatingBar car_list_ratingbar;
		/**
		 * Tap target that starts the state check and call for this row's car.
		 */
		public RelativeLayout car_list_dial;
	}

}
