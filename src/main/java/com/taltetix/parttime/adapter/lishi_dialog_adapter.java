/*
 * Lists previously used accounts in a dialog. Each row shows the username, the labelled account
 * number and a round avatar loaded by Glide. The adapter keeps the same list object as the
 * application-wide field instead of a copy, so entries added to or cleared from it show up once
 * notifyDataSetChanged() is called. getUserId(position) gives the account of a tapped row.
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
import com.taltetix.parttime.utils.application;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

//历史账号列表，数据为 application.lishi_kwaiuser
public class lishi_dialog_adapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private List<Entity.lishiKwaiData> mList;

    public lishi_dialog_adapter(Context context) {
        this.context = context;
        // The list is read once, at construction. If the application field is later given a new
        // list, this adapter keeps the old one, and if the field is null here, getCount throws.
        mList = application.lishi_kwaiuser;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * 该行的筷抄号
     */
    public String getUserId(int position) {
        return mList.get(position).kwaiuser;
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
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // Inflates and caches the three child views only when there is no row to reuse.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.layout_lishi_dialog_item, null);
            holder.username = (TextView) convertView.findViewById(R.id.username);
            holder.unique_id = (TextView) convertView.findViewById(R.id.unique_id);
            holder.user_images = (CircleImageView) convertView.findViewById(R.id.user_images);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.username.setText(mList.get(position).username);
        // The label comes before the account, so account acc5502 shows as 筷抄号：acc5502. A failed
        // avatar load below shows the default user icon.
        holder.unique_id.setText("筷抄号：" + mList.get(position).kwaiuser);
        //加载头像
        Glide.with(context)
                .load(mList.get(position).user_images)
                .error(R.mipmap.ic_user_mr)
                .into(holder.user_images);

        return convertView;
    }

    private class ViewHolder {
        TextView username;
        TextView unique_id;
        CircleImageView user_images;
    }

}
