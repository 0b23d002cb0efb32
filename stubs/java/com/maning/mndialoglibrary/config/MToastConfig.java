// Stand-in replacement for MNDialog's MToastConfig (com.maning.mndialoglibrary.config), written here:
// the look of an MToast (background colour and corner radius, text colour, optional icon and its
// size in dp) and the Builder setters this app calls.
package com.maning.mndialoglibrary.config;

import android.graphics.drawable.Drawable;

public class MToastConfig {
    public float backgroundCornerRadius;
    public int backgroundColor;
    public int textColor;
    public Drawable toastIcon;
    public int imgWidth;
    public int imgHeight;

    public static class Builder {
        private final MToastConfig config = new MToastConfig();

        public Builder setBackgroundCornerRadius(float radiusDp) {
            config.backgroundCornerRadius = radiusDp;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            config.backgroundColor = color;
            return this;
        }

        public Builder setTextColor(int color) {
            config.textColor = color;
            return this;
        }

        public Builder setToastIcon(Drawable icon) {
            config.toastIcon = icon;
            return this;
        }

        public Builder setImgWidthAndHeight(int widthDp, int heightDp) {
            config.imgWidth = widthDp;
            config.imgHeight = heightDp;
            return this;
        }

        public MToastConfig build() {
            return config;
        }
    }
}
