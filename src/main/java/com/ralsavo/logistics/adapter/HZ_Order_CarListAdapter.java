/*
 * Lists candidate cars for one order and lets the user accept one of them. Each row shows the
 * driver, plate, model and length, position, distance, two status icons, a photo loaded with Glide
 * and a rating. Tapping the accept control asks for confirmation, then calls modifyState on a new
 * thread with the order id from the constructor, the current user id and RemotingService.WAY. The
 * handler then stops the progress dialog. On success it drops the row, shows a toast and passes a
 * bundle and the fragment to the callback; on failure it only shows a toast.
 */
package com.ralsavo.logistics.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ralsavo.logistics.MyApp;
import com.ralsavo.logistics.R;
import com.ralsavo.logistics.entity.Car;
import com.ralsavo.logistics.fragment.BaseFragment;
import com.ralsavo.logistics.fragment.HZ_OrderCarlistlFragment;
import com.ralsavo.logistics.util.RemotingService;

import java.util.List;
import java.util.Map;

public class HZ_Order_CarListAdapter extends BaseAdapter {

    private Context context;
    private List<Car> list;
    private LayoutInflater layoutInflater;
    /**
     * A single holder field is shared by all getView calls and is reassigned at the start of each
     * bind.
     */
    private ViewHolder viewHolder = null;
    private RemotingService mRemotingService;
    /**
     * Fixed at construction and sent by every row's accept action; the car at the tapped row is
     * not part of the request.
     */
    private int orderid;
    private Map<String, Object> map;
    //声明Activity接口对象
    private BaseFragment.OnHeadlineSelectedListener mCallback;
    /**
     * Set on each accept tap to the tapped control's parent, which must be a RelativeLayout.
     */
    private View parentView;
    /**
     * Reused for both the success and the failure toast.
     */
    private Toast toast;
    /**
     * Stored only so that it can be handed back to mCallback on success.
     */
    private HZ_OrderCarlistlFragment fragment;

