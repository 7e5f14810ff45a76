/*
 * Shows and edits a cargo owner's profile: name, company name, address, business licence number,
 * and head, ID card and business licence photos with their review badges. The owner comes from the
 * fragment arguments or, failing that, from a fetch on a background thread that hands off to a
 * Handler, which fills the views through init. Tapping a text row focuses its field, and tapping a
 * photo row opens ImageActivity. The compressed photo it returns is kept as a File for upload.
 * After a confirm dialog, sendPostRequest posts the text fields and any picked photos as multipart
 * data. On success it clears the bundle and fetches the owner again to refresh the screen.
 */
package com.ralsavo.logistics.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.ralsavo.logistics.MyApp;
import com.ralsavo.logistics.R;
import com.ralsavo.logistics.activity.ImageActivity;
import com.ralsavo.logistics.entity.HuoZhu;
import com.ralsavo.logistics.entity.Photo;
import com.ralsavo.logistics.util.PictureUtil;
import com.ralsavo.logistics.util.RemotingService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/***
 * 货主个人信息管理界面
 * 修改界面的Fragment
 * 
 */
public class HZ_PersonalFiveFragment extends TitleFragment implements View.OnClickListener {
	/**
	 * Root view inflated once and kept across onCreateView calls, so the same widgets and state
	 * are reused when the fragment's view is recreated.
	 */
	private View view;
	private RelativeLayout myinfo_name_rel, myinfo_companynam_rel, myinfo_address_rel, myinfo_businessid_rel;// 姓名、公司名称，地址、营业执照号
	private RelativeLayout myinfo_head_rel, myinfo_identity_rel,myinfo_business_rel; // 头像照片、身份证、营业执照
	private TextView myinfo_telephone_tv;
	private EditText myinfo_name_et, myinfo_companyname_et, myinfo_address_et, myinfo_businessid_et ; // 姓名、公司名称，地址、营业执照号
	private ImageView head_identify_iv, identity_identify_iv, business_identify_iv; // “审核中”的图标等
	private ImageView head_photo_iv, identity_photo_iv, business_photo_iv; // 头像照片、身份证相片、营业执照相片
	private Button btn_modify; /*修改按钮*/
	//添加一个标志图片请求结果的请求码
	private static final int REQUEST_HEAD = 1;
	/**
	 * The three request codes use the same numbers as the photo types read in init: 1 head, 2 ID
	 * card, 3 business licence.
	 */
	private static final int REQUEST_IDENTITY = 2;
	private static final int REQUEST_BUSINESS = 3;
	/**
	 * Host activity, cached in onCreateView and used as the context for Glide, dialogs, toasts and
	 * ImageActivity.
	 */
	private Activity activity;
	private RemotingService mRemotingService;
	/**
	 * Set either from the "huozhu" argument or by the background fetch; init reads it, so it must
	 * be non-null before init runs.
	 */
	private HuoZhu huozhu; //从服务器端得到的货主对象
	/**
	 * When null, iniData fetches from the server instead of reading the arguments; sendPostRequest
	 * nulls it to force that refetch.
	 */
	private Bundle bundle;//来自Fragment参数的bundle对象
	private List<Photo> list;
	/*构造请求图片metaData需要的信息*/
	private File head,identityPicture,businessPicture;
	private String name,companyName,companyAddress,businessId;
	private Map<String,Object> map;
	private Toast toast;
	/**
	 * Endpoint built from RemotingService.IP plus the modify path; every save posts here.
	 */
	private static final String URL =RemotingService.IP +
			"/GoodsOwenr/GoodsOwenrReg/ModifyGoodsOwenrReg";
	//获取控件
	@Override
	public View onCreateView (LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState){
		// On a later call the cached view may still hang from its old parent, and it must be
		// detached before it can be returned and attached again.
		if (view!= null) {  
	            ViewGroup parent = (ViewGroup) view.getParent();  
	            if (parent != null) {  
	                parent.removeView(view);  
	            }  
	   } else {
	            view = inflater.inflate(R.layout.hz_fragment_personal_five, null);
				// Keeps an existing activity unless it is null or finishing.
				if (activity == null||activity.isFinishing()) {
					activity = getActivity();
				}
	            // viewLoad must run before iniData, because init writes into the widgets it binds.
	            viewLoad();//绑定控件
	            setListener();//添加监听器
	            bundle = getArguments();
	            iniData();
	        }
		return view;
	}
	@Override
	public void onResume(){
		super.onResume();
		super.setText("我的个人信息");
	}
	//初始化数据->(货主)
	private void iniData(){
		// Arguments with an owner display at once without a network call. If the key is absent,
		// nothing is shown and no fetch starts.
		if (bundle!=null) {
			huozhu = (HuoZhu)bundle.getSerializable("huozhu");
			if (huozhu!=null) {
				init();
			}
		}else {
			mRemotingService = new RemotingService(activity);
			// The lookup runs off the main thread; its result reaches the UI only through handler
			// messages.
			new Thread(new Runnable() {
				@Override
				public void run() {
					huozhu = mRemotingService.getGoodsOwnerByPhone(MyApp.telephone,MyApp.userId);
					//获取货主信息成功，发送“0”，否则发送“1”
					if(huozhu!= null&& huozhu.isSuccess()){
						handler.sendEmptyMessage(0);
					}else{
						handler.sendEmptyMessage(1);
					}
				}
			}).start();
		}
	}
	/**
	 * Created when the fragment is constructed, so it runs on that thread's looper. Message 0
	 * fills the views; message 1 matches no case and does nothing.
	 */
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				init();
				break;
			}
		}
	};
	/**
	 * 初始化界面显示信息
	 */
	private void init(){
		// Copies the owner's fields into the views; the phone is display-only, the rest are
		// editable.
		myinfo_telephone_tv.setText(huozhu.getTelePhone());
		myinfo_name_et.setText(huozhu.getName());
		myinfo_companyname_et.setText(huozhu.getCompanyName());
		myinfo_address_et.setText(huozhu.getCompanyAddress());
		myinfo_businessid_et.setText(huozhu.getBusinessId());
		// Each photo's type picks its row. State true shows the identify badge, false the
		// not_identify badge. Glide shows photo_gray if the picture fails to load. Types other
		// than 1 to 3 are skipped, and a later photo of the same type overwrites an earlier one.
		list = huozhu.getPictureList();
		if (list!=null) {
			for (int i = 0; i < list.size(); i++) {
				Photo photo = list.get(i);
				switch (photo.getType()) {
				case 1:
					if (photo.isState()) {
						head_identify_iv.setImageResource(R.drawable.identify);
					} else {
						head_identify_iv.setImageResource(R.drawable.not_identify);
					}
					Glide.with(activity).load(photo.getPicture())
					.error(R.drawable.photo_gray)
					.centerCrop().into(head_photo_iv);
					break;
				case 2:
					if (photo.isState()) {
						identity_identify_iv.setImageResource(R.drawable.identify);
					} else {
						identity_identify_iv.setImageResource(R.drawable.not_identify);
					}
					Glide.with(activity).load(photo.getPicture()).error(R.drawable.photo_gray).centerCrop()
					.into(identity_photo_iv);
					break;
				case 3:
					if (photo.isState()) {
						business_identify_iv.setImageResource(R.drawable.identify);
					} else {
						business_identify_iv.setImageResource(R.drawable.not_identify);
					}
					Glide.with(activity).load(photo.getPicture()).error(R.drawable.photo_gray).centerCrop()
					.into(business_photo_iv);
					break;
				}
			}
		}
			
	}
	/**
	 * 为相关控件绑定事件处理器
	 */
	private void setListener() {
		// Every clickable row and the modify button route to this fragment's onClick.
		myinfo_name_rel.setOnClickListener(this);
		myinfo_companynam_rel.setOnClickListener(this);
		myinfo_address_rel.setOnClickListener(this);
		myinfo_businessid_rel.setOnClickListener(this);
		myinfo_head_rel.setOnClickListener(this);
		myinfo_identity_rel.setOnClickListener(this);
		myinfo_business_rel.setOnClickListener(this);
		btn_modify.setOnClickListener(this);
	}
	/**
	 * 绑定控件
	 */
	private void viewLoad() {
		myinfo_name_rel = (RelativeLayout) view.findViewById(R.id.myinfo_name_rel);
		myinfo_companynam_rel = (RelativeLayout) view.findViewById(R.id.myinfo_companynam_rel);
		myinfo_address_rel = (RelativeLayout) view.findViewById(R.id.myinfo_address_rel);
		myinfo_businessid_rel = (RelativeLayout) view
				.findViewById(R.id.myinfo_businessid_rel);

		myinfo_head_rel = (RelativeLayout) view.findViewById(R.id.myinfo_head_rel);
		myinfo_identity_rel = (RelativeLayout) view.findViewById(R.id.myinfo_identity_rel);
		myinfo_business_rel = (RelativeLayout) view.findViewById(R.id.myinfo_business_rel);
		myinfo_telephone_tv = (TextView) view.findViewById(R.id.myinfo_telephone_tv);
		myinfo_name_et = (EditText) view.findViewById(R.id.myinfo_name_et);
		myinfo_companyname_et = (EditText) view
				.findViewById(R.id.myinfo_companyname_et);
		myinfo_address_et = (EditText) view.findViewById(R.id.myinfo_address_et);
		myinfo_businessid_et = (EditText) view
				.findViewById(R.id.myinfo_businessid_et);

		head_identify_iv = (ImageView) view.findViewById(R.id.head_identify_iv);
		identity_identify_iv = (ImageView) view
				.findViewById(R.id.identity_identify_iv);
		business_identify_iv = (ImageView) view
				.findViewById(R.id.business_identify_iv);

		head_photo_iv = (ImageView) view.findViewById(R.id.head_photo_iv);
		identity_photo_iv = (ImageView) view.findViewById(R.id.identity_photo_iv);
		business_photo_iv = (ImageView) view.findViewById(R.id.business_photo_iv);
		btn_modify = (Button) view.findViewById(R.id.btn_modify);
	}

	@Override
	public void onClick(View v) {
		// The keyboard manager is looked up on every click, even for photo rows that never use it.
		int id = v.getId();
		InputMethodManager inputMgr = (InputMethodManager) myinfo_name_et
				.getContext().getSystemService(getActivity().INPUT_METHOD_SERVICE);
		//开启相机界面
		Intent intent = new Intent(activity, ImageActivity.class);
		// Text rows move focus to their field and toggle the soft keyboard. Photo rows start
		// ImageActivity, and the request code records which photo the result belongs to.
		switch (id) {
		case R.id.myinfo_name_rel:
			myinfo_name_et.requestFocus();
			// Placing the selection at the text length puts the caret after the last character:
			// for "abc", index 3.
			myinfo_name_et.setSelection(myinfo_name_et.getText().length());
			inputMgr.toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT);
			break;
		case R.id.myinfo_companynam_rel:
			myinfo_companyname_et.requestFocus();
			myinfo_companyname_et.setSelection(myinfo_companyname_et.getText()
					.length());
			inputMgr.toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT);
			break;
		case R.id.myinfo_address_rel:
			myinfo_address_et.requestFocus();
			myinfo_address_et.setSelection(myinfo_address_et.getText().length());
			inputMgr.toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT);
			break;
		case R.id.myinfo_businessid_rel:
			myinfo_businessid_et.requestFocus();
			myinfo_businessid_et
					.setSelection(myinfo_businessid_et.getText().length());
			inputMgr.toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT);
			break;
		case R.id.myinfo_head_rel:
			startActivityForResult(intent, REQUEST_HEAD);
			break;
		case R.id.myinfo_identity_rel:
			startActivityForResult(intent, REQUEST_IDENTITY);
			break;
		case R.id.myinfo_business_rel:
			startActivityForResult(intent, REQUEST_BUSINESS);
			break;
		case R.id.btn_modify:
			// Only the positive button sends; the negative one just closes the dialog.
			new AlertDialog.Builder(activity).setTitle("确定修改个人信息吗？")
					.setMessage("(修改信息后需要重新审核)")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							sendPostRequest();
						}
					}).setNegativeButton("否", null).create().show();
			break;
		}
	}
	/**
	 * 处理选择图片后的返回结果，保存压缩后的图片;
	 * 判断是哪个页面返回的只需要判断requestCode就行了
	 */
	@SuppressLint("SimpleDateFormat") 
	@Override
	public void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("yj", "-------->onActivityResult requestCode=" + requestCode);
		// Only result code 2 with data is handled, and its extras must carry the picture path
		// under "path"; any other result leaves the fields unchanged.
		if (resultCode == 2 && data != null) {
			// 截取intent中的数据
			String picturePath = data.getExtras().getString("path");
			Log.i("yj", "路径是：" + picturePath);
			// 对图片进行压缩处理
			Bitmap bitmap = PictureUtil.getimage(picturePath);
			//给图片命名
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String timeStamp = format.format(new Date());
			String filename = "/logitics_"+timeStamp+".jpg";
			// 保存图片
			boolean isOk = PictureUtil.saveBitmap2file(bitmap, filename);
			Log.i("yj", "图片目录："+Environment.getExternalStorageDirectory());
			Log.i("yj", "isOk=" + isOk);
			// The request code decides which File field gets the saved copy. The preview loads the
			// original path even when the save failed, so it can show a photo that will not be
			// uploaded.
			switch (requestCode) {
			// 请求头像照片
			case REQUEST_HEAD:
				if (isOk) {
					// The File is built from the external storage directory plus the same filename
					// that was passed to saveBitmap2file.
					head = new File(Environment.getExternalStorageDirectory()+filename);
				}
				Glide.with(activity).load(picturePath) .centerCrop().into(head_photo_iv);
				break;
			// 请求身份证照片
			case REQUEST_IDENTITY:
				if (isOk) {
					identityPicture = new File(Environment.getExternalStorageDirectory()+filename);
				}
				Glide.with(activity).load(picturePath) .centerCrop().into(identity_photo_iv);
				break;
			// 请求营业执照照片
			case REQUEST_BUSINESS:
				if (isOk) {//得到的是要保存的文件的地址
					businessPicture = new File(Environment.getExternalStorageDirectory()+filename);
				}
				Glide.with(activity).load(picturePath)  .centerCrop().into(business_photo_iv);
				break;
		}

		}
	}
	/**
	 * 完成post请求，上传图片
	 */
	private void sendPostRequest() {
		// 阻塞界面
		MyApp.getInstance().startProgressDialog(activity);
		// 构造请求参数
		RequestParams params = new RequestParams();
		// Text is read at send time, so any edits made since init are included.
		name = myinfo_name_et.getText().toString();
		companyName = myinfo_companyname_et.getText().toString();
		companyAddress = myinfo_address_et.getText().toString();
		businessId = myinfo_businessid_et.getText().toString();
		// The telephone from MyApp is always sent; empty text fields are left out entirely rather
		// than sent as empty values.
		params.add("telephone", MyApp.telephone);
		if (name!=null&&!"".equals(name)) {
			params.add("name", name);
		}
		if (companyName!=null&&!"".equals(companyName)) {
			params.add("companyName", companyName);
		}
		if (companyAddress!=null&&!"".equals(companyAddress)) {
			params.add("companyAddress", companyAddress);
		}
		if (businessId!=null&&!"".equals(businessId)) {
			params.add("businessId", businessId);
		}
		// A FileNotFoundException is only logged, and the request still goes out with the
		// parameters added before it.
		try {
			if (head!=null) {
				params.put("head", head);				
			}
			if (identityPicture!=null) {
				params.put("identityPicture", identityPicture);	
			}
			if (businessPicture!=null) {
				params.put("businessPicture", businessPicture);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// A new client is made for each send with a 120000 ms (two-minute) timeout, which gives
		// room for large photo uploads.
		AsyncHttpClient client = new AsyncHttpClient();
		/* 设置超时时间, 单位为milliseconds */
		client.setTimeout(120000);
		client.post(URL, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// 关闭进度条
						MyApp.getInstance().stopProgressDialog();
						// The body is decoded with the platform default charset and parsed by
						// fastjson into a map. "success" must hold a Boolean for the cast to work.
						String json = new String(responseBody);
						Log.i("yj", "请求成功！json=" + json);
						map = (Map<String, Object>) JSON.parse(json);
						if (map!=null&&(Boolean) map.get("success")) {
							toast = Toast.makeText(activity,
									"修改信息成功！", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							//刷新界面
							bundle=null;
							iniData();
						}else {
							toast = Toast.makeText(activity,
									"修改信息失败！", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Any HTTP or network failure closes the progress dialog and shows the
						// same failure toast as a response whose success is false.
						MyApp.getInstance().stopProgressDialog();
						Log.i("yj", "请求失败！");
						// 关闭进度条
						MyApp.getInstance().stopProgressDialog();
						toast = Toast.makeText(activity, "修改信息失败！",
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
	}
}
