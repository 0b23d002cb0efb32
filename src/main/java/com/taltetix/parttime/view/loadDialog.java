/*
 * A waiting dialog with an AVLoadingIndicatorView spinner and optional text, drawn on an inner
 * Dialog that show(String, boolean) builds and dismiss() closes. The dim amount is fixed at
 * construction and defaults to 0.3.
 */
package com.taltetix.parttime.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;
import com.taltetix.parttime.R;

public class loadDialog extends Dialog {
    /*
     * 介绍: 等待dialog
     * */
    private Context context;
    private Dialog dialog;
    private View inflate;

    private AVLoadingIndicatorView anim;
    private TextView title;

    private float Amout = 0.3f; //透明度

    /**
     * Amout goes to setDimAmount on each show; 0 leaves the background undimmed, 1 darkens it
     * fully.
     */
    public loadDialog(Context context, float Amout) {
        super(context);
        this.context = context;
        dialog = new Dialog(context, R.style.dialog);
        this.Amout = Amout;
    }

    public loadDialog(Context context) {
        super(context);
        this.context = context;
        dialog = new Dialog(context, R.style.dialog);
    }


    public void show(String str, boolean qx) {
        /*
         * 介绍: 菊花转，提示文字，是否可以取消
         * */
        inflate = LayoutInflater.from(context).inflate(R.layout.layout_loading, null);
        // A fresh layout each call means title points at the newest view; setTitle before the
        // first show finds null, does nothing and keeps no text.
        dialog.setContentView(inflate);
        dialog.setCanceledOnTouchOutside(false); //设置点击dialog之外的地方不会让dialog消失
        // qx decides whether the back key can close it; outside touches are blocked either way.
        dialog.setCancelable(qx);
        dialog.getWindow().setDimAmount(Amout);

        anim = inflate.findViewById(R.id.anim);
        title = inflate.findViewById(R.id.title);

        // A null str hides the text line, leaving only the spinner.
        if (str == null) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(str);
        }
        anim.show();
        dialog.show();
    }

    public void setTitle(String str) {
        if (str == null) {
            if (title != null) {
                title.setVisibility(View.GONE);
            }
        } else {
            // A non-null str changes only the text; it does not undo an earlier GONE.
            if (title != null) {
                title.setText(str);
            }
        }
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }
}
