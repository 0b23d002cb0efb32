/*
 * Shows a full-width comment input sheet at the bottom of the screen and passes the typed text to
 * a ViewClick callback once it is at least 3 characters long. The visible window is an inner
 * Dialog built with the buttonDialog style, not this object's own window. show() inflates the
 * layout, looks up the views, wires the button to onClick and then toggles the soft keyboard.
 * onClick reads editText, which show() sets, so show() must run before any click can be handled.
 */
package com.taltetix.parttime.view;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.lzy.okgo.utils.HttpUtils;
import com.taltetix.parttime.R;
import com.taltetix.parttime.utils.application;

public class addCustomizeCommDialog extends Dialog implements View.OnClickListener{
    private Context context;
    private Dialog dialog;
    private View inflate;
    private EditText editText;
    private Button button;
    private ViewClick viewClick;

    public addCustomizeCommDialog(Context context) {
        super(context);
        this.context = context;
        // This inner dialog is the one that show() and dismiss() actually display and close.
        dialog = new Dialog(context, R.style.buttonDialog);
    }

    public addCustomizeCommDialog setViewClick(ViewClick viewClick) {
        this.viewClick = viewClick;
        return this;
    }

    public void show() {
        inflate = LayoutInflater.from(context).inflate(R.layout.layout_customize_add_dialog, null);
        dialog.setContentView(inflate);
        dialog.getWindow().setDimAmount(0.3f);
        editText = inflate.findViewById(R.id.editText);
        button = inflate.findViewById(R.id.button);

        Window dialogWin = dialog.getWindow();
        dialogWin.setGravity(Gravity.BOTTOM); //让dialog显示在底部
        WindowManager.LayoutParams params = dialogWin.getAttributes(); //获得窗体属性
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWin.setAttributes(params);
        dialog.show();

        button.setOnClickListener(addCustomizeCommDialog.this);

        // The keyboard toggle waits 100 ms on a background thread and then hops back to the UI
        // thread, so it runs after the dialog window has just been shown rather than during
        // show().
        new Thread(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(100);
                HttpUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                });
            }
        }).start();

    }

    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.button){
            // The raw text length is checked, spaces included: "ab" gives a toast and the sheet
            // stays open, while "abc" passes.
            if (editText.getText().toString().length()<3){
                application.MToast(context,"评论内容不得小于3个文字");
            }else {
                // With no callback set, valid text does nothing and the sheet stays open.
                if (viewClick!=null){
                    viewClick.success(editText.getText().toString());
                    dismiss();
                }
            }
        }
    }

    public interface ViewClick{
        void success(String content);
    }
}
