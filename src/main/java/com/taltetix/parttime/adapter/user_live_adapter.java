/*
 * Feeds a ListView with live-stream entries, each row showing an avatar loaded through Glide, a
 * name, a label, a sign and a button whose state depends on the entry's status. Callers fill mList
 * through addData, which refreshes the view on every add, and can empty it with clearData. getView
 * reads the same list by position and reuses row views through a ViewHolder stored in each row's
 * tag. Tapping an enabled button hands the entry's intent_url to the system as an ACTION_VIEW
 * intent.
 */
package com.taltetix.parttime.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.taltetix.parttime.R;
import com.taltetix.parttime.entity.Entity;
import com.taltetix.parttime.utils.application;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class user_live_adapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Owned by the adapter; getCount, getItem and getView all index into it, so valid positions
     * run from 0 to size minus 1.
     */
    private List<Entity.liveArrlist> mList;

    public user_live_adapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        mList = new ArrayList<Entity.liveArrlist>();
    }

    public void clearData() {
        mList.clear();
    }

    /**
     * Calls notifyDataSetChanged on every call, so adding n entries one by one triggers n
     * refreshes.
     */
    public void addData(Entity.liveArrlist entity) {
        mList.add(entity);
        notifyDataSetChanged();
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
        // The id is simply the row position, so after clearData and new adds the same id can refer
        // to a different entry.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up only when a row is first inflated; a recycled row gets the
        // holder back from its tag, which skips repeated findViewById calls.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_user_live_item, null);
            holder = new ViewHolder();
            holder.user_images = (CircleImageView) convertView.findViewById(R.id.user_images);
            holder.username = (TextView) convertView.findViewById(R.id.username);
            holder.label = (TextView) convertView.findViewById(R.id.label);
            holder.user_sign = (TextView) convertView.findViewById(R.id.user_sign);
            holder.button1 = (Button) convertView.findViewById(R.id.button1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // If the avatar fails to load, Glide shows the default user icon in its place.
        Glide.with(context).load(mList.get(position).port_image).error(R.mipmap.ic_user_mr).into(holder.user_images);
        holder.username.setText(mList.get(position).username);
        holder.label.setText(mList.get(position).label);
        holder.user_sign.setText(mList.get(position).sign);
        // Only status 1 enables the button with the watch label; any other value disables it and
        // shows start_time_text instead, so that row ignores taps.
        if (mList.get(position).status == 1) {//1开始直播
            holder.button1.setEnabled(true);
            holder.button1.setText("观看直播");
        } else {//未开始直播
            holder.button1.setEnabled(false);
            holder.button1.setText(mList.get(position).start_time_text);
        }
        // A fresh listener is set on every bind, replacing the one left from the row's previous
        // position; the captured final position is looked up in mList only when the tap happens.
        holder.button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Uri uri = Uri.parse(mList.get(position).intent_url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                } catch (Exception err) {
                    // Any exception, such as no activity being able to handle the URI, ends in a
                    // toast instead of a crash.
                    application.MToast(context, "无法打开应用，你是否已安装了\u7b77\u6299？");
                }
            }
        });
        return convertView;
    }

    /**
     * Keeps a row's child views so a recycled row can be rebound without searching its layout
     * again.
     */
    class ViewHolder {
        TextView username, label, user_sign;
        CircleImageView user_images;
        Button button1;
    }

    public interface buttonCallback {
        void Clicklists(int position);
    }
}
