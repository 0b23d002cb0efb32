/*
 * Shows a bottom-anchored dialog for choosing a count between 1 and maxCs, displays the cost as
 * treasure_money times the count, and posts the choice with OkGo. The typed text, the plus and
 * minus buttons, and the cost label all go through cs and the text watcher. Submitting calls
 * parWrest, which sends a signed request. Its JSON reply goes to parWrestJson, which may resend to
 * a server-given path or report success through ViewClick.
 */
package com.taltetix.parttime.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lacc.xiaolibrary.funClass;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.taltetix.parttime.R;
import com.taltetix.parttime.entity.Entity;

/**
 * Extends Dialog, but show and dismiss are overridden to drive the inner dialog field, so this
 * object's own window is not shown here.
 */
public class addTreasureDialog extends Dialog implements View.OnClickListener {

    private ViewClick viewClick;
    private View inflate;
    private funna fun = new funna();
    private Gson gson = new Gson();
    private Context context;
    private Button jian, jia;
    private EditText editText;
    private Button button;
    private TextView money;
    private int tid = 0;
    /**
     * cs is the chosen count and starts at 1. The default maxCs is always replaced by the
     * constructor argument.
     */
    private int cs = 1, maxCs = 120, treasure_money;
    private Dialog dialog;
    private ProgressBar progress;


    public addTreasureDialog(Context context, int maxCs, int treasure_money, int tid) {
        super(context);
        this.context = context;
        this.maxCs = maxCs;
        this.treasure_money = treasure_money;
        this.tid = tid;
        dialog = new Dialog(context, R.style.buttonDialog);
    }

    public addTreasureDialog setViewClick(ViewClick viewClick) {
        this.viewClick = viewClick;
        return this;
    }


    public void show() {
        // Views are inflated again on every show, so the fields and listeners refer to the latest
        // layout.
        inflate = LayoutInflater.from(context).inflate(R.layout.layout_treasure_add_dialog, null);
        dialog.setContentView(inflate);
        dialog.getWindow().setDimAmount(0.3f);
        jian = inflate.findViewById(R.id.jian);
        jia = inflate.findViewById(R.id.jia);
        editText = inflate.findViewById(R.id.editText);
        button = inflate.findViewById(R.id.button);
        money = inflate.findViewById(R.id.money);
        progress = inflate.findViewById(R.id.progress);

        Window window = dialog.getWindow();
        // Anchors the window to the bottom at full width, with its height wrapping the content.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(p);
        dialog.show();

        // Only digits are accepted, so no sign or decimal point reaches the parsing in the
        // watcher.
        editText.setKeyListener(DigitsKeyListener.getInstance("1234567890"));
        editText.addTextChangedListener(editWatcher);
        button.setOnClickListener(this);
        jia.setOnClickListener(this);
        jian.setOnClickListener(this);
        money.setText("参与" + cs + "次需要" + getMoney(cs) + "积分");
    }

    private TextWatcher editWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text shows a red hint and leaves cs at its last valid value.
            if (editText.getText().toString().length() < 1) {
                money.setText(funClass.toHtml(context, "<font color=#f44336>请输入正确的次数，最小需要参与1次</font>"));
                return;
            }
            // Out-of-range input is clamped. With maxCs 50, typing 80 sets the text to 50, and
            // typing 0 sets it to 1. setText re-enters this watcher, which then finds an in-range
            // value and updates cs and the label before the outer call finishes.
            if (Double.parseDouble(editText.getText().toString()) < 1) {
                editText.setText("1");
                editText.setSelection(editText.getText().length());
            } else if (Double.parseDouble(editText.getText().toString()) > maxCs) {
                editText.setText(Integer.toString(maxCs));
                editText.setSelection(editText.getText().length());
            }
            cs = Integer.parseInt(editText.getText().toString());
            money.setText("参与" + editText.getText().toString() + "次需要" + getMoney(cs) + "积分");
        }
    };

    @Override
    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void onClick(View view) {
        // Plus and minus move cs by one within 1 to maxCs. Writing the new value into the field
        // runs the watcher, which refreshes the cost label.
        switch (view.getId()) {

            case R.id.jia:
                if (cs < maxCs) {
                    cs++;
                    editText.setText(Integer.toString(cs));
                    editText.setSelection(editText.getText().length());
                }
                break;

            case R.id.jian:
                if (cs > 1) {
                    cs--;
                    editText.setText(Integer.toString(cs));
                    editText.setSelection(editText.getText().length());
                }
                break;
            case R.id.button:
                // Blocks submission while the field is empty. Otherwise cs already holds the last
                // valid count.
                if (editText.getText().toString().length() < 1) {
                    application.MToast(context, "请输入正确的参与次数");
                    return;
                }
                parWrest("");
                break;
        }
    }

    /**
     * page is a path relative to application.apiUrl. The empty string selects the default.
     */
    private void parWrest(String page) {
        String token = application.token;
        String code = Long.toString(funClass.取现行时间戳());
        String sign = funClass.取随机字符串(false, 32);
        // The ticket is built from the action name, tid, cs, token, code, sign and the user value,
        // concatenated in that order.
        String ticket = funClass.取MD5("parWrest" + tid + cs + token + code + sign + fun.getUser(context));
        // The button stays hidden while a request is pending. onError and parWrestJson restore it,
        // and the 302 resend keeps it hidden.
        button.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);

        // 服务端可返回其他接口路径，过短时使用默认接口
        if (page.length() < 5) {
            page = "myuser.php";
        }
        OkGo.<String>post(application.apiUrl + page)
                .params("id", "parWrest")
                .params("tid", tid)
                .params("cs", cs)
                .params("token", token)
                .params("code", code)
                .params("sign", sign)
                .params("ticket", ticket)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // A 302 status sends the request again to the default path.
                        if (response.code() == 302) {
                            parWrest("");
                        } else {
                            parWrestJson(response.body().toString());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        button.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                        application.MToast(context, "参与失败，请检查网络连接(" + response.code() + ")");
                    }
                });
    }

    public void parWrestJson(String json) {
        // Restores the button first so the user can submit again whatever the reply holds.
        button.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        Entity.message message;
        try {
            message = gson.fromJson(json, Entity.message.class);
        } catch (Exception e) {
            application.MToast(context, "参与失败，请重试一次");
            return;
        }
        // Gson returns null for an empty body, which is reported like a parse failure.
        if (message == null) {
            application.MToast(context, "参与失败，请重试一次");
            return;
        }
        if (!message.msg) {
            // Code 1100 resends the request to the path in rand after dropping its first
            // character; for example, "xabc.php" becomes "abc.php".
            if (message.code == 1100) {
                Log.i("c", "protect");
                parWrest(message.rand.substring(1));
            } else {
                application.MToast(context, message.content);
            }
        } else {
            application.MToast(context, message.content);
            // The callback and the dismiss both run only when a ViewClick was set; otherwise the
            // dialog stays open after success.
            if (viewClick != null) {
                viewClick.success();
                dismiss();
            }
        }
    }

    private String getMoney(int cs) {
        // int multiplication turned into text. For example, a price of 10 and a count of 3 gives
        // "30".
        return treasure_money * cs + "";
    }

    public interface ViewClick {
        void success();
    }
}
