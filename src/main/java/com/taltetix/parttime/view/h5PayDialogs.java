/*
 * Shows a web payment page in a WebView inside a dialog and hands links that aren't HTTP or HTTPS
 * to other apps through an ACTION_VIEW intent. show() builds the view and creates two timers with
 * setTimes. It then loads the URL with setWebView and starts a 10-second timeout. Any dismissal
 * cancels both timers and destroys the WebView. setUrl must be called before show(), because an
 * empty URL closes the dialog at once. extraHeaders is updated on each navigation, so later loads
 * send the previous page as Referer.
 */
package com.taltetix.parttime.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wang.avi.AVLoadingIndicatorView;
import com.taltetix.parttime.R;
import com.taltetix.parttime.utils.application;

import java.util.HashMap;
import java.util.Map;

public class h5PayDialogs extends Dialog {
    private Context context;
    private Dialog dialog;
    private AVLoadingIndicatorView anim;
    private View inflate;
    private WebView webView;
    /**
     * With this empty default, show() closes the dialog immediately.
     */
    private String h5url = "";
    private Map<String, String> extraHeaders;
    private CountDownTimer times;
    private CountDownTimer kill_times;
    /**
     * Used only on the 4.4.3 and 4.4.4 path: set after the first script redirect, after which
     * later overrides return false and let the WebView load normally.
     */
    private boolean isKitKatLoad = false;

    public h5PayDialogs(Context context) {
        super(context);
        this.context = context;
        dialog = new Dialog(context, R.style.dialog);
    }

    public h5PayDialogs setUrl(String url) {
        this.h5url = url;
        return this;
    }

    /**
     * cancelable controls whether the back key closes the dialog; amount is the background dim
     * level from 0 to 1.
     */
    public void show(boolean cancelable, float amount) {
        inflate = LayoutInflater.from(context).inflate(R.layout.layout_h5pay_dialog, null);
        dialog.setContentView(inflate);

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(cancelable); // 点击其他不消失
        dialog.getWindow().setDimAmount(amount);
        anim = inflate.findViewById(R.id.anim);
        webView = inflate.findViewById(R.id.webview);
        dialog.show();

        // On this early return no timers exist and no dismiss listener is set yet.
        if (h5url.equals("")) {
            dialog.dismiss();
            return;
        }

        anim.show();

        setTimes(); // 支付超时与禁用JS的计时器

        setWebView();

        // If this 10-second timer finishes before an external app is launched, the dialog closes
        // with a timeout toast.
        kill_times.start();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                // Runs on every close path, including the timeout, the back key and dismiss(), so
                // the timers and WebView are always released together.
                if (webView != null) {
                    webView.destroy();
                }

                if (times != null) {
                    times.cancel();
                }

                if (kill_times != null) {
                    kill_times.cancel();
                }
                webView = null;
                System.gc();
            }
        });

    }

    public void setWebView() {
        // The map starts empty, so the first load sends no Referer.
        extraHeaders = new HashMap();
        webView.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(h5url, extraHeaders);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // 如果不是http://开头，调用intent 启动微信
                // mailto: sms: tel: 还有微信的wxpay://
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(intent);
                        // Once another app takes the link, the timeout is stopped so the dialog
                        // stays open while payment continues there. Returning true keeps the
                        // WebView from loading the scheme itself, even when no app could open it.
                        kill_times.cancel();
                    } catch (Exception e) {
                        application.MToast(context, "调起Intent失败，频繁出现请联系客服反馈");
                    }
                    return true;
                }


                // On these two releases the URL is not loaded directly. Instead, a tiny HTML page
                // whose script navigates to it is loaded, with the previous Referer as base URL.
                // The flag then lets later overrides pass straight through.
                if ("4.4.3".equals(Build.VERSION.RELEASE)||"4.4.4".equals(Build.VERSION.RELEASE)) {
                    // 4.4.3 processes the URL if it was set by shouldOverrideUrlLoading,
                    // so we need to set a flag here to avoid looping.
                    if (isKitKatLoad) {
                        return false;
                    }
                    String newHtml = "<script>window.location.href=\"" + url + "\";</script>";
                    // On the first navigation no Referer exists yet, so the base URL is null.
                    view.loadDataWithBaseURL(extraHeaders.get("Referer") ,newHtml,"text/html","utf-8",null);
                    extraHeaders.put("Referer", url);
                    isKitKatLoad = true;
                } else {
                    view.loadUrl(url, extraHeaders);
                    extraHeaders.put("Referer", url);
                }

                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                //如果是微信支付。。特殊处理
                if (url.contains("https://wx.tenpay.com/cgi-bin/mmpayweb-bin/")) {
                    // A matching payment-page URL starts the 2-second timer, after which
                    // JavaScript is turned off. Any other page cancels that timer and turns
                    // JavaScript back on.
                    times.start();
                } else {
                    if (times != null) {
                        times.cancel();
                    }
                    webView.getSettings().setJavaScriptEnabled(true);
                }

                // The Referer is refreshed at every page start, so the next override sends this
                // page as Referer.
                extraHeaders.put("Referer", url);
            }

        });


        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);


            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                // Alerts are confirmed at once and never shown to the user.
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {

                //此处屏蔽掉alert、confirm
                result.confirm();
                return true;
            }
        });
    }

    public void setTimes() {
        // Only onFinish does anything, so this is a plain 2000 ms delay; the 1000 ms ticks are
        // ignored.
        times = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // The context must be an Activity for this cast; nothing happens once it is
                // finishing.
                if (((Activity) context).isFinishing()) {
                    return;
                }
                webView.getSettings().setJavaScriptEnabled(false);
            }
        };

        kill_times = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (((Activity) context).isFinishing()) {
                    return;
                }


                // Dismissing here also triggers the dismiss listener, which cancels the timers and
                // destroys the WebView.
                dialog.dismiss();
                application.MToast(context, "支付超时，请检查网络连接是否通畅");


            }
        };
    }


    public void dismiss() {
        if (dialog!=null) {
            dialog.dismiss();
        }
    }

}
