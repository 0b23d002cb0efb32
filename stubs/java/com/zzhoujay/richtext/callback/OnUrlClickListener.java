// Stand-in replacement for RichText's OnUrlClickListener (com.zzhoujay.richtext.callback), written
// here: gets each clicked link; true means handled, false leaves it to the default (open a viewer).
package com.zzhoujay.richtext.callback;

public interface OnUrlClickListener {
    boolean urlClicked(String url);
}
