package com.taltetix.parttime.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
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
        float textHeight = 0;
        float mWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();//组件基础宽度


        float left_padding = ((LinearLayout) getParent()).getPaddingLeft();
        float right_padding = ((LinearLayout)getParent()).getPaddingRight();
        mWidth = mWidth - left_padding - right_padding;

        // 计算实际行数
        int lines = (int) Math.ceil(getPaint().measureText(str) / mWidth);
        textHeight = (getPaint().getFontMetrics().descent - getPaint()
                .getFontMetrics().ascent) * lines;
        return textHeight;
    }
}
