/*
 * Lists waiting goods orders in a list view and lets each row be cancelled. getView binds a
 * recycled row from the Goods at its position. It shows either the state label or the
 * remaining-time block, depending on whether the state equals RemotingService.CHECK. Tapping
 * cancel opens a yes/no dialog. "Yes" starts a progress dialog, calls deleteGoods on a new thread
 * and posts the outcome to handler. The handler stops the dialog and then either removes the goods
 * from the list passed to the constructor and refreshes, or shows a failure toast.
 */
package com.ralsavo.logistics.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsavo.logistics.MyApp;
import com.ralsavo.logistics.R;
import com.ralsavo.logistics.entity.Goods;
import com.ralsavo.logistics.util.RemotingService;

import java.util.List;
import java.util.Map;

public class HZ_OrderWaitListAdapter extends BaseAdapter {

    private Context context;
    private List<Goods> list;
    private LayoutInflater layoutInflater;
    /**
     * One holder field is shared by every getView call and only points at the holder of the row
     * being bound, so both branches below must reassign it before any view is touched.
     */
    private ViewHolder viewHolder = null;
    /**
     * Built once per adapter and then called from the worker thread started by each confirmed
     * cancel.
     */
    private RemotingService mRemotingService;
    /**
     * Set on each cancel tap to the tapped button's grandparent and read again by the dialog's
     * "no" button, so a later tap on another row overwrites it.
     */
    private View parentView;
    /**
     * Holds the latest deleteGoods response; it is written on the worker thread and read there
     * straight after.
     */
    private Map<String, Object> map;
    private Toast toast;

    public HZ_OrderWaitListAdapter(Context context, List<Goods> list) {
        this.context = context;
        this.list = list;
        this.layoutInflater = LayoutInflater.from(context);
        mRemotingService = new RemotingService(context);
    }

    @Override
    public int getCount() {
        // Reads the live list size, so the removal in handler followed by notifyDataSetChanged
        // shrinks the list view by one row.
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so after a removal every later row's id shifts down by one.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // A null convertView means no recycled row is available, so one is inflated and its child
        // views are looked up once and cached in the tag for later rebinds.
        if (convertView == null){
            convertView = layoutInflater.inflate(R.layout.order_wait_title,null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.order_time_txt = (TextView)convertView.findViewById(R.id.order_time_txt);
            viewHolder.order_where_txt = (TextView)convertView.findViewById(R.id.order_where_txt);
            viewHolder.order_goods_txt = (TextView)convertView.findViewById(R.id.order_goods_txt);
            viewHolder.order_remark_txt = (TextView)convertView.findViewById(R.id.order_remark_txt);
            viewHolder.order_state_txt = (TextView)convertView.findViewById(R.id.order_state_txt);
            viewHolder.order_btn_cancel = (Button)convertView.findViewById(R.id.order_btn_cancel);
            viewHolder.order_time_rel = (RelativeLayout)convertView.findViewById(R.id.order_time_rel);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // The surplus time is inserted between the remaining label and the hours label; for
        // example, a value of 5 shows as the label, then 5, then the hours unit.
        viewHolder.order_time_txt.setText("剩余：" + list.get(position).getSurplustime() + "小时");
        // Recycled rows keep their old visibility, so both branches set both views explicitly.
        // Calling equals on CHECK also treats a null state as not matching, which shows the time
        // block.
        if (RemotingService.CHECK.equals(list.get(position).getState())){
            viewHolder.order_state_txt.setVisibility(View.VISIBLE);
            viewHolder.order_time_rel.setVisibility(View.GONE);
        }  else{
            viewHolder.order_state_txt.setVisibility(View.GONE);
            viewHolder.order_time_rel.setVisibility(View.VISIBLE);
        }
        // String concatenation turns a null start or end address into the text "null" rather than
        // failing.
        viewHolder.order_where_txt.setText(list.get(position).getStartAddress() + "-" + list.get(position).getEndAddress());
        viewHolder.order_goods_txt.setText(list.get(position).getGoodsType() + " " + list.get(position).getWeight()
                + " " + list.get(position).getCarModel());
        viewHolder.order_remark_txt.setText(list.get(position).getRemarks());
        // The button is tagged with its row position on every bind.
        viewHolder.order_btn_cancel.setTag(position);
        // Each bind installs a fresh listener, so a recycled button always acts on the position
        // captured by this call.
        viewHolder.order_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Goods object is captured now so the handler can remove that exact object
                // later, rather than whatever sits at an index by then.
                final Goods goods = list.get(position);
                // The button's grandparent must be a LinearLayout or this cast throws. Switching
                // it to FOCUS_AFTER_DESCENDANTS lets its children take focus, and only the "no"
                // button switches it back to blocking.
                parentView = (View) view.getParent().getParent();
                ((LinearLayout)parentView).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                new AlertDialog.Builder(context).setTitle("温馨提示？")
                        .setMessage(context.getResources().getString(R.string.deleteorder))
                        .setPositiveButton("是",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // context must be an Activity for this cast, so the
                                        // adapter has to be built with an Activity context.
                                        MyApp.getInstance().startProgressDialog((Activity) context);
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The network call runs off the calling thread, and
                                                // its result lands in the shared map field.
                                                map = mRemotingService.deleteGoods(goods.getId());
                                                if (map != null && (boolean)map.get("success")) {
                                                    // The tapped item is removed in the handler, on the
                                                    // main thread, before the adapter is notified.
                                                    handler.obtainMessage(0, goods).sendToTarget();
                                                } else {
                                                    // This path covers both a null response and a
                                                    // response whose success flag is false.
                                                    handler.sendEmptyMessage(1);
                                                }
                                            }
                                        }).start();
                                    }
                                }).setNegativeButton("否",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        ((LinearLayout)parentView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                                    }
                                }).create().show();
            }
        });

        return convertView;
    }

    /**
     * Caches the child views of one inflated row, so getView skips repeated findViewById lookups.
     */
    public static class ViewHolder{
        public TextView order_time_txt;
        public TextView order_where_txt;
        public TextView order_goods_txt;
        public TextView order_remark_txt;
        public TextView order_state_txt;
        public Button order_btn_cancel;
        public RelativeLayout order_time_rel;
    }

    /**
     * 获取后台返回消息
     */
    private Handler handler = new Handler() {
        // Created with the no-argument constructor, so messages are handled on the looper of the
        // thread that built the adapter, not on the worker thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The progress dialog is stopped before branching, so it closes on success and on
            // failure alike.
            MyApp.getInstance().stopProgressDialog();
            switch (msg.what) {
                case 0:
                    // msg.obj is typed Object, so this calls List.remove(Object), which drops the
                    // first element equal to the captured goods.
                    list.remove(msg.obj);
                    notifyDataSetChanged();
                    break;
                case 1:
                    toast = Toast.makeText(context, "取消货单失败！", Toast.LENGTH_SHORT);
                    // Centres the failure toast on screen instead of its default position.
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
            }
        }
    };
}
