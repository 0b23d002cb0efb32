/*
 * List adapter for referral reward details. Each row pairs an icon resource with title, amount,
 * description and time strings. Rows are stored as private itemData records in insertion order.
 * getView binds them through a ViewHolder kept in each row's tag, so recycled rows skip the child
 * lookups.
 */
package com.taltetix.parttime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltetix.parttime.R;

import java.util.ArrayList;
import java.util.List;

//拉新奖励明细
public class daili_details_adapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Backing list in the order addData was called; list positions index it directly.
     */
    private List<itemData> mList;

    public daili_details_adapter(Context context) {
        mList = new ArrayList<>();
        mInflater = LayoutInflater.from(context);
    }

    private class itemData {
        public int images;//图标资源
        public String title;
        public String money;
        public String content;
        public String time;
    }

    /**
     * addData 和 clearData 不刷新列表，调用方需调用 notifyDataSetChanged
     */
    public void addData(int images, String title, String money, String content, int type, String time) {
        itemData data = new itemData();
        data.images = images;
        data.title = title;
        data.money = money;
        data.content = content;
        data.time = time;
        mList.add(data);
    }

    public void clearData() {
        mList.clear();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // The first use of a row inflates it and caches its five child views in a holder; later
        // reuses read the holder back from the tag.
        if (view == null) {
            view = mInflater.inflate(R.layout.layout_daili_details_item, null);
            holder = new ViewHolder();
            holder.images = (ImageView) view.findViewById(R.id.images);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.money = (TextView) view.findViewById(R.id.money);
            holder.text = (TextView) view.findViewById(R.id.text);
            holder.time = (TextView) view.findViewById(R.id.time);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // images is a drawable resource id, so it is set directly without an image loader.
        holder.images.setImageResource(mList.get(position).images);
        holder.title.setText(mList.get(position).title);
        holder.money.setText(mList.get(position).money);
        // The content field is shown in the view with id text.
        holder.text.setText(mList.get(position).content);
        holder.time.setText(mList.get(position).time);

        return view;
    }

    class ViewHolder {
        ImageView images;
        TextView title, money, text, time;
    }
}
