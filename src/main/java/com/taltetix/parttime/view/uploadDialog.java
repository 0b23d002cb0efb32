/*
 * Offers an app update. show fills a non-cancelable dialog with the version title and HTML release
 * notes, and the confirm button starts downloading the APK with FileDownloader while a
 * NumberProgressBar tracks it. On completion it hands the file to funClass.安装APK and closes; on
 * error it closes and offers down_url2 in a browser through alertDialog. filePath, durl and durl2
 * are set when confirm is tapped and read later by the download callbacks, so the download path
 * runs only after that tap.
 */
package com.taltetix.parttime.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.lacc.xiaolibrary.funClass;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.taltetix.parttime.R;
import com.taltetix.parttime.entity.Entity;
import com.taltetix.parttime.utils.application;
import com.zzhoujay.richtext.RichText;

public class uploadDialog extends Dialog {

    private uploadDialog.OnClickListener clickListener;

    public interface OnClickListener {
        public void exit(Dialog dialog);
    }

    private Context context;//上下文环境
    private Dialog dialogs;
    private View inflate;
    private TextView tv_title;
    private TextView tv_update_info;
    private Button btn_ok;
    private ImageView iv_close;
    private LinearLayout ll_close;
    private NumberProgressBar progress;

    //文件存储
    private String filePath;

    /**
     * durl is the primary download address; durl2 is the fallback that is opened in a browser, or
     * copied, after a failed download.
     */
    private String durl;
    private String durl2;

    public uploadDialog(Context context) {
        super(context);
        this.context = context;
        dialogs = new Dialog(context, R.style.dialog);
    }

    /**
     * 关闭监听
     *
     * @param clickListener
     * @return
     */
    public uploadDialog setExitOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public void show(Entity.appstr appInfo) {
        inflate = LayoutInflater.from(context).inflate(R.layout.layout_upload_dialog, null);
        dialogs.setContentView(inflate);
        // The back key and outside touches are disabled, so before a download the close icon,
        // through its listener, is the way out; dismiss also closes the dialog.
        dialogs.setCanceledOnTouchOutside(false);
        dialogs.setCancelable(false);
        dialogs.getWindow().setDimAmount(0.5f);

        tv_title = (TextView) inflate.findViewById(R.id.tv_title);
        tv_update_info = (TextView) inflate.findViewById(R.id.tv_update_info);
        btn_ok = (Button) inflate.findViewById(R.id.btn_ok);
        iv_close = (ImageView) inflate.findViewById(R.id.iv_close);
        ll_close = (LinearLayout) inflate.findViewById(R.id.ll_close);
        progress = (NumberProgressBar) inflate.findViewById(R.id.progress);

        // Progress is kept on a 0 to 100 scale to match the percentage computed in the progress
        // callback.
        progress.setMax(100);

        tv_title.setText("是否升级到" + appInfo.service_ver + "版本？");

        RichText.fromHtml(appInfo.update_str).into(tv_update_info);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This hides the confirm button, so the download cannot be started twice, and
                // hides ll_close while the bar is shown.
                btn_ok.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
                ll_close.setVisibility(View.GONE);

                //下载的文件储存位置与名字
                filePath = funClass.数据路径(context) + "cache/" + appInfo.service_ver + ".apk";
                durl = appInfo.down_url;
                durl2 = appInfo.down_url2;
                downLoadmethod(durl, filePath);
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The listener receives the inner dialog, not this wrapper, and decides
                    // whether to close it.
                    clickListener.exit(dialogs);
                }
            }
        });

        dialogs.show();

    }

    private void downLoadmethod(String url, String fileurl) {
        FileDownloader.getImpl().create(url)
                .setPath(fileurl)
                .setForceReDownload(true)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        progress.setProgress(0);
                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        progress.setProgress(0);
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // The fraction is computed in doubles, then scaled and truncated: 512000
                        // of 2048000 bytes gives 0.25, so the bar shows 25.
                        progress.setProgress((int) (((double) soFarBytes / (double) totalBytes) * 100));
                    }

                    @Override
                    protected void blockComplete(BaseDownloadTask task) {

                    }

                    @Override
                    protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {

                    }

                    @Override
                    protected void completed(final BaseDownloadTask task) {
                        // This installs from the task's own path, which is the filePath given to
                        // setPath.
                        funClass.安装APK(context, task.getPath());
                        Toast.makeText(context, "新版本下载完成，点击安装", Toast.LENGTH_LONG).show();
                        dialogs.dismiss();
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        // The update dialog closes first, and a project alertDialog takes over to
                        // offer the browser download.
                        dialogs.dismiss();
                        new alertDialog(context)
                                .setTitle("提示")
                                .setText("由于网络原因，文件下载失败，点击跳转到浏览器下载")
                                .setConfirmText("去浏览器下载")
                                .setOnClickListener(new alertDialog.OnClickListener() {
                                    @Override
                                    public void ClickListener(int position, AlertDialog dialog) {
                                        dialog.dismiss();

                                        // ACTION_VIEW on the fallback URL lets an installed
                                        // browser open it; FLAG_ACTIVITY_NEW_TASK allows starting
                                        // it from a context that is not an Activity.
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        Uri content_url = Uri.parse(durl2);
                                        intent.setData(content_url);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                        // After the browser starts, the current Activity is
                                        // finished, which needs context to be an Activity. Any
                                        // exception from either call lands in the catch, which
                                        // copies durl2 with funClass.置剪辑版文本 and shows the message.
                                        try {
                                            context.startActivity(intent);
                                            ((Activity) context).finish();
                                        } catch (Exception e) {
                                            funClass.置剪辑版文本(context, durl2);
                                            application.MToast(context, "无法打开浏览器，备用下载地址已复制，请自行打开浏览器粘贴访问");
                                        }
                                    }
                                }).show();
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {

                    }
                }).start();
    }

    /**
     * 关闭对话框
     */
    public void dismiss() {
        // This closes the inner dialogs instance that show displayed, not the outer Dialog.
        dialogs.dismiss();
    }

}
