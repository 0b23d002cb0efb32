/*
 * Lists withdrawal proof images. For each entry of application.daili_rmb_images.data, onCreate
 * adds a caption TextView and an ImageView to images_layout and loads the image with Glide.
 * Nothing is requested here, so that object must already be filled before the activity starts, or
 * the loop throws.
 */
package com.taltetix.parttime.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lacc.xiaolibrary.funClass;
import com.taltetix.parttime.R;
import com.taltetix.parttime.entity.Entity;
import com.taltetix.parttime.utils.application;
import com.taltetix.parttime.utils.statusUtils;

//提现记录：拉新页面载入的 daili_rmb_images 图片
public class acDailiRmbImages extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daili_rmb_images);
        statusUtils.setTitle(this, "提现记录");
        statusUtils.setStatus(this, true);
        findViewById(R.id.exit_layout).setOnClickListener(this);

        LinearLayout layout = (LinearLayout) findViewById(R.id.images_layout);
        for (Entity.dailiImagesData item : application.daili_rmb_images.data) {
            TextView name = new TextView(this);
            name.setText(item.name);
            // Puts 10 dp above and 6 dp below each caption, converted to pixels for this screen.
            name.setPadding(0, funClass.dp转px(this, 10), 0, funClass.dp转px(this, 6));
            layout.addView(name);
            ImageView images = new ImageView(this);
            // With full width and wrap_content height, adjusting view bounds lets the image keep
            // its aspect ratio; a failed load shows ic_images_error.
            images.setAdjustViewBounds(true);
            layout.addView(images, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            Glide.with(this).load(item.images).error(R.mipmap.ic_images_error).into(images);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.exit_layout) {
            finish();
        }
    }
}
