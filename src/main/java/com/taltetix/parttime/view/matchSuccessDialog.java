/*
 * A full-width dialog presenting a matched task: title, tips, task image, optional id and required
 * comment, a start button, a complaint button and a 120-second countdown. The text setters store
 * values and update views once show() has run; type and images take effect only at the next
 * show(). show() rebuilds the whole layout, restarts the timer and installs a dismiss listener
 * that reports onCancel. _dismiss() clears the close flag first, so that close skips the report.
 * messageCall receives every outcome, and none of the callbacks here closes the dialog by itself.
 */
package com.taltetix.parttime.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.library.YLCircleImageView;
import com.bumptech.glide.Glide;
import com.lacc.xiaolibrary.funClass;
import com.taltetix.parttime.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class matchSuccessDialog extends Dialog {
    /*
     * 介绍: 匹配到任务的dialog
     * */
    private Context context;
    private Dialog dialog;
    private View inflate;

    private TextView title, tips, oid, dao_time, cust;
    private Button button, complaint;

    private YLCircleImageView photo_images;
    private CircleImageView user_images;

    private String title_str = "匹配成功";
    private String tips_str = "";
    private String images = "";
    private String cust_str = "";
    private String oid_str = "";

    /**
     * Read only in show(): 14 selects the circular user image, any other value the rounded photo.
     */
    private int type;

    private boolean close = true;//关闭对话框时是否回调onCancel，_dismiss()关闭时不回调

    public matchSuccessDialog(Context context) {
        super(context);
        this.context = context;
        dialog = new Dialog(context, R.style.dialog);
    }


    private messageCall call;

    public interface messageCall {
        void onStart(matchSuccessDialog dialog);

        void onCancel(matchSuccessDialog dialog);

        void onComplaint(matchSuccessDialog dialog);

        void onDateEnd(matchSuccessDialog dialog);//倒计时结束
    }

    public matchSuccessDialog setMessageCall(messageCall call) {
        this.call = call;
        return this;
    }

    public matchSuccessDialog setTitle(String str) {
        this.title_str = str;
        if (title != null) {
            title.setText(title_str);
        }
        return this;
    }

    public matchSuccessDialog setTaskType(int type) {
        this.type = type;
        return this;
    }

    public matchSuccessDialog setTips(String str) {
        this.tips_str = str;
        if (tips != null) {
            tips.setText(funClass.toHtml(context, tips_str));
        }
        return this;
    }

    public matchSuccessDialog setImages(String str) {
        this.images = str;
        return this;
    }

    public matchSuccessDialog setOrderId(String str) {
        this.oid_str = str;
        if (oid != null) {
            oid.setText("任务号：" + oid_str);
        }
        return this;
    }

    public matchSuccessDialog setCustText(String str) {
        this.cust_str = str;
        if (cust != null) {
            cust.setText("指定评论：" + cust_str);
        }
        return this;
    }

    /**
     * Stops the countdown so onDateEnd will not fire, and hides its text; the next show() makes it
     * visible and starts a new timer.
     */
    public void cancelTime() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (dao_time != null) {
            dao_time.setVisibility(View.GONE);
        }
    }

    /**
     * Before show() complaint is null and the call is ignored; each show() inflates a fresh button
     * with the layout's own visibility.
     */
    public void hideComplaint() {
        if (complaint != null)
            complaint.setVisibility(View.GONE);
    }

    public void showComplaint() {
        if (complaint != null)
            complaint.setVisibility(View.VISIBLE);
    }

    private CountDownTimer mTimer;

    @Override
    public void show() {
        close = true;
        inflate = LayoutInflater.from(context).inflate(R.layout.layout_match_success, null);
        dialog.setContentView(inflate);
        dialog.getWindow().setDimAmount(0.3f);
        dialog.setCanceledOnTouchOutside(false); //设置点击dialog之外的地方不会让dialog消失
        // The back key may close it, which goes through the dismiss listener below and so reports
        // onCancel; outside touches cannot.
        dialog.setCancelable(true);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // 设置dialog宽度
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);

        title = inflate.findViewById(R.id.title);
        tips = inflate.findViewById(R.id.tips);
        dao_time = inflate.findViewById(R.id.dao_time);
        cust = inflate.findViewById(R.id.cust);
        oid = inflate.findViewById(R.id.oid);
        photo_images = inflate.findViewById(R.id.photo_images);
        user_images = inflate.findViewById(R.id.user_images);
        button = inflate.findViewById(R.id.button);
        complaint = inflate.findViewById(R.id.complaint);

        title.setText(funClass.toHtml(context, title_str));
        tips.setText(funClass.toHtml(context, tips_str));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (call != null) {
                    // With a required comment, cust_str is handed to funClass.置剪辑版文本 before
                    // onStart; onStart still follows on every tap, and nothing happens without a
                    // callback.
                    if (!cust_str.equals("")) {
                        funClass.置剪辑版文本(context, cust_str);
                    }
                    call.onStart(matchSuccessDialog.this);
                }
            }
        });

        complaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (call != null) {
                    call.onComplaint(matchSuccessDialog.this);
                }
            }
        });

        // An empty oid_str hides the id line instead of showing a bare label.
        if (!oid_str.equals("")) {
            oid.setVisibility(View.VISIBLE);
            oid.setText("互动号：" + oid_str);
        } else {
            oid.setVisibility(View.GONE);
        }

        // Both branches fall back to ic_images_error; only the photo branch shows a loading
        // placeholder.
        if (type == 14) {
            photo_images.setVisibility(View.GONE);
            user_images.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(images)
                    .error(R.mipmap.ic_images_error)
                    .into(user_images);
        } else {
            photo_images.setVisibility(View.VISIBLE);
            user_images.setVisibility(View.GONE);
            Glide.with(context)
                    .load(images)
                    .error(R.mipmap.ic_images_error)
                    .placeholder(R.mipmap.ic_images_load)
                    .into(photo_images);
        }
        dao_time.setVisibility(View.VISIBLE);
        // Cancels a timer left from a previous show(), so two countdowns never write the line or
        // fire onDateEnd twice.
        if (mTimer != null) {
            mTimer.cancel();
        }
        // The button label follows cust_str to match what the click handler does: empty means
        // starting the task, otherwise copying the comment.
        if (cust_str.equals("")) {
            cust.setVisibility(View.GONE);
            button.setText("开始任务");
        } else {
            button.setText("复制评论内容");
            cust.setVisibility(View.VISIBLE);
            cust.setText("指定评论：" + cust_str);
        }

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // close is false after _dismiss(), so that path neither stops the timer nor
                // reports onCancel.
                if (call != null && close) {
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                    call.onCancel(matchSuccessDialog.this);
                }
            }
        });

        //任务倒计时，120秒
        mTimer = new CountDownTimer(120 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (dao_time != null) {
                    // Integer division truncates, so 59500 ms left shows 59 seconds.
                    dao_time.setText("任务倒计时：" + millisUntilFinished / 1000 + "秒");
                }
            }

            @Override
            public void onFinish() { //如果倒计数结束
                // Expiry only reports onDateEnd; the dialog stays open until the callback or the
                // user closes it.
                if (call != null) {
                    call.onDateEnd(matchSuccessDialog.this);
                }
            }
        }.start();

        dialog.show();
    }

    /**
     * Closes without onCancel. The next show() reports onCancel again.
     */
    public void _dismiss() {
        // Set before dismiss so the dismiss listener sees false when it runs.
        close = false;
        dialog.dismiss();
    }

}
