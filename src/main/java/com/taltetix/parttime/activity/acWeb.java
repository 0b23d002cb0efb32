/*
 * Hosts a WebView with JavaScript and DOM storage enabled and loads the url extra. The screen
 * title is the title extra or, when that is missing or empty, the page's own title. http and https
 * links load inside the view, and any other scheme is handed to the system as a view intent. A
 * load error reveals a refresh button that hides itself and reloads, downloads are passed to
 * serviceDownload, and Back steps through page history before closing.
 */
package com.taltetix.parttime.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.taltetix.parttime.R;
import com.taltetix.parttime.utils.AndroidBug5497Workaround;
import com.taltetix.parttime.utils.application;
import com.taltetix.parttime.utils.serviceDownload;
import com.taltetix.parttime.utils.statusUtils;

/**
 * 网页：打开 extras 里的 url，标题为 title（为空时用网页自己的标题）
 */
public class acWeb extends Activity implements View.OnClickListener {
    private WebView webView;
    private TextView error_refresh;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        statusUtils.setStatus(this, true);
        AndroidBug5497Workaround.assistActivity(this);

        title = getIntent().getStringExtra("title");
        // A null title becomes an empty string for setTitle, and onReceivedTitle then fills in the
        // page title.
        statusUtils.setTitle(this, title == null ? "" : title);
        findViewById(R.id.exit_layout).setOnClickListener(this);
        error_refresh = (TextView) findViewById(R.id.error_refresh);
        error_refresh.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // Returning false lets the WebView load web links itself.
                    return false;
                }
                //支付、客服等链接交给对应的APP
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    application.MToast(acWeb.this, "无法打开应用，请检查是否已安装");
                }
                // Returning true in both branches stops the WebView from loading a scheme it
                // cannot handle, even when no app accepts the intent.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The refresh banner stays visible until it is tapped, even if a later load
                // succeeds.
                error_refresh.setVisibility(View.VISIBLE);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String t) {
                // Checked on every title change, so a title supplied by the caller is never
                // replaced.
                if (title == null || title.equals("")) {
                    statusUtils.setTitle(acWeb.this, t);
                }
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                serviceDownload.setDownload(acWeb.this, url);
                application.MToast(acWeb.this, "已开始下载，请在通知栏查看");
            }
        });

        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exit_layout:
                finish();
                break;
            case R.id.error_refresh:
                error_refresh.setVisibility(View.GONE);
                webView.reload();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous page first; the activity closes only when there is no history
        // left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView's resources when the screen is destroyed.
        webView.destroy();
        super.onDestroy();
    }
}
