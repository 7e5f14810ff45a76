/*
 * Base page class that keeps its host activity as a page-switch listener when the host implements
 * OnHeadlineSelectedListener.
 */
package com.ralsavo.logistics.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 所有页面的基类，通过 mCallback 通知宿主 Activity 切换页面
 */
public class BaseFragment extends Fragment {

	public interface OnHeadlineSelectedListener {
		void onArticleSelected(Bundle bundle, Fragment fragment);
	}

	protected OnHeadlineSelectedListener mCallback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Otherwise mCallback stays null, so subclasses that call it need a host that implements
		// the interface.
		if (activity instanceof OnHeadlineSelectedListener) {
			mCallback = (OnHeadlineSelectedListener) activity;
		}
	}
}
