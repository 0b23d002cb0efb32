/*
 * Shows a bottom-anchored sheet that confirms pinning a work, identified by oid, to the top for a
 * points cost, and sends that request. show() displays the completed and remaining counts and the
 * cost, which uses the per-item amounts in application.fansData. When the user has a top card, the
 * base charge is shown as free. The button posts a signed request to myuser.php, and
 * setPhotoTopJson handles the JSON reply. That reply can trigger a retry with a server-supplied
 * path, report a shortfall through OnSuccessCall, or, on success, use up one top card and close
 * the sheet.
 */
package com.taltetix.parttime.view;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lacc.xiaolibrary.funClass;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.taltetix.parttime.R;
import com.taltetix.parttime.entity.Entity;
import com.taltetix.parttime.utils.application;
import com.taltetix.parttime.utils.funna;

/**
 * 功能：置顶dialog
 */

public class photoTopDialog extends Dialog {

    private Context context;
    private Dialog dialog;


    private funna fun = new funna();
    private Gson gson = new Gson();


    private View inflate;

    private TextView content_textview;
    private TextView money_textview;
    private Button button;

    /**
     * a_num and b_num feed the remaining count: show() takes yunum = a_num - b_num, and b_num is
     * shown as the completed count.
     */
    private int a_num;
    private int b_num;
    private int oid;
    private int price;
    private LinearLayout top_num_layout;
    private TextView top_num_textview;
    private OnSuccessCall call;
    private int yunum;
    private ProgressBar progress;


    public photoTopDialog(Context context,int a_num, int b_num, int price,int oid) {
        super(context);
        this.context = context;
        this.a_num = a_num;
        this.b_num = b_num;
        this.price = price;
        this.oid = oid;
        // As in the payment picker, this inner styled Dialog is what appears on screen; show() and
        // dismiss() act on it rather than on the outer Dialog.
        dialog = new Dialog(context, R.style.buttonDialog);
    }


    /**
     * success runs after the server accepts the request; moneyLacking receives the message's cha
     * field when the server reports code 8000.
     */
    public interface OnSuccessCall{
        public void success();
        public void moneyLacking(String index);
    }

    public photoTopDialog setOnSuccessCall(OnSuccessCall call){
        this.call = call;
        return this;
    }

