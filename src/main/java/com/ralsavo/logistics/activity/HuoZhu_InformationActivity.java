/*
 * Profile-completion form for a goods owner: four text fields plus avatar, identity card and
 * business licence images, sent together in a single multipart POST. Each image row starts
 * ImageActivity for a result with its own request code. onActivityResult rescales the returned
 * picture, saves a timestamped copy to external storage, stores that File in the matching field
 * and previews the original with Glide. The Done click gathers the non-empty texts and non-null
 * files, adds the phone number read from MyApp.telephone at creation, and passes all of it to
 * UploadUtil. Images may be picked in any order or not at all.
 */
package com.ralsavo.logistics.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralsavo.logistics.MyApp;
import com.ralsavo.logistics.R;
import com.ralsavo.logistics.util.PictureUtil;
import com.ralsavo.logistics.util.RemotingService;
import com.ralsavo.logistics.util.UploadUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class HuoZhu_InformationActivity extends BaseActivity {
	
	private Button btn;  // 下一步按钮（完成按钮）
	
	private LinearLayout lin1,lin2,lin3;  //头像、身份证、营业执照
	private ImageView lin1_head,lin2_head,lin3_head; //头像、身份证、营业执照
	private EditText et_name,et_company_name,et_company_address,et_business_id;
	
	/**
	 * Each stays null until a scaled copy is saved successfully, and null ones are left out of the
	 * upload.
	 */
	private File head,businessPicture,identityPicture; //头像、营业执照、身份证
	
	private String telephone;
	
	//上传的服务器路径
	private static final String URL = RemotingService.IP + "/GoodsOwenr/GoodsOwenrReg/ModifyGoodsOwenrReg";
	
	/**
	 * These request codes tell onActivityResult which row launched ImageActivity and so which
	 * field and preview to update.
	 */
	private static final int RESULT_IDENTITY_IMAGE = 2;//身份证请求码
	private static final int RESULT_PERSONAL_IMAGE = 1;//头像请求码
	private static final int RESULT_BUSINESS_IMAGE = 3;//营业执照请求码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_huozhu_information);
		//获取临时的手机号
		telephone= MyApp.telephone;
		viewLoad();
		setListener();
	}
	
	private void setListener() {
		//点完成时就上传数据到服务器
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String name = et_name.getText().toString(); //姓名
				String companyName = et_company_name.getText().toString();  //公司名称
				String companyAddress = et_company_address.getText().toString(); //公司地址
				String businessId = et_business_id.getText().toString();  //营业执照编号
				
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				// Always included, even when null, unlike the optional fields below.
				paramsMap.put("telephone", telephone);
				// Blank fields are left out of the map rather than sent as empty strings.
				if(null!=name&&!"".equals(name)){
					paramsMap.put("name", name);
				}
				if(null!=companyName&&!"".equals(companyName)){
					paramsMap.put("companyName", companyName);
				}
				if(null!=companyAddress&&!"".equals(companyAddress)){
					paramsMap.put("companyAddress", companyAddress);
				}
				if(null!=businessId&&!"".equals(businessId)){
					paramsMap.put("businessId", businessId);
				}
				

				// Map keys are the part names each file is sent under.
				HashMap<String, File> files = new HashMap<String, File>();
				if (head != null) {
					files.put("head", head);
				}
				if(identityPicture != null){
					files.put("identityPicture", identityPicture);
				}
				if(businessPicture != null){
					files.put("businessPicture", businessPicture);
				}
				UploadUtil mUploadUtil = new UploadUtil(HuoZhu_InformationActivity.this);
				// Every click sends a new request, and nothing here blocks repeated submissions.
				mUploadUtil.sendPostRequest(URL, paramsMap, files);
			}
		});
		//点击头像
		lin1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HuoZhu_InformationActivity.this,ImageActivity.class);
				startActivityForResult(intent, RESULT_PERSONAL_IMAGE);
			}
		});
		
		//点击身份证
		lin2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HuoZhu_InformationActivity.this,ImageActivity.class);
				startActivityForResult(intent, RESULT_IDENTITY_IMAGE);
			}
		});
		
		//点击营业执照
		lin3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				Intent intent = new Intent(HuoZhu_InformationActivity.this,ImageActivity.class);
				startActivityForResult(intent, RESULT_BUSINESS_IMAGE);
			}
		});
		
		//点完公司名称后完成的动作
		et_company_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Moves the cursor to the start; returning true marks the action handled, so the
				// default editor action does not run.
				et_company_name.setSelection(0);
				return true;
			}
		});
		
		//点完公司地址后完成的动作
		et_company_address.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				et_company_address.setSelection(0);
				return true;
			}
		});
	}
	
	private void viewLoad() {
		btn = (Button) findViewById(R.id.button1);
		
		lin1 = (LinearLayout) findViewById(R.id.information_lin1);
		lin2 = (LinearLayout) findViewById(R.id.information_lin2);
		lin3 = (LinearLayout) findViewById(R.id.information_lin3); 
		lin1_head = (ImageView) findViewById(R.id.lin1_head); //头像
		lin2_head = (ImageView) findViewById(R.id.lin2_head); //身份证
		lin3_head = (ImageView) findViewById(R.id.lin3_head); //营业执照
		et_name =  (EditText) findViewById(R.id.et_name); //姓名
		et_company_name = (EditText) findViewById(R.id.et_company_name);  //公司名称
		et_company_address = (EditText) findViewById(R.id.et_company_address); //公司地址
		et_business_id = (EditText) findViewById(R.id.et_business_id); //营业执照号
	}

	@Override
	protected void onResume() {
		super.onResume();
		super.setText("完善信息");
		btn.setText("完成");
	}
	
	//监听返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			MyApp.getInstance().finishActivity();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	//选择图片后触发的事件
	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2 with non-null data is processed; a cancelled or other result leaves
		// the files and previews unchanged. The returned data must carry a "path" extra.
		if (resultCode==2&&data!=null) {
				String picturePath = data.getExtras().getString("path");
				Log.i("yj", "路径是：" + picturePath);
				
				//设置图片的显示大小
				Bitmap bm = PictureUtil.getimage(picturePath);
				
				//采用当前时间来命名照片名
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		      	String timeStamp = sdf.format(new Date());
		      	String filename = "/logitics_"+timeStamp+".jpg";

				// isOk controls only whether the File field is set; the preview below is shown
				// either way.
				boolean isOk = PictureUtil.saveBitmap2file(bm, filename);
				Log.e("yj", "后图片目录："+Environment.getExternalStorageDirectory());
				Log.i("yj", "isOk=" + isOk);
				switch (requestCode) {
				case RESULT_PERSONAL_IMAGE:
					//上传到服务器的路径
					if (isOk) {
						// The path is rebuilt from the external storage root plus the same name
						// given to saveBitmap2file, and filename already starts with a slash.
						head = new File(Environment.getExternalStorageDirectory()  +filename );
					}
					//显示到屏幕上的图片
					Glide.with(this).load(picturePath)
					.centerCrop().into(lin1_head);	
					break;
				case RESULT_IDENTITY_IMAGE:
					//上传到服务器的路径
					if (isOk) {
						identityPicture = new File(Environment.getExternalStorageDirectory()  +filename );
					}
					//显示到界面上
					Glide.with(this).load(picturePath)
					.centerCrop().into(lin2_head);
					
					break;
					
				case RESULT_BUSINESS_IMAGE:
					//上传到服务器的路径
					if (isOk) {
						businessPicture = new File(Environment.getExternalStorageDirectory()  +filename );
					}
					//显示到界面上
					Glide.with(this).load(picturePath)
					.centerCrop().into(lin3_head);
					
					break;
					
				default:
					break;
				}
			
		}
	}

	
}
