/*
 * A GridView that measures itself to the full height of its rows, so inside a scrolling parent it
 * shows every row instead of scrolling on its own.
 */
package com.taltetix.parttime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

//重写解决GridView在Scrollview中嵌套显示不全的问题
public class gridViewForScr extends GridView {
    public gridViewForScr(Context context) {
        super(context);

    }

    public gridViewForScr(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public gridViewForScr(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Integer.MAX_VALUE >> 2 is the largest size that fits MeasureSpec's size bits, since the
        // top two bits hold the mode. With AT_MOST, the grid takes as much height as its rows
        // need.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
