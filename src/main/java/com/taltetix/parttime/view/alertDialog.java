/*
 * Collects the title, message, button labels and cancel flags through chained setters, then builds
 * and shows an AlertDialog with a custom layout when show() runs. show() creates myDialog and
 * looks up the views, so dismiss() only works after it. Button taps go to OnClickListener with 0
 * for cancel and 1 for confirm, along with the dialog. The buttons never close the dialog
 * themselves, so the listener decides whether to dismiss it.
 */
package com.taltetix.parttime.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lacc.xiaolibrary.funClass;
import com.taltetix.parttime.R;
import com.zzhoujay.richtext.RichText;

public class alertDialog {
    private AlertDialog myDialog;
    private Context context;
    private OnClickListener onClickListener;
    private TextView title;
    private String title_text;
    private Spanned title_texts;
    private TextView content;
    private String content_text;
    private Spanned content_texts;
    /**
     * Chooses which message field show() uses; each setText overload sets it, so the last call
     * wins.
     */
    private boolean html = false;
    private boolean isRichText = false;
    private Button cancel;
    private String canel_text;
    private Button confirm;
    private String confirm_text;
    private boolean CanceledOnTouchOutside;
    private boolean Cancelable;

    /**
     * Defaults to CENTER; any value other than LEFT or CENTER leaves the layout's own gravity on
     * the message.
     */
    private int type = CENTER;
    public static final int LEFT = 1;
    public static final int CENTER = 2;

    public alertDialog(Context context) {
        this.context = context;
    }

    public alertDialog setTitle(String title_text) {
        this.title_text = title_text;
        return this;
    }
    /**
     * If both title setters are used, the String title wins in show().
     */
    public alertDialog setTitle(Spanned title_texts) {
        this.title_texts = title_texts;
        return this;
    }

    public alertDialog setText(Spanned content_texts) {
        this.content_texts = content_texts;
        this.html = true;
        return this;
    }
    public alertDialog setText(String content_text) {
        this.content_text = content_text;
        this.html = false;
        return this;
    }

    /**
     * Only matters for a String message: with html false and this true, content_text is rendered
     * as HTML through RichText.
     */
    public alertDialog isRichText(boolean isRichText 	) {
        this.isRichText = isRichText 	;
        return this;
    }
    public alertDialog setMessageType(int type) {
        this.type = type;
        return this;
    }

    public alertDialog setCanelText(String canel_text) {
        this.canel_text = canel_text;
        return this;
    }


    public alertDialog setConfirmText(String confirm_text) {
        this.confirm_text = confirm_text;
        return this;
    }

    public alertDialog setCanceledOnTouch(boolean canceledOnTouch){
        this.CanceledOnTouchOutside = canceledOnTouch;
        return this;
    }
    public alertDialog setCancelable(boolean cancelable){
        this.Cancelable = cancelable;
        return this;
    }
    public alertDialog setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;

        return this;
    }
    public void show(){

        // The cast requires the context to be an Activity; nothing is built when that Activity is
        // finishing.
        if (context==null||((Activity)context).isFinishing()){
            return;
        }
        myDialog = new AlertDialog.Builder(context,R.style.dialog).create();
        myDialog.setCanceledOnTouchOutside(CanceledOnTouchOutside);
        myDialog.setCancelable(Cancelable);
        myDialog.getWindow().setDimAmount(0.3f);
        myDialog.show();

        // The custom layout is set after show() because AlertDialog installs its own content when
        // first shown, and this call replaces it. The findViewById calls below depend on this
        // order.
        myDialog.getWindow().setContentView(R.layout.layout_alert_message);

        Window dialogWin = myDialog.getWindow();
        WindowManager.LayoutParams params = dialogWin.getAttributes(); //获得窗体属性
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWin.setAttributes(params);
        title = myDialog.getWindow().findViewById(R.id.title);
        content = myDialog.getWindow().findViewById(R.id.content);
        cancel = myDialog.getWindow().findViewById(R.id.cancel);
        confirm = myDialog.getWindow().findViewById(R.id.confirm);

        // The title is picked in order: String title, then Spanned title, otherwise the title view
        // is hidden.
        if (title_text==null){
            if (title_texts==null){
                title.setVisibility(View.GONE);
            }else {
                title.setText(title_texts);
            }
        }else {
            title.setText(title_text);
        }

        // If neither setText was called, content_text is null and the message view is shown empty.
        if (html==false){
            if (isRichText==false) {
                content.setText(content_text);
            }else {
                RichText.fromHtml(content_text).into(content);
            }
        }else {
            content.setText(content_texts);
        }

        if(type == LEFT){
            content.setGravity(Gravity.LEFT);
        }else if (type==CENTER){
            content.setGravity(Gravity.CENTER);
        }
        // Without a cancel label the cancel button is hidden and confirm's left margin is zeroed
        // so it stands alone. With a label, a 15 dp gap converted to pixels separates the two
        // buttons.
        if (canel_text==null){
            cancel.setVisibility(View.GONE);

            LinearLayout.LayoutParams ps = (LinearLayout.LayoutParams) confirm.getLayoutParams();
            ps.leftMargin = 0;
            confirm.setLayoutParams(ps);
        }else {
            cancel.setText(canel_text);
            cancel.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams ps = (LinearLayout.LayoutParams) confirm.getLayoutParams();
            ps.leftMargin = funClass.dp转px(context,15);
            confirm.setLayoutParams(ps);
        }
        // Falls back to a default confirm label when none was given.
        if (confirm_text==null){
            confirm.setText("确认");
        }else {
            confirm.setText(confirm_text);
        }


        // Makes links inside Spanned or HTML message text respond to taps.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener!=null){
                    onClickListener.ClickListener(0,myDialog);
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener!=null){
                    onClickListener.ClickListener(1,myDialog);
                }
            }
        });
    }

    public void dismiss(){
        myDialog.dismiss();
    }

    public interface OnClickListener{
        void ClickListener(int i,AlertDialog dialog);
    }
}
