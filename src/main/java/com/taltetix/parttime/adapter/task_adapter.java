/*
 * Presents task cards in a GridView, each with an image, title, text and one button. add appends
 * items without notifying the view. getView labels the button and text differently for ad and
 * non-ad items. Button clicks go to a buttonCallback along with the item's own position field, ad
 * flag, type and content.
 */
package com.taltetix.parttime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.taltetix.parttime.R;
import com.taltetix.parttime.entity.Entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务的适配器
 */
public class task_adapter extends BaseAdapter {
    private List<Entity.itemData> mList;
    private LayoutInflater mInflater;
    private Context context;
    private buttonCallback mCallback;
    private GridView listView;

    private class ViewHolder {
        ImageView images;
        TextView title;
        TextView content;
        Button button;
    }

    public task_adapter(Context context, GridView listView) {
        this.context = context;
        this.listView = listView;

        if (mList == null) {
            mList = new ArrayList<>();
        }
        mInflater = LayoutInflater.from(context);
    }

    /**
     * 设置按钮的回调
     *
     * @param mCallback 按钮
     */
    public void setButtonClicklist(buttonCallback mCallback) {
        this.mCallback = mCallback;
    }

    /**
     * 接口回调
     */
    public interface buttonCallback {
        /**
         * p is the adapter row; position is read from the item's own field, not computed from p.
         */
        void Clicklists(int p, int position, boolean ad, int type, Entity.doingContentJson data);
    }

    /**
     * 添加数据
     *
     * @param bean 参数列表
     */
    public void add(Entity.itemData bean) {
        // Appends without notifying, so the grid shows the item only after notifyDataSetChanged
        // runs.
        mList.add(bean);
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
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.layout_task_item, null);
            viewHolder.images = (ImageView) convertView.findViewById(R.id.images);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.content = (TextView) convertView.findViewById(R.id.content);
            viewHolder.button = (Button) convertView.findViewById(R.id.button);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Visibility is reset on each bind, so a recycled view is always shown whatever visibility
        // it had before.
        convertView.setVisibility(View.VISIBLE);

        Glide.with(context).load(mList.get(position).images).error(R.mipmap.ic_images_error)
                .placeholder(R.mipmap.ic_images_load).into(viewHolder.images);

        // Non-ad items get a fixed button label and treat sub_title as a points amount; for
        // example, sub_title "20" shows "任务奖励：20积分". Ad items show btn_title and sub_title
        // unchanged.
        if (!mList.get(position).ad) {
            viewHolder.button.setText("获取任务");
            viewHolder.content.setText("任务奖励：" + mList.get(position).sub_title + "积分");
        } else {
            viewHolder.button.setText(mList.get(position).btn_title);
            viewHolder.content.setText(mList.get(position).sub_title);
        }
        viewHolder.title.setText(mList.get(position).title);

        // Replaced on every bind with position captured then, so a recycled button reports the
        // card it currently shows. Nothing happens while no callback is set.
        viewHolder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.Clicklists(position, mList.get(position).position, mList.get(position).ad,
                            mList.get(position).type, mList.get(position).content);
                }
            }
        });

        return convertView;
    }
}
