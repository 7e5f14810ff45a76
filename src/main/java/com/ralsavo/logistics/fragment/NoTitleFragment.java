/*
 * Page base that hides the host activity's action bar each time the page resumes.
 */
package com.ralsavo.logistics.fragment;

import android.app.ActionBar;

/**
 * 不显示标题栏的页面
 */
public class NoTitleFragment extends BaseFragment {

	@Override
	public void onResume() {
		super.onResume();
		ActionBar actionBar = getActivity().getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
	}
}
