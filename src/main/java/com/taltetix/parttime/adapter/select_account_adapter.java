/*
 * Lists accounts to choose from. Each row shows an optional zhu label, the username, a labelled
 * kwai_user value and an avatar loaded through Glide. Items arrive through add, which redraws at
 * once, and the owner reads the chosen item back with getSmallData.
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

//选择账号
public class select_account_adapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private List<Entity.smallData> mList;

    public select_account_adapter(Context context) {
        this.context = context;
        if (mList == null) {
            mList = new ArrayList<Entity.smallData>();
        }
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Each add redraws immediately.
     */
    public void add(Entity.smallData data){
        mList.add(data);
        notifyDataSetChanged();
    }

    /**
     * Returns the same item as getItem but typed, so callers need no cast; throws for a position
     * outside the list.
     */
    public Entity.smallData getSmallData(int position){
        return mList.get(position);
    }

    public void clearData(){
        // Does not redraw; the owner must call notifyDataSetChanged, or add again, before the list
        // reflects the clear.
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
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView == null) {
            // New rows are inflated and their views cached in a holder stored as the tag; recycled
            // rows reuse that holder.
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.layout_select_account_dialog_item, null);
            holder.zhu = (TextView)convertView.findViewById(R.id.zhu);
            holder.username = (TextView) convertView.findViewById(R.id.username);
            holder.unique_id = (TextView) convertView.findViewById(R.id.unique_id);
            holder.user_images = (CircleImageView) convertView.findViewById(R.id.user_images);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only zhu equal to 1 shows the label. Both branches set visibility because a recycled row
        // may keep the previous item's state.
        if (mList.get(position).zhu == 1){
            holder.zhu.setVisibility(View.VISIBLE);
        } else {
            holder.zhu.setVisibility(View.GONE);
        }
        holder.username.setText(mList.get(position).username);
        // A fixed label prefix is joined with the account's kwai_user value.
        holder.unique_id.setText("\u7b77\u6299\u53f7\uff1a" + mList.get(position).kwai_user);
        //加载头像
        Glide.with(context)
                .load(mList.get(position).userport)
                .error(R.mipmap.ic_user_mr)
                .into(holder.user_images);

        return convertView;
    }

    private class ViewHolder {
        TextView zhu;
        TextView username;
        TextView unique_id;
        CircleImageView user_images;
    }

}
