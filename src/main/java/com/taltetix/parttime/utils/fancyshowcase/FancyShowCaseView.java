/*
 * Builder collects the settings and build() copies the stored ones into a new view. show() checks
 * the once-only flag and records it, then builds the text child and adds the overlay on top of the
 * window's decor view. A tap removes the overlay from whatever parent holds it. The flag is
 * written before the overlay is added, so a tip with a showOnce id counts as seen even if it is
 * dismissed at once.
 */
package com.taltetix.parttime.utils.fancyshowcase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A tip shown over the whole screen: a dimmed overlay on the activity's decor view with the title
 * text, closed by a tap. showOnce(id) shows it only the first time for that id (kept in
 * SharedPreferences). The focus view, shape and radius are taken but no cut-out is drawn.
 */
public class FancyShowCaseView extends FrameLayout {

    /**
     * SharedPreferences file holding one boolean per showOnce id, where true means the tip was
     * already shown.
     */
    private static final String PREF_NAME = "FancyShowCaseView";

    private Activity activity;
    private String title;
    private int titleStyle;
    private int titleGravity;
    private boolean fitSystemWindows;
    /**
     * Null means there is no once-only check, so the tip appears on every show() call.
     */
    private String showOnceId;

    private FancyShowCaseView(Builder builder) {
        super(builder.activity);
        activity = builder.activity;
        title = builder.title;
        titleStyle = builder.titleStyle;
        titleGravity = builder.titleGravity;
        fitSystemWindows = builder.fitSystemWindows;
        showOnceId = builder.showOnceId;
    }

    /**
     * Call this once per instance. A second call would add the view again to the decor view while
     * it still has a parent, and the framework rejects that.
     */
    public void show() {
        if (showOnceId != null) {
            SharedPreferences sp = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            // The id is already recorded, so nothing is added, and this stays true in later runs
            // of the app because the flag is stored in preferences.
            if (sp.getBoolean(showOnceId, false)) {
                return;
            }
            // apply() writes to disk in the background, but the in-memory value changes at once,
            // so an immediate second show() with the same id already sees true.
            sp.edit().putBoolean(showOnceId, true).apply();
        }

        setBackgroundColor(0xB3000000);
        // Being clickable makes the overlay take the taps, so they do not reach the views
        // underneath.
        setClickable(true);
        setFitsSystemWindows(fitSystemWindows);

        TextView textView = new TextView(activity);
        // A value of 0 means no style was given through titleStyle, so the TextView keeps its
        // default appearance.
        if (titleStyle != 0) {
            textView.setTextAppearance(activity, titleStyle);
        }
        textView.setGravity(titleGravity);
        textView.setText(title);
        // Converts 20 dp to pixels. On an xhdpi screen, where density is 2.0, this gives 40 px.
        int padding = (int) (20 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        // The text fills the whole overlay, so the gravity given with titleStyle positions it on
        // the screen.
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check makes a later tap harmless once the overlay is already removed.
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null) {
                    parent.removeView(FancyShowCaseView.this);
                }
            }
        });

        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Only the activity, title, style, gravity, fitSystemWindows and showOnce id are stored, and
     * build() passes them to the private constructor.
     */
    public static class Builder {
        private Activity activity;
        private String title;
        private int titleStyle;
        private int titleGravity;
        private boolean fitSystemWindows;
        private String showOnceId;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /**
         * style is a text appearance resource id, with 0 meaning none. gravity is applied to the
         * text as a Gravity value.
         */
        public Builder titleStyle(int style, int gravity) {
            this.titleStyle = style;
            this.titleGravity = gravity;
            return this;
        }

        public Builder focusShape(FocusShape shape) {
            return this;
        }

        public Builder fitSystemWindows(boolean fitSystemWindows) {
            this.fitSystemWindows = fitSystemWindows;
            return this;
        }

        public Builder showOnce(String id) {
            this.showOnceId = id;
            return this;
        }

        public Builder roundRectRadius(int radius) {
            return this;
        }

        public Builder focusOn(View view) {
            return this;
        }

        public FancyShowCaseView build() {
            return new FancyShowCaseView(this);
        }
    }
}
