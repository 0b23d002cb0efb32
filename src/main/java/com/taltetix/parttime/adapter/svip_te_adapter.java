/*
 * Displays privilege rows made of an image resource, a title and an optional subtitle. addData
 * appends a row and setSubTitle changes one row's subtitle, and both notify the view at once.
 * getView loads the image through Glide and hides the subtitle whenever it is null.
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
import com.lacc.xiaolibrary.funClass;
import com.taltetix.parttime.R;

import java.util.ArrayList;
import java.util.List;

/**
 * svip特权的适配器
 */
public class svip_te_adapter extends BaseAdapter {
    private List<Data> mList;
    private LayoutInflater mInflater;
    private Context context;

    private class Data {
        /**
         * Resource id, handed to Glide as an int model.
         */
        int images;
        String title;
        String sub_title;
    }

    public svip_te_adapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        mList = new ArrayList<>();
    }

    /**
     * 添加
     */
    public void addData(int images, String title, String sub_title) {
        Data data = new Data();
        data.images = images;
        data.title = title;
        data.sub_title = sub_title;
        mList.add(data);
        notifyDataSetChanged();
    }

    public void setSubTitle(int position, String sub) {
        // Passing null hides the subtitle at the next bind; position must be a valid index.
        mList.get(position).sub_title = sub;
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_svip_tequan_item, null);
            viewHolder = new ViewHolder();
            viewHolder.images = (ImageView) convertView.findViewById(R.id.images);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.sub_title = (TextView) convertView.findViewById(R.id.sub_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Only an error image is set here; there is no loading placeholder.
        Glide.with(context).load(mList.get(position).images)
                .error(R.mipmap.ic_images_error)
                .into(viewHolder.images);
        viewHolder.title.setText(mList.get(position).title);
        // Null is the only value that hides the subtitle; an empty string keeps the view visible
        // with no text. Non-null text goes through funClass.toHtml before display.
        if (mList.get(position).sub_title == null) {
            viewHolder.sub_title.setVisibility(View.GONE);
        } else {
            viewHolder.sub_title.setText(funClass.toHtml(context, mList.get(position).sub_title));
            viewHolder.sub_title.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView images;
        TextView title;
        TextView sub_title;
    }
}
