/*
 * Hosts a four-tab header whose tabs swap one of four child fragments (HZ_OrderOneWaitFragment,
 * HZ_OrderOneQiangFragment, HZ_OrderOneRoadFragment, HZ_OrderOneArriveFragment) in order_one_fl. A
 * selected tab gets yellow text, a white background and the hview dividers beside it, and its own
 * view_ mark is hidden. onCreateView inflates the view once and wires the clicks. onResume applies
 * the tab given by choice through iniData, and onClick resets every tab with ini before
 * highlighting the clicked one. Both paths commit through the child FragmentManager taken in
 * viewLoad, so viewLoad has to run first.
 */
package com.ralsavo.logistics.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsavo.logistics.R;

public class HZ_OrderOneFragment extends TitleFragment implements View.OnClickListener {

	/**
	 * Inflated once and reused, so the tab views and fm stay the same across onCreateView calls.
	 */
	private View view;
	private RelativeLayout order_one_rel_wait;
	private RelativeLayout order_one_rel_qiang;
	private RelativeLayout order_one_rel_road;
	private RelativeLayout order_one_rel_arrive;
	private TextView tv_wait;
	private TextView tv_qiang;
	private TextView tv_road;
	private TextView tv_arrive;
	private View hview_1;
	private View hview_2;
	private View hview_3;
	private View view_wait;
	private View view_qiang;
	private View view_road;
	private View view_arrive;
	private FragmentManager fm;
	
	/**
	 * Tab that iniData opens on each resume: 1, 3 and 4 pick the wait, road and arrive tabs. Any
	 * other value, including 2, leaves the tabs and child as they are.
	 */
	private int choice;
	
	public HZ_OrderOneFragment(int choice){
		this.choice = choice;
	}

	/**
	 * Used when the system recreates the fragment: choice stays 0, so the tab restored with it is
	 * kept.
	 */
	public HZ_OrderOneFragment(){
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view can have only one parent, so the cached view is detached from its previous
		// container before it is returned again.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			// viewLoad must come before setListener, which registers clicks on the layouts that
			// viewLoad looks up.
			view = inflater.inflate(R.layout.hz_fragment_order_one, null);
			viewLoad(view);
			setListener();
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		super.setText("货物一览");
		
		// Runs on every resume. A fragment made with choice 1, 3 or 4 therefore goes back to that
		// tab, with a new child fragment, each time it resumes, even after another tab was
		// clicked.
		iniData();
	}

