package com.taltetix.parttime.utils.fancyshowcase;

/**
 * Shape of the highlight around the focused view.
 */
public enum FocusShape {
    ROUNDED_RECTANGLE
}
