/*
 * A ListView that measures itself at the full height of all its rows, so it can sit inside a
 * scrolling parent.
 */
package com.taltetix.parttime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 描述：这是listview，测量时展开全部高度，可嵌套在滚动视图中
 */
public class listViewForScr extends ListView {
    public listViewForScr(Context context) {
        super(context);
    }

    public listViewForScr(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public listViewForScr(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A MeasureSpec keeps its size in 30 bits, so Integer.MAX_VALUE >> 2 (536870911) fits;
        // AT_MOST with that bound lets every row count toward the height.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
