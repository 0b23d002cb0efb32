/*
 * Callback pair notified with a string id on dismissal or on skip.
 */
package com.taltetix.parttime.utils.fancyshowcase;

public interface DismissListener {

    void onDismiss(String id);

    void onSkipped(String id);

}
