/*
 * List adapter for the welfare page's activity entries; each row shows a title, an end-time line
 * and an image loaded by Glide. The constructor takes the ListView itself and installs its
 * item-click listener, which passes the tapped item to the callback set through
 * setOnClickItemCall. addData appends one item and refreshes the list at once. getView reuses rows
 * through a ViewHolder stored in each row's tag.
 */
package com.taltetix.parttime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.taltetix.parttime.R;
import com.taltetix.parttime.entity.Entity;

import java.util.ArrayList;
import java.util.List;

//福利页面
public class doing_adapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private List<Entity.doingData> mList;
    /**
     * Kept so the constructor can attach the click listener; the caller still has to set this
     * adapter on the list.
     */
    private ListView listview;

    public doing_adapter(Context context, ListView listview) {
        this.context = context;
        this.listview = listview;
        mInflater = LayoutInflater.from(context);
        mList = new ArrayList<>();

        this.listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Clicks are ignored while no callback is set, and the click position indexes
                // mList directly.
                if (call != null) {
                    call.on(mList.get(i));
                }
            }
        });
    }

    /**
     * @param data 添加单个数据
     */
    public void addData(Entity.doingData data) {
        mList.add(data);
        // Each add triggers a refresh, so adding many items redraws the list once per item.
        notifyDataSetChanged();
    }

    /**
     * 回调接口
     */
    public interface onClickItemCall {
        void on(Entity.doingData item);
    }

    /**
     * Read on every click, so it can be set or replaced after construction.
     */
    private onClickItemCall call;

    public void setOnClickItemCall(onClickItemCall call) {
        this.call = call;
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
            convertView = mInflater.inflate(R.layout.layout_doing_item, null);
            holder = new ViewHolder();
            holder.images = (ImageView) convertView.findViewById(R.id.images);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.end_time = (TextView) convertView.findViewById(R.id.end_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(mList.get(position).title);
        //end_time 为 0 时活动已结束
        if (mList.get(position).end_time.equals("0")) {
            holder.end_time.setText("活动已结束");
        } else {
            // Any value other than "0" is shown as given after the label.
            holder.end_time.setText("结束时间：" + mList.get(position).end_time);
        }
        // A placeholder shows while the image loads and the error image on failure. Loading into
        // the holder's view replaces whatever a recycled row held.
        Glide.with(context).load(mList.get(position).images).placeholder(R.mipmap.ic_images_load)
                .error(R.mipmap.ic_images_error)
                .into(holder.images);

        return convertView;
    }

    class ViewHolder {
        ImageView images;
        TextView title, end_time;
    }

}
