/*
 * Shows one truck's details from a Car passed in the fragment arguments, and lets the user phone
 * its driver. onCreateView inflates the layout once and caches it in view. Only on that first call
 * does it run viewLoad, setListener and initData, in that order, because the later two use the
 * widgets viewLoad binds. initData stores the Car in carInfo, which the call button's listener
 * reads when clicked. onAttach requires the host activity to implement OnHeadlineSelectedListener.
 */
package com.ralsavo.logistics.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralsavo.logistics.MyApp;
import com.ralsavo.logistics.R;
import com.ralsavo.logistics.entity.Car;
import com.ralsavo.logistics.util.T;

/**
 * 货车详情
 */
public class HZ_OrderCardetailFragment extends TitleFragment {

	/**
	 * Used as the Glide context and to start the dialing intent; kept for the life of the cached
	 * view.
	 */
	private Activity activity;

	private View view;

	private TextView cardetail_name, cardetail_chepai, cardetail_pingjia,
			cardetail_position, cardetail_distance, cardetail_cartype,
			cardetail_carlong, cardetail_weight;
	private ImageView cardetail_head, cardetail_identify, cardetail_iscar,
			cardetail_carphoto;
	private RatingBar cardetail_ratingbar;
	private Button cardetail_btn;

	
	/**
	 * Set only by initData; stays null when the fragment has no arguments.
	 */
	private Car carInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A View can have only one parent, so the cached view is detached from its old container
		// before being returned for reuse.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.hz_fragment_order_cardetail, null);
			// activity is replaced only when unset or finishing.
			if (activity == null || activity.isFinishing()) {
				activity = getActivity();
			}
			// Order matters: widgets must be bound before listeners and data touch them.
			viewLoad();
			setListener();
			initData();
		}
		return view;
	}
	
	private void initData(){
		// The Car shown is the one stored under the "carInfo" key, which the list fragment sets
		// when an item is tapped.
		Bundle bundle = getArguments();
		if(bundle!=null){
			carInfo=(Car) bundle.getSerializable("carList");
			carInfo=(Car) bundle.getSerializable("carInfo");
			cardetail_name.setText(carInfo.getCarName());
			cardetail_chepai.setText("车牌号 "+carInfo.getPlateNumber());
			cardetail_pingjia.setText(carInfo.getComment());
			cardetail_position.setText(carInfo.getPosition());
			// The distance value is followed directly by the unit text, so a distance of 12 shows
			// as "12" plus that suffix.
			cardetail_distance.setText(carInfo.getDistance()+"公里");
			cardetail_cartype.setText(carInfo.getCarModel());
			cardetail_carlong.setText(carInfo.getCarLong());
			cardetail_weight.setText(carInfo.getLoad());
			// Badge images are set only when the flag is true; otherwise the layout's default
			// image stays.
			if (carInfo.isExamineState()) {
				cardetail_identify.setImageResource(R.drawable.is_identify);
			} 
			if (carInfo.isDrivingState()) {
				cardetail_iscar.setImageResource(R.drawable.is_car);
			} 
			// Glide shows no_photo if loading fails, and crops the image to fill the view.
			Glide.with(activity).load(carInfo.getHead()).error(R.drawable.no_photo).centerCrop().into(cardetail_head);
			Glide.with(activity).load(carInfo.getPlateAccording()).error(R.drawable.no_photo).centerCrop().into(cardetail_carphoto);
			cardetail_ratingbar.setRating(carInfo.getLevles());

			
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The title is set on each resume, so it is restored after returning from another
		// fragment.
		setText("货车详情");
	}

	private void setListener() {
		cardetail_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Dialing happens only when MyApp.isOk is true and a telephone exists; a null
				// number does nothing. ACTION_CALL dials at once rather than opening the dialer.
				if(MyApp.isOk){
					if(carInfo.getTelephone()!=null){
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + carInfo.getTelephone()));  
						activity.startActivity(intent);  
					}
				}else {
					T.hint(activity);
				}
			}
		});
	}

	/**
	 * Binds every widget from the cached view; must run before setListener and initData.
	 */
	private void viewLoad() {
		cardetail_name = (TextView) view.findViewById(R.id.cardetail_name);
		cardetail_chepai = (TextView) view.findViewById(R.id.cardetail_chepai);
		cardetail_pingjia = (TextView) view.findViewById(R.id.cardetail_pingjia);
		cardetail_position = (TextView) view.findViewById(R.id.cardetail_position);
		cardetail_distance = (TextView) view.findViewById(R.id.cardetail_distance);
		cardetail_cartype = (TextView) view.findViewById(R.id.cardetail_cartype);
		cardetail_carlong = (TextView) view.findViewById(R.id.cardetail_carlong);
		cardetail_weight = (TextView) view.findViewById(R.id.cardetail_weight);
		cardetail_head= (ImageView) view.findViewById(R.id.cardetail_head);
		cardetail_identify = (ImageView) view.findViewById(R.id.cardetail_identify);
		cardetail_iscar= (ImageView) view.findViewById(R.id.cardetail_iscar);
		cardetail_carphoto = (ImageView) view.findViewById(R.id.cardetail_carphoto);

		cardetail_ratingbar = (RatingBar) view.findViewById(R.id.cardetail_ratingbar);
		cardetail_btn = (Button) view.findViewById(R.id.cardetail_btn);
	}

	@Override
	public void onAttach(Activity activity) {
		// mCallback is inherited; a host that does not implement the interface fails here with a
		// message naming the activity.
		super.onAttach(activity);
		try {
			mCallback = (OnHeadlineSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}
	

}
