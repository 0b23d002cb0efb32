/*
 * Backs a user-page list whose rows come from two caller-supplied lists, read by index: image
 * resource ids and titles. A notice text per row is held here. setNotice and setTitle change one
 * row and notify, while refreshData only notifies, for when the shared lists change outside.
 * getView hides the notice view when its text is null, "" or "0".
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

import java.util.ArrayList;
import java.util.List;

/**
 * 用户页面列表的适配器
 */
public class user_adapter2 extends BaseAdapter {
    /**
     * Filled in the constructor with images.size() + 1 empty strings, so 4 images give indices 0
     * to 4. This lets setNotice replace entries by index without growing the list.
     */
    private List<String> noticeText = new ArrayList<>();
    /**
     * The same list object the caller passed in; changes made to it show after a refresh.
     */
    private List<Integer> images;
    private List<String> title;
    private LayoutInflater mInflater;
    private Context context;

    class ViewHolder {
        TextView title;
        TextView notice;
        ImageView images;
    }

    /**
     * @param mImages 图片
     * @param mTitle  标题
     */
    public user_adapter2(Context context, List<Integer> mImages, List<String> mTitle) {
        mInflater = LayoutInflater.from(context);
        this.context = context;

        images = mImages;
        title = mTitle;
        //添加空数据
        for (int i = 0; i < images.size() + 1; i++) {
            noticeText.add("");
        }
    }

    /**
     * 设置公告
     *
     * @param p      位置
     * @param notice 公告
     */
    public void setNotice(int p, String notice) {
        // set replaces an entry and never grows the list, so p must be below noticeText's size.
        noticeText.set(p, notice);
        notifyDataSetChanged();
    }

    /**
     * 修改标题
     *
     * @param p    位置
     * @param text 内容
     */
    public void setTitle(int p, String text) {
        // Writes into the caller's own title list, since the adapter holds that same object; p
        // must be a valid index.
        title.set(p, text);
        notifyDataSetChanged();
    }

    public void refreshData() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The row count follows images only, so title needs at least as many entries.
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The resource id itself serves as the row id.
        return images.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_user_item2, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.images = (ImageView) convertView.findViewById(R.id.images);
            viewHolder.notice = (TextView) convertView.findViewById(R.id.notice);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.title.setText(title.get(position));

        Glide.with(context).load(images.get(position)).placeholder(R.mipmap.ic_images_load)
                .error(R.mipmap.ic_images_error)
                .into(viewHolder.images);

        // A notice of "0" hides the view just like a null or empty one.
        if (noticeText.get(position) == null || noticeText.get(position).equals("") || noticeText.get(position).equals("0")) {
            viewHolder.notice.setVisibility(View.GONE);
        } else {
            viewHolder.notice.setVisibility(View.VISIBLE);
            viewHolder.notice.setText(noticeText.get(position));
        }

        return convertView;
    }
}
