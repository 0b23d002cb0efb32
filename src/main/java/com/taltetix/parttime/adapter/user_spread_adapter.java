/*
 * Lists users linked to a spread record, each row showing an avatar, a name and a time. addData
 * builds an entity from three strings, appends it and refreshes the view. When the tenth entry
 * arrives, it also attaches a non-selectable footer with a notice to the ListView given in the
 * constructor. getView reuses rows through a ViewHolder kept in each row's tag.
 */
package com.taltetix.parttime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.taltetix.parttime.R;
import com.taltetix.parttime.entity.Entity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class user_spread_adapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private List<Entity.spreadUserArrData> mList;
    /**
     * Held only so that addData can attach the footer to it.
     */
    private ListView listView;

    public user_spread_adapter(Context context, ListView listView) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.listView = listView;
        mList = new ArrayList<Entity.spreadUserArrData>();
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

    /**
     * This class has no way to remove entries, so the list only grows and its size equals 10 on
     * exactly one call; for example, the eleventh call sees 11 and adds no second footer.
     */
    public void addData(String images, String username, String time) {
        Entity.spreadUserArrData entity = new Entity.spreadUserArrData();
        entity.images = images;
        entity.username = username;
        entity.time = time;
        mList.add(entity);
        // footer is added once, when the list reaches 10 entries
        if (mList.size() == 10) {
            View footerView = mInflater.inflate(R.layout.layout_listview_footer1, null);
            TextView textView = (TextView) footerView.findViewById(R.id.textview);
            textView.setText("仅展示最近的30条记录");
            // Passing null leaves the footer without data, and false makes it non-selectable so
            // tapping it does nothing.
            listView.addFooterView(footerView, null, false);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are found once per inflated row; recycled rows take the cached holder from the
        // tag.
        if (convertView == null) {
            convertView = mInflater
                    .inflate(R.layout.layout_user_spread_item, null);
            holder = new ViewHolder();
            holder.username = (TextView) convertView
                    .findViewById(R.id.title);
            holder.time = (TextView) convertView
                    .findViewById(R.id.time);
            holder.images = (CircleImageView) convertView
                    .findViewById(R.id.images);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.username.setText(mList.get(position).username);
        holder.time.setText(mList.get(position).time);
        // If loading fails, the error image is shown in place of the avatar.
        Glide.with(context).load(mList.get(position).images).error(R.mipmap.ic_images_error).into(holder.images);
        return convertView;
    }

    class ViewHolder {
        TextView username, time;
        CircleImageView images;
    }
}
