// Stand-in replacement for YLCircleImageView (com.android.library), written here: a plain ImageView
// (the rounded corners of the original are not drawn).
package com.android.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class YLCircleImageView extends ImageView {
    public YLCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
