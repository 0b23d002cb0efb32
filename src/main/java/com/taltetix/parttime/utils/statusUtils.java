/*
 * Static helpers that adjust a shared title-bar layout found by fixed ids (status2, exit, title,
 * right_layout, status_root). Each helper comes in one form for an Activity and one for an
 * inflated root View. The Activity form of setStatus makes the status and navigation bars
 * translucent on API 19 and above. Both forms of setStatus can push status2 down by the height
 * from getStatusBarHeight so it sits below the status bar. The other helpers set the title text,
 * show or hide the back icon, append views to the right-hand area, and switch the root background
 * between transparent and a drawable. Every lookup is cast directly, so each id must exist with
 * the expected view type.
 */
package com.taltetix.parttime.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltetix.parttime.R;

public class statusUtils {
    private final static String TAG = "statusUtils";

    /****
     * 系统状态栏预留一块地方，根据内容调整，一般是在头部
     *
     * @param activity
     */
    public static void setStatus(Activity activity, boolean isfinish) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//19以上用
            //透明导航栏
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);//19以上用

            // The translucent flags are added whatever isfinish is; only the offset of status2
            // depends on it.
            if (isfinish) {
                //找到relative的view
                RelativeLayout status2 = ((RelativeLayout) activity.findViewById(R.id.status2));
                status2.setPadding(10, 0, 10, 0);
                // The copy keeps status2's width and height but becomes LinearLayout params, so
                // status2's parent must be a LinearLayout. With a 24 px status bar, for example,
                // status2 starts 24 px down.
                LinearLayout.LayoutParams linear = new LinearLayout.LayoutParams(status2.getLayoutParams());
                linear.setMargins(0, getStatusBarHeight(activity), 0, 0);
                status2.setLayoutParams(linear);

            }
        }
    }


    /***
     * 添加到右边内容中
     * @param view
     */
    public static void addRightView(View root, View view) {
        ((LinearLayout) (root.findViewById(R.id.right_layout))).addView(view);
    }

    /**
     * Same append as the View form, with right_layout looked up in the activity's content.
     */
    public static void addRightView(Activity activity, View view) {
        ((LinearLayout) (activity.findViewById(R.id.right_layout))).addView(view);
    }

    /***
     * 设置返回级设置标题
     *
     * @param activity
     * @param visibility
     */
    public static void setReturnView(Activity activity, int visibility) {
        ImageView status_bar_exit = (ImageView) (activity.findViewById(R.id.exit));
        TextView title = (TextView) (activity.findViewById(R.id.title));

        // Only GONE gives the title a 10 px left padding in place of the icon; VISIBLE and
        // INVISIBLE reset the padding to zero.
        if (visibility == View.GONE) {
            title.setPadding(10, 0, 0, 0);
        } else {
            title.setPadding(0, 0, 0, 0);
        }
        status_bar_exit.setVisibility(visibility);


    }


    /***
     * 设置标题，文字
     *
     * @param activity
     * @param strtitle
     */
    public static void setTitle(Activity activity, String strtitle) {
        ((TextView) (activity.findViewById(R.id.title))).setText(strtitle);
    }

    /***
     * 设置染色,false取消掉，替换自己的
     *
     * @param activity
     * @param isTransparent
     */
    public static void setTransparent(Activity activity, boolean isTransparent) {
        LinearLayout linearLayout = (LinearLayout) activity.findViewById(R.id.status_root);
        if (isTransparent) {
            linearLayout.setBackgroundColor(Color.TRANSPARENT);
        } else {
            // false restores the bg_status drawable in place of the transparent color.
            linearLayout.setBackgroundResource(R.drawable.bg_status);
        }
    }

    /***
     * 为view设置状态，false取消掉，替换自己的
     *
     * @param view
     * @param isTransparent
     */
    public static void setTransparent(View view, boolean isTransparent) {
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.status_root);
        if (isTransparent) {
            linearLayout.setBackgroundColor(Color.TRANSPARENT);
        } else {
            linearLayout.setBackgroundResource(R.drawable.bg_status);
        }
    }

    /***
     * 系统状态栏预留一块地方，根据内容调整，一般是在头部
     *
     * @param activity
     */
    public static void setStatus(Activity activity, View view, boolean isfinish) {
        // Unlike the Activity form, this adds no window flags; it only offsets status2 inside the
        // given view, while the bar height is still read through the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (isfinish) {
                //找到relative的view
                RelativeLayout status2 = ((RelativeLayout) view.findViewById(R.id.status2));
                status2.setPadding(10, 0, 10, 0);
                LinearLayout.LayoutParams linear = new LinearLayout.LayoutParams(status2.getLayoutParams());
                linear.setMargins(0, getStatusBarHeight(activity), 0, 0);
                status2.setLayoutParams(linear);
            }
        }
    }

    /***
     * 设置返回级设置标题
     *
     * @param view
     * @param visibility
     */
    public static void setReturnView(View view, int visibility) {
        ImageView status_bar_exit = (ImageView) (view.findViewById(R.id.exit));
        TextView title = (TextView) (view.findViewById(R.id.title));

        // Same padding rule as the Activity form: 10 px only when the icon is GONE.
        if (visibility == View.GONE) {
            title.setPadding(10, 0, 0, 0);
        } else {
            title.setPadding(0, 0, 0, 0);
        }
        status_bar_exit.setVisibility(visibility);
    }

    /***
     * 设置标题，文字
     *
     * @param view
     * @param strtitle
     */
    public static void setTitle(View view, String strtitle) {
        ((TextView) (view.findViewById(R.id.title))).setText(strtitle);
    }

    /**
     * 获取状态栏高度
     *
     * @param context 上下文
     * @return 状态栏高度
     */
    public static int getStatusBarHeight(Activity context) {
        // getIdentifier returns 0 when no such dimension is found, and then 0 is returned, so
        // setStatus applies no top margin.
        int identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return identifier > 0 ? context.getResources().getDimensionPixelSize(identifier) : 0;
    }

}
