/*
 * Backs a list of payment-method choices, each with an icon resource, a title and a type string.
 * Entries are appended with add, which refreshes the list. getView shows each entry's title and
 * icon, and getType lets a caller map a chosen position back to that entry's type.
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

public class paydialogs_adapter extends BaseAdapter {
    private Context context; //上下文参数
    private LayoutInflater mInflater; //视图容器
    private List<paydialogs> mList; //数据源

    public paydialogs_adapter(Context context){
        this.context = context; //设置指定Activity内有效
        if (mList == null) {
            mList = new ArrayList<paydialogs>();
        }
        mInflater = LayoutInflater.from(context);  //初始化视图容器
    }
    /**
     * `images` must be a drawable resource id, because getView passes it to setImageResource.
     */
    public void add(int images,String title,String type){
        paydialogs item=new paydialogs();
        if (mList == null) {
            mList = new ArrayList<paydialogs>();
        }
        item.images=images;
        item.title=title;
        item.type=type;
        mList.add(item);
        notifyDataSetChanged(); //刷新视图
    }

    //获取项数，适配器项数不为0，否则不显示项目
    @Override
    public int getCount() {
        return mList.size();
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the type string given to add for that position; an invalid position throws
     * IndexOutOfBoundsException.
     */
    public String getType(int position){
       return mList.get(position).type;
    }


    /*
    description: 获取适配器每一项的显示视图
    */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder=new ViewHolder();
            convertView = mInflater.inflate(R.layout.layout_paydialogs_item, null); //加载布局
            // 获取list_item布局文件的视图
            holder.title=(TextView)convertView.findViewById(R.id.title);
            holder.images=(ImageView)convertView.findViewById(R.id.images);
            convertView.setTag(holder);
        } else{
            holder=(ViewHolder) convertView.getTag();
        }
        // Both fields are reset on every call, so a recycled row never keeps another entry's title
        // or icon.
        holder.title.setText(mList.get(position).title);
        holder.images.setImageResource(mList.get(position).images);
        return convertView;
    }

    //声明变量
    private class ViewHolder {
        TextView title;
        ImageView images;
    }

    //支付方式项
    private class paydialogs{
        public int images;//图标
        public String title;//标题
        /**
         * Never displayed; it is only returned by getType.
         */
        public String type;
    }
}
