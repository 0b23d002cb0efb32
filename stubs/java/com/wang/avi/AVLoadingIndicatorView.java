// Stand-in replacement for AVLoadingIndicatorView (com.wang.avi), written here: a View drawing a
// white spinner of eight dots that turns while shown; show() makes it visible.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {
    private static final int DOTS = 8;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void show() {
        setVisibility(VISIBLE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy);
        float dot = r / 5f;
        int step = (int) (SystemClock.uptimeMillis() / 100 % DOTS);
        int alpha = paint.getAlpha();
        for (int i = 0; i < DOTS; i++) {
            double angle = 2 * Math.PI * i / DOTS;
            paint.setAlpha(alpha * (1 + (i - step + DOTS) % DOTS) / DOTS);
            canvas.drawCircle(cx + (float) Math.sin(angle) * (r - dot),
                    cy - (float) Math.cos(angle) * (r - dot), dot, paint);
        }
        paint.setAlpha(alpha);
        if (isShown()) {
            postInvalidateDelayed(100);
        }
    }
}