	/**
	 * Sets every tab's colours, dividers and marks one by one for the chosen tab, instead of
	 * calling ini first as onClick does. Example: choice 4 makes tv_arrive yellow on white, shows
	 * only hview_3, hides only view_arrive, and puts a new HZ_OrderOneArriveFragment in
	 * order_one_fl.
	 */
	private void iniData() {
		switch (choice) {
		case 1://待抢货
			tv_wait.setTextColor(getResources().getColor(R.color.hz_yellow));
			tv_qiang.setTextColor(getResources().getColor(R.color.black));
			tv_road.setTextColor(getResources().getColor(R.color.black));
			tv_arrive.setTextColor(getResources().getColor(R.color.black));
			order_one_rel_wait.setBackgroundColor(getResources().getColor(R.color.white));
			order_one_rel_qiang.setBackgroundColor(getResources().getColor(R.color.transparent_background));
			order_one_rel_road.setBackgroundColor(getResources().getColor(R.color.transparent_background));
			order_one_rel_arrive.setBackgroundColor(getResources().getColor(R.color.transparent_background));
			// The hview dividers sit next to the selected tab, and
			// the view_ marks are shown on every tab except the selected one.
			hview_1.setVisibility(View.VISIBLE);
			hview_2.setVisibility(View.GONE);
			hview_3.setVisibility(View.GONE);
			view_wait.setVisibility(View.GONE);
			view_qiang.setVisibility(View.VISIBLE);
			view_road.setVisibility(View.VISIBLE);
			view_arrive.setVisibility(View.VISIBLE);
			// replace removes the child currently in order_one_fl and adds a new instance, so the
			// child's list and paging start over.
			fm.beginTransaction().replace(R.id.order_one_fl, new HZ_OrderOneWaitFragment()).commit();
			break;
		case 3://在路上
			tv_wait.setTextColor(getResources().getColor(R.color.black));
			tv_qiang.setTextColor(getResources().getColor(R.color.black));
			tv_road.setTextColor(getResources().getColor(R.color.hz_yellow));
			tv_arrive.setTextColor(getResources().getColor(R.color.black));
			order_one_rel_wait.setBackgroundColor(getResources().getColor(R.color.transparent_background));
			order_one_rel_qiang.setBackgroundColor(getResources().getColor(R.color.transparent_background));
			order_one_rel_road.setBackgroundColor(getResources().getColor(R.color.white));
			order_one_rel_arrive.setBackgroundColor(getResources().getColor(R.color.transparent_background));
			hview_1.setVisibility(View.GONE);
			hview_2.setVisibility(View.VISIBLE);
			hview_3.setVisibility(View.VISIBLE);
			view_wait.setVisibility(View.VISIBLE);
			view_qiang.setVisibility(View.VISIBLE);
			view_road.setVisibility(View.GONE);
			view_arrive.setVisibility(View.VISIBLE);
			fm.beginTransaction().replace(R.id.order_one_fl, new HZ_OrderOneRoadFragment()).commit();
			break;
		case 4://已送达
			tv_wait.setTextColor(getResources().getColor(R.color.black));
			tv_qiang.setTextColor(getResources().getColor(R.color.black));
			tv_road.setTextColor(getResources().getColor(R.color.black));
			tv_arrive.setTextColor(getResources().getColor(R.color.hz_yellow));
			order_one_rel_wait.setBackgroundColor(getResources().getColor(R.color.transparent_background));
			order_one_rel_qiang.setBackgroundColor(getResources().getColor(R.color.transparent_background));
			order_one_rel_road.setBackgroundColor(getResources().getColor(R.color.transparent_background));
			order_one_rel_arrive.setBackgroundColor(getResources().getColor(R.color.white));
			hview_1.setVisibility(View.GONE);
			hview_2.setVisibility(View.GONE);
			hview_3.setVisibility(View.VISIBLE);
			view_wait.setVisibility(View.VISIBLE);
			view_qiang.setVisibility(View.VISIBLE);
			view_road.setVisibility(View.VISIBLE);
			view_arrive.setVisibility(View.GONE);
			fm.beginTransaction().replace(R.id.order_one_fl, new HZ_OrderOneArriveFragment()).commit();
			break;
		default:
			break;
		}
	}

	/**
	 * Resets all four tabs to unselected: black text, transparent background, and every divider
	 * and mark hidden. onClick then turns on only what the clicked tab needs.
	 */
	private void ini() {
		tv_wait.setTextColor(getResources().getColor(R.color.black));
		tv_qiang.setTextColor(getResources().getColor(R.color.black));
		tv_road.setTextColor(getResources().getColor(R.color.black));
		tv_arrive.setTextColor(getResources().getColor(R.color.black));
		order_one_rel_wait.setBackgroundColor(getResources().getColor(R.color.transparent_background));
		order_one_rel_qiang.setBackgroundColor(getResources().getColor(R.color.transparent_background));
		order_one_rel_road.setBackgroundColor(getResources().getColor(R.color.transparent_background));
		order_one_rel_arrive.setBackgroundColor(getResources().getColor(R.color.transparent_background));
		hview_1.setVisibility(View.GONE);
		hview_2.setVisibility(View.GONE);
		hview_3.setVisibility(View.GONE);
		view_wait.setVisibility(View.GONE);
		view_qiang.setVisibility(View.GONE);
		view_road.setVisibility(View.GONE);
		view_arrive.setVisibility(View.GONE);
	}

	private void setListener() {
		order_one_rel_wait.setOnClickListener(this);
		order_one_rel_qiang.setOnClickListener(this);
		order_one_rel_road.setOnClickListener(this);
		order_one_rel_arrive.setOnClickListener(this);
	}

