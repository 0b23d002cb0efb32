/*
 * Sells point packages listed in application.payData and confirms each payment with a status
 * query. Each package becomes an adapter row, and its button opens payDialog with the price and an
 * HTML summary. The dialog's callbacks in viewClick query the status at once, mark that the user
 * left to pay (isPay), or clear that mark. When the activity resumes with isPay set, it queries
 * once; getPayStatusJson then credits the points, or retries at another path on code 1100.
 */
package com.taltetix.parttime.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lacc.xiaolibrary.funClass;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.taltetix.parttime.R;
import com.taltetix.parttime.adapter.pay_adapter;
import com.taltetix.parttime.entity.Entity;
import com.taltetix.parttime.utils.application;
import com.taltetix.parttime.utils.funna;
import com.taltetix.parttime.utils.statusUtils;
import com.taltetix.parttime.view.loadDialog;
import com.taltetix.parttime.view.payDialog;

//充值：积分套餐，选择套餐后用 payDialog 发起支付，回到本页查询支付结果
public class acPay extends Activity implements View.OnClickListener {
    private funna fun = new funna();
    private Gson gson = new Gson();
    private loadDialog loadView;
    private payDialog paydialog;
    private pay_adapter adapter;
    private TextView money;
    /**
     * Set by clickBack and cleared by exit; onResume consumes it, so each departure gives at most
     * one query from onResume.
     */
    private boolean isPay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        statusUtils.setTitle(this, "充值");
        statusUtils.setStatus(this, true);
        findViewById(R.id.exit_layout).setOnClickListener(this);

        money = (TextView) findViewById(R.id.money);
        loadView = new loadDialog(this);
        paydialog = new payDialog(this);
        adapter = new pay_adapter(this);
        ((ListView) findViewById(R.id.listview)).setAdapter(adapter);
        // Adapter positions follow payData order, which lets the button callback read
        // payData.get(position).money.
        for (Entity.pay_list_data item : application.payData) {
            adapter.addData(item.money, item.rmb, item.extra_money, item.jp_num, item.top_num);
        }
        adapter.setButtonClickCall(new pay_adapter.buttonClickCall() {
            @Override
            public void call(int position, String rmb, String gift) {
                String top = "赞助<font color=#039BE5>" + rmb + "</font>元，获得<font color=#039BE5>" + application.payData.get(position).money + "</font>积分";
                // gift is null when a package has no extras; newlines in it become commas so it
                // fits on one HTML line.
                if (gift != null) {
                    top += "<br><font color=#FB8C00>" + gift.replace("\n", "，") + "</font>";
                }
                paydialog.setMoney(rmb).setTopText(funClass.toHtml(acPay.this, top)).setViewClick(new viewClick()).show();
            }
        });
        showMoney();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从支付页面回来后查询支付结果
        if (isPay) {
            isPay = false;
            paydialog.onResume();
            getPayStatus("");
        }
    }

    private void showMoney() {
        money.setText("当前积分：" + application.money);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.exit_layout) {
            finish();
        }
    }

    //支付dialog监听事件
    private class viewClick implements payDialog.ViewClick {
        @Override
        public void exit() {
            isPay = false;
        }

        @Override
        public void appPaySuccess() {
            getPayStatus("");
        }

        @Override
        public void clickBack() {
            isPay = true;
        }
    }

    //获取支付结果
    private void getPayStatus(String rand) {
        String token = application.token;
        String code = Long.toString(funClass.取现行时间戳());
        String sign = funClass.取随机字符串(false, 32);
        String ticket = funClass.取MD5("getPayStatus" + token + code + sign + fun.getUser(this));
        // An argument shorter than 5 characters, including the empty string that most callers
        // pass, selects myuser.php; a longer one is used as the path itself.
        String url = rand.length() < 5 ? "myuser.php" : rand;
        OkGo.<String>post(application.apiUrl + url)
                .params("id", "getPayStatus")
                .params("token", token)
                .params("code", code)
                .params("sign", sign)
                .params("ticket", ticket)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // A 302 reply restarts the query at myuser.php instead of parsing the
                        // body.
                        if (response.code() == 302) {
                            getPayStatus("");
                        } else {
                            getPayStatusJson(response.body().toString());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        loadView.dismiss();
                        application.alert(acPay.this, "查询支付结果失败，请检查网络连接(" + response.code() + ")", false);
                    }
                });
        loadView.show("正在查询支付结果..", true);
    }

    private void getPayStatusJson(String string) {
        loadView.dismiss();
        Entity.payStatus model;
        try {
            model = gson.fromJson(string, Entity.payStatus.class);
        } catch (Exception e) {
            application.alert(acPay.this, "查询支付结果失败，请稍后再试", false);
            return;
        }
        // Gson returns null for an empty body; this case ends silently, with the dialog already
        // dismissed.
        if (model == null) {
            return;
        }
        if (!model.msg) {
            // Code 1100 retries with rand minus its first character as the path. Example: a
            // 6-character rand leaves 5 characters, which are posted as the path; a 5-character
            // rand leaves 4, which falls back to myuser.php.
            if (model.code == 1100) {
                getPayStatus(model.rand.substring(1));
                return;
            }
            application.alert(acPay.this, model.content, false);
            return;
        }
        application.MToast(this, funClass.toHtml(this, "赞助成功，获得 <font color=#039BE5>" + model.num + "积分</font>"));
        // On success, sets the shared issc to 1 and adds num to the local balance before redrawing
        // it.
        application.issc = 1;
        application.money += model.num;
        showMoney();
        MediaPlayer mp = MediaPlayer.create(this, R.raw.media_money_success);
        mp.start();
    }
}
