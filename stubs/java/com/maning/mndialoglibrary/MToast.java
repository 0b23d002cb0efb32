// Stand-in replacement for MNDialog's MToast (com.maning.mndialoglibrary), written here: a real
// android.widget.Toast with a custom view built in code (rounded background, optional icon, text)
// styled by MToastConfig.
package com.maning.mndialoglibrary;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.maning.mndialoglibrary.config.MToastConfig;

public class MToast {
    @SuppressWarnings("deprecation")
    public static Toast makeTextShort(Context context, CharSequence text, MToastConfig config) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (10 * density);
        layout.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(config.backgroundColor);
        bg.setCornerRadius(config.backgroundCornerRadius * density);
        layout.setBackground(bg);

        if (config.toastIcon != null) {
            ImageView icon = new ImageView(context);
            icon.setImageDrawable(config.toastIcon);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    (int) (config.imgWidth * density), (int) (config.imgHeight * density));
            lp.rightMargin = (int) (6 * density);
            layout.addView(icon, lp);
        }
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(config.textColor);
        tv.setTextSize(14);
        layout.addView(tv);

        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        return toast;
    }
}
