package com.taltetix.parttime.utils.fancyshowcase;

/**
 * Shape passed to FancyShowCaseView.Builder.focusShape; no highlight is drawn.
 */
public enum FocusShape {
    /**
     * The only shape. Builder.focusShape takes it and ignores it.
     */
    ROUNDED_RECTANGLE
}
