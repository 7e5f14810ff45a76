/*
 * Last step of publishing cargo. It shows the result layout, and its button asks the host through
 * mCallback to switch pages, with position 3 in the bundle.
 */
package com.ralsavo.logistics.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralsavo.logistics.R;

/**
 * 发布货源第三步：发布成功，可查看订单
 */
public class HZ_FaHuoThreeFragment extends TitleFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.hz_fragment_fahuo_three, null);
		Button btn = (Button) view.findViewById(R.id.btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("position", 3);
				mCallback.onArticleSelected(bundle, HZ_FaHuoThreeFragment.this);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Must follow super.onResume(), which builds the title view that setText writes to.
		super.setText("发布货源");
	}
}
