/*
 * Backs a single-choice list of amount options built from Entity.sqCommDetailsSelect rows, each
 * showing a title and a price in points. add appends rows. setItemStatus and setCustData clear
 * every row's status before marking one, so at most one row is highlighted after either call.
 * getView picks each row's background from its status. It prints either the row's fixed money or a
 * price derived from number and the constructor's price, and shows the flycolabe label only for
 * fixed-money rows.
 */
package com.taltetix.parttime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.flyco.labelview.LabelView;
import com.taltetix.parttime.R;
import com.taltetix.parttime.entity.Entity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 社区评论的数字选择的适配器
 */
public class shequ_commnum_adapter extends BaseAdapter {
    /**
     * Backing rows; the selection methods mutate status, number and title on these objects in
     * place.
     */
    private List<Entity.sqCommDetailsSelect> mList;
    private LayoutInflater mInflater;
    private Context context;
    private String unit = "";
    /**
     * Per-unit rate multiplied by a row's number when that row has no fixed money value.
     */
    private double price;

    private class ViewHolder {
        FrameLayout item_layout;
        TextView title;
        TextView money;
        LabelView flycolabe;
    }

    public shequ_commnum_adapter(Context context, String unit, double price) {
        this.context = context;
        this.price = price;
        this.unit = unit;
        if (mList == null) {
            mList = new ArrayList<Entity.sqCommDetailsSelect>();
        }
        mInflater = LayoutInflater.from(context);
    }

    /**
     * 添加数据
     *
     * @param list 数据对象
     */
    public void add(List<Entity.sqCommDetailsSelect> list) {
        if (this.mList == null) {
            this.mList = new ArrayList<Entity.sqCommDetailsSelect>();
        }
        // Appends in the given order and keeps the existing rows; list must not be null.
        for (int i = 0; i < list.size(); i++) {
            this.mList.add(list.get(i));
        }
        notifyDataSetChanged();
    }

    /**
     * 设置列表的点击状态
     *
     * @param position 位置
     * @param status   状态
     */
    public void setItemStatus(int position, boolean status) {
        // Clears every row first so only position keeps a status; passing false leaves no row
        // selected. position must be a valid index or get throws.
        for (int i = 0; i < mList.size(); i++) {
            mList.get(i).status = false;
        }
        mList.get(position).status = status;
        notifyDataSetChanged();
    }

    /**
     * 获取点击的数量
     *
     * @param position 位置
     * @return 数量
     */
    public int getNum(int position) {
        // Reads the number field, which setCustData may have replaced for this row.
        return mList.get(position).number;
    }

    /**
     * 获取数据
     *
     * @param position 位置
     * @return bean对象
     */
    public Entity.sqCommDetailsSelect getData(int position) {
        return mList.get(position);
    }

    /**
     * 自定义选择
     *
     * @param position position
     * @param zong     自定义数量
     */
    public void setCustData(int position, int zong) {
        for (int i = 0; i < mList.size(); i++) {
            mList.get(i).status = false;
        }
        // Overwrites the chosen row's number and title with zong, so getNum(position) returns it
        // and the row displays it as text. For example, zong 25 gives the title "25".
        mList.get(position).number = zong;
        mList.get(position).status = true;
        mList.get(position).title = zong + "";
        notifyDataSetChanged();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.layout_shequ_comm_number_item, null);
            viewHolder.item_layout = (FrameLayout) convertView.findViewById(R.id.item_layout);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.money = (TextView) convertView.findViewById(R.id.money);
            viewHolder.flycolabe = (LabelView) convertView.findViewById(R.id.flycolabe);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // Recycled rows are blanked before rebinding so text from an earlier position does not
            // linger.
            viewHolder.title.setText("");
            viewHolder.money.setText("");
        }

        if (mList.get(position).status) {
            viewHolder.item_layout.setBackgroundResource(R.drawable.bg_shequ_comm_onclick_true);
        } else {
            viewHolder.item_layout.setBackgroundResource(R.drawable.bg_shequ_comm_onclick_false);
        }
        viewHolder.title.setText(mList.get(position).title);
        // money 0 means the price is derived: number times price, rounded up. For example, number
        // 3 and price 1.5 give 4.5, then ceil gives 5.0. The pattern prints whole values with no
        // decimal point, so the row shows "5积分".
        if (mList.get(position).money == 0) {
            DecimalFormat df = new DecimalFormat("###################.###########");
            viewHolder.money.setText(df.format(Math.ceil(mList.get(position).number * price)) + "积分");
            viewHolder.flycolabe.setVisibility(View.GONE);
        } else {
            viewHolder.flycolabe.setVisibility(View.VISIBLE);
            viewHolder.money.setText(mList.get(position).money + "积分");
        }

        return convertView;
    }
}
