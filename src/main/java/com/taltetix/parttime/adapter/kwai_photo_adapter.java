/*
 * Shows a user's works as rows with a picture and a publication date. The constructor keeps the
 * caller's list itself, so the caller can change it and then call notifyDataSetChanged().
 * getView() reuses rows through a ViewHolder tag and formats each item's timestamp as a date.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

//用户的作品列表
public class kwai_photo_adapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    /**
     * This is the caller's list, so a null list makes getCount throw.
     */
    private List<Entity.kwaiPhotoList> mList;

    public kwai_photo_adapter(Context context, List<Entity.kwaiPhotoList> data) {
        this.context = context;
        this.mList = data;
        mInflater = LayoutInflater.from(context);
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        // For the date line below, seconds are multiplied by 1000 to give milliseconds, for
        // example 1600000000 becomes 1600000000000, and the result is formatted as yyyy-MM-dd in
        // the device time zone. A timestamp that is not numeric throws NumberFormatException from
        // getView.
        ViewHolder holder;
        // The row view and its holder are created only when there is no view to reuse.
        if (view == null) {
            view = mInflater.inflate(R.layout.layout_kwai_photo_item, null);
            holder = new ViewHolder();
            holder.images = (ImageView) view.findViewById(R.id.images);
            holder.time = (TextView) view.findViewById(R.id.time);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // timestamp is in seconds
        holder.time.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(mList.get(position).timestamp) * 1000)));
        // The picture is loaded by Glide, with the loading image shown meanwhile and the error
        // image shown on failure.
        Glide.with(context).load(mList.get(position).images).placeholder(R.mipmap.ic_images_load).error(R.mipmap.ic_images_error).into(holder.images);
        return view;
    }

    class ViewHolder {
        ImageView images;
        TextView time;
    }
}
