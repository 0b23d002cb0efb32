/*
 * Shows a bottom-anchored sheet that lists three payment methods and, when one is tapped, builds a
 * signed payment URL and hands it to an in-app H5 dialog or a web activity, as chosen by that
 * method's settings on application. Callers set the amount and optional extras through the chained
 * setters, then call show(); show() does nothing while no amount is set. The sheet is an inner
 * styled Dialog that this class fills and shows. Its dismiss listener reports an exit through
 * ViewClick when no row was tapped, then clears per-show state. getAPPorderID posts a signed order
 * request to the same API base and retries itself on a 302 response.
 */
package com.taltetix.parttime.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lacc.xiaolibrary.funClass;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.taltetix.parttime.R;
import com.taltetix.parttime.activity.acWeb;
import com.taltetix.parttime.adapter.paydialogs_adapter;
import com.taltetix.parttime.utils.application;
import com.taltetix.parttime.utils.funna;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：支付dialog
 */

public class payDialog extends Dialog {
    /**
     * Set to true by any row tap; the dismiss listener calls exit() only while this is still
     * false, so picking a method keeps exit() from firing.
     */
    private boolean selected = false;
    private Context context;
    /**
     * The window the user actually sees: show() inflates into this styled Dialog and shows it, and
     * the H5 and WEB branches close it through dismiss().
     */
    private Dialog dialog;


    private funna fun = new funna();
    private Gson gson = new Gson();


    private View inflate;
    /**
     * images, title and type are parallel lists: index i holds the icon, label and method code of
     * one row. The click handler indexes type by row position, so all three must keep the same
     * length and order.
     */
    private List<Integer> images;
    private List<String> title;
    private List<String> type;
    private paydialogs_adapter adapter;

    private ListView listview;
    private LinearLayout top_layout;
    private TextView top_textview;
    private loadDialog loadView;
    private String money;
    private Spanned top_text;
    private h5PayDialogs h5payDialogs;
    private payDialog.ViewClick viewClick;
    /**
     * Sent in both the signed text and the query; it starts as "0" and the dismiss listener sets
     * it back to "0", so NLB() must be called again before each show that needs another value.
     */
    private String nlb = "0";

    /**
     * Unlike nlb, this is not reset on dismiss, so a value set once is carried into every later
     * payment from the same instance.
     */
    private String attr = "";

    public payDialog setViewClick(payDialog.ViewClick viewClick){
        this.viewClick = viewClick;
        return this;
    }

    private TextView aTextView;

    public payDialog(Context context) {
        super(context);
        this.context = context;
        dialog = new Dialog(context, R.style.buttonDialog);

        images = new ArrayList<>();
        title = new ArrayList<>();
        type = new ArrayList<>();
        images.add(R.mipmap.ic_wxpay);
        images.add(R.mipmap.ic_alipay);
        images.add(R.mipmap.ic_qqpay);
        title.add("微信");
        title.add("支付宝");
        title.add("QQ钱包");

        type.add("wxpay");
        type.add("alipay");
        type.add("qqpay");
        loadView = new loadDialog(context);
        h5payDialogs = new h5PayDialogs(context);
    }


    /**
     * Closes the H5 payment dialog that the H5 branches open before they close the picker.
     */
    public void onResume(){
        h5payDialogs.dismiss();
    }
    /**
     * 点击事件回调
     */
    public interface ViewClick {
        public void appPaySuccess();

        public void clickBack();

        public void exit();
    }


