/*
 * Animates a view's layout height between two values and switches its visibility at the ends. The
 * first overload runs a ValueAnimator that writes each animated integer into the view's layout
 * params. The second overload works out the start and end heights from a show or hide flag and
 * then delegates to the first. After a show, the view keeps the measured height as a fixed pixel
 * value rather than its original layout setting.
 */
package com.taltetix.parttime.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

/**
 * 高度变化动画
 */
public class AnimatorUtil {
    /***
     * 弹出框显示的动画
     *
     * @param startValue 动画开始值
     * @param endValue 动画结束值
     * @param isToShow 是否是要显示
     * @param duration 动画执行时间
     */
    public static void animHeightToView(final View v, int startValue,
                                        int endValue, final boolean isToShow, long duration) {
        ValueAnimator animator = ValueAnimator.ofInt(startValue, endValue);
        // The same LayoutParams object is mutated on every frame and reapplied, so other holders
        // of these params see the animated height.
        final ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                layoutParams.height = (Integer) animation.getAnimatedValue();
                v.setLayoutParams(layoutParams);
                v.requestLayout();
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                // The view is made visible before the first frame so that growth from the start
                // value is seen. Hiding sets GONE only after the last frame, so a collapsed view
                // stops taking space in its parent.
                if (isToShow) {
                    v.setVisibility(View.VISIBLE);
                }

                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                super.onAnimationEnd(animation);
                if (!isToShow) {
                    v.setVisibility(View.GONE);
                }
            }

        });
        animator.setDuration(duration);
        animator.start();
    }

    /***
     * 根据toShow 决定是显示还是隐藏，true表示显示 false表示隐藏
     */
    public static void animHeightToView(Activity activity, final View view,
                                        boolean toShow, long duration) {
        int fromValue;// 动画的起始值
        int toValue;// 动画的结束值
        if (toShow) {// 显示视图
            fromValue = 0;
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // The target height is whatever this measure pass yields; showing always starts from
            // 0. The width is the parent's inner width once it is laid out, else the screen's.
            View parent = (View) view.getParent();
            // With a parent 1080 wide and padded 24 on each side, the width is 1032. If the parent
            // has not been laid out yet and reports 0, the screen width is used instead.
            int width = parent.getWidth() > 0 ? parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight() : size.x;
            // AT_MOST lets the view report its content height, capped at the screen height,
            // instead of filling the available space.
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(size.y, View.MeasureSpec.AT_MOST));
            toValue = view.getMeasuredHeight();
        } else {// 隐藏视图
            // Hiding starts from whatever explicit height the params currently hold, such as the
            // value left by a previous show.
            fromValue = view.getLayoutParams().height;
            toValue = 0;
        }
        animHeightToView(view, fromValue, toValue, toShow, duration);
    }
}
