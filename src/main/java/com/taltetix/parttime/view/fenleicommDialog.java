/*
 * Shows a bottom sheet that downloads a JSON list of category comments from apiUrl plus
 * "html/fenleicomm.json", lists them and returns the tapped entry's values to a ViewClick
 * callback. Control passes from show() to getFenleiComm's asynchronous OkGo GET request. On
 * success, getFenleiCommJson parses the body with Gson and adds one adapter row per entry. Tapping
 * a row calls back and closes the sheet. A network error, a parse failure or a null result shows a
 * toast and closes the sheet.
 */
package com.taltetix.parttime.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.taltetix.parttime.R;
import com.taltetix.parttime.adapter.fenleicomm_dialog_adapter;
import com.taltetix.parttime.entity.Entity;
import com.taltetix.parttime.utils.application;

import java.util.List;

public class fenleicommDialog extends Dialog {
    private Context context;
    private Dialog dialog;
    private View inflate;
    private ListView listview;

    private TextView tipView;
    private fenleicomm_dialog_adapter adapter;
    private ViewClick viewClick;
    /**
     * A single Gson instance is reused for parsing each response.
     */
    private Gson gson = new Gson();

    public fenleicommDialog(Context context) {
        super(context);
        this.context = context;
        // The inner dialog, not this object's own window, is what gets shown and dismissed.
        dialog = new Dialog(context, R.style.buttonDialog);
}

    public fenleicommDialog setViewClick(ViewClick viewClick) {
        this.viewClick = viewClick;
        return this;
    }

    public void show() {
        inflate = LayoutInflater.from(context).inflate(R.layout.layout_fenleicomm_dialog, null);
        dialog.setContentView(inflate);
        dialog.getWindow().setDimAmount(0.3f);

        Window dialogWin = dialog.getWindow();
        dialogWin.setGravity(Gravity.BOTTOM); //让dialog显示在底部
        WindowManager.LayoutParams params = dialogWin.getAttributes(); //获得窗体属性
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWin.setAttributes(params);
        dialog.show();

        // Views are looked up after show(), and the list fills in later, once getFenleiComm's request
        // returns.
        adapter = new fenleicomm_dialog_adapter(context);
        listview = inflate.findViewById(R.id.listview);
        tipView =inflate.findViewById(R.id.a);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (viewClick!=null){
                    // The callback receives the adapter's string list for that row; the sheet
                    // closes on a tap even when no callback is set.
                    viewClick.success(adapter.getValue(position));
                }
                fenleicommDialog.this.dismiss();
            }
        });

        getFenleiComm();

    }

    private void getFenleiComm() {
        // This loading text stays until the request succeeds, when getFenleiCommJson replaces it.
        tipView.setText("正在加载数据...");
        OkGo.<String>get(application.apiUrl+"html/fenleicomm.json")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        getFenleiCommJson(response.body().toString());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // The toast includes the HTTP response code, for example 404, before the
                        // sheet closes.
                        application.MToast(context,"加载数据失败，请检查网络连接("+response.code()+")");
                        fenleicommDialog.this.dismiss();
                    }
                });
    }

    private void getFenleiCommJson(String body) {
        tipView.setText("分类评论内容(仅供参考)");
        List<Entity.fenleiCommJson> list = null;
        try {
            // Malformed JSON or a shape that doesn't match the entry type ends in the catch block,
            // with a toast and the sheet closed.
            list = gson.fromJson(body, new TypeToken<List<Entity.fenleiCommJson>>() {
            }.getType());
        }catch (Exception e){
            application.MToast(context,"读取数据失败，请重试");
            fenleicommDialog.this.dismiss();
            return;
        }

        // Gson returns null rather than throwing for an empty body, so that case is caught here.
        if (list==null){
            application.MToast(context,"读取数据失败-2，请重试");
            fenleicommDialog.this.dismiss();
            return;
        }

        // Every entry gets the same icon plus its own name and value. An empty array adds no rows,
        // but the list is still made visible.
        for (int i = 0; i < list.size(); i++) {

            adapter.add(R.mipmap.ic_fenleicomm_logo,list.get(i).name,list.get(i).value);
        }

        // The list is only revealed after all rows have been added.
        listview.setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        dialog.dismiss();

    }

    public interface ViewClick{
        void success(List<String> value);
    }
}
