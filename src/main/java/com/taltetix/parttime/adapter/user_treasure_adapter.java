/*
 * Shows a user's entries, each row with a title, content, an HTML-colored status line and an icon.
 * Rows whose opener is 1 go through getStatus and getStatusImages, which compare the winner's
 * userid with application.userid to pick the won or not-won text and the pressed or plain icon.
 * Any other opener value gets a pending text. add and clearData change mList without calling
 * notifyDataSetChanged, so the list redraws only when a refresh is triggered separately.
 * getWinnerUser exposes each row's winner, which may be null.
 */
package com.taltetix.parttime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lacc.xiaolibrary.funClass;
import com.taltetix.parttime.R;
import com.taltetix.parttime.entity.Entity;
import com.taltetix.parttime.utils.application;

import java.util.ArrayList;
import java.util.List;

public class user_treasure_adapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private List<Entity.userTreasureArr> mList;

    public user_treasure_adapter(Context context) {
        this.context = context;
        if (mList == null) {
            mList = new ArrayList<Entity.userTreasureArr>();
        }
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Appends without refreshing, so a batch of entries can be added before a single notify.
     */
    public void add(Entity.userTreasureArr entity) {
        if (mList == null) {
            mList = new ArrayList<Entity.userTreasureArr>();
        }
        mList.add(entity);
    }

    public void clearData() {
        mList.clear();
    }

    /**
     * 获取开奖用户信息实体,含有null值
     */
    public Entity.winnerJson getWinnerUser(int position) {
        // The position must lie between 0 and getCount() minus 1, or the list lookup throws
        // IndexOutOfBoundsException.
        return mList.get(position).winner;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater
                    .inflate(R.layout.layout_user_treasure_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView
                    .findViewById(R.id.title);
            holder.content = (TextView) convertView
                    .findViewById(R.id.content);
            holder.status = (TextView) convertView.findViewById(R.id.status);
            holder.images = (ImageView) convertView.findViewById(R.id.images);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(mList.get(position).title);
        holder.content.setText(mList.get(position).content);
        // An opener of 1 alone does not mean there is a winner; a null winner is still handled and
        // both helpers treat it as not won.
        if (mList.get(position).opener == 1) {
            holder.status.setText(funClass.toHtml(context, getStatus(mList.get(position).winner)));
            holder.images.setImageResource(getStatusImages(mList.get(position).winner));
        } else {
            // Rows with any other opener value get the orange pending text and the plain icon,
            // whatever their winner field holds.
            holder.status.setText(funClass.toHtml(context, "<font color=#FB8C00>等待开奖</font>"));
            holder.images.setImageResource(R.mipmap.ic_navigat_auction);
        }
        return convertView;
    }

    /**
     * Worked case: a winner whose userid equals application.userid gives ic_navigat_auction_press,
     * while a null winner or another user's id gives ic_navigat_auction.
     */
    public int getStatusImages(Entity.winnerJson entity) {
        if (entity == null) return R.mipmap.ic_navigat_auction;
        else {
            if (entity.userid.equals(application.userid))
                return R.mipmap.ic_navigat_auction_press;
            else
                return R.mipmap.ic_navigat_auction;
        }
    }

    /**
     * Returns an HTML font snippet that getView passes to funClass.toHtml: green 4caf50 when the
     * winner is the current user, and grey bfbfbf when the winner is null or is someone else.
     */
    public String getStatus(Entity.winnerJson entity) {
        if (entity == null) return "<font color=#bfbfbf>未中奖</font>";
        else {
            if (entity.userid.equals(application.userid))
                return "<font color=#4caf50>已中奖</font>";
            else
                return "<font color=#bfbfbf>未中奖</font>";
        }
    }

    /**
     * Caches a row's views so a recycled row can be rebound without calling findViewById again.
     */
    class ViewHolder {
        TextView title, content, status;
        ImageView images;
    }
}
