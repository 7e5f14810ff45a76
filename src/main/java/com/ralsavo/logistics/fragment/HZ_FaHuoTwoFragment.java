/*
 * Runs the second step of posting a shipment. It takes the start and end address, the release date
 * and the ship date from the fragment arguments. The user then picks goods type, weight, vehicle
 * type, vehicle length, a must-arrive date and an optional goods photo. On submit the fields are
 * checked in a fixed order and sent as a form post to the InsertOrder endpoint. A picker TextView
 * that still shows its placeholder string resource counts as not chosen, and on a success response
 * the host activity's callback moves on to position 2.
 */
package com.ralsavo.logistics.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.ralsavo.logistics.MyApp;
import com.ralsavo.logistics.R;
import com.ralsavo.logistics.activity.ImageActivity;
import com.ralsavo.logistics.util.MyListener;
import com.ralsavo.logistics.util.PictureUtil;
import com.ralsavo.logistics.util.RemotingService;
import com.ralsavo.logistics.util.TypeUtil;
import com.ralsavo.logistics.view.RBDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.apache.http.Header;

/**
 * Keeps its inflated root view in a field, so widgets are looked up and listeners attached only on
 * the first onCreateView.
 */
public class HZ_FaHuoTwoFragment extends TitleFragment {

	/**
	 * Filled on first inflation if null or finishing; used as the context for the photo intent and
	 * the Glide preview.
	 */
	private Activity activity;
	private View view;
	private Button btn;
	private EditText fahuo_telephone_et;
	private LinearLayout lin_goodstype, lin_weight, lin_cartype, lin_carlong, lin_date, lin_addgoodsphoto;
	private TextView tv_goodstype, tv_weight, tv_cartype, tv_carlong, tv_date;
	private EditText et_beizhu, et_freight;
	private ImageView iv_addgoodsphoto;
	/**
	 * Set only after onActivityResult has saved a compressed copy of the picked image; while null,
	 * no picture part is sent.
	 */
	private File goodsPhoto;
	/**
	 * Re-read from the arguments on every onCreateView; ReleaseTime and fahuoTime are parsed later
	 * with the "yyyy-MM-dd" pattern.
	 */
	private String StartAddress, EndAddress, ReleaseTime, fahuoTime;
	/**
	 * Built once when the class loads, from the value RemotingService.IP holds at that moment.
	 */
	private static final String URL = RemotingService.IP + "/Order/InsertOrder";
	/**
	 * Holds the most recently parsed server response.
	 */
	private Map<String, Object> map;
	/**
	 * Shared by hint and the response handlers, so each new message replaces the reference to the
	 * previous toast.
	 */
	private Toast toast;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		/* 接收上个界面发送过来的数据 */
		Bundle bundle = getArguments();
		// getArguments must not be null here, or this line throws before any view exists.
		StartAddress = bundle.getString("location");
		EndAddress = bundle.getString("arrive");
		ReleaseTime = bundle.getString("date");
		fahuoTime = bundle.getString("fahuo");

		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，否则当切换到另外一个Fragment时，
		// 再次切换回本Fragment时会报错“ [The specified child already has a
		// parent. You must call removeView() on the child's parent first]”
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			// Inflating with a null root means the layout's own layout_* attributes are not
			// resolved against the container.
			view = inflater.inflate(R.layout.hz_fragment_fahuo_two, null);
			if (activity == null || activity.isFinishing()) {
				activity = getActivity();
			}
			// viewLoad must run before setListener, because every listener reads the widget fields
			// it fills.
			viewLoad();
			setListener();
		}
		return view;
	}

	private void setListener() {
		btn.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// Built fresh on each tap, so fields added before a validation return are simply
				// dropped; add carries strings, put carries the boolean, doubles and file.
				RequestParams params = new RequestParams();
				// One pattern serves all three dates, and rDate (the release date) is the lower
				// bound for both the ship and arrive dates.
				SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
				Date date = null;
				Date date2 = null;
				Date rDate=null;
				try {
					rDate=sim.parse(ReleaseTime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// The contact phone is sent as typed, with no check, even when empty.
				params.add("ContactPhone", fahuo_telephone_et.getText().toString());
				String GoodsType = tv_goodstype.getText().toString();
				String Weight = tv_weight.getText().toString();
				String CarModels = tv_cartype.getText().toString();
				String CarLong = tv_carlong.getText().toString();
				String Freight = et_freight.getText().toString();// 运费
				String shipmentsTime = fahuoTime;// 发货时间
				String ArrvieTime = tv_date.getText().toString();// 必达日期
				String Remarks = et_beizhu.getText().toString();// 备注

				params.put("type", false);
				params.add("telephone", MyApp.telephone);
				params.add("StartAddress", StartAddress);
				params.add("EndAddress", EndAddress);
				params.add("ReleaseTime", ReleaseTime);
				params.put("Latitude", MyApp.latitude);
				params.put("Longitude", MyApp.longitude);

				// Checks run in order: goods type, vehicle type, length, weight, freight, ship
				// date, arrive date. The first one that fails shows its hint and stops. The first
				// three need no return because everything after them sits in the else branch.
				if (GoodsType == null || getResources().getString(R.string.goodstype).equals(GoodsType)) {
					hint(getResources().getString(R.string.goodstype));
				} else {
					params.add("GoodsType", GoodsType);
					if (CarModels == null || getResources().getString(R.string.cartype).equals(CarModels)) {
						hint(getResources().getString(R.string.cartype));
					} else {
						params.add("CarModels", CarModels);
						if (CarLong == null || getResources().getString(R.string.carlong).equals(CarLong)) {
							hint(getResources().getString(R.string.carlong));
						} else {
							params.add("CarLong", CarLong);
							if (Weight == null || getResources().getString(R.string.weight).equals(Weight)) {
								hint(getResources().getString(R.string.weight));
								return;
							} else {
								params.add("Weight", Weight);
								// An empty freight field is sent as "0"; any other text that does
								// not parse as a double, or is above 100000000, stops the submit
								// before any request is made.
								if ("".equals(Freight)) {
									params.add("Freight", "0");
								} else {
									Double freight=null;
									try {
										freight=Double.parseDouble(Freight);
									} catch (NumberFormatException e) {
										// 不是数字：freight 留空，按超出范围处理
									}
									if(freight==null||freight>100000000){
										hint("运费超出范围");
										return;
									}
									params.add("Freight", Freight);
								}
								// The ship date is optional: while it shows the placeholder, no
								// shipmentsTime is sent and the arrive-versus-ship check below is
								// skipped.
								if (shipmentsTime == null || getResources().getString(R.string.fahuo).equals(shipmentsTime)) {

								} else {
									try {
										date=sim.parse(shipmentsTime);
									} catch (ParseException e) {
										e.printStackTrace();
									}
									// Both dates are parsed to midnight, so a ship date equal to
									// the release date passes; only a strictly earlier day is
									// rejected.
									if (date.getTime()<rDate.getTime()) {
										hint("发货日期不能小于今天的日期");
										return;
									} else {
										params.add("shipmentsTime", shipmentsTime);
									}
								}

								// Unlike the ship date, the must-arrive date is required.
								if (ArrvieTime == null || getResources().getString(R.string.date).equals(ArrvieTime)) {
									hint(getResources().getString(R.string.date));
									return;
								} else {
									try {
										date2=sim.parse(ArrvieTime);
									} catch (ParseException e) {
										e.printStackTrace();
									}
									// First checked against the release date, then, only if a ship
									// date was given, against the ship date.
									if (date2.getTime()<rDate.getTime()) {
										hint("必达日期不能小于今天的日期");
										return;
									} else if (shipmentsTime == null || getResources().getString(R.string.fahuo).equals(shipmentsTime)) {
										params.add("ArrvieTime", ArrvieTime);
									} else {
										// date was parsed in the ship-date branch above; that
										// branch runs whenever this else is reached.
										if (date2.getTime()<date.getTime()) {
											hint("必达日期不能小于发货日期");
											return;
										} else {
											params.add("ArrvieTime", ArrvieTime);
										}
									}
								}

								// Remarks are left out entirely when blank, rather than sent as an
								// empty field.
								if (Remarks != null && !"".equals(Remarks)) {
									params.add("Remarks", Remarks);
								}

								// Attached as a file part, which makes the request multipart.
								if (null != goodsPhoto) {
									try {
										params.put("GoodsPicture", goodsPhoto);
									} catch (FileNotFoundException e1) {
										e1.printStackTrace();
									}
								}
								Log.i("yj", "URL=" + URL);
								//启动进度条
								MyApp.getInstance().startProgressDialog(getActivity());
								AsyncHttpClient client = new AsyncHttpClient();
								// Timeout of 120000 ms, i.e. two minutes, leaving room for the
								// photo upload.
								client.setTimeout(120000);
								client.post(URL, params, new AsyncHttpResponseHandler() {
									@SuppressWarnings("unchecked")
									@Override
									public void onSuccess(int statusCode, Header[] headers, byte[] responseEntiey) {
										// Once the fragment is detached there is no context for
										// toasts or the callback, so the response is ignored.
										if (getActivity() == null) {
											return;
										}
										Log.i("yj", "请求成功！");
										MyApp.getInstance().stopProgressDialog();
										String json = new String(responseEntiey);
										Log.i("yj", "发布货源二json:" + json);
										// fastjson returns a JSONObject for an object body, which
										// is why the Map cast works; "success" must hold a Boolean
										// or the cast throws.
										map = (Map<String, Object>) JSON.parse(json);
										if (null != map) {
											if ((Boolean) map.get("success")) {
												//跳转到下一个界面
												Bundle bundle=new Bundle();
												bundle.putInt("position", 2);
												// Position 2 tells the host activity which step to
												// show next; this fragment is passed so the host
												// knows the sender.
												mCallback.onArticleSelected(bundle,HZ_FaHuoTwoFragment.this);
											} else {
												toast = Toast.makeText(getActivity(), "发布货源失败！", Toast.LENGTH_SHORT);
												toast.setGravity(Gravity.CENTER, 0, 0);
												toast.show();
											}
										} else {
											toast = Toast.makeText(getActivity(), "发布货源失败！", Toast.LENGTH_SHORT);
											toast.setGravity(Gravity.CENTER, 0, 0);
											toast.show();
										}
									}

									// Network errors and non-2xx statuses both end here with the
									// same failure toast.
									@Override
									public void onFailure(int statusCode, Header[] headers, byte[] responseEntiey,
											Throwable throwable) {
										if (getActivity() == null) {
											return;
										}
										Log.i("yj", "请求失败！");
										MyApp.getInstance().stopProgressDialog();
										toast = Toast.makeText(getActivity(), "发布货源失败！", Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();
									}
								});
							}
						}
					}
				}
			}
		});

		// 货物类型、重量、车型、车长选项的点击事件
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A single listener serves all four picker rows and chooses by view id. Each case
				// shows an RBDialog, then fills it with options from TypeUtil. The dialog callback
				// writes the chosen text and turns it black, which marks the field as chosen for
				// the submit checks.
				switch (v.getId()) {
				case R.id.lin_goodstype:
					RBDialog goodsDialog = new RBDialog(getActivity(), new MyListener() {
						@Override
						public void refreshActivity(String txt) {
							tv_goodstype.setText(txt);
							tv_goodstype.setTextColor(getResources().getColor(R.color.black));
						}
					});
					goodsDialog.setTitle("请选择货物类型");
					goodsDialog.show();
					String[] goodstypes = TypeUtil.getGoodstypes();
					for (int i = 0; i < goodstypes.length; i++) {
						goodsDialog.addRadioButton(goodstypes[i]);
					}
					break;
				case R.id.lin_weight:
					String carlong = tv_carlong.getText().toString();
					String cartype = tv_cartype.getText().toString();
					if (carlong.equals(getResources().getString(R.string.carlong))) {
					}
					if (cartype.equals(getResources().getString(R.string.cartype))) {
					}
					RBDialog weightDialog = new RBDialog(getActivity(), new MyListener() {
						@Override
						public void refreshActivity(String txt) {
							tv_weight.setText(txt);
							tv_weight.setTextColor(getResources().getColor(R.color.black));
						}
					});
					weightDialog.setTitle(getResources().getString(R.string.weight));
					weightDialog.show();
					String[] weights = TypeUtil.getWeights();
					for (int i = 0; i < weights.length; i++) {
						weightDialog.addRadioButton(weights[i]);
					}
					break;
				case R.id.lin_cartype:
					String carlong2 = tv_carlong.getText().toString();
					String weight2 = tv_weight.getText().toString();
					if (carlong2.equals(getResources().getString(R.string.carlong))) {
					}
					if (weight2.equals(getResources().getString(R.string.weight))) {
					}
					RBDialog typeDialog = new RBDialog(getActivity(), new MyListener() {
						@Override
						public void refreshActivity(String txt) {
							tv_cartype.setText(txt);
							tv_cartype.setTextColor(getResources().getColor(R.color.black));
						}
					});
					typeDialog.setTitle(getResources().getString(R.string.cartype));
					typeDialog.show();
					String[] cartypes = TypeUtil.getCartypes();
					for (int i = 0; i < cartypes.length; i++) {
						typeDialog.addRadioButton(cartypes[i]);
					}
					break;
				case R.id.lin_carlong:
					String cartype2 = tv_cartype.getText().toString();
					String weight3 = tv_weight.getText().toString();
					if (cartype2.equals(getResources().getString(R.string.cartype))) {
					}
					if (weight3.equals(getResources().getString(R.string.weight))) {
					}
					RBDialog carlongDialog = new RBDialog(getActivity(), new MyListener() {
						@Override
						public void refreshActivity(String txt) {
							tv_carlong.setText(txt);
							tv_carlong.setTextColor(getResources().getColor(R.color.black));
						}
					});
					carlongDialog.setTitle(getResources().getString(R.string.carlong));
					carlongDialog.show();
					String[] carlongs = TypeUtil.getCarlongs();
					for (int i = 0; i < carlongs.length; i++) {
						carlongDialog.addRadioButton(carlongs[i]);
					}
					break;
				default:
					break;
				}
			}

		};
		// The same listener instance is shared by the four rows.
		lin_goodstype.setOnClickListener(listener);
		lin_weight.setOnClickListener(listener);
		lin_cartype.setOnClickListener(listener);
		lin_carlong.setOnClickListener(listener);

		// 文本变化监听器
		tv_carlong.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!(getResources().getString(R.string.cartype).equals(tv_cartype.getText().toString())) && !(getResources()
						.getString(R.string.weight).equals(tv_weight.getText().toString()))) {
					tv_weight.setText(getResources().getString(R.string.weight));
					tv_weight.setTextColor(getResources().getColor(R.color.paylinegray));
				}
			}
		});

		// Mirror of the length watcher: a change of vehicle type clears a chosen weight once
		// vehicle length is also set.
		tv_cartype.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!(getResources().getString(R.string.carlong).equals(tv_carlong.getText().toString())) && !(getResources()
						.getString(R.string.weight).equals(tv_weight.getText().toString()))) {
					tv_weight.setText(getResources().getString(R.string.weight));
					tv_weight.setTextColor(getResources().getColor(R.color.paylinegray));
				}
			}
		});

		// 必达日期的点击事件
		lin_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens on today's date from the device calendar.
				Calendar c = Calendar.getInstance();
				DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker dp, int year, int month, int day) {
						// DatePicker months start at zero, so one is added and single digits get a
						// leading zero. Month 2, day 5 gives "03" and "05", matching the
						// "yyyy-MM-dd" pattern the submit handler parses.
						String mm = (month + 1) < 10 ? "0" + (month + 1) : "" + (month + 1);
						String dd = day < 10 ? "0" + day : "" + day;
						tv_date.setText(year + "-" + mm + "-" + dd);
						tv_date.setTextColor(getResources().getColor(R.color.black));
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				dialog.show();
			}
		});

		// 添加照片的点击事件
		lin_addgoodsphoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 1 is sent, but onActivityResult tests only resultCode 2, not the
				// request code.
				Intent intent = new Intent(activity, ImageActivity.class);
				startActivityForResult(intent, 1);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the button label and title are set again after returning from
		// another screen.
		initData();
		super.setText("发布货源");
	}

	private void initData() {
		btn.setText("完成");
	}

	private void viewLoad() {
		btn = (Button) view.findViewById(R.id.btn);
		fahuo_telephone_et=(EditText) view.findViewById(R.id.fahuo_telephone_et);
		lin_goodstype = (LinearLayout) view.findViewById(R.id.lin_goodstype);
		lin_weight = (LinearLayout) view.findViewById(R.id.lin_weight);
		lin_cartype = (LinearLayout) view.findViewById(R.id.lin_cartype);
		lin_carlong = (LinearLayout) view.findViewById(R.id.lin_carlong);
		lin_date = (LinearLayout) view.findViewById(R.id.lin_date);
		lin_addgoodsphoto = (LinearLayout) view.findViewById(R.id.lin_addgoodsphoto);

		tv_goodstype = (TextView) view.findViewById(R.id.tv_goodstype);
		tv_weight = (TextView) view.findViewById(R.id.tv_weight);
		tv_cartype = (TextView) view.findViewById(R.id.tv_cartype);
		tv_carlong = (TextView) view.findViewById(R.id.tv_carlong);
		tv_date = (TextView) view.findViewById(R.id.tv_date);

		et_beizhu = (EditText) view.findViewById(R.id.et_beizhu);
		et_freight = (EditText) view.findViewById(R.id.et_freight);

		iv_addgoodsphoto = (ImageView) view.findViewById(R.id.iv_addgoodsphoto);
	}

	/**
	 * The host must implement OnHeadlineSelectedListener; the cast fails fast at attach time
	 * instead of later, when a submit succeeds.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			mCallback = (BaseFragment.OnHeadlineSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode 2 with data is the only case handled; the picked path comes from the "path"
		// extra.
		if (resultCode == 2 && data != null) {
			String picturePath = data.getExtras().getString("path");
			Log.i("yj", "路径是：" + picturePath);
			// The bitmap comes back from PictureUtil.getimage and is saved under the external
			// storage root with a timestamped name. A pattern of "yyyyMMdd_HHmmss" gives
			// "/logitics_<stamp>.jpg", and the same name is used to build the File below.
			Bitmap bitmap = PictureUtil.getimage(picturePath);
			SimpleDateFormat sim = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String timeStamp = sim.format(new Date());
			String filename="/logitics_" + timeStamp + ".jpg";
			boolean isOk = PictureUtil.saveBitmap2file(bitmap, filename);
			Log.i("yj","图片目录："+Environment.getExternalStorageDirectory());
			Log.i("yj", "isOk=" + isOk);
			// goodsPhoto is replaced only when the save succeeds; otherwise any earlier photo
			// stays set.
			if (isOk) {
				goodsPhoto = new File(Environment.getExternalStorageDirectory()
						+ filename);
			}
			
			// The preview loads from the original path, not the saved copy, so it appears even if
			// saving failed.
			Glide.with(activity).load(picturePath).centerCrop().into(iv_addgoodsphoto);
		}
	}
	
	/**
	 * Shows s as a short toast centred on screen and keeps the reference in the shared toast
	 * field.
	 */
	private void hint(String s) {
		toast=Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
