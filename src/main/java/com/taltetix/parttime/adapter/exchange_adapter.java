/*
 * Backs a list of goods that can be bought with points. Callers fill it with add() and empty it
 * with clearData(). getView() reuses each row through a ViewHolder kept as the row's tag, loads
 * the picture with Glide and shows the title plus either a points price or the item's own message.
 * Neither add() nor clearData() calls notifyDataSetChanged(), so the caller has to call it after
 * changing the data before the list redraws.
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

import java.util.ArrayList;
import java.util.List;

//积分兑换的商品
public class exchange_adapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Rows in display order. getCount, getItem and getView all index into this list, so a position
     * past its end throws.
     */
    private List<Entity.exchangeArrayData> mList = new ArrayList<>();

    public exchange_adapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public void add(Entity.exchangeArrayData data) {
        mList.add(data);
    }

    public void clearData() {
        mList.clear();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Entity.exchangeArrayData getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to reuse, so a new one is inflated and its
        // child views are cached in a holder stored as the tag. A reused row reads that holder
        // back and skips the findViewById lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_exchange_item, null);
            holder = new ViewHolder();
            holder.images = (ImageView) convertView.findViewById(R.id.images);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // This item's status decides the price line below. Status 1 shows, for example, 500
        // followed by 积分. Any other status shows the item's error_str as given.
        Entity.exchangeArrayData item = mList.get(position);
        // Glide shows the loading placeholder until the image arrives and shows the error image if
        // the load fails.
        Glide.with(context).load(item.images).placeholder(R.mipmap.ic_images_load)
                .error(R.mipmap.ic_images_error)
                .into(holder.images);
        holder.title.setText(item.title);
        //不可兑换时显示原因
        holder.price.setText(item.status == 1 ? item.price + "积分" : item.error_str);
        return convertView;
    }

    class ViewHolder {
        ImageView images;
        TextView title, price;
    }
}
