/*
 * A full-width matching-in-progress dialog that neither the back key nor an outside touch can
 * close, so it stays up until something calls dismiss(). Its single button only reports to
 * ViewCall.onClose, passing this dialog so the callback can close it. The setters store tip, time
 * and button text and, once show() has found the views, write the text into them at once, which
 * lets a caller refresh the time line while the dialog is open.
 */
package com.taltetix.parttime.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.taltetix.parttime.R;

public class matchDialog extends Dialog {
    /*
     * 介绍: 匹配，提示
     * */
    private Context context;
    private Dialog dialog;
    private View inflate;


    /**
     * All null until show() runs, which is why each setter checks before writing.
     */
    private TextView match_tips, time;
    private Button button;

    private String tips_str = "正在为你匹配任务";
    private String time_str = "";
    private String btn_str = "取消匹配";

    public matchDialog(Context context) {
        super(context);
        this.context = context;
        dialog = new Dialog(context, R.style.dialog);
    }

    private ViewCall call;

    public interface ViewCall {
        void onClose(matchDialog matchDialog);
    }

    public matchDialog setViewCall(ViewCall call) {
        this.call = call;
        return this;
    }

    public matchDialog setTipsStr(String str) {
        this.tips_str = str;
        if (match_tips != null)
            match_tips.setText(tips_str);
        return this;
    }

    public matchDialog setTimeStr(String str) {
        this.time_str = str;
        if (time != null)
            time.setText(time_str);
        return this;
    }

    public matchDialog setButtonStr(String str) {
        this.btn_str = str;
        if (button != null)
            button.setText(btn_str);
        return this;
    }


    @Override
    public void show() {
        inflate = LayoutInflater.from(context).inflate(R.layout.layout_match_task_loading, null);
        dialog.setContentView(inflate);
        dialog.getWindow().setDimAmount(0.3f);
        dialog.setCanceledOnTouchOutside(false); //设置点击dialog之外的地方不会让dialog消失
        // With both cancel paths off, an explicit dismiss() is the only way this dialog closes.
        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // 设置dialog宽度
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);

        match_tips = inflate.findViewById(R.id.match_tips);
        time = inflate.findViewById(R.id.time);
        button = inflate.findViewById(R.id.button);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a ViewCall the button has no effect and the user cannot leave the
                // dialog.
                if (call != null) {
                    call.onClose(matchDialog.this);
                }
            }
        });

        dialog.show();
    }


    @Override
    public void dismiss() {
        dialog.dismiss();
    }

}
