/*
 * A bottom sheet listing saved history accounts, drawn on an inner Dialog rather than this
 * Dialog's own window, so show() and dismiss() both act on that inner field. Each show() inflates
 * a fresh layout, binds a new lishi_dialog_adapter and wires two listeners. Tapping a row reports
 * the adapter's user id for that position to ViewClick. Tapping the clear link opens a
 * confirmation alertDialog that can empty application.lishi_kwaiuser and close the sheet.
 * setViewClick may come before or after show(), since viewClick is read only at click time.
 */
package com.taltetix.parttime.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lacc.xiaolibrary.funClass;
import com.taltetix.parttime.R;
import com.taltetix.parttime.adapter.lishi_dialog_adapter;
import com.taltetix.parttime.utils.application;

public class lishiDialog extends Dialog {
    private Context context;
    private View inflate;
    private ListView listview;
    private TextView detele;
    private ViewClick viewClick;

    public interface ViewClick {
        void success(String userId, lishiDialog dialog);
    }

    /**
     * Returns this so it can be chained, as in new lishiDialog(context).setViewClick(...).show().
     */
    public lishiDialog setViewClick(ViewClick viewClick) {
        this.viewClick = viewClick;
        return this;
    }

    private Dialog dialog;

    public lishiDialog(Context context) {
        super(context);
        this.context = context;
        // All visible UI lives in this styled Dialog; the superclass instance is only the object
        // callers hold and call.
        dialog = new Dialog(context, R.style.buttonDialog);
    }

    private lishi_dialog_adapter adapter;

    @Override
    public void show() {
        // Inflated anew on every call, so earlier views, adapter and listeners are replaced rather
        // than reused.
        inflate = LayoutInflater.from(context).inflate(R.layout.layout_lishi_dialog, null);
        dialog.setContentView(inflate);
        dialog.getWindow().setDimAmount(0.3f);

        listview = inflate.findViewById(R.id.listview);
        detele = inflate.findViewById(R.id.detele);

        Window dialogWindow = dialog.getWindow();
        // Bottom gravity with full width and content height makes the sheet span the screen edge
        // to edge and grow with the list.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialogWindow.setAttributes(lp);
        dialog.show();
        inflate.startAnimation(AnimationUtils.loadAnimation(context, R.anim.dialog_bottom_animation_in));


        adapter = new lishi_dialog_adapter(context);
        listview.setAdapter(adapter);

        detele.setText(funClass.toHtml(context, "<u><font color=#F44336>清空</font></u>"));


        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (viewClick != null) {
                    // The id comes from the adapter's data at the tapped position; closing the
                    // sheet is left to the callback, which receives this dialog for that purpose.
                    viewClick.success(adapter.getUserId(position), lishiDialog.this);

                }

            }
        });


        detele.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new alertDialog(context)
                        .setTitle("清空历史账号")
                        .setText("清除历史账号后，重新登录需要再次验证，你确定要继续吗？")
                        .setConfirmText("确定")
                        .setCanelText("取消")
                        .setOnClickListener(new alertDialog.OnClickListener() {
                            @Override
                            public void ClickListener(int which, AlertDialog dialog) {
                                // The confirmation box closes for either button; which is supplied
                                // by alertDialog.
                                dialog.dismiss();
                                // Only which == 1 clears the history accounts, saves them as
                                // acKwaiLogin does, and closes this dialog as well.
                                if (which == 1) {
                                    application.lishi_kwaiuser.clear();
                                    application.SavePrivateData(context);
                                    lishiDialog.this.dismiss();
                                }
                            }
                        })
                        .show();
            }
        });
    }


    @Override
    public void dismiss() {
        dialog.dismiss();
    }
}
