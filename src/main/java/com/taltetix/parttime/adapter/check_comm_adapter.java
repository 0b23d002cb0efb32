/*
 * List adapter for order comments. Each row shows a commenter's avatar loaded by Glide, with a
 * default image on failure, plus the name and comment text. add only appends to the list, so
 * callers must call notifyDataSetChanged afterwards.
 */
package com.taltetix.parttime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.taltetix.parttime.R;
import com.taltetix.parttime.entity.Entity;

import java.util.ArrayList;
import java.util.List;

//订单评论
public class check_comm_adapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private List<Entity.checkCommData> mList = new ArrayList<>();

    public check_comm_adapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public void add(Entity.checkCommData item) {
        mList.add(item);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, but no holder is kept, so the three child views are looked up
        // again on every call. Loading into the image view through Glide replaces any image left
        // from a recycled row.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_check_comm_item, null);
        }
        Glide.with(context).load(mList.get(position).userport).error(R.mipmap.ic_user_mr)
                .into((ImageView) convertView.findViewById(R.id.userport));
        ((TextView) convertView.findViewById(R.id.username)).setText(mList.get(position).username);
        ((TextView) convertView.findViewById(R.id.content)).setText(mList.get(position).content);
        return convertView;
    }
}
