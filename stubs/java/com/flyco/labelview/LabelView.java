// Stand-in replacement for FlycoLabelView's LabelView (com.flyco.labelview), written here: a View
// drawing a corner label (a red triangle in its top-right corner with the text along the
// diagonal). The text comes from android:text in the layout.
package com.flyco.labelview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class LabelView extends View {
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private CharSequence text;

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        text = a.getText(0);
        a.recycle();
        bgPaint.setColor(Color.parseColor("#F44336"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(w, 0);
        path.lineTo(w, h);
        path.close();
        canvas.drawPath(path, bgPaint);
        if (text != null && text.length() > 0) {
            textPaint.setTextSize(Math.min(w, h) / 5f);
            canvas.save();
            canvas.rotate(45, w / 2f, h / 2f);
            canvas.drawText(text.toString(), w / 2f, h / 2f - Math.min(w, h) / 5f, textPaint);
            canvas.restore();
        }
    }
}
