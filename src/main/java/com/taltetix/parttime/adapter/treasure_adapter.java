/*
 * Lists participating users with an avatar, a username and how many times each took part. add
 * appends entries and clearData empties them, and neither notifies the view. getView binds each
 * entry's userImages, username and people fields.
 */
package com.taltetix.parttime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.taltetix.parttime.R;
import com.taltetix.parttime.entity.Entity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 参与用户的适配器
 */
public class treasure_adapter extends BaseAdapter {
    private List<Entity.treasureList> mList;
    private LayoutInflater mInflater;
    private Context context;

    private class ViewHolder {
        CircleImageView images;
        TextView title;
        TextView sub_title;
    }

    public treasure_adapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        mList = new ArrayList<>();
    }

    /**
     * 添加
     */
    public void add(Entity.treasureList mData) {
        // Appends without notifying; the view updates only after notifyDataSetChanged runs.
        mList.add(mData);
    }

    /**
     * 清空数据
     */
    public void clearData() {
        // Emptying the list likewise leaves the view unchanged until it is notified.
        mList.clear();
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
            convertView = mInflater.inflate(R.layout.layout_treasure_item, null);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.sub_title = (TextView) convertView.findViewById(R.id.sub_title);
            viewHolder.images = (CircleImageView) convertView.findViewById(R.id.images);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Falls back to ic_user_mr when the avatar fails to load; no placeholder is shown while
        // loading.
        Glide.with(context).load(mList.get(position).userImages)
                .error(R.mipmap.ic_user_mr)
                .into(viewHolder.images);

        viewHolder.title.setText(mList.get(position).username);
        // people is printed as the participation count; for example, 3 gives "参与3次".
        viewHolder.sub_title.setText("参与"+mList.get(position).people + "次");

        return convertView;
    }
}