    /**
     * context must be an Activity because it is cast to one before the progress dialog starts, and
     * mCallback must be non-null because the success path calls it.
     */
    public HZ_Order_CarListAdapter(Context context, List<Car> list, int orderid, BaseFragment.OnHeadlineSelectedListener mCallback,
                                   HZ_OrderCarlistlFragment fragment) {
        this.context = context;
        this.list = list;
        this.layoutInflater = LayoutInflater.from(context);
        mRemotingService = new RemotingService(context);
        this.orderid = orderid;
        this.mCallback = mCallback;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position,View convertView,ViewGroup viewGroup) {
        // No recycled row, so one is inflated and its child views are cached in the tag.
        if (convertView == null){
            convertView = layoutInflater.inflate(R.layout.hz_fragment_order_carlist_title,null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.car_list_name = (TextView)convertView.findViewById(R.id.car_list_name);
            viewHolder.car_list_chepai = (TextView)convertView.findViewById(R.id.car_list_chepai);
            viewHolder.car_list_cartype = (TextView)convertView.findViewById(R.id.car_list_cartype);
            viewHolder.car_list_address = (TextView)convertView.findViewById(R.id.car_list_address);
            viewHolder.car_list_distance = (TextView)convertView.findViewById(R.id.car_list_distance);
            viewHolder.car_list_identify = (ImageView)convertView.findViewById(R.id.car_list_identify);
            viewHolder.car_list_iscar = (ImageView)convertView.findViewById(R.id.car_list_iscar);
            viewHolder.car_list_photo = (ImageView)convertView.findViewById(R.id.car_list_photo);
            viewHolder.car_list_ratingbar = (RatingBar)convertView.findViewById(R.id.car_list_ratingbar);
            viewHolder.accept_qiang_btn = (TextView)convertView.findViewById(R.id.accept_qiang_btn);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        viewHolder.car_list_name.setText(list.get(position).getCarName());
        viewHolder.car_list_chepai.setText(list.get(position).getPlateNumber());
        viewHolder.car_list_cartype.setText(list.get(position).getCarModel() + " " + list.get(position).getCarLong());
        viewHolder.car_list_address.setText(list.get(position).getPosition());
        viewHolder.car_list_distance.setText("距离 " + list.get(position).getDistance() + "公里");
        // Both icons are reset to not_identify before the checks below, because a recycled row may
        // still show the previous car's icons. For example, a car with examine state true and
        // driving state false ends up showing is_identify and not_identify.
        viewHolder.car_list_identify.setImageResource(R.drawable.not_identify);
        viewHolder.car_list_iscar.setImageResource(R.drawable.not_identify);
        if (list.get(position).isExamineState()){
            viewHolder.car_list_identify.setImageResource(R.drawable.is_identify);
        }
        if (list.get(position).isDrivingState()){
            viewHolder.car_list_iscar.setImageResource(R.drawable.is_car);
        }
        // The image is center-cropped into the photo view, and no_photo is shown if loading fails.
        Glide.with(context).load(list.get(position).getPlateAccording())
                .error(R.drawable.no_photo).centerCrop().into(viewHolder.car_list_photo);
        // The rating bar is set from the car's levles value on every bind, so recycled rows never
        // keep an old rating.
        viewHolder.car_list_ratingbar.setRating(list.get(position).getLevles());

        viewHolder.accept_qiang_btn.setTag(position);
        // Each bind installs a new listener that captures this call's position, which the handler
        // later uses as a list index.
        viewHolder.accept_qiang_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other list, the "no" button has no listener here, so the parent keeps
                // FOCUS_AFTER_DESCENDANTS after the dialog is dismissed.
                parentView = (View) view.getParent();
                ((RelativeLayout)parentView).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                new AlertDialog.Builder(context).setTitle("确定接受抢单？")
                        .setPositiveButton("是",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // This cast is why the constructor's context has to be an
                                        // Activity.
                                        MyApp.getInstance().startProgressDialog((Activity) context);
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Sends the constructor's order id, the user id held
                                                // statically in MyApp, the WAY state and 0,
                                                // whichever row was tapped.
                                                map = mRemotingService.modifyState(orderid, MyApp.userId, RemotingService.WAY, 0);
                                                if (map != null && (boolean)map.get("success")) {
                                                    // The row is removed in the handler, on the main
                                                    // thread, before the success path navigates away.
                                                    handler.obtainMessage(0, position, 0).sendToTarget();
                                                } else {
                                                    // This path is taken for both a null response and a
                                                    // false success flag.
                                                    handler.sendEmptyMessage(1);
                                                }
                                            }
                                        }).start();
                                    }
                                }).setNegativeButton("否", null).create().show();
            }
        });
        return convertView;
    }

    /**
     * Holds one inflated row's child views, so rebinds skip findViewById.
     */
    public static class ViewHolder{
        public TextView car_list_name;
        public TextView car_list_chepai;
        public TextView car_list_cartype;
        public TextView car_list_address;
        public TextView car_list_distance;
        public ImageView car_list_identify;
        public ImageView car_list_iscar;
        public ImageView car_list_photo;
        public RatingBar car_list_ratingbar;
        public TextView accept_qiang_btn;
    }

    /**
     * 获取后台返回消息
     */
    private Handler handler = new Handler() {
        // The handler was created with the no-argument constructor, so this runs on the looper of
        // the thread that built the adapter.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The progress dialog is dismissed first, so it never outlives either outcome.
            MyApp.getInstance().stopProgressDialog();
            switch (msg.what) {
                case 0:
                    // msg.arg1 is an int, so this calls List.remove(int) and removes by index; for
                    // example, tapping the third row sends 2 and removes the element at index 2.
                    list.remove(msg.arg1);
                    notifyDataSetChanged();
                    toast = Toast.makeText(context, "操作成功！", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    // The bundle holds the key "position" with the value 9 and goes to the
                    // callback together with the fragment. This happens after the list update and
                    // the toast.
                    Bundle args = new Bundle();
                    args.putInt("position", 9);
                    mCallback.onArticleSelected(args,fragment);//切换Fragment传递数据
                    break;
                case 1:
                    toast = Toast.makeText(context, "操作失败！", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
            }
        }
    };
}
