/*
 * Hosts two task lists as fragments in one container and switches between them with two tabs. Both
 * fragments are added once in onCreate, with svipPhoto hidden, so switching tabs only hides and
 * shows them and each keeps its state. Share results reach photo from two routes: a broadcast with
 * type 1, and onActivityResult for two request codes. photo.resume runs on every onResume.
 */
package com.taltetix.parttime.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.taltetix.parttime.R;
import com.taltetix.parttime.fragment.f_photo;
import com.taltetix.parttime.fragment.f_svip_photo;
import com.taltetix.parttime.utils.statusUtils;

/**
 * 我的任务：普通任务(f_photo) 与 VIP任务(f_svip_photo)
 */
public class acPhoto extends FragmentActivity implements View.OnClickListener {
    private f_photo photo;
    private f_svip_photo svipPhoto;
    private TextView tab1, tab2;
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        statusUtils.setTitle(this, "我的任务");
        statusUtils.setStatus(this, true);
        findViewById(R.id.exit_layout).setOnClickListener(this);
        tab1 = (TextView) findViewById(R.id.tab1);
        tab2 = (TextView) findViewById(R.id.tab2);
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);

        photo = new f_photo();
        svipPhoto = new f_svip_photo();
        // commitNow runs the transaction synchronously, so both fragments are added before
        // onResume calls photo.resume.
        getSupportFragmentManager().beginTransaction().add(R.id.content, photo)
                .add(R.id.content, svipPhoto).hide(svipPhoto).commitNow();
        tab1.setSelected(true);

        //微信分享完成
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing type extra reads as -1 and is ignored; only 1 triggers sharePhoto, and
                // only on photo.
                if (intent.getIntExtra("type", -1) == 1) {
                    photo.sharePhoto();
                }
            }
        };
        registerReceiver(receiver, new IntentFilter("com.taltetix.WEIXIN_RECEIVER"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exit_layout:
                finish();
                break;
            case R.id.tab1:
                tab1.setSelected(true);
                tab2.setSelected(false);
                // Each tab's selected state is set by hand to match the fragment being shown.
                getSupportFragmentManager().beginTransaction().hide(svipPhoto).show(photo).commitNow();
                break;
            case R.id.tab2:
                tab1.setSelected(false);
                tab2.setSelected(true);
                getSupportFragmentManager().beginTransaction().hide(photo).show(svipPhoto).commitNow();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        photo.resume();
    }

    //QQ、QQ空间分享结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these two request codes are forwarded to photo; any others stop at the activity.
        if (requestCode == 10103 || requestCode == 10104) {
            photo.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, so the receiver stays registered for the whole
        // life of the activity, not only while it is visible.
        unregisterReceiver(receiver);
    }
}
