/*
 * Lists payment packages, each with its points amount, a price string and optional bonuses. Each
 * addData call creates one entry and refreshes the list. getView shows the bonus line only when at
 * least one bonus count is nonzero. A button press reports the position and price to the
 * registered callback, along with the bonus text when there is any, or null when there is none.
 */
package com.taltetix.parttime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.taltetix.parttime.R;
import com.taltetix.parttime.entity.Entity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class pay_adapter extends BaseAdapter{
    private Context context; //上下文参数
    private LayoutInflater mInflater; //视图容器
    private List<Entity.pay_list_data> mList; //数据源
    /**
     * Optional; if it is not set, button presses do nothing.
     */
    private buttonClickCall call;//回调函数

    // 定义一个接口
    public interface buttonClickCall {
        /**
         * `gift` is null when the package has no bonus, and otherwise holds the text from
         * getGiftContent.
         */
        void call(int position,String rmb,String gift);
    }

    //设置按钮回调函数
    public void setButtonClickCall(buttonClickCall call){
        this.call=call;
    }
    //创建构造
    public pay_adapter(Context context) {
        this.context = context; //设置指定Activity内有效
        mInflater = LayoutInflater.from(context);  //初始化视图容器
        mList=new ArrayList<Entity.pay_list_data>();
    }
    //添加数据
    public void addData(int money,String rmb,int extra_money,int jp_num,int top_num){
        // `rmb` is kept as given and shown after "¥ " unchanged.
        Entity.pay_list_data data=new Entity.pay_list_data();
        data.money=money;
        data.rmb=rmb;
        data.extra_money=extra_money;
        data.jp_num=jp_num;
        data.top_num=top_num;
        mList.add(data);
        notifyDataSetChanged(); //刷新视图
    }
    //获取数据总量，即mList长度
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
    //创建视图，视图滚到当前区域时被调用
    @Override
    public View getView(final  int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        //观察convertView随ListView滚动情况
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_pay_item, null); //加载布局
            holder=new ViewHolder();
            //绑定全局变量，指定到列表的行控件
            holder.money=(TextView)convertView.findViewById(R.id.money);
            holder.content=(TextView)convertView.findViewById(R.id.content);
            holder.button=(Button)convertView.findViewById(R.id.button);

            convertView.setTag(holder);
        } else{
            holder=(ViewHolder) convertView.getTag();
        }

        // The bonus line is hidden when all three bonus counts are zero, because getGiftContent
        // would then have no bonus to list.
        if (mList.get(position).extra_money==0&&mList.get(position).jp_num==0&&mList.get(position).top_num==0){
            holder.content.setVisibility( View.GONE);
        }else{
            holder.content.setVisibility( View.VISIBLE);
        }
        // For example, 12000 points are shown as "12,000积分".
        holder.money.setText(addComma(mList.get(position).money)+"积分");
        holder.content.setText(getGiftContent(position));
        holder.button.setText("¥ "+mList.get(position).rmb);
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                   if (call!=null){
                       // Uses the same all-zero test as the visibility check above, so the
                       // callback gets null exactly when no bonus line is shown.
                       if (mList.get(position).extra_money==0&&mList.get(position).jp_num==0&&mList.get(position).top_num==0){
                           call.call(position,mList.get(position).rmb,null);
                       }else{
                           call.call(position,mList.get(position).rmb,getGiftContent(position));
                       }
                   }
            }
        });
        return convertView;
    }

    //声明变量
    class ViewHolder {
        TextView money;
        TextView content;
        Button button;
    }

    /**
     * Groups thousands with commas, for example 1234567 → "1,234,567".
     */
    private static String addComma(int num) {
        return new DecimalFormat(",###").format(num);
    }
    /**
     * Formats a numeric string to two decimals, for example "5" → "5.00". It throws
     * NumberFormatException if the string is not a number.
     */
    private static String addCommaMoney(String money) {
        return new DecimalFormat("0.00").format(Double.parseDouble(money));
    }
    /**
     * Starts with "再送" and appends one line for each nonzero bonus, in the order points, top
     * cards, coins, each line ending in a newline.
     */
    public String getGiftContent(int position){
        String gift="";
         gift+="再送";
         gift+=(mList.get(position).extra_money==0?"":mList.get(position).extra_money+"积分\n");
         gift+=(mList.get(position).top_num==0?"":mList.get(position).top_num+"张置顶卡\n");
         gift+=(mList.get(position).jp_num==0?"":mList.get(position).jp_num+"个拍币\n");
         // Drops the final character, which is the trailing newline when any bonus exists. For
         // example, extra 100, top 2 and jp 0 give "再送100积分\n2张置顶卡".
         gift=gift.substring(0,gift.length()-1);
         return gift;
    }
}