    @Override
    public void show() {
        // 显示dialog

        inflate = LayoutInflater.from(context).inflate(R.layout.layout_photo_top_dialog, null);
        dialog.setContentView(inflate);
        //让屏幕暗一点
        dialog.getWindow().setDimAmount(0.3f);

        content_textview = (TextView) inflate.findViewById(R.id.content_textview);
        money_textview = (TextView) inflate.findViewById(R.id.money_textview);
        top_num_textview = (TextView) inflate.findViewById(R.id.top_num_textview);
        top_num_layout = (LinearLayout) inflate.findViewById(R.id.top_num_layout);
        button = (Button) inflate.findViewById(R.id.button);
        progress = (ProgressBar) inflate.findViewById(R.id.progress);

        //获取dialog所在的窗体
        Window dialogWindow = dialog.getWindow();
        //设置Dialog从窗体底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //窗口的宽度填充屏幕
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        //窗口高度包裹内容
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //将属性设置给窗体
        dialogWindow.setAttributes(lp);
        dialog.show();


        // The button hides itself and a spinner appears while the request runs. Every failure path
        // restores the button, so the user can try again.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progress.setVisibility(View.VISIBLE);
                button.setVisibility(View.GONE);
                setPhotoTop("");
            }
        });
        // For example a_num 10 and b_num 4 give yunum 6, shown as 4 done and 6 remaining.
        yunum = a_num - b_num;
        if (application.top_num < 1){
            top_num_layout.setVisibility(View.GONE);
        }else{
            top_num_layout.setVisibility(View.VISIBLE);
            top_num_textview.setText(funClass.toHtml(context,"你有"+application.top_num+"张置顶卡,本次减免"+application.fansData.commTopMoney+"积分"));
        }
        content_textview.setText("您的作品已完成"+b_num+"次，剩余"+yunum+"次未完成");

        // Cost display, e.g. commTopExtraMoney "2", commTopServiceMoney "1" and yunum 6 give an
        // extra of 18. With a top card the text reads "free + 18 = 18"; without one and
        // commTopMoney "20" it reads "20 + 18 = 38". Non-numeric strings in fansData make parseInt
        // throw here.
        if (application.top_num >= 1){
            money_textview.setText(funClass.toHtml(context,"需要 <b><font color=#039BE5>免费置顶 + "+getNumTopMoney(yunum,price) + " = "+Integer.parseInt(getNumTopMoney(yunum,price))+"</b></font>积分"));
        }else{
            money_textview.setText(funClass.toHtml(context,"需要 <b><font color=#039BE5>" + application.fansData.commTopMoney + " + " + getNumTopMoney(yunum, price) + " = " + Integer.toString(Integer.parseInt(application.fansData.commTopMoney) + Integer.parseInt(getNumTopMoney(yunum, price))) + "</b></font>积分"));
        }


    }

    /**
     * Signs "setPhotoTop" followed by oid, token, a current timestamp, a 32-character random
     * string and the user string; the MD5 of that text is sent as ticket together with the other
     * fields except the user string.
     */
    private void setPhotoTop(String url) {
        //1，待签名的置顶信息
        String text = "setPhotoTop"   + oid;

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

        String temp = "myuser.php";//网址固定

        // A path shorter than five characters, including "", falls back to myuser.php before
        // apiUrl is prefixed.
        if (url.length() < 5) {
            // 网址没有提供，使用系统提供的网址
            url = temp;
        }
        url = application.apiUrl + url;

        OkGo.<String>post(url)
                .params("id","setPhotoTop")
                .params("oid",oid)
                .params("token", token)
                .params("code", timestamp)
                .params("sign", rand)
                .params("ticket", ticket)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> res) {
                        // A 302 response sends the request again with new signing values against
                        // the default path; the spinner stays visible meanwhile.
                        if (res.code() == 302) {
                            // 302，重新发送认证
                            setPhotoTop("");
                            return;
                        }
                        setPhotoTopJson(res.body().toString());


                    }

                    @Override
                    public void onError(Response<String> res) {
                        application.MToast(context, "提交请求失败，请检查网络连接(" + res.code() + ")");
                        progress.setVisibility(View.GONE);
                        button.setVisibility(View.VISIBLE);
                    }

                });
    }

    /**
     * Both a parse exception and a null result restore the button. A null result comes, for
     * example, from an empty body.
     */
    public void setPhotoTopJson(String data) {
        Entity.message message = null;
        try {
            message = gson.fromJson(data, Entity.message.class);
        }catch (Exception e){
            application.MToast(context, "提交请求失败，请稍后再试");
            progress.setVisibility(View.GONE);
            button.setVisibility(View.VISIBLE);
            return;
        }
        if (message == null) {
            application.MToast(context, "提交请求失败-2，请稍后再试");
            progress.setVisibility(View.GONE);
            button.setVisibility(View.VISIBLE);
            return;
        }

        if (!message.msg) {
            if (message.code == 1100) {
                //表单令牌
                Log.i("c","protect");
                // The retry uses the reply's rand field minus its first character as the request
                // path; if that is under five characters, setPhotoTop falls back to myuser.php.
                setPhotoTop(message.rand.substring(1));

            }else if (message.code == 8000){
                //余额不足
                if (call!= null){
                    call.moneyLacking(message.cha);
                }
                // For code 8000 the sheet closes without restoring the button, since the callback
                // takes over.
                dismiss();
            } else {
                application.MToast(context, message.content);
                progress.setVisibility(View.GONE);
                button.setVisibility(View.VISIBLE);
            }
        } else {
            //提交请求成功
            if (application.top_num >= 1){
                application.top_num--;
            }
            if (call!= null){
                call.success();
            }
            application.MToast(context, message.content);
            dismiss();
        }
    }


    @Override
    public void dismiss() {
        dialog.dismiss();
    }


    /**
     * Computes the extra charge as commTopExtraMoney times num plus num times commTopServiceMoney,
     * as a decimal string; e.g. 2 and 1 per item with num 6 give "18".
     */
    public String getNumTopMoney(int num, int price){
        return Integer.toString(0 +(Integer.parseInt(application.fansData.commTopExtraMoney) * num) + (num * Integer.parseInt(application.fansData.commTopServiceMoney)));
    }
}
