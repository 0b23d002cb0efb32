/*
 * Backs one category's grid of services on the community page and also handles taps on that grid.
 * The constructor attaches an item-click listener to the given GridView, which looks up the tapped
 * entry and passes it to the callback set through setOnClickItemCall. addData() appends one entry
 * and refreshes the grid. getView() reuses cells through a ViewHolder tag and shows the name and a
 * Glide-loaded image. The constructor sets only the listener, so the caller still has to set this
 * adapter on the same GridView.
 */
package com.taltetix.parttime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.taltetix.parttime.R;
import com.taltetix.parttime.entity.Entity;

import java.util.ArrayList;
import java.util.List;

//社区页面中每个分类的业务宫格
public class shequ_gridview_adapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private List<Entity.sqOrderArrayData> mList;
    /**
     * The grid whose taps this adapter handles.
     */
    private GridView gridview;

    public shequ_gridview_adapter(Context context, GridView gridview) {
        this.context = context;
        this.gridview = gridview;
        mInflater = LayoutInflater.from(context);
        mList = new ArrayList<>();

        // The click position indexes mList, which matches this adapter's positions when this
        // adapter is the one set on the grid. Taps that come before a callback is set are ignored.
        this.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (call != null) {
                    call.on(mList.get(i));
                }
            }
        });
    }

    /**
     * @param data 添加单个数据
     */
    public void addData(Entity.sqOrderArrayData data) {
        mList.add(data);
        // Refreshes after each add, so new cells appear at once.
        notifyDataSetChanged();
    }

    /**
     * 回调接口
     */
    public interface onClickItemCall {
        void on(Entity.sqOrderArrayData data);
    }

    /**
     * Null until setOnClickItemCall is called. It is read on every tap, so it can be set or
     * replaced at any time.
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
        // Inflates a cell and caches its views only when there is no cell to reuse.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_shequ_gridview_item, null);
            holder = new ViewHolder();
            holder.images = (ImageView) convertView.findViewById(R.id.images);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(mList.get(position).name);
        Glide.with(context).load(mList.get(position).images).placeholder(R.mipmap.ic_images_load)
                .error(R.mipmap.ic_images_error)
                .into(holder.images);

        return convertView;
    }

    class ViewHolder {
        ImageView images;
        TextView title;
    }

}
