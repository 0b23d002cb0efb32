/*
 * Backs a list whose rows each show an image, a title, an amount, a description and a button, all
 * kept in an in-memory list that addData appends to. getView binds one row from that list and
 * recycles row views through a ViewHolder stored in the view's tag. setEnabled and setButtonTitle
 * change one stored row and then refresh, so the button state survives view recycling. Button taps
 * pass the row position to the callback registered with setButtonClicklist, if one is set.
 */
package com.taltetix.parttime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.taltetix.parttime.R;

import java.util.ArrayList;
import java.util.List;

public class mian_adapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Data> mList;
    private Context context;
    /**
     * Optional listener for button taps; while it is null, taps do nothing.
     */
    private buttonCallback mCallback;

    public mian_adapter(Context context) {
        this.context=context;
        this.mInflater = LayoutInflater.from(context);
        mList =new ArrayList<>();
    }

    /**
     * Appends one row and refreshes at once, so adding N rows causes N refreshes; images is an int
     * handed to Glide's load, which treats it as a resource id.
     */
    public void addData(int images,String title,String money,String button,String content,boolean enabled){
        Data data=new Data();
        data.images=images;
        data.title=title;
        data.money=money;
        data.button=button;
        data.content=content;
        data.enabled=enabled;
        mList.add(data);
        notifyDataSetChanged();
    }

    public void setButtonClicklist(buttonCallback c){
        mCallback=c;
    }

    /**
     * position must be a valid index, or List.get throws IndexOutOfBoundsException; the flag is
     * stored in the row data rather than the view, so it still applies after the view is recycled.
     */
    public void setEnabled(int position,boolean enabled){
        mList.get(position).enabled=enabled;
        notifyDataSetChanged();
    }

    public void setButtonTitle(int position,String button){
        mList.get(position).button=button;
        notifyDataSetChanged();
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
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means there is no recycled row, so one is inflated and its children are
        // cached in a holder; otherwise the cached holder is reused.
        if (view == null) {
            view = mInflater.inflate(R.layout.layout_mian_item, null);
            holder = new ViewHolder();
            holder.images = (ImageView) view.findViewById(R.id.images);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.money = (TextView) view.findViewById(R.id.money);
            holder.content = (TextView) view.findViewById(R.id.content);
            holder.button = (Button) view.findViewById(R.id.button);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Glide replaces any earlier request on this recycled ImageView, and a failed load shows
        // the error image.
        Glide.with(context).load(mList.get(i).images).error(R.mipmap.ic_images_error).into(holder.images);

        holder.title.setText(mList.get(i).title);
        holder.money.setText(mList.get(i).money+" 积分");
        holder.content.setText(mList.get(i).content);
        holder.button.setText(mList.get(i).button);
        // Every field is set again on each bind, because a recycled view still shows the values of
        // the row it last held.
        holder.button.setEnabled(mList.get(i).enabled);
        // A new listener is attached on each bind, so the captured i matches the row this recycled
        // view now shows.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCallback!=null){
                    mCallback.Clicklists(i);
                }
            }
        });

        return view;
    }

    class ViewHolder {
        ImageView images;
        TextView title,money,content;
        Button button;
    }

    private class Data{
        int images;
        String title,money,content,button;
        /**
         * The button starts disabled unless addData passes true.
         */
        boolean enabled=false;
    }

    public interface buttonCallback{
        void Clicklists(int position);
    }
}
