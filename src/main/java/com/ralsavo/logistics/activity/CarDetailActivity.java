/*
 * Shows the details of a Car passed in the launching intent's extras under "carInfo", and wires
 * buttons that call the driver, list comments or open photos. onCreate must find the views before
 * iniData fills them and before setListener attaches to them. The call button asks RemotingService
 * on a worker thread, stores the outcome in the shared static MyApp.isOk and posts an empty
 * message. The main-thread handler then reads that flag to either dial the car's telephone or show
 * T.hint. The back key is routed to MyApp.finishActivity instead of the default behaviour.
 */
package com.ralsavo.logistics.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ralsavo.logistics.MyApp;
import com.ralsavo.logistics.R;
import com.ralsavo.logistics.entity.Car;
import com.ralsavo.logistics.entity.Commentcount;
import com.ralsavo.logistics.util.RemotingService;
import com.ralsavo.logistics.util.T;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class CarDetailActivity extends BaseActivity {

	private ImageView cardetail_head,cardetail_identify,cardetail_iscar,cardetail_carphoto,cardetail_jiashi,cardetail_xingshi;
	private TextView cardetail_name,cardetail_chepai,cardetail_pingjia,cardetail_position,cardetail_distance,cardetail_cartype,cardetail_carlong,cardetail_weight;
	private RatingBar cardetail_ratingbar;
	private Button cardetail_btn,comment_btn;
	/**
	 * Read from the intent in iniData, then used by the click listeners and by the handler.
	 */
	private Car carInfo;
	private RemotingService mRemotingService;
	private Toast toast;
	/**
	 * Written on the worker thread; only its "state" entry is read, cast to Boolean.
	 */
	private Map<String, Object> map;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with the app-wide MyApp instance, whose finishActivity is called on back
		// press.
		MyApp.getInstance().addActivity(this);
		setContentView(R.layout.hz_car_detail);
		mRemotingService = new RemotingService(this);
		
		viewLoad();
		iniData();
		setListener();
	}
	private void setListener() {
		cardetail_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// The remote query runs off the main thread; its result reaches the handler
				// through MyApp.isOk rather than through the message.
				new Thread(new Runnable(){

					@Override
					public void run() {
						map = mRemotingService.GetGoodsState(MyApp.telephone,MyApp.userId);
						// A null map counts as false, so a failed query ends in T.hint rather than
						// a call.
						if(map!=null && (Boolean) map.get("state")){
							MyApp.isOk = true;
						}else{
							MyApp.isOk = false;
						}
						// The message carries no data; handleMessage ignores its what value.
						handler.sendEmptyMessage(0);
					}
				}).start();
			}
		});
		comment_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CarDetailActivity.this,EvaluateListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("telephone", carInfo.getTelephone());
				intent.putExtras(bundle);
				startActivity(intent);
			}
			
		});
		cardetail_carphoto.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// A null or empty list shows a centred toast; otherwise the list is passed as
				// Serializable, so its runtime class must implement Serializable or the cast
				// throws ClassCastException.
				if(carInfo.getAppearance() == null || carInfo.getAppearance().size()<=0){
					toast = Toast.makeText(CarDetailActivity.this, "没有图片", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}else{
					Intent intent = new Intent(CarDetailActivity.this,CarPhotolActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("carphotos", (Serializable)carInfo.getAppearance());
					intent.putExtras(bundle);
					startActivity(intent);
				}
				
			}
			
		});
		cardetail_jiashi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CarDetailActivity.this,ZhengJianImageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("ZJPicture", carInfo.getDrivePhoto());
				// The flag tells ZhengJianImageActivity which image was tapped: 1 for
				// cardetail_jiashi here, 2 for cardetail_xingshi below.
				bundle.putInt("flag", 1);
				intent.putExtras(bundle);
				startActivity(intent);
				
			}
		});
		cardetail_xingshi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CarDetailActivity.this,ZhengJianImageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("ZJPicture", carInfo.getDrivingCard());
				bundle.putInt("flag", 2);
				intent.putExtras(bundle);
				startActivity(intent);
				
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Set in onResume, after BaseActivity.onCreate has built the custom title bar that setText
		// writes into.
		super.setText("货车详情");
	}
	/**
	 * Does nothing if the intent has no extras or no "carInfo" entry, leaving the layout's default
	 * text and images.
	 */
	private void iniData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle != null){
			carInfo = (Car) bundle.getSerializable("carInfo");
			if(carInfo!=null){
				cardetail_name.setText(carInfo.getCarName());
				cardetail_chepai.setText("车牌号 "+carInfo.getPlateNumber());
				
				if(carInfo.getCommentcount()!=null){
					List<Commentcount> comList = carInfo.getCommentcount();
					StringBuilder sb = new StringBuilder();
					// Each entry becomes "name:count" plus two spaces, e.g. entries (A, 3) and (B,
					// 1) give "A:3  B:1  ", trailing spaces included.
					for(int i=0;i<comList.size();i++){
						sb.append(comList.get(i).getName()+":"+comList.get(i).getCount()+"  ");
					}
					cardetail_pingjia.setText(sb.toString());
				}
				cardetail_position.setText(carInfo.getPosition());
				cardetail_distance.setText(carInfo.getDistance()+"公里");
				cardetail_cartype.setText(carInfo.getCarModel());
				cardetail_carlong.setText(carInfo.getCarLong());
				cardetail_weight.setText(carInfo.getLoad());
				// The badges are only set when the state is true; otherwise the layout's own image
				// stays.
				if(carInfo.isExamineState()){
					cardetail_identify.setImageResource(R.drawable.is_identify);
				}
				if(carInfo.isDrivingState()){
			  		   cardetail_iscar.setImageResource(R.drawable.is_car);
		  		   }
				// Glide loads each image asynchronously, cropped to the view, and shows no_photo
				// if loading fails.
				Glide.with(CarDetailActivity.this)
				     .load(carInfo.getHead())
				     .error(R.drawable.no_photo)
				     .centerCrop()
				     .into(cardetail_head);
				Glide.with(CarDetailActivity.this)
				     .load(carInfo.getPlateAccording())
				     .error(R.drawable.no_photo)
				     .centerCrop()
				     .into(cardetail_carphoto); 
				Glide.with(CarDetailActivity.this)
			     .load(carInfo.getDrivePhoto())
			     .error(R.drawable.no_photo)
			     .centerCrop()
			     .into(cardetail_jiashi); 
				Glide.with(CarDetailActivity.this)
			     .load(carInfo.getDrivingCard())
			     .error(R.drawable.no_photo)
			     .centerCrop()
			     .into(cardetail_xingshi); 
				cardetail_ratingbar.setRating(carInfo.getLevles());

				
			}
		}
	}
	private void viewLoad() {
		cardetail_name = (TextView) findViewById(R.id.cardetail_name);
		cardetail_chepai = (TextView) findViewById(R.id.cardetail_chepai);
		cardetail_pingjia = (TextView) findViewById(R.id.cardetail_pingjia);
		cardetail_position = (TextView) findViewById(R.id.cardetail_position);
		cardetail_distance = (TextView) findViewById(R.id.cardetail_distance);
		cardetail_cartype =(TextView) findViewById(R.id.cardetail_cartype);
		cardetail_carlong = (TextView) findViewById(R.id.cardetail_carlong);
		cardetail_weight =(TextView) findViewById(R.id.cardetail_weight);
		cardetail_head = (ImageView) findViewById(R.id.cardetail_head);
		cardetail_identify = (ImageView) findViewById(R.id.cardetail_identify);
		cardetail_iscar = (ImageView) findViewById(R.id.cardetail_iscar);
		cardetail_carphoto = (ImageView) findViewById(R.id.cardetail_carphoto);
		cardetail_jiashi=(ImageView) findViewById(R.id.cardetail_jiashi);
		cardetail_xingshi=(ImageView) findViewById(R.id.cardetail_xingshi);
		cardetail_ratingbar = (RatingBar) findViewById(R.id.cardetail_ratingbar);
		cardetail_btn = (Button) findViewById(R.id.cardetail_btn);
		comment_btn = (Button) findViewById(R.id.comment_btn);
	}
	/**
	 * Created during construction on the main thread, so handleMessage runs there and can start
	 * activities and show hints.
	 */
	private Handler handler =new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(MyApp.isOk){
				if(carInfo.getTelephone()!=null){
					Intent intent = new Intent(
							Intent.ACTION_CALL, Uri.parse("tel:"+carInfo.getTelephone()));
					startActivity(intent);
				}
			}else{
				T.hint(CarDetailActivity.this);
			}
			
		}
		
	};
	 @Override  
	 public boolean onKeyDown(int keyCode, KeyEvent event) {  
		   boolean flag;  
		  // Only the first back event is handled, so a held key does not repeat it; returning true
		  // consumes it, so the default finish is skipped.
		  if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {  
		    MyApp.getInstance().finishActivity();   
		    flag = true;  
		  }  
		  else
			   flag = super.onKeyDown(keyCode, event);  
		   return flag;  
	} 
}
