/*
 * Shows an exchange dialog for one Entity.exchangeDetails item: image, scrolling title, rich-text
 * description, total price, a quantity picker, a limit notice and one input field per entry in
 * data.edit. The class extends Dialog, but it builds, shows and dismisses a separate inner Dialog,
 * and show and dismiss are overridden to act on that inner one. The plus and minus buttons keep
 * number between 1 and the smaller of stock and calculateMaxMoney. The confirm button runs
 * sendExchangeCheck, which gathers the field texts into bz and asks for confirmation. sendExchange
 * then signs and posts the request, and sendExchangeJson reports the server's answer.
 */
package com.taltetix.parttime.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.library.YLCircleImageView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lacc.xiaolibrary.funClass;
import com.taltetix.parttime.R;
import com.taltetix.parttime.activity.acSvip;
import com.taltetix.parttime.activity.acWeb;
import com.taltetix.parttime.entity.Entity;
import com.taltetix.parttime.view.alertDialog;
import com.taltetix.parttime.view.loadDialog;
import com.zzhoujay.richtext.RichText;
import com.zzhoujay.richtext.callback.OnUrlClickListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class changeDetailsDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private Entity.exchangeDetails data;

    /**
     * The window that is actually displayed. This class never calls super.show, so the outer
     * Dialog itself never appears.
     */
    private Dialog dialog;

    private YLCircleImageView images;
    private TextView title;
    private TextView desc;
    private TextView xg;
    private TextView money;
    private TextView num;
    private LinearLayout edit_layout;
    private LinearLayout num_layout;
    private LinearLayout xg_layout;
    private Button button;
    private Button jian;
    private Button jia;

    private loadDialog loadView;

    /**
     * Server field names taken from data.edit. The list stays index-aligned with edit_views, so
     * the text of field i is stored under key.get(i).
     */
    private List<String> key = new ArrayList<>();

    private List<EditText> edit_views = new ArrayList<>();
    /**
     * LinkedHashMap keeps the data.edit order when Gson serializes the map. If two entries share a
     * bz name they collapse into one, and the later field's text wins.
     */
    private Map<String, String> bz = new LinkedHashMap<>();

    private Gson gson;
    private funna fun;

    private View inflate;

    /**
     * Chosen quantity. It starts at 1, and the minus button never takes it below 1.
     */
    private int number = 1;

    /**
     * 0 means no per-user limit; show sets it from xg_num.
     */
    private int xian_number = 0;//限兑换数额

    /**
     * Only stores the data and creates helpers. Views are inflated in show, so every call to show
     * builds a fresh layout.
     */
    public changeDetailsDialog(Context ac, Entity.exchangeDetails data) {
        super(ac);
        this.context = ac;
        this.data = data;

        gson = new GsonBuilder().disableHtmlEscaping().create();
        fun = new funna();
        dialog = new Dialog(context, R.style.dialog);
        loadView = new loadDialog(context);
    }

    @Override
    public void show() {
        inflate = LayoutInflater.from(context).inflate(R.layout.layout_exchange_details_dialog, null);
        // Tapping outside the dialog does not close it; the back key still does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setContentView(inflate);
        dialog.getWindow().setDimAmount(0.3f);

        images = inflate.findViewById(R.id.images);
        title = inflate.findViewById(R.id.title);
        desc = inflate.findViewById(R.id.desc);
        xg = inflate.findViewById(R.id.xg);
        money = inflate.findViewById(R.id.money);
        num = inflate.findViewById(R.id.num);
        edit_layout = inflate.findViewById(R.id.edit_layout);
        num_layout = inflate.findViewById(R.id.num_layout);
        xg_layout = inflate.findViewById(R.id.xg_layout);
        button = inflate.findViewById(R.id.button);
        jian = inflate.findViewById(R.id.jian);
        jia = inflate.findViewById(R.id.jia);

        //设置宽度
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.show();

        // Fills in the quantity and total right away; for example, price 50 and number 1 show 1
        // and 50积分.
        calculateMoney();

        Glide.with(context)
                .load(data.images)
                .error(R.mipmap.ic_images_load)
                .into(images);
        title.setText(data.title);
        setTextMarquee(title);
        // Only status 1 makes the item exchangeable: the quantity row appears and input fields are
        // added. Any other status disables the button, uses data.error_str as its label and leaves
        // edit_views empty.
        if (data.status == 1) {
            num_layout.setVisibility(View.VISIBLE);
            button.setEnabled(true);
            button.setText("立即兑换");
            addEditForm();
        } else {
            num_layout.setVisibility(View.GONE);
            button.setEnabled(false);
            button.setText(data.error_str);
        }
        // Any xg_num other than 9999 shows the limit row and copies the limit into xian_number,
        // which calculateMaxMoney uses as a cap. With 9999 xian_number stays 0, meaning no cap.
        // xg_time 0 shows the per-account wording; any other value shows the limit as applying
        // within that many hours.
        if (data.xg_num != 9999) {
            if (data.xg_time == 0) {//每人每账号限量
                xg_layout.setVisibility(View.VISIBLE);
                xg.setText("每人/每账号限兑换" + data.xg_num + data.unit);
                xian_number = data.xg_num;
            } else {//每人每账号限量(多少时间内)
                xg_layout.setVisibility(View.VISIBLE);
                xg.setText(data.xg_time + "小时内限兑换" + data.xg_num + data.unit);
                xian_number = data.xg_num;
            }
        } else {
            xg_layout.setVisibility(View.GONE);//无限制
        }

        RichText.fromHtml(data.desc)
                .urlClick(new OnUrlClickListener() {
                    @Override
                    public boolean urlClicked(String url) {
                        // http and https links open in acWeb with an empty title, and returning
                        // true marks them as handled. Any other scheme returns false, so the click
                        // is not consumed here.
                        if (url.startsWith("http://") || url.startsWith("https://")) {
                            Intent intent = new Intent();
                            intent.setClass(context, acWeb.class);
                            intent.putExtra("url", url);
                            intent.putExtra("title", "");
                            context.startActivity(intent);
                            return true;
                        } else {
                            return false;
                        }
                    }
                })
                .into(desc);

        // Listeners are attached only after the views are filled in; onClick tells the three
        // buttons apart by view id.
        button.setOnClickListener(this);
        jian.setOnClickListener(this);
        jia.setOnClickListener(this);
    }

    private void addEditForm() {
        // A dialog shown again builds its fields anew on the new layout.
        key.clear();
        edit_views.clear();
        bz.clear();

        // Each EditText is added to edit_layout before getLayoutParams is called. A view has no
        // layout params until it is added, so calling it earlier returns null; after addView it
        // returns the LinearLayout params that the cast expects.
        for (int i = 0; i < data.edit.size(); i++) {

            EditText edit = new EditText(context);
            edit_layout.addView(edit);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) edit.getLayoutParams();

            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            edit.setMinHeight(funClass.dp转px(context, 42));
            layoutParams.setMargins(0, 0, 0, funClass.dp转px(context, 3));

            edit.setTextSize(14);
            edit.setBackgroundResource(R.drawable.bg_shop_edit);
            edit.setTextColor(context.getResources().getColor(R.color.fontColor));
            edit.setHint(data.edit.get(i).hint);
            edit.setMaxLines(3);
            // Each entry's len sets the maximum number of characters through a LengthFilter.
            edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(data.edit.get(i).len)});

            // Type 123 limits input to digits, and abc limits it to ASCII letters, digits and the
            // listed symbols. Any other type leaves the keyboard unrestricted.
            if (data.edit.get(i).type.equals("123")) {
                edit.setKeyListener(DigitsKeyListener.getInstance("1234567890"));
            } else if (data.edit.get(i).type.equals("abc")) {
                edit.setKeyListener(DigitsKeyListener.getInstance("AaBbCcDdEeFfGgHhIiJjKkLlMmNnOoPpQqRrSsTtUuVvWwXxYyZz1234567890~`!@#$%^&*()_+-={}[]|:;'<>,.?/"));
            }

            // Putting the key now with an empty value fixes its position in the JSON before any
            // text is collected.
            bz.put(data.edit.get(i).bz, "");
            key.add(data.edit.get(i).bz);
            edit_views.add(edit);
            // Setting the params again applies the height, width and bottom margin changed above.
            edit.setLayoutParams(layoutParams);
        }
    }

    /**
     * Closes the inner dialog. Called after a network error and after any reply that parses to a
     * non-null message.
     */
    @Override
    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * A marquee only scrolls while the TextView is single-line and selected; the focus settings
     * help it keep that state.
     */
    private void setTextMarquee(TextView title) {
        if (title != null) {
            title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            title.setSingleLine(true);
            title.setSelected(true);
            title.setFocusable(true);
            title.setFocusableInTouchMode(true);
        }
    }

    private void calculateMoney() {
        num.setText(Integer.toString(number));
        // Total equals price times number; for example, price 30 and number 3 give 90积分.
        money.setText(Integer.toString(data.price * number) + "积分");
    }

    //计算能兑换的最大数量
    private int calculateMaxMoney() {
        // Integer division rounds the affordable count down; for example, a balance of 250 at
        // price 60 gives 4.
        int data_num = application.money / data.price;
        // Returns at least 1 even when the balance cannot pay for a single unit, so the bound is
        // never below the starting quantity.
        if (data_num < 1) {
            return 1;
        } else {
            // With no limit the affordable count is the result. Otherwise the smaller of the two
            // wins; for example, affordable 4 with limit 2 returns 2.
            if (xian_number == 0) {
                return data_num;
            } else {
                if (data_num >= xian_number) {
                    return xian_number;
                } else {
                    return data_num;
                }
            }
        }
    }

    private void sendExchangeCheck() {
        int i = 0;
        for (; i < edit_views.size(); i++) {
            String content = edit_views.get(i).getText().toString();
            // Spaces are removed before the emptiness check, and the text without spaces is what
            // goes into bz.
            content = content.replace(" ", "");
            // The first blank field gets focus and an error showing its hint, and the loop stops
            // there.
            if (content.length() < 1) {
                edit_views.get(i).requestFocus();
                edit_views.get(i).setError(edit_views.get(i).getHint().toString());
                break;
            }
            bz.put(key.get(i), content);
        }
        // If i is below the size, the loop broke on a blank field, so no confirmation appears.
        // With no fields at all, i is 0 and the confirmation is shown straight away.
        if (i < edit_views.size()) {
            return;
        }
        new alertDialog(context)
                .setText("请仔细检查所填写的信息是否正确，如填错信息导致出现任何问题均不予受理")
                .setTitle("确认兑换")
                .setCanelText("取消")
                .setConfirmText("兑换")
                .setMessageType(alertDialog.LEFT)
                .setOnClickListener(new alertDialog.OnClickListener() {
                    @Override
                    public void ClickListener(int i, AlertDialog dialog) {
                        dialog.dismiss();
                        // Only the click reported as 1 sends the request, and bz is serialized
                        // only at that point, after every field has passed the check.
                        if (i == 1) {
                            sendExchange(gson.toJson(bz));
                        }
                    }
                })
                .show();
    }

    private void sendExchange(String edit) {
        String timestamp = Long.toString(funClass.取现行时间戳());
        String token = application.token;
        String nonce = funClass.取随机字符串(false, 32);
        // MD5 over these values joined without separators, in this order: action name, item id,
        // quantity, edit JSON, token, timestamp, nonce and the getUser string. For example, id 7,
        // quantity 2 and edit {"qq":"1"} begin the string with sendExchange72{"qq":"1"}. The
        // getUser value itself is not sent.
        String ticket = funClass.取MD5("sendExchange" + data.id + number + edit + token + timestamp + nonce + fun.getUser(context));

        // The loader is hidden again in onError and at the start of sendExchangeJson.
        loadView.show(null, false);

        Map<String, String> map = new ArrayMap<>();
        map.put("id", "sendExchange");
        map.put("sid", Integer.toString(data.id));
        map.put("num", Integer.toString(number));
        map.put("edit", edit);
        map.put("token", token);
        // The timestamp and nonce are sent under the keys code and sign, the same values that went
        // into the ticket.
        map.put("code", timestamp);//时间戳
        map.put("sign", nonce);//随机字符串
        map.put("ticket", ticket);//密文

        // Posted to myuser.php after application.apiUrl. A failure hides the loader, closes the
        // dialog and shows the HTTP code in the toast.
        httpUtils.sendPost("myuser.php", map, new httpUtils.execute() {
            @Override
            public void onSuccess(String json) {
                sendExchangeJson(json);
            }

            @Override
            public void onError(int code) {
                loadView.dismiss();
                dismiss();
                application.MToast(context, "网络不佳，请稍后再尝试兑换[" + code + "]");
            }
        });
    }

    private void sendExchangeJson(String json) {
        loadView.dismiss();
        Entity.message message;
        // Malformed JSON, or a null result such as Gson gives for an empty body, leaves the dialog
        // open and shows a toast tagged TRY or NULL.
        try {
            message = gson.fromJson(json, Entity.message.class);
        } catch (Exception e) {
            application.MToast(context, "网络不佳，请稍后再尝试兑换[TRY]");
            return;
        }
        if (message == null) {
            application.MToast(context, "网络不佳，请稍后再尝试兑换[NULL]");
            return;
        }
        if (!message.msg) {
            dismiss();
            // A failed reply with code 403 opens a dialog whose button opens acSvip. Other
            // failures and every success close the exchange dialog and show message.content as a
            // toast.
            if (message.code == 403) {
                new alertDialog(context)
                        .setTitle("VIP会员专享")
                        .setText(message.content)
                        .setConfirmText("去看看")
                        .setOnClickListener(new alertDialog.OnClickListener() {
                            @Override
                            public void ClickListener(int i, AlertDialog dialog) {
                                dialog.dismiss();
                                Intent intent = new Intent();
                                intent.setClass(context, acSvip.class);
                                context.startActivity(intent);
                            }
                        })
                        .show();
            } else {
                application.MToast(context, message.content);
            }
        } else {
            dismiss();
            application.MToast(context, message.content);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button:
                sendExchangeCheck();
                break;
            case R.id.jian:
                if (number > 1) {
                    number = number - 1;
                    calculateMoney();
                }
                break;
            case R.id.jia:
                // Plus is allowed only while number is below both the stock sto_num and
                // calculateMaxMoney. For example, stock 5, balance 250, price 60 and no limit give
                // a maximum of 4, so number stops at 4.
                if (number < data.sto_num && number < calculateMaxMoney()) {
                    number = number + 1;
                    calculateMoney();
                }
                break;
        }
    }
}
