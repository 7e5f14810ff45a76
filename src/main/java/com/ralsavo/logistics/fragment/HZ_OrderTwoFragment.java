/*
 * Shows the cargo and vehicle details of one order and lets the user confirm delivery.
 * onCreateView builds the view once and starts a background thread that fetches the order by the
 * "goodsId" argument and MyApp.userId. The thread then posts message 0 or 1 to the handler, which
 * fills the text views and image or shows a failure toast. Pressing the send button asks for
 * confirmation and computes a score from distance and weight. It then hands position, order id and
 * score to mCallback, which onAttach takes from the host activity.
 */
package com.ralsavo.logistics.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsavo.logistics.MyApp;
import com.ralsavo.logistics.R;
import com.ralsavo.logistics.entity.Goods;
import com.ralsavo.logistics.util.DateUtil;
import com.ralsavo.logistics.util.RemotingService;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 货主->担保交易，交易中分货源信息和车辆信息
 */
public class HZ_OrderTwoFragment extends TitleFragment implements
		View.OnClickListener {
	private View view;
	private Button order_btn_send;// 已送达
	private TextView tv_from;// 出发地
	private TextView tv_to;// 目的地
	private TextView tv_date;// 发布时间
	private TextView tv_description;// 货物描述
	private TextView tv_cartype;// 车辆信息
	private TextView tv_telephone;// 联系电话
	private TextView tv_remark;// 备注
	private ImageView goods_img;// 货物图片

	private Goods goods;
	private int id;// 订单id
	private Toast toast;
	private Activity activity;

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// When the view survives from an earlier call, it is only detached from its old parent so
		// the container can add it again; no fetch runs, so the fields and loaded order stay as
		// they were.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			view = inflater
					.inflate(R.layout.hz_fragment_order_two, null);
			// The activity is replaced only when unset or finishing; the loader thread, the toast
			// and the dialog use it.
			if(activity == null || activity.isFinishing()){
				activity = getActivity();
			}

			viewLoad(); // 控件加载
			setListener();// 控件监听

			// getInt returns 0 when the key is absent, and that 0 would then be sent as the order
			// id.
			id = getArguments().getInt("goodsId");
			Log.i("yj", "传到FRAGMENT的ID=" + id);
			// 读取数据
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// The fetch runs off the main thread; goods is written here and read by the
					// handler only after the message arrives, so the views are set on the
					// handler's thread.
					RemotingService mRemotingService = new RemotingService(activity);
					goods = mRemotingService.getOrderById(id, MyApp.userId);
					if (goods != null) {
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(1);
					}
				}
			});
			thread.start();
		}
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setText("查看货源");
	}

	private void setListener() {
		order_btn_send.setOnClickListener(this);
	}

	private void viewLoad() {
		order_btn_send = (Button) view.findViewById(R.id.order_btn_send);
		tv_from = (TextView) view.findViewById(R.id.order_two_rel1_txt);
		tv_to = (TextView) view.findViewById(R.id.order_two_rel2_txt);
		tv_date = (TextView) view.findViewById(R.id.order_two_tv_date);
		tv_description = (TextView) view
				.findViewById(R.id.order_two_tv_description);
		tv_cartype = (TextView) view.findViewById(R.id.order_two_tv_cartype);
		tv_telephone = (TextView) view
				.findViewById(R.id.order_two_tv_telephone);
		tv_remark = (TextView) view.findViewById(R.id.order_two_tv_remark);

		goods_img = (ImageView) view.findViewById(R.id.order_two_goods_img);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast fails when the activity lacks the listener interface; the rethrown
			// exception names the activity so the broken contract shows at attach time.
			mCallback = (OnHeadlineSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				tv_from.setText(goods.getStartAddress());
				tv_to.setText(goods.getEndAddress());
				Log.i("yj", "goods.getReleaseTime()=" + goods.getReleaseTime());
				// A null or empty release time leaves the date view as the layout set it.
				if (goods.getReleaseTime() != null
						&& !"".equals(goods.getReleaseTime())) {
					String str = DateUtil.strToDateStr2(goods.getReleaseTime());
					Log.i("yj", "发布日期=" + str);
					tv_date.setText(str);
				}
				tv_description.setText(goods.getGoodsType() + " "
						+ goods.getWeight());
				tv_cartype.setText(goods.getCarModel() + ","
						+ goods.getCarLong());
				tv_telephone.setText(goods.getContactPhone());
				tv_remark.setText(goods.getRemarks());

				ImageLoader.getInstance().displayImage(goods.getGoodsPicture(),
						goods_img);
				break;
			case 1:
				toast = Toast.makeText(activity, "读取数据失败", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
		}
	};

	/**
	 * 确认完成
	 */
	@Override
	public void onClick(View v) {
		// This local id holds the clicked view's id and hides the order id field.
		int id = v.getId();
		// Final so the dialog's listener can fill it once the user confirms.
		final Bundle bundle = new Bundle();
		switch (id) {
		case R.id.order_btn_send:
			// Before the order has loaded, or after loading failed, only the failure toast shows.
			if (goods == null) {
				handler.sendEmptyMessage(1);
				break;
			}
			// The negative button has no listener, so choosing it only closes the dialog and sends
			// nothing.
			final AlertDialog dia = new AlertDialog.Builder(activity).setTitle(
					"确定已送达？").setPositiveButton("是",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String weight = goods.getWeight();
							// The trimmed weight text is matched against five weight resource
							// strings in order; a weight matching none keeps factor 0, which makes
							// the score 0.
							double weightFactor = 0;
							if (getResources().getString(R.string.weight1)
									.equals(weight.trim())) {
								weightFactor = 2.5;
							} else if (getResources().getString(
									R.string.weight2).equals(weight.trim())) {
								weightFactor = 7.5;
							} else if (getResources().getString(
									R.string.weight3).equals(weight.trim())) {
								weightFactor = 15;
							} else if (getResources().getString(
									R.string.weight4).equals(weight.trim())) {
								weightFactor = 25;
							} else if (getResources().getString(
									R.string.weight5).equals(weight.trim())) {
								weightFactor = 30;
							}

							// Score is distance times factor over 100, truncated by the cast:
							// distance 200 with factor 7.5 gives 15, while distance 150 with
							// factor 2.5 gives 3.75, cast to 3.
							int score = (int) (goods.getDistance() * weightFactor / 100);
							// Position 2, the order id and the score go to the callback together
							// with this fragment.
							bundle.putInt("position", 2);
							bundle.putInt("id", goods.getId());
							bundle.putInt("score", score);// 返回分数
							mCallback.onArticleSelected(bundle,
									HZ_OrderTwoFragment.this);
						}
					}).setNegativeButton("否", null).create();
			dia.show();
			break;
		}
	}
}