	/**
	 * Looks up the tab layouts, labels, dividers and marks in the given layout. fm is read here
	 * because iniData and onClick both commit through it.
	 */
	private void viewLoad(View view) {
		order_one_rel_wait = (RelativeLayout) view.findViewById(R.id.order_one_rel_wait);
		order_one_rel_qiang = (RelativeLayout) view.findViewById(R.id.order_one_rel_qiang);
		order_one_rel_road = (RelativeLayout) view.findViewById(R.id.order_one_rel_road);
		order_one_rel_arrive = (RelativeLayout) view.findViewById(R.id.order_one_rel_arrive);
		tv_wait = (TextView) view.findViewById(R.id.tv_wait);
		tv_qiang = (TextView) view.findViewById(R.id.tv_qiang);
		tv_road = (TextView) view.findViewById(R.id.tv_road);
		tv_arrive = (TextView) view.findViewById(R.id.tv_arrive);
		hview_1 = view.findViewById(R.id.hview_1);
		hview_2 = view.findViewById(R.id.hview_2);
		hview_3 = view.findViewById(R.id.hview_3);
		view_wait = view.findViewById(R.id.view_wait);
		view_qiang = view.findViewById(R.id.view_qiang);
		view_road = view.findViewById(R.id.view_road);
		view_arrive = view.findViewById(R.id.view_arrive);
		
		// The child manager keeps the swapped list fragments nested inside this fragment's own
		// view and lifecycle.
		fm = getChildFragmentManager();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
        try {
            // mCallback is inherited. Here it is filled from the host activity when the fragment
            // attaches.
            mCallback = (BaseFragment.OnHeadlineSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
	}
	
	@Override
	public void onClick(View v) {
		// ini must run first. Each case below only turns things on, and relies on the reset to
		// switch off whichever tab was selected before.
		ini();
		 int id=v.getId();
		   switch (id)
		   {
		      case R.id.order_one_rel_wait: {
		    	  // Wait tab: hview_1 on, and view_wait left hidden by ini while the other three
		    	  // marks come back. This matches choice 1 in iniData.
		    	  hview_1.setVisibility(View.VISIBLE);
					view_qiang.setVisibility(View.VISIBLE);
					view_road.setVisibility(View.VISIBLE);
					view_arrive.setVisibility(View.VISIBLE);
		    	  tv_wait.setTextColor(getResources().getColor(R.color.hz_yellow));
		    	  order_one_rel_wait.setBackgroundColor(getResources().getColor(R.color.white));
		    	  fm.beginTransaction().replace(R.id.order_one_fl, new HZ_OrderOneWaitFragment()).commit();
		    	  
		    	  break;
		    	}
		      case R.id.order_one_rel_qiang: {
		    	  // The qiang tab is reached only by this click, since iniData has no case for it.
		    	  // It shows two dividers, hview_1 and hview_2.
		    	  hview_1.setVisibility(View.VISIBLE);
		    	  hview_2.setVisibility(View.VISIBLE);
					view_wait.setVisibility(View.VISIBLE);
					view_road.setVisibility(View.VISIBLE);
					view_arrive.setVisibility(View.VISIBLE);
		    	  tv_qiang.setTextColor(getResources().getColor(R.color.hz_yellow));
		    	  order_one_rel_qiang.setBackgroundColor(getResources().getColor(R.color.white));
		    	  fm.beginTransaction().replace(R.id.order_one_fl, new HZ_OrderOneQiangFragment()).commit();
		    	  
		    	  break;
		    	}
		      case R.id.order_one_rel_road: {
		    	  // Road tab: hview_2 and hview_3 on and view_road left hidden, the same result as
		    	  // choice 3 in iniData.
		    	  hview_2.setVisibility(View.VISIBLE);
		    	  hview_3.setVisibility(View.VISIBLE);
					view_wait.setVisibility(View.VISIBLE);
					view_qiang.setVisibility(View.VISIBLE);
					view_arrive.setVisibility(View.VISIBLE);
		    	  tv_road.setTextColor(getResources().getColor(R.color.hz_yellow));
		    	  order_one_rel_road.setBackgroundColor(getResources().getColor(R.color.white));
		    	  fm.beginTransaction().replace(R.id.order_one_fl, new HZ_OrderOneRoadFragment()).commit();
		    	 
		    	  break;
		    	}
		      case R.id.order_one_rel_arrive: {
		    	  // Arrive tab: hview_3 on and view_arrive left hidden, the same result as choice
		    	  // 4 in iniData.
		    	  hview_3.setVisibility(View.VISIBLE);
		    	  view_wait.setVisibility(View.VISIBLE);
					view_road.setVisibility(View.VISIBLE);
					view_qiang.setVisibility(View.VISIBLE);
		    	  tv_arrive.setTextColor(getResources().getColor(R.color.hz_yellow));
		    	  order_one_rel_arrive.setBackgroundColor(getResources().getColor(R.color.white));
		    	  fm.beginTransaction().replace(R.id.order_one_fl, new HZ_OrderOneArriveFragment()).commit();
		    	  break;
		    	}
		      // Any other id leaves every tab in the state ini reset it to and keeps the current
		      // child fragment.
		      default:break;
		    }
	 }
}
