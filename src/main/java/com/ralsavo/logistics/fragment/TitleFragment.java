/*
 * Page base that, on each resume, shows the host's action bar with a freshly inflated custom view
 * holding a title and a back button. The back button sends position -1 to the host through
 * mCallback.
 */
package com.ralsavo.logistics.fragment;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralsavo.logistics.R;

/**
 * 带标题栏（标题和返回键）的页面，返回键以 position -1 通知宿主返回上一页
 */
public class TitleFragment extends BaseFragment {
	/**
	 * Assigned only in onResume, so it is null until the page has resumed with an action bar
	 * present.
	 */
	private TextView title;

	@Override
	public void onResume() {
		super.onResume();
		ActionBar actionBar = getActivity().getActionBar();
		if (actionBar != null) {
			actionBar.show();
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_title, null);
			title = (TextView) v.findViewById(R.id.title);
			v.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Bundle bundle = new Bundle();
					bundle.putInt("position", -1);
					mCallback.onArticleSelected(bundle, TitleFragment.this);
				}
			});
			actionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * Must be called after super.onResume(), as the subclasses do; before that, title is still
	 * null.
	 */
	public void setText(String txt) {
		title.setText(txt);
	}
}
