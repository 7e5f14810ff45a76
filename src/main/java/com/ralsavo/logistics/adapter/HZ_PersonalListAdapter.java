/*
 * Binds score records to a read-only list: each row shows a Score's order id, score and date. The
 * adapter makes no network calls and sets no listeners; it only fills recycled rows through a
 * cached ViewHolder.
 */
package com.ralsavo.logistics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsavo.logistics.R;
import com.ralsavo.logistics.entity.Score;

import java.util.List;

public class HZ_PersonalListAdapter extends BaseAdapter {

    private Context context;
    private List<Score> list;
    private LayoutInflater layoutInflater;
    /**
     * This field is shared across getView calls and is reassigned on every bind before use.
     */
    private ViewHolder viewHolder = null;

    public HZ_PersonalListAdapter(Context context, List<Score> list) {
        this.context = context;
        this.list = list;
        this.layoutInflater = LayoutInflater.from(context);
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
        // The position doubles as the item id.
        return i;
    }

    @Override
    public View getView(int i,View convertView,ViewGroup viewGroup) {
        // Inflates a row only when none is recycled, and caches its three text views in the tag.
        if (convertView == null){
            convertView = layoutInflater.inflate(R.layout.hz_personal_list_title,null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.personal_list_orderno = (TextView)convertView.findViewById(R.id.personal_list_orderno);
            viewHolder.personal_list_score = (TextView)convertView.findViewById(R.id.personal_list_score);
            viewHolder.personal_list_date = (TextView)convertView.findViewById(R.id.personal_list_date);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // Appending an empty string turns the value into a String, so the CharSequence overload of
        // setText is used; a bare int argument would be read as a string resource id.
        viewHolder.personal_list_orderno.setText(list.get(i).getOrderid() + "");
        viewHolder.personal_list_score.setText(list.get(i).getScore() + "");
        // The date goes in as returned, with no formatting, so the entity decides how it reads.
        viewHolder.personal_list_date.setText(list.get(i).getDatetime());

        return convertView;
    }

    public static class ViewHolder{
        public TextView personal_list_orderno;
        public TextView personal_list_score;
        public TextView personal_list_date;
    }
}
