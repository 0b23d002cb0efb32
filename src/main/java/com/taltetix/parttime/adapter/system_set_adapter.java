/*
 * Renders settings rows with a title, an optional subtitle and a gap below each row. addData adds
 * rows and setSubTitle replaces a subtitle, and each notifies the view. getView hides null
 * subtitles and sets the row's bottom margin from its stored dp value on every bind.
 */
package com.taltetix.parttime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lacc.xiaolibrary.funClass;
import com.taltetix.parttime.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统设置的适配器
 */
public class system_set_adapter extends BaseAdapter {
    private List<Data> mList;
    private LayoutInflater mInflater;
    private Context context;

    private class Data {
        String title;
        String sub_title;
        /**
         * Bottom gap in dp, converted to pixels in getView through funClass.dp转px.
         */
        int margin;
    }

    public system_set_adapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        mList = new ArrayList<>();
    }

    /**
     * 添加
     */
    public void addData(String title, String sub_title, int margin) {
        Data data = new Data();
        data.title = title;
        data.sub_title = sub_title;
        data.margin = margin;
        mList.add(data);
        notifyDataSetChanged();
    }

    /**
     * Null hides the subtitle at the next bind; position must be a valid index.
     */
    public void setSubTitle(int position, String sub) {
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
            convertView = mInflater.inflate(R.layout.layout_system_set_item, null);
            viewHolder = new ViewHolder();
            viewHolder.images = (ImageView) convertView.findViewById(R.id.images);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.sub_title = (TextView) convertView.findViewById(R.id.sub_title);
            viewHolder.root = (LinearLayout) convertView.findViewById(R.id.root);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.title.setText(mList.get(position).title);

        // Visibility is set in both branches, so a recycled row that had hidden its subtitle shows
        // it again when the new row has one.
        if (mList.get(position).sub_title == null) {
            viewHolder.sub_title.setVisibility(View.GONE);
        } else {
            viewHolder.sub_title.setText(mList.get(position).sub_title);
            viewHolder.sub_title.setVisibility(View.VISIBLE);
        }
        // The cast requires root's layout params to be LinearLayout.LayoutParams. Margins are
        // rewritten on each bind with left, top and right fixed at 0, so a recycled row never
        // keeps the previous row's gap; a margin of 0 removes it.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.root.getLayoutParams();
        params.setMargins(0, 0, 0, funClass.dp转px(context, mList.get(position).margin));
        viewHolder.root.setLayoutParams(params);
        return convertView;
    }

    class ViewHolder {
        ImageView images;
        TextView title;
        TextView sub_title;
        LinearLayout root;
    }
}
