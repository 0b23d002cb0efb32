/*
 * Shows a login QR code from the kwai_qr_url endpoint and polls for its scan result every 2000 ms.
 * getQrcode posts to start; qrcodeJson decodes the Base64 image, stores the response in qrcode and
 * schedules poll. scanResult then sends qrcode's token and signature, and scanResultJson either
 * reschedules poll or stops the loop. On a successful scan, the user's id and name go to
 * acKwaiLogin and this screen finishes. onDestroy removes any poll still queued.
 */
package com.taltetix.parttime.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.taltetix.parttime.R;
import com.taltetix.parttime.entity.Entity;
import com.taltetix.parttime.utils.application;
import com.taltetix.parttime.utils.Base64;
import com.taltetix.parttime.utils.statusUtils;
import com.taltetix.parttime.view.loadDialog;

//扫码登录：显示二维码，等待筷抄APP扫码
public class acKwaiQRcode extends Activity implements View.OnClickListener {
    private Gson gson = new Gson();
    /**
     * Created with the activity on the UI thread; drives the polling loop through poll.
     */
    private Handler handler = new Handler();
    private Entity.kwaiQrcode qrcode;
    private ImageView qrcode_images;
    private TextView tips;
    private loadDialog loadView;

    /**
     * Each run sends one scanResult request, and the next run is posted only from that request's
     * callbacks, so one chain never has two requests in flight.
     */
    private Runnable poll = new Runnable() {
        @Override
        public void run() {
            scanResult();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kwai_qrcode);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        statusUtils.setTitle(this, "扫码验证筷抄账号");
        statusUtils.setStatus(this, true);

        findViewById(R.id.exit_layout).setOnClickListener(this);
        qrcode_images = (ImageView) findViewById(R.id.qrcode);
        qrcode_images.setOnClickListener(this);
        tips = (TextView) findViewById(R.id.tips);
        loadView = new loadDialog(this);
        getQrcode();
    }

    //获取二维码
    private void getQrcode() {
        // Tapping the code calls this again; removing poll first stops a query queued for the
        // previous code before a new code is requested.
        handler.removeCallbacks(poll);
        loadView.show("正在获取二维码..", true);
        OkGo.<String>post(getString(R.string.kwai_qr_url) + "start")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        qrcodeJson(response.body());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        loadView.dismiss();
                        application.alert(acKwaiQRcode.this, "网络不太好，请检查网络连接(" + response.code() + ")", false);
                    }
                });
    }

    private void qrcodeJson(String data) {
        loadView.dismiss();
        Entity.kwaiQrcode entity;
        try {
            entity = gson.fromJson(data, Entity.kwaiQrcode.class);
        } catch (Exception e) {
            application.alert(acKwaiQRcode.this, "解析二维码数据失败", false);
            return;
        }
        // Only result 1 is accepted; anything else shows error_msg, and no polling starts.
        if (entity.result != 1) {
            application.alert(acKwaiQRcode.this, entity.error_msg, false);
            return;
        }
        // Assigned only after validation, and poll is posted only after this, so scanResult always
        // reads a code that came back with result 1.
        qrcode = entity;
        byte[] images = Base64.decode(entity.imageData);
        qrcode_images.setImageBitmap(BitmapFactory.decodeByteArray(images, 0, images.length));
        tips.setText("请打开筷抄APP扫一扫，扫描二维码登录");
        handler.postDelayed(poll, 2000);
    }

    //查询扫码结果
    private void scanResult() {
        OkGo.<String>post(getString(R.string.kwai_qr_url) + "scanResult")
                .params("qrLoginToken", qrcode.qrLoginToken)
                .params("qrLoginSignature", qrcode.qrLoginSignature)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        scanResultJson(response.body());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A network error does not end the loop; the same code is queried again
                        // 2000 ms later.
                        handler.postDelayed(poll, 2000);
                    }
                });
    }

    private void scanResultJson(String data) {
        Entity.kwaiQrcodeScanResult entity;
        try {
            entity = gson.fromJson(data, Entity.kwaiQrcodeScanResult.class);
        } catch (Exception e) {
            handler.postDelayed(poll, 2000);
            return;
        }
        // result 2 keeps the loop going, as do parse errors and network errors.
        if (entity.result == 2) {
            handler.postDelayed(poll, 2000);
            return;
        }
        // Any other result, or result 1 without user, ends polling and shows error_msg in tips;
        // tapping the code restarts from getQrcode.
        if (entity.result != 1 || entity.user == null) {
            tips.setText(entity.error_msg);
            return;
        }
        //扫码成功，去验证账号
        Intent intent = new Intent();
        intent.setClass(this, acKwaiLogin.class);
        intent.putExtra("user_id", entity.user.user_id);
        // The scanned user_name is passed under the key abc_id.
        intent.putExtra("abc_id", entity.user.user_name);
        startActivity(intent);
        finish();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qrcode:
                getQrcode();
                break;
            case R.id.exit_layout:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(poll);
    }
}
