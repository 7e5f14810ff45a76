/*
 * Replaces the action bar with a custom view inflated from a layout and exposes that view's title
 * text. onCreate installs R.layout.main_title, and subclasses then call setText, as
 * CarDetailActivity does in onResume.
 */
package com.ralsavo.logistics.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralsavo.logistics.R;

@SuppressLint("Registered")
public class BaseActivity extends Activity {

    /**
     * Assigned only when an action bar exists and the inflated layout has R.id.title, so setText
     * depends on that.
     */
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarLayout(R.layout.main_title);
    }

    /**
     * Hides the home icon and shows the inflated view as the custom action bar view; without an
     * action bar nothing is changed.
     */
    public void setActionBarLayout(int layoutId) {
        ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflator = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the fill-both layout params are passed to setCustomView
            // explicitly below.
            View v = inflator.inflate(layoutId, null);
            title = (TextView) v.findViewById(R.id.title);
            // 设置全屏布局
            LayoutParams layout = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            actionBar.setCustomView(v, layout);
        }
    }

    public void setText(String txt) {
        title.setText(txt);
    }


}
