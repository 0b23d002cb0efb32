// Stand-in replacement for RichText (com.zzhoujay.richtext), written here on android.text.Html:
// fromHtml(html)[.urlClick(listener)].into(textView) renders the HTML into the TextView with
// clickable links; a click goes to the OnUrlClickListener first, and when it returns false (or
// there is none) the link opens as a plain URLSpan does. Images are not loaded.
package com.zzhoujay.richtext;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.zzhoujay.richtext.callback.OnUrlClickListener;

public class RichText {
    private final String source;
    private OnUrlClickListener urlClick;

    private RichText(String source) {
        this.source = source;
    }

    public static RichText fromHtml(String html) {
        return new RichText(html);
    }

    public RichText urlClick(OnUrlClickListener listener) {
        this.urlClick = listener;
        return this;
    }

    public RichText into(TextView textView) {
        SpannableStringBuilder text = new SpannableStringBuilder(
                Html.fromHtml(source == null ? "" : source, Html.FROM_HTML_MODE_LEGACY));
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            text.setSpan(new LinkSpan(span.getURL(), urlClick), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return this;
    }

    private static class LinkSpan extends URLSpan {
        private final OnUrlClickListener listener;

        LinkSpan(String url, OnUrlClickListener listener) {
            super(url);
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            if (listener != null && listener.urlClicked(getURL())) {
                return;
            }
            super.onClick(widget);
        }
    }
}
