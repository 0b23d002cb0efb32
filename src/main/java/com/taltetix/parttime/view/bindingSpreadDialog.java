/*
 * Shows a bottom input sheet that accepts only digits for a user ID and passes the text to a
 * ViewClick callback when it has at least 4 characters. An inner Dialog styled buttonDialog does
 * the displaying. show() inflates the layout, restricts the input, sizes the window to full width
 * and toggles the keyboard. onClick validates the length before calling back and closing.
 */
package com.taltetix.parttime.view;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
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

public class bindingSpreadDialog extends Dialog implements View.OnClickListener{
    private Context context;
    private Dialog dialog;
    private View inflate;
    private EditText editText;
    private Button button;
    private ViewClick viewClick;

    public bindingSpreadDialog(Context context) {
        super(context);
        this.context = context;
        // The inner dialog, not this object's own window, is what gets shown and dismissed.
        dialog = new Dialog(context, R.style.buttonDialog);
    }

    public bindingSpreadDialog setViewClick(ViewClick viewClick) {
        this.viewClick = viewClick;
        return this;
    }

    public void show() {
        inflate = LayoutInflater.from(context).inflate(R.layout.layout_binding_spread_dialog, null);
        dialog.setContentView(inflate);
        dialog.getWindow().setDimAmount(0.3f);
        editText = inflate.findViewById(R.id.editText);
        button = inflate.findViewById(R.id.button);

        // Only the characters 0-9 are accepted, and a number keyboard is requested.
        editText.setKeyListener(DigitsKeyListener.getInstance("1234567890"));
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);

        Window dialogWin = dialog.getWindow();
        dialogWin.setGravity(Gravity.BOTTOM); //让dialog显示在底部
        WindowManager.LayoutParams params = dialogWin.getAttributes(); //获得窗体属性
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWin.setAttributes(params);
        dialog.show();

        button.setOnClickListener(bindingSpreadDialog.this);

        // The keyboard is toggled 100 ms after show() on the UI thread, giving the dialog window
        // time to appear first.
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
            // "123" gives a toast and the sheet stays open, while "1234" passes; no upper length
            // is enforced here.
            if (editText.getText().toString().length()<4){
                application.MToast(context,"用户ID输入错误");
            }else {
                // With no callback set, a valid ID does nothing and the sheet stays open.
                if (viewClick!=null){
                    viewClick.success(editText.getText().toString());
                    dismiss();
                }
            }
        }
    }

    public interface ViewClick{
        void success(String uid);
    }
}
