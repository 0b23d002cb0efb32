/*
 * Keeps an activity's content view sized to the part of the window left visible when the soft
 * keyboard appears. assistActivity attaches a global-layout listener to the first child of the
 * activity's content frame. On each layout pass, the visible display frame height is compared with
 * the root view height, and the child's layout height is set to match. The listener holds the
 * instance, so the object stays alive without being stored.
 */
package com.taltetix.parttime.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class AndroidBug5497Workaround {

    /**
     * Must be called after the content view is set, because the constructor reads the content
     * frame's first child and casts its layout params to FrameLayout.LayoutParams.
     */
    public static void assistActivity (Activity activity) {

        new AndroidBug5497Workaround(activity);
    }
    private View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass with a nonzero visible height always applies a size.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    private AndroidBug5497Workaround(Activity activity) {

        FrameLayout content = (FrameLayout)activity.findViewById(android.R.id.content);

        mChildOfContent = content.getChildAt(0);

        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {

                possiblyResizeChildOfContent();

            }

        });

        frameLayoutParams = (FrameLayout.LayoutParams)mChildOfContent.getLayoutParams();

    }

    private void possiblyResizeChildOfContent() {

        int usableHeightNow = computeUsableHeight();

        // Skips the resize and requestLayout when the visible height is unchanged, so the layout
        // pass this triggers does not repeat the work.
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // A gap larger than a quarter of the root height is treated as a keyboard. With a root
            // of 1920 and a visible height of 1100, the gap is 820, which is over 480, so the
            // height becomes 1100. With a visible height of 1860, the gap is 60, so the full 1920
            // is used.
            if (heightDifference > (usableHeightSansKeyboard/4)) {
                // 键盘弹出
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference ;
            } else {
                // 键盘缩回
                frameLayoutParams.height = usableHeightSansKeyboard;
            }

            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }
}
