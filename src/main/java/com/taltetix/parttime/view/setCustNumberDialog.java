/*
 * Prompts for a whole number in a bottom sheet, checks it against a minimum and a maximum, and
 * passes a valid value to ViewClick. The constructor inflates the layout and finds the views, so
 * the chained setters for hint, text, title and button label can be used before show. show sizes
 * and displays the inner Dialog styled by buttonDialog, wires the button and asks for the soft
 * keyboard after a short delay. onClick parses the input, checks its range and reports it.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.utils.HttpUtils;
import com.taltetix.parttime.R;
import com.taltetix.parttime.utils.application;

public class setCustNumberDialog extends Dialog implements View.OnClickListener {

    public interface ViewClick {
        public void success(int number);
    }

    private ViewClick viewClick;

    private Context context;//上下文环境
    private Dialog dialog;

    private View inflate;

    private EditText editText;
    private Button button;
    private TextView title;

    /**
     * onClick treats both bounds as inclusive.
     */
    private int min = 0;
    private int max = 10000000;

    /**
     * 弹出框点击事件
     *
     * @param viewClick
     * @return
     */
    public setCustNumberDialog setViewClick(ViewClick viewClick) {
        this.viewClick = viewClick;
        return this;
    }

    /**
     * 设置输入框内的文本提示
     *
     * @return
     */
    public setCustNumberDialog setHint(String text) {
        this.editText.setHint(text);
        return this;
    }

    /**
     * 设置输入框内的值
     *
     * @return
     */
    public setCustNumberDialog setText(String text) {
        this.editText.setText(text);
        return this;
    }

    /**
     * 设置标题
     *
     * @return
     */
    public setCustNumberDialog setTitle(String text) {
        title.setText(text);
        return this;
    }

    /**
     * 设置按钮标题
     *
     * @return
     */
    public setCustNumberDialog setButtonTitle(String text) {
        button.setText(text);
        return this;
    }

    /**
     * 设置最小值
     *
     * @return
     */
    public setCustNumberDialog setMinNumber(int min) {
        this.min = min;
        return this;
    }

    /**
     * 设置最大值
     *
     * @return
     */
    public setCustNumberDialog setMaxNumber(int max) {
        // Passing 0 restores the default of 10000000 rather than making every positive number too
        // large.
        if (max == 0) {
            this.max = 10000000;
        } else {
            this.max = max;
        }
        return this;
    }


    public setCustNumberDialog(Context context) {
        super(context);
        this.context = context;
        dialog = new Dialog(context, R.style.buttonDialog);
        inflate = LayoutInflater.from(context).inflate(R.layout.layout_binding_spread_dialog, null);
        dialog.setContentView(inflate);
        dialog.getWindow().setDimAmount(0.3f);

        editText = (EditText) inflate.findViewById(R.id.editText);
        title = (TextView) inflate.findViewById(R.id.title);
        button = (Button) inflate.findViewById(R.id.button);

        // The key listener accepts only the ten digits, so a minus sign cannot be typed and
        // negative values do not come from the keyboard.
        editText.setKeyListener(DigitsKeyListener.getInstance("1234567890"));
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);

    }


    public void show() {

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        //dialog的宽高配置
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.show();

        button.setOnClickListener(this);

        //稍作延迟后弹出软键盘
        new Thread(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(100);
                HttpUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                });
            }
        }).start();
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button:
                int number;
                try {
                    // Empty text, or digits beyond the int range such as 3000000000, throw
                    // NumberFormatException, and the click is dropped without a message.
                    number = Integer.parseInt(editText.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                // With min 10 and max 100, an input of 5 shows the minimum message naming 10, 150
                // shows the maximum message naming 100, and 50 reaches the callback.
                if (number < this.min) {
                    application.MToast(context, "最小数量为" + this.min);
                    return;
                }

                if (number > this.max) {
                    application.MToast(context, "最大数量为" + this.max);
                    return;
                }

                // The dialog closes only after a listener has received the value; with none set, a
                // valid number leaves it open.
                if (viewClick != null) {
                    viewClick.success(number);
                    dismiss();
                }
                break;
        }
    }
}
