/*
 * Supplies rows for a simple icon-and-title list. add stores a drawable resource id and a title as
 * one item and redraws at once. getView binds each item to a row inflated from
 * layout_paydialogs_item, reusing recycled rows through a ViewHolder.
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

public class proxy_change_adapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private List<itemData> mList;

    public proxy_change_adapter(Context context) {
        this.context = context;
        if (mList == null) {
            mList = new ArrayList<itemData>();
        }
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Data for one row: the title text and a drawable resource id.
     */
    private class itemData {
        public String title;//名字
        public int images;//图片资源

    }

    /**
     * 添加单个数据
     *
     * @param images
     * @param title
     */
    public void add(int images, String title) {
        itemData data = new itemData();
        if (mList == null) {
            mList = new ArrayList<itemData>();
        }
        data.images = images;
        data.title = title;

        mList.add(data);
        // Each add redraws immediately, so no separate notify is needed after adding.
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
    public long getItemId(int i) {
        // Row ids are simply positions.
        return i;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        ViewHolder holder = null;
        if (convertView == null) {
            // A null convertView means a new row is inflated and its views are cached in the tag.
            // Otherwise the cached holder is reused and its contents are overwritten below.
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.layout_paydialogs_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.images = (ImageView) convertView.findViewById(R.id.images);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(mList.get(position).title);
        // The stored value is passed directly to setImageResource as a drawable resource id.
        holder.images.setImageResource(mList.get(position).images);


        return convertView;
    }

    private class ViewHolder {
        TextView title;
        ImageView images;
    }

}
