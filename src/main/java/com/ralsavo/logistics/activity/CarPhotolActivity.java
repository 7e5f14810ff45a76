/*
 * Shows a swipeable gallery of vehicle photos whose URLs arrive as a serializable list under
 * "carphotos" in the launching intent. iniData inflates one page per URL up front and loads each
 * image with Glide, falling back to no_photo on error. It then hands the prebuilt views to an
 * inline PagerAdapter that only adds them to and removes them from the ViewPager. The title shows
 * the current page out of the total and is updated as the pager scrolls.
 */
package com.ralsavo.logistics.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralsavo.logistics.MyApp;
import com.ralsavo.logistics.R;

import java.util.ArrayList;
import java.util.List;

public class CarPhotolActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private List<View> mImageViews;
    private ViewPager viewPager;
    private List<String> list;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.getInstance().addActivity(this);
        setContentView(R.layout.activity_carphoto);
        viewLoad();
        iniData();
        setListener();
    }

    private void setListener() {
    }

    private void iniData() {
        Intent intent=getIntent();
        Bundle bundle=intent.getExtras();
        // The intent must carry extras with "carphotos"; its size drives both the page count and
        // the title.
        list = (List<String>) bundle.getSerializable("carphotos");
        Log.i("yj","Carphoto list.size="+list.size());
        super.setText("货车图片(1/"+list.size()+")");
        mImageViews = new ArrayList<View>();
        LayoutInflater inflater = getLayoutInflater();
        // All pages are built eagerly, so the number of inflated views equals the number of URLs.
        for (int i = 0; i < list.size(); i++) {
            View view = inflater.inflate(R.layout.image4, null);
            ImageView img = (ImageView) view.findViewById(R.id.img4);
            Glide.with(this)
                    .load(list.get(i))
                    .error(R.drawable.no_photo)
                    .centerCrop()
                    .into(img);
            mImageViews.add(view);
        }
        // The adapter keeps no state of its own; it returns the prebuilt view for each position,
        // so isViewFromObject can compare by identity.
        PagerAdapter mPagerAdapter = new PagerAdapter() {

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                ((ViewPager) container).removeView(mImageViews.get(position));
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(mImageViews.get(position));
                return mImageViews.get(position);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return mImageViews.size();
            }

        };
        viewPager.setAdapter(mPagerAdapter);
        viewPager.setOnPageChangeListener(this);
    }

    private void viewLoad() {
        viewPager = (ViewPager) findViewById(R.id.carphoto_pager);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press closes the screen through MyApp; repeated key events fall through
        // to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            MyApp.getInstance().finishActivity();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // arg0 is the index of the leftmost visible page during a scroll, so the title reads
        // "(2/5)" while the page at index 1 of five is on the left.
        super.setText("货车图片("+(arg0+1)+"/"+list.size()+")");
    }

    @Override
    public void onPageSelected(int arg0) {

    }
}
