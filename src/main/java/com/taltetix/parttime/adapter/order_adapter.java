/*
 * Shows a user's order records in an expandable list and queries an order's progress from the
 * server. The list view is handed in at construction, and its item-click listener toggles each
 * record's `status` flag. getView reads that flag, and a second flag, to choose between running
 * the height animation and simply setting visibility. Pressing a row's query button stores the row
 * index in `myPosition` and posts a signed request. The response goes through toProssJson, which
 * may change that row's record, and the result is shown in a dialog. The context must be an
 * Activity, because it is cast to one for the animations and dialogs.
 */
package com.taltetix.parttime.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lacc.xiaolibrary.funClass;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.taltetix.parttime.R;
import com.taltetix.parttime.entity.Entity;
import com.taltetix.parttime.utils.AnimatorUtil;
import com.taltetix.parttime.utils.application;
import com.taltetix.parttime.utils.funna;
import com.taltetix.parttime.view.alertDialog;
import com.taltetix.parttime.view.footerListView;
import com.taltetix.parttime.view.loadDialog;

import java.util.ArrayList;
import java.util.List;

public class order_adapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater; //视图容器
    /**
     * Holds the records in display order; a list position is also the index used by getOrderID,
     * getView and `myPosition`.
     */
    private List<Entity.sqOrderRecord.RecordItem> mList; //数据源
    private footerListView listview;
    /**
     * One dialog shared by every query; it is shown when a request is sent and dismissed by either
     * response path.
     */
    private loadDialog loadingView;
    private funna fun=new funna();//funna 工具对象
    private Gson gson=new Gson();//新建GSON对象
    //创建构造
    public order_adapter(Context context, footerListView listview) {
        this.listview = listview;
        this.context = context;
        if (mList == null) {
            mList = new ArrayList<Entity.sqOrderRecord.RecordItem>();
        }
        mInflater = LayoutInflater.from(context);
        loadingView = new loadDialog(context);//loadDialog
        // Clicking a row flips its `status` between expanded (true) and collapsed (false), then
        // redraws so getView can animate the change.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (mList.get(position).status) {
                    mList.get(position).status = false;
                } else {
                    mList.get(position).status = true;
                }
                notifyDataSetChanged(); //刷新适配器
            }
        });//true 展开，false收起
    }

    /**
     * Does not refresh the list, so callers must call notifyDataSetChanged after adding.
     */
    public void add(Entity.sqOrderRecord.RecordItem item) {
        if (mList == null) {
            mList = new ArrayList<Entity.sqOrderRecord.RecordItem>();
        }
        mList.add(item);
    }
    /**
     * Like add, this leaves the redraw to the caller.
     */
    public void clearData(){
        mList.clear();
    }

    /**
     * Throws IndexOutOfBoundsException if `i` is not a current position.
     */
    public int getOrderID(int i){
        return mList.get(i).orderid;
    }
    public int getCount() {
        return mList.size(); //返回数组的长度
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses the recycled row and its ViewHolder when one is given, so every field must be set
     * again here to overwrite the previous record's values.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        //观察convertView随ListView滚动情况
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_order_item, null); //加载布局
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.order_id = (TextView) convertView.findViewById(R.id.order_id);
            holder.jindu = (TextView) convertView.findViewById(R.id.jindu);

            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.text_layout = (LinearLayout) convertView.findViewById(R.id.text_layout);//覆盖内容
            holder.btn_layout = (LinearLayout) convertView.findViewById(R.id.btn_layout);
            holder.images = (ImageView) convertView.findViewById(R.id.images);//图片查看更多
            holder.logo = (ImageView) convertView.findViewById(R.id.logo);
            holder.button = (Button) convertView.findViewById(R.id.button);//复制
            holder.button2 = (Button) convertView.findViewById(R.id.button2);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(mList.get(position).name);
        holder.text.setText(funClass.toHtml(context, mList.get(position).edit_json));
        holder.order_id.setText(funClass.toHtml(context,"订单号: "+mList.get(position).orderid));
        holder.time.setText(mList.get(position).time);
        //修改订单状态
        if (mList.get(position).order_status==0){
            // Status 0 hides the progress text and disables the query button.
            holder.jindu.setVisibility(View.GONE);
            holder.jindu.setText("");
            holder.button2.setEnabled(false);
        }else if(mList.get(position).order_status==1){
            // Status 1 shows an empty progress line and allows querying.
            holder.jindu.setVisibility(View.VISIBLE);
            holder.jindu.setText("");
            holder.button2.setEnabled(true);
        }else if(mList.get(position).order_status==2){
            // Status 2 is a refunded order: its refund text is shown and querying is disabled.
            holder.jindu.setVisibility(View.VISIBLE);
            holder.jindu.setText("已退单, "+mList.get(position).tui_text);
            holder.button2.setEnabled(false);
        }
        // A record whose `sq_orderid` is "0" can never be queried, whatever its status.
        if (mList.get(position).sq_orderid.equals("0")){
            holder.button2.setEnabled(false);
        }

        holder.button.setOnClickListener(new View.OnClickListener() {
            //复制按钮
            @Override
            public void onClick(View view) {
                // Copies the order number, converted to a string, through the library helper.
                funClass.置剪辑版文本(context,mList.get(position).orderid+"");
                application.MToast(context,"已复制订单号");
            }
        });

        holder.button2.setOnClickListener(new View.OnClickListener() {
            //查询进度按钮
            @Override
            public void onClick(View view) {
                // Records which row is being queried so toProssJson can update that record when
                // the response arrives.
                myPosition=position;
                getOrderPross(mList.get(position).orderid+"");
            }
        });


        // `animator_status` records whether the open animation has already played, so later
        // redraws only set visibility. For example, clicking a collapsed row sets `status` true
        // while `animator_status` is false, so the row animates open and the flag becomes true.
        // Collapsing it then animates closed and resets the flag.
        if(mList.get(position).status){ //展开状态
            if (!mList.get(position).animator_status){
                AnimatorUtil.animHeightToView((Activity) context,holder.text_layout,true,200);//加动画
                mList.get(position).animator_status=true;
            }else{//非动画状态
                holder.text_layout.setVisibility(View.VISIBLE);
            }
            holder.images.setImageResource(R.mipmap.ic_arrow_right_b_bottom);
        }else {//收起状态
            if (mList.get(position).animator_status){
                AnimatorUtil.animHeightToView((Activity) context,holder.text_layout,false,200);//减动画
                mList.get(position).animator_status=false;
            }else {
                holder.text_layout.setVisibility(View.GONE); //否则隐藏元素
            }
            holder.images.setImageResource(R.mipmap.ic_arrow_right_b);
        }

        // The placeholder is shown while the image loads, and the error image is shown if loading
        // fails.
        Glide.with(context).load(mList.get(position).images).error(R.mipmap.ic_images_error).placeholder(R.mipmap.ic_images_load).into(holder.logo);
        return convertView;
    }
    //声明变量
    class ViewHolder {
        TextView title;
        TextView order_id;
        TextView jindu;
        TextView text;
        TextView time;
        LinearLayout text_layout;//覆盖布局
        LinearLayout btn_layout;
        ImageView images;
        ImageView logo;
        Button button;
        Button button2;
    }

    /**
     * Shared by every row, so only the most recent query's row receives the response update.
     */
    int myPosition=0;//当前操作的订单位置
    /**
     * The server receives the action id "inquiry", the order id, the token, a timestamp, a random
     * 32-character value and a `ticket`. The ticket is the MD5 of those values joined in that
     * order, followed by the user string.
     */
    public void getOrderPross(String order_id) {
        String token = application.token;
        String id = "inquiry";
        String code = Long.toString(funClass.取现行时间戳());
        String sign = funClass.取随机字符串(false, 32);
        String ticket = fun.getUser(context);//获取用户信息
        ticket = funClass.取MD5(id + order_id + token + code + sign + ticket); //把要求的字段加起来再获取MD5
        OkGo.<String>post(application.apiUrl + "order/sq_order.php")
                .params("id", id)
                .params("orderid", order_id)
                .params("token", token)
                .params("code", code)
                .params("sign", sign)
                .params("ticket", ticket)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        toProssJson(response.body().toString());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        loadingView.dismiss();
                        application.MToast(context, "查询失败，请检查网络连接(" + response.code() + ")");
                    }
                });
        // Runs right after the request is queued, before either callback, which both dismiss the
        // dialog.
        loadingView.show(null, true);//显示loadDialog
    }
    /**
     * Handles the server reply. A body that cannot be parsed, or parses to null, is shown raw in
     * an alert.
     */
    public void toProssJson(String response){
        loadingView.dismiss();//关闭loadDialog

        Entity.sqOrderQuery sqOrderQuery;

        try{
            sqOrderQuery = gson.fromJson(response, Entity.sqOrderQuery.class);
        }catch (Exception e){
            alert("查询失败，请稍后重试。\n"+response);
            return;
        }
        if (sqOrderQuery == null) {
            alert("查询失败，请稍后重试。\n"+response);
            return;
        }
        // A failed reply with code 10002 is treated as a refund. The alert shows the server text,
        // and the stored row is marked status 2 with a refund note. For example, money 50 and
        // ratio 12.5 give "退回50积分(12.50%)".
        if (!sqOrderQuery.msg && sqOrderQuery.code == 10002) {
            alert(sqOrderQuery.content);
            mList.get(myPosition).order_status=2;//更新数值
            mList.get(myPosition).tui_text="退回"+sqOrderQuery.money+"积分("+String.format("%.2f",sqOrderQuery.ratio)+"%)";
            notifyDataSetChanged();//刷新adapter
            return;
        }

        // Any other failure shows the server's content as rich text.
        if (!sqOrderQuery.msg) {
            alert(funClass.toHtml(context,sqOrderQuery.content));
            return;
        }

        // A successful reply is turned into a progress summary by getMessage.
        alert(funClass.toHtml(context,getMessage(sqOrderQuery)));
    }
    /**
     * Builds the HTML text for a successful query from `order_state`. States "0" and "1" share the
     * waiting message, "4" means refunded and "5" means a refund is in progress. Every other state
     * lists the ordered, initial and current counts, followed by orderStatus's line.
     */
    public String getMessage(Entity.sqOrderQuery data) {
        String msg;

        if(data.order_state.equals("0"))
            msg = "<font color=#00897B>等待开始中..</font><br>(超过12小时还没有开始，请联系客服)";
        else if(data.order_state.equals("1"))
            msg = "<font color=#00897B>等待开始中..</font><br>(超过12小时还没有开始，请联系客服)";
        else if(data.order_state.equals("4"))
            msg = "<font color=#F44336>订单已退单</font>";
        else if (data.order_state.equals("5"))
            msg = "<font color=#F44336>订单退单中,请稍后查询</font>";
        else
            msg = "下单量："+data.need_num_0 +
                    "<br/>初始数量：" + data.start_num +
                    "<br/>当前数量：" +data.now_num +
                    "<br/>" + orderStatus(data.order_state, data.need_num_0,data.start_num, data.now_num);

        return msg;
    }

    /**
     * State "2" computes percent progress from the three count strings, state "3" reports
     * completion, and any other state is reported as unknown. In state "2" the counts must be
     * numeric, or parseDouble throws NumberFormatException.
     */
    public String orderStatus(String order_state, String need_num_0, String start_num, String now_num)
    {
        if(order_state.equals("2")) {
            double need = Double.parseDouble(need_num_0);

            double base = Double.parseDouble(start_num);
            // Progress is counted from the initial number, not from zero. For example, need 200,
            // start 100 and now 150 give (150 − 100) / 200 × 100 = 25.00%.
            double progress =  (((Double.parseDouble(now_num)) - base) / need * 100);
            return "<font color=#00897B>该订单正在进行中("+String.format("%.2f",progress) + "%)..</font>";
        }
        else if(order_state.equals("3"))
            return "<font color=#43A047>订单已完成,如果刚下的单就显示已完成,请耐心等待到账</font>";
        else
            return "<font color=#00897B>订单状态未知</font>";
    }
    //弹出提示框,用作确定
    public void alert(String str) {
        // Skips the dialog while the Activity is finishing, because a window shown for a finishing
        // Activity can fail to attach.
        if (((Activity) context).isFinishing()) {
            return;
        }
        new alertDialog(context).setTitle("提示")
                .setText(str).setMessageType(alertDialog.LEFT).isRichText(true).setConfirmText("确认")
                .setOnClickListener(new alertDialog.OnClickListener() {
                    @Override
                    public void ClickListener(int Tag, AlertDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }


    //弹出提示框,用作确定
    public void alert(Spanned str) {
        // Same guard as the String overload; this one takes text that is already styled.
        if (((Activity) context).isFinishing()) {
            return;
        }
        new alertDialog(context).setTitle("提示")
                .setText(str).setMessageType(alertDialog.LEFT).isRichText(true).setConfirmText("确认")
                .setOnClickListener(new alertDialog.OnClickListener() {
                    @Override
                    public void ClickListener(int Tag, AlertDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }

}
