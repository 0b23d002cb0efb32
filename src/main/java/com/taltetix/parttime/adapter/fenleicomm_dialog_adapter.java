/*
 * Holds the category rows of a comment dialog. Each row is a drawable resource id, a category name
 * and that category's list of comment strings. add() appends a row and refreshes the list at once.
 * getView() draws only the icon and the name, and getValue(position) gives the caller the comment
 * strings of a chosen row.
 */
package com.taltetix.parttime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltetix.parttime.R;

import java.util.ArrayList;
import java.util.List;

//分类评论列表
public class fenleicomm_dialog_adapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Rows in insertion order, so position i in getView and getValue is index i here.
     */
    private List<itemData> mList;

    public fenleicomm_dialog_adapter(Context context) {
        mList = new ArrayList<itemData>();
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Record for one row. It is private, so getItem returns it only as an Object and outside code
     * reads the comments through getValue.
     */
    private class itemData {
        public int images;//图片资源
        public String title;//分类名
        public List<String> value;//评论内容
    }

    /**
     * 添加单个数据
     */
    public void add(int images, String title, List<String> value) {
        itemData data = new itemData();
        data.images = images;
        data.title = title;
        // The list is stored as passed, so later changes the caller makes to it show up in
        // getValue.
        data.value = value;
        mList.add(data);
        // Refreshes at once, so each added category appears without the caller asking.
        notifyDataSetChanged();
    }

    /**
     * 该分类的评论内容
     */
    public List<String> getValue(int position) {
        return mList.get(position).value;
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
        // Inflates and caches child views only when there is no row to reuse. A reused row keeps
        // its holder in its tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.layout_fenleicomm_dialog_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.images = (ImageView) convertView.findViewById(R.id.images);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(mList.get(position).title);
        // images is a drawable resource id, so it is set directly instead of through an image
        // loader.
        holder.images.setImageResource(mList.get(position).images);

        return convertView;
    }

    private class ViewHolder {
        TextView title;
        ImageView images;
    }

}
