/*
 * Shows the task-publishing screen: a title bar whose exit area finishes the activity, and a
 * ListView filled entirely by new_task_adapter, built with this activity; the screen loads no data
 * of its own.
 */
package com.taltetix.parttime.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.taltetix.parttime.R;
import com.taltetix.parttime.adapter.new_task_adapter;
import com.taltetix.parttime.utils.statusUtils;

//发布新任务：分类列表，点击进入作品或下单页面
public class acNewTask extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_task);
        statusUtils.setTitle(this, "发布任务");
        statusUtils.setStatus(this, true);
        findViewById(R.id.exit_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((ListView) findViewById(R.id.listview)).setAdapter(new new_task_adapter(this));
    }
}
