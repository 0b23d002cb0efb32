/*
 * Shows HTML text, rendered by RichText into text_view, in a dialog that ignores the back key and
 * outside touches. show inflates a fresh view on each call. The exit icon hands the inner dialog
 * to the OnClickListener, which decides whether to close it.
 */
package com.taltetix.parttime.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltetix.parttime.R;
import com.zzhoujay.richtext.RichText;

public class serviceTextDialog extends Dialog {

    private serviceTextDialog.OnClickListener onClickListener;

    public interface OnClickListener {
        public void exit(Dialog dialog);
    }

    public serviceTextDialog setOnClickListener(serviceTextDialog.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

    private Context context;//上下文环境
    private Dialog dialog;


    public serviceTextDialog(Context context) {
        super(context);
        this.context = context;
        // The inner Dialog uses R.style.dialog, and it is the one that show and dismiss act on.
        dialog = new Dialog(context, R.style.dialog);

    }

    private ImageView exit;
    private TextView text_view;
    private View inflate;

    public void show(String text) {
        inflate = LayoutInflater.from(context).inflate(R.layout.layout_service_text, null);
        dialog.setContentView(inflate);
        // Both cancel paths are disabled, so the dialog closes only through the listener on the
        // exit icon or a call to dismiss; with no listener set, the icon does nothing.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setDimAmount(0.7f);

        exit = (ImageView) inflate.findViewById(R.id.exit);
        text_view = inflate.findViewById(R.id.text_view);

        RichText.fromHtml(text).into(text_view);

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.exit(dialog);
                }
            }
        });
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

}
