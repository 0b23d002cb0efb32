/*
 * Shows money records as list rows, each with a title, optional detail text, an optional signed
 * amount and a time. Records are added with add and removed with clearData. Neither method calls
 * notifyDataSetChanged, so the owner must refresh the list after changing it. getView hides the
 * text and amount views when their values are empty and colours the amount by its sign through
 * getColor.
 */
package com.taltetix.parttime.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lacc.xiaolibrary.funClass;
import com.taltetix.parttime.R;
import com.taltetix.parttime.entity.Entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Record list that reads a shared list of Entity.moneyRecord.RecordItem items.
 */
public class money_record_adapter extends BaseAdapter {

   private LayoutInflater mInflater;
   private List<Entity.moneyRecord.RecordItem> mList;
   private Context context;

    public money_record_adapter(Context context){
        this.context=context;
        if(mList==null){
            mList=new ArrayList<>();
        }
        mInflater=LayoutInflater.from(context);
    }

    /**
     * Does not notify the list view, so a caller that adds several records can refresh once
     * afterwards.
     */
    public void add(Entity.moneyRecord.RecordItem data){
        if(mList==null){
            mList=new ArrayList<>();
        }
        mList.add(data);
    }

    public void clearData(){
        mList.clear();
    }

    /**
     * Returns the id of the record at position; a bad index throws IndexOutOfBoundsException.
     */
    public String getOrderID(int position){
        return mList.get(position).id;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {


        ViewHolder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.layout_money_record_item, null);
            holder = new ViewHolder();
            holder.title=(TextView)view.findViewById(R.id.title);
            holder.money=(TextView)view.findViewById(R.id.money);
            holder.text=(TextView)view.findViewById(R.id.text);
            holder.time=(TextView)view.findViewById(R.id.time);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.title.setText(mList.get(position).name);
        // This is applied again on every bind so a long title scrolls as a marquee.
        setTextMarquee(holder.title);

        // text must be non-null, because equals is called on it; an empty value hides the detail
        // view, so a recycled row does not keep stale text.
        if(!mList.get(position).text.equals("")){
            holder.text.setVisibility(View.VISIBLE);
            holder.text.setText(funClass.toHtml(context,mList.get(position).text));
        }else{
            holder.text.setVisibility(View.GONE);
        }
        // Hides the amount when it is empty or one character long, for example "+" or "5"; a value
        // such as "-12.5" is shown and passed to getColor.
        if(mList.get(position).plus_less.equals("") || mList.get(position).plus_less.length()==1){
            holder.money.setVisibility(View.GONE);
        }else {
            holder.money.setVisibility(View.VISIBLE);
            holder.money.setText(mList.get(position).plus_less);
            holder.money.setTextColor(Color.parseColor(getColor(mList.get(position).plus_less)));
        }

        holder.time.setText(mList.get(position).time);

        return view;
    }


    /**
     * Parses money as a double. Negative values such as "-3" get the first colour, while zero and
     * positive values such as "+3" get the second. A non-numeric string throws
     * NumberFormatException.
     */
    public String getColor(String money){
        double s=Double.parseDouble(money);
        if(s<0){
            return "#FD8301";
        }else{
            return "#039BE5";
        }
    }

    /**
     * MARQUEE ellipsizing only animates on a single-line TextView that is selected, so these
     * settings are applied together; a null view is ignored.
     */
    private void setTextMarquee(TextView tv){
        if(tv!=null){
            tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            tv.setSingleLine(true);
            tv.setSelected(true);
            tv.setFocusable(true);
            tv.setFocusableInTouchMode(true);
        }
    }

    class ViewHolder {
        TextView money,time,title,text;
    }
}
