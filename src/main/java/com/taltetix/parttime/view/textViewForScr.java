/*
 * Measures a TextView's height as the laid-out line count times the font's ascent-to-descent
 * height, plus the compound top and bottom padding, and keeps the width from the normal
 * measurement.
 */
package com.taltetix.parttime.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class textViewForScr extends TextView {

    private Context context;

    public textViewForScr(Context context) {
        super(context);
        this.context = context;
    }

    public textViewForScr(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public textViewForScr(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // On a pass where getLayout is still null, the height from super.onMeasure is kept.
        if (getLayout() != null) {
            int height = (int) Math.ceil(getMaxLineHeight(getText().toString()))
                    + getCompoundPaddingTop() + getCompoundPaddingBottom();
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    /**
     * 获取行最大高度
     *
     * @param str
     * @return
     */
    private float getMaxLineHeight(String str) {
        // This returns the total for all lines, not for one line: 3 lines with descent minus
        // ascent of 20.5 give 61.5, which onMeasure rounds up to 62. Line spacing extras are not
        // added.
        float textHeight = 0;

        // 计算实际行数
        int lines = getLayout().getLineCount();
        textHeight = (getPaint().getFontMetrics().descent - getPaint()
                .getFontMetrics().ascent) * lines;
        return textHeight;
    }
}
