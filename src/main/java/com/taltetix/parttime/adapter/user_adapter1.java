/*
 * Feeds the grid at the top of the user page from two parallel lists: images holds drawable
 * resource ids and title holds the label at the same index. getCount follows only the image list,
 * so title must be at least as long as images, or getView throws for the extra positions. getView
 * reuses cells through a ViewHolder tag and loads each resource id with Glide.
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

import java.util.List;

/**
 * 用户页面上方宫格的适配器
 */
public class user_adapter1 extends BaseAdapter {
    private List<Integer> images;
    private List<String> title;
    private LayoutInflater mInflater;
    private Context context;

    class ViewHolder {
        TextView title;
        ImageView images;
    }

    /**
     * @param mImages 图片
     * @param mTitle  标题
     */
    public user_adapter1(Context context, List<Integer> mImages, List<String> mTitle) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        images = mImages;
        // Both lists are kept as passed, so changes the caller makes appear after
        // notifyDataSetChanged().
        title = mTitle;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the resource id at this position, not the title.
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new cell is inflated and its views cached only when there is no cell to reuse.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_user1_item, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.images = (ImageView) convertView.findViewById(R.id.images);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.title.setText(title.get(position));

        // Glide receives an Integer and loads it as a drawable resource id.
        Glide.with(context).load(images.get(position)).placeholder(R.mipmap.ic_images_load)
                .error(R.mipmap.ic_images_error)
                .into(viewHolder.images);

        return convertView;
    }
}
