/*
 * Lists categories read from the global application.sortData, one row per category, each showing
 * the category name above a nested grid of its items. The adapter holds no copy of the data, so
 * its count and its rows reflect whatever sortData contains when the list view asks. A null
 * sortData counts as zero rows. Each grid gets its own new_task_gridview_adapter, which is built
 * only when a row is bound to a different category.
 */
package com.taltetix.parttime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetix.parttime.R;
import com.taltetix.parttime.utils.application;
import com.taltetix.parttime.view.gridViewForScr;

public class new_task_adapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;

    public new_task_adapter(Context context){
        this.context=context;
        mInflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return application.sortData==null?0:application.sortData.size();
    }

    @Override
    public Object getItem(int i) {
        return application.sortData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.layout_new_task_list_item, null);
            holder = new ViewHolder();
            holder.fenlei=(TextView) view.findViewById(R.id.fenlei);
            holder.gridview =(gridViewForScr) view.findViewById(R.id.gridview);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }

        holder.fenlei.setText(application.sortData.get(i).sortName);

        // The comparison is by reference: the grid keeps the category object it was built for in
        // its tag, so a recycled row creates a new grid adapter only when it shows a different
        // category, and binding the same category again keeps the existing adapter.
        if(holder.gridview.getTag() != application.sortData.get(i)){
            holder.gridview.setTag(application.sortData.get(i));
            new_task_gridview_adapter adapter=new new_task_gridview_adapter(holder.gridview,context,application.sortData.get(i).data);
            holder.gridview.setAdapter(adapter);
        }

        // A category with no items, where data.size() is 0, hides the grid, so the row shows only
        // its name.
        if(application.sortData.get(i).data.size()<1){
            holder.gridview.setVisibility(View.GONE);
        }else{
            holder.gridview.setVisibility(View.VISIBLE);
        }

        return view;
    }

    class ViewHolder {
        TextView fenlei;
        gridViewForScr gridview;
    }
}