    @Override
    public void show() {
        // 显示dialog
        if (money == null) {
            // Without an amount nothing is inflated or shown, so setMoney must be called before
            // show().
            return;
        }
        // A new layout is inflated on each show, so the view fields and the adapter below always
        // refer to the content currently on screen.
        inflate = LayoutInflater.from(context).inflate(R.layout.layout_paydialogs, null);
        dialog.setContentView(inflate);
        //让屏幕暗一点
        dialog.getWindow().setDimAmount(0.3f);
        //获取dialog所在的窗体
        Window dialogWindow = dialog.getWindow();
        //设置Dialog从窗体底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM);

        //获得窗体的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //窗口的宽度填充屏幕
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        //窗口高度包裹内容
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //将属性设置给窗体
        dialogWindow.setAttributes(lp);
        dialog.show();


        adapter = new paydialogs_adapter(context);

        listview = (ListView) inflate.findViewById(R.id.listview);
        top_layout = (LinearLayout) inflate.findViewById(R.id.top_layout);
        top_textview = (TextView) inflate.findViewById(R.id.top_textview);
        aTextView = (TextView) inflate.findViewById(R.id.a);

        listview.setAdapter(adapter);

        // Rows are added in list order, so position 0 maps to "wxpay", 1 to "alipay" and 2 to
        // "qqpay" in the click handler.
        for (int i = 0; i < images.size(); i++) {
            adapter.add(images.get(i), title.get(i), type.get(i));
        }

        //ListView的点击事件
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selected = true;
                // The row's method code is passed on as the type argument, which becomes both the
                // signed type and the type query field.
                if (type.get(position).equals("alipay")) {
                    toAlipay(type.get(position));
                } else if (type.get(position).equals("wxpay")) {
                    toWxpay(type.get(position));
                } else if (type.get(position).equals("qqpay")) {
                    toQQpay(type.get(position));
                }
            }
        });

        // Set again on each show. Dismissing after a successful hand-off also runs this listener,
        // but by then selected is true, so exit() is not called.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (viewClick != null && !selected) {
                    viewClick.exit();
                }
                // Clearing top_text means the header stays hidden on the next show unless
                // setTopText is called again first.
                top_text = null;
                nlb = "0";
                aTextView.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        });


        // The header is filled and made visible only for text of two or more characters; null or
        // one-character text leaves top_layout as the layout defines it.
        if (top_text != null && top_text.length() > 1) {
            top_layout.setVisibility(View.VISIBLE);
            top_textview.setText(top_text);
        }

    }

    /**
     * All setters return this so they can be chained before show().
     */
    public payDialog setTopText(Spanned str) {
        this.top_text = str;
        return this;
    }

    public payDialog setMoney(String money) {
        this.money = money;
        return this;
    }


    public payDialog setAttributes(String str) {
        this.attr = str;
        return this;
    }

    public payDialog NLB(String nlb){
        this.nlb = nlb;
        return this;
    }


    /**
     * Builds the signed text in a fixed order: "h5", type, channel, nlb, money, attr, token, a
     * current timestamp, a 32-character random string, then the user string. For example type
     * "wxpay", nlb "0", money "10", empty attr and channel "c" start the text as "h5wxpayc010".
     * The MD5 of the whole text becomes the ticket.
     */
    private void toWxpay(String type) {

        String text = "h5" + type + application.channel + nlb + money + attr;

        //2，加入令牌
        String token = application.token;
        text += token;

        //3，加入时间戳
        String timestamp = Long.toString(funClass.取现行时间戳());
        text += timestamp;


        //随机字符
        String rand = funClass.取随机字符串(false, 32);
        text += rand;


        text += fun.getUser(context);

        //计算MD5
        String ticket = funClass.取MD5(text);

        //拼接支付链接
        String url = application.apiUrl + "pay/payapi.php";
        // The query carries the same values as the signed text except the user string, which is
        // only hashed. The timestamp travels as code and the random string as sign. Query order
        // does not affect the ticket, which depends only on the order of concatenation above.
        url += "?id=" + "h5";
        url += "&type=" + type;
        url += "&channel=" + application.channel;
        url += "&money=" + money;
        url += "&nlb=" + nlb;
        url += "&attr=" + attr;
        url += "&token=" + token;
        url += "&code=" + timestamp;
        url += "&sign=" + rand;
        url += "&ticket=" + ticket;


        // The status check runs after the URL is built; with status 0 only the alert appears and
        // the picker stays open so another method can be chosen.
        if (application.wxpay_str.status == 0){
            alert("微信支付暂时维护中，请先使用其他支付方式",false);
            return;
        }

        // H5 and WEB both call clickBack and then close the picker. "APP" and any other type only
        // show a toast and leave the picker open.
        if (application.wxpay_str.type.equals("H5")){
            // 打开H5支付页面
            h5payDialogs.setUrl(url).show(true,0.3f);
            if (viewClick!= null){
                viewClick.clickBack();
            }
            dialog.dismiss();
        }else if (application.wxpay_str.type.equals("WEB")){
            Intent intent = new Intent();
            intent.setClass(context, acWeb.class);
            intent.putExtra("url",url);
            intent.putExtra("title","正在发起支付,请不要关闭..");
            context.startActivity(intent);
            if (viewClick!= null){
                viewClick.clickBack();
            }
            dialog.dismiss();
        }else if (application.wxpay_str.type.equals("APP")){
            application.MToast(context,"未集成微信APP支付");
        }else{
            application.MToast(context,"未知的微信支付方式["+application.wxpay_str.type+"]");
        }
    }


    /**
     * Same signing, URL layout and routing as toWxpay, but driven by the alipay_str settings; here
     * attr comes before nlb in the query, which does not change the ticket.
     */
    private void toAlipay(String type) {
        //待签名的支付信息
        String text = "h5" + type + application.channel + nlb + money + attr;

        //2，加入令牌
        String token = application.token;
        text += token;

        //3，加入时间戳
        String timestamp = Long.toString(funClass.取现行时间戳());
        text += timestamp;


        //随机字符
        String rand = funClass.取随机字符串(false, 32);
        text += rand;


        text += fun.getUser(context);

        //计算MD5
        String ticket = funClass.取MD5(text);

        //拼接支付链接
        String url = application.apiUrl + "pay/payapi.php";
        url += "?id=" + "h5";
        url += "&type=" + type;
        url += "&channel=" + application.channel;
        url += "&money=" + money;
        url += "&attr=" + attr;
        url += "&nlb=" + nlb;
        url += "&token=" + token;
        url += "&code=" + timestamp;
        url += "&sign=" + rand;
        url += "&ticket=" + ticket;

        if (application.alipay_str.status == 0){
            alert("支付宝支付暂时维护中，请先使用其他支付方式",false);
            return;
        }

        if (application.alipay_str.type.equals("H5")){
            h5payDialogs.setUrl(url).show(true,0.3f);
            // 打开H5支付页面
            if (viewClick!= null){
                viewClick.clickBack();
            }
            dialog.dismiss();
        }else if (application.alipay_str.type.equals("WEB")){
            Intent intent = new Intent();
            intent.setClass(context, acWeb.class);
            intent.putExtra("url",url);
            intent.putExtra("title","正在发起支付,请不要关闭..");
            context.startActivity(intent);
            if (viewClick!= null){
                viewClick.clickBack();
            }
            dialog.dismiss();
        }else if (application.alipay_str.type.equals("APP")){
            application.MToast(context,"未集成支付宝APP支付");
        }else{
            application.MToast(context,"未知的支付宝支付方式["+application.alipay_str.type+"]");
        }

    }

    /**
     * Same signing, URL layout and routing as toWxpay, but driven by the qqpay_str settings.
     */
    private void toQQpay(String type) {
        //待签名的支付信息
        String text = "h5" + type + application.channel + nlb + money + attr;

        //2，加入令牌
        String token = application.token;
        text += token;

        //3，加入时间戳
        String timestamp = Long.toString(funClass.取现行时间戳());
        text += timestamp;


        //随机字符
        String rand = funClass.取随机字符串(false, 32);
        text += rand;


        text += fun.getUser(context);

        //计算MD5
        String ticket = funClass.取MD5(text);

        //拼接支付链接
        String url = application.apiUrl + "pay/payapi.php";
        url += "?id=" + "h5";
        url += "&type=" + type;
        url += "&channel=" + application.channel;
        url += "&money=" + money;
        url += "&attr=" + attr;
        url += "&nlb=" + nlb;
        url += "&token=" + token;
        url += "&code=" + timestamp;
        url += "&sign=" + rand;
        url += "&ticket=" + ticket;


        if (application.qqpay_str.status == 0){
            alert("QQ钱包支付暂时维护中，请先使用其他支付方式",false);
            return;
        }

        if (application.qqpay_str.type.equals("H5")){
            h5payDialogs.setUrl(url).show(true,0.3f);
            // 打开H5支付页面
            if (viewClick!= null){
                viewClick.clickBack();
            }
            dialog.dismiss();
        }else if (application.qqpay_str.type.equals("WEB")){
            Intent intent = new Intent();
            intent.setClass(context, acWeb.class);
            intent.putExtra("url",url);
            intent.putExtra("title","正在发起支付,请不要关闭..");
            context.startActivity(intent);
            if (viewClick!= null){
                viewClick.clickBack();
            }
            dialog.dismiss();
        }else if (application.qqpay_str.type.equals("APP")){
            application.MToast(context,"未集成QQ钱包APP支付");
        }else{
            application.MToast(context,"未知的QQ钱包支付方式["+application.qqpay_str.type+"]");
        }

    }

    /**
     * Signs "get_order" followed by the same fields as the H5 text (type, channel, nlb, money,
     * attr, token, timestamp, random string, user) and posts them as form fields instead of a
     * query string.
     */
    private void getAPPorderID(final String type, String url) {
        String money = this.money;
        //1，待签名的订单信息
        String text = "get_order" + type + application.channel + nlb + money + attr;

        //2，加入令牌
        String token = application.token;
        text += token;

        //3，加入时间戳
        String timestamp = Long.toString(funClass.取现行时间戳());
        text += timestamp;


        //随机字符
        String rand = funClass.取随机字符串(false, 32);
        text += rand;


        text += fun.getUser(context);

        //计算MD5
        String ticket = funClass.取MD5(text);

        //发送下单请求
        String temp = "pay/payapi.php?id=get_order";
        // Any url shorter than five characters, including "", is replaced by the default get_order
        // path; the chosen path is then prefixed with apiUrl.
        if (url.length() < 5) {
            // 网址没有提供，使用系统提供的网址
            url = temp;
        }

        url = application.apiUrl + url;

        OkGo.<String>post(url)
                .params("type", type)
                .params("channel", application.channel)
                .params("money", money)
                .params("nlb", nlb)
                .params("attr", attr)
                .params("token", token)
                .params("code", timestamp)
                .params("sign", rand)
                .params("ticket", ticket)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> res) {
                        // A 302 response causes a new call with "" as the url, so it goes to the
                        // default path with a new timestamp, random string and ticket.
                        if (res.code() == 302) {

                            // 302，重新发送认证
                            getAPPorderID(type, "");

                            return;
                        }
                    }

                    @Override
                    public void onError(Response<String> res) {
                        // On failure the loading dialog is closed and the exception text is shown
                        // in a toast.
                        loadView.dismiss();
                        application.MToast(context, "访问失败，" + res.getException());
                    }
                });

        // The request is sent asynchronously, so the loading dialog shown after enqueueing is
        // still up before any callback runs.
        loadView.show(null, false);
    }


    /**
     * With finish true, the confirm button also casts context to Activity and finishes it, so that
     * case needs an Activity context; the payment handlers pass false, so only the alert closes.
     */
    private void alert(String content, final boolean finish) {
        new alertDialog(context)
                .setTitle("提示")
                .setText(content)
                .setConfirmText("确定")
                .setOnClickListener(new alertDialog.OnClickListener() {
                    @Override
                    public void ClickListener(int index, AlertDialog dialog) {
                        dialog.dismiss();
                        if (finish) {
                            ((Activity) context).finish();
                        }
                    }
                })
                .show();
    }


}
