/*
 * Shows one document picture full-screen: the URL or path in the "ZJPicture" extra is loaded into
 * img_goods through Universal Image Loader. A tap anywhere on the image's parent layout closes the
 * screen through MyApp.
 */
package com.ralsavo.logistics.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralsavo.logistics.MyApp;
import com.ralsavo.logistics.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 证件图片
 */
public class ZhengJianImageActivity extends BaseActivity {
	private ImageView img_goods;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_goodsimage);
		img_goods=(ImageView) findViewById(R.id.img_goods);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String path=bundle.getString("ZJPicture");
		// A "flag" of 1 selects the driving-licence caption; any other value, including a missing
		// extra (getInt returns 0), selects the vehicle-licence caption.
		if(bundle.getInt("flag")==1){
			super.setText("驾驶证");
		}else{
			super.setText("行驶证");
		}
		ImageLoader.getInstance().displayImage(path, img_goods);
		// The layout must give img_goods a LinearLayout parent, or this cast fails.
		LinearLayout lin=(LinearLayout) img_goods.getParent();
		lin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MyApp.getInstance().finishActivity();
			}
		});
	}
}
