/*
 * Shows an existing goods order from the Goods passed under "goodsInfo": addresses, formatted
 * times, types, freight, contact, remarks and picture. onCreateView inflates once, binds the
 * widgets, reads the argument, then calls iniData to fill them. onActivityResult takes an image
 * path returned with result code 2. It loads and saves the image under a timestamped name, records
 * the saved file in goodsPhoto, and shows the image.
 */
package com.ralsavo.logistics.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ralsavo.logistics.R;
import com.ralsavo.logistics.entity.Goods;
import com.ralsavo.logistics.util.DateUtil;
import com.ralsavo.logistics.util.PictureUtil;
import com.ralsavo.logistics.util.RemotingService;
import com.ralsavo.logistics.view.RBDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 订单修改
 */
public class HZ_OrderModifyFragment extends TitleFragment {

	private static final String URL = "http://orders.example:20000/Order/InsertOrder";

	private Activity activity;

	private View view;


	private TextView order_modify_rel1_txt, order_modify_rel2_txt,
			order_modify_tv_fabu, order_modify_tv_fahuo, order_modify_tv_bida,
			order_modify_tv_goodstype, order_modify_tv_cartype,
			order_modify_tv_carlong, order_modify_tv_weight;
	private EditText order_modify_et_freight, order_modify_et_contact,
			order_modify_et_remark;

	private String StartAddress, EndAddress, ReleaseTime, cartype, carlong,
			weight;
	private Map<String, Object> map;
	private RemotingService mRemotingService;
	private Toast toast;
	private RBDialog dialog;
	private File goodsPhoto;
	
	private Goods goodsInfo;
	
	private ImageView order_modify_goods_img;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.hz_fragment_order_modify, null);
			if (activity == null || activity.isFinishing()) {
				activity = getActivity();
			}
			viewLoad();
			Bundle bundle = getArguments();
			// Requires arguments containing "goodsInfo"; iniData reads it straight away.
			goodsInfo=(Goods) bundle.getSerializable("goodsInfo");
			iniData();
		}
		return view;
	}
	
	private void iniData(){
		order_modify_rel1_txt.setText(goodsInfo.getStartAddress());
		order_modify_rel2_txt.setText(goodsInfo.getEndAddress());
		// Each time is formatted by DateUtil.strToDateStr2 only when present; otherwise the layout
		// text stays.
		if(goodsInfo.getReleaseTime()!=null)
			order_modify_tv_fabu.setText(DateUtil.strToDateStr2(goodsInfo.getReleaseTime()));
		if(goodsInfo.getShipmentsTime()!=null)
			order_modify_tv_fahuo.setText(DateUtil.strToDateStr2(goodsInfo.getShipmentsTime()));
		if(goodsInfo.getArriveTime()!=null)
			order_modify_tv_bida.setText(DateUtil.strToDateStr2(goodsInfo.getArriveTime()));
		order_modify_tv_goodstype.setText(goodsInfo.getGoodsType());
		order_modify_tv_cartype.setText(goodsInfo.getCarModel());
		order_modify_tv_carlong.setText(goodsInfo.getCarLong());
		order_modify_tv_weight.setText(goodsInfo.getWeight());
		// Appending "" makes the freight a String before display, e.g. 350 shows as "350".
		order_modify_et_freight.setText(goodsInfo.getFreight()+"");
		order_modify_et_contact.setText(goodsInfo.getContactPhone());
		order_modify_et_remark.setText(goodsInfo.getRemarks());
		// Glide shows no_photo if the stored picture cannot be loaded.
		Glide.with(activity).load(goodsInfo.getGoodsPicture()).error(R.drawable.no_photo).centerCrop().into(order_modify_goods_img);
	}

	@Override
	public void onResume() {
		super.onResume();
		setText("查看货源");
	}

	private void viewLoad() {
		order_modify_rel1_txt = (TextView) view
				.findViewById(R.id.order_modify_rel1_txt);
		order_modify_rel2_txt = (TextView) view
				.findViewById(R.id.order_modify_rel2_txt);
		order_modify_tv_fabu = (TextView) view
				.findViewById(R.id.order_modify_tv_fabu);
		order_modify_tv_fahuo = (TextView) view
				.findViewById(R.id.order_modify_tv_fahuo);
		order_modify_tv_bida = (TextView) view
				.findViewById(R.id.order_modify_tv_bida);
		order_modify_tv_goodstype = (TextView) view
				.findViewById(R.id.order_modify_tv_goodstype);
		order_modify_tv_cartype = (TextView) view
				.findViewById(R.id.order_modify_tv_cartype);
		order_modify_tv_carlong = (TextView) view
				.findViewById(R.id.order_modify_tv_carlong);
		order_modify_tv_weight = (TextView) view
				.findViewById(R.id.order_modify_tv_weight);
		order_modify_et_freight = (EditText) view
				.findViewById(R.id.order_modify_et_freight);
		order_modify_et_contact = (EditText) view
				.findViewById(R.id.order_modify_et_contact);
		order_modify_et_remark = (EditText) view
				.findViewById(R.id.order_modify_et_remark);
		
		order_modify_goods_img = (ImageView) view.findViewById(R.id.order_modify_goods_img);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallback = (OnHeadlineSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2 with non-null data is handled; requestCode is not checked and other
		// results are ignored.
		if (resultCode == 2) {
			if (data != null) {

				Bundle bundle = data.getExtras();

				// The chosen image's path arrives in the "path" extra.
				String mPath = bundle.getString("path");
				Log.i("yj", "路径是：" + mPath);
				// 载入图片
				Bitmap photo = PictureUtil.getimage(mPath);
				// 以当前时间作为文件名
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyyMMdd_HHmmss");
				// The timestamp pattern gives one name per second, so saves made in different
				// seconds get different files.
				String date = dateFormat.format(new Date());
				// The leading slash lets the name be appended directly to the Pictures directory
				// path further down.
				String filename = "/logitics_" + date + ".jpg";
				// 保存图片到图库
				boolean isOk = PictureUtil.saveBitmap2file(photo, filename);
				Log.i("yj",
						"图片目录："
								+ Environment
										.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
				// goodsPhoto is built from the public Pictures directory plus the same filename
				// given to saveBitmap2file, and only when that save returned true. The preview
				// below loads the original mPath, whether or not the save succeeded.
				Log.i("yj", "isOk=" + isOk);
				// 保存图片到当前活动所在Fragment中的成员变量中
				if (isOk) {
					// 获得文件路径
					goodsPhoto = new File(
							Environment
									.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
									+ filename);
				}
				// 改变图片显示
				Glide.with(activity).load(mPath).centerCrop().into(order_modify_goods_img);
			}

		}
	}

	/**
	 * Shows a short toast centred on screen.
	 */
	private void hint(String h) {
		toast = Toast.makeText(activity, h, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
