/*
 * Fragment that loads a list of community business orders from the server and shows either the
 * list or an error panel with a refresh link. onActivityCreated offsets the header below the
 * status bar, binds the views and click listeners, and creates the load dialog and adapter before
 * initView starts the request, because the request and its callbacks use both. getBusiness posts a
 * signed request, and getBusinessJson either fills the adapter or falls back to setErrorLayout.
 * Four icon tiles open other screens or customer service, and the refresh link runs the same
 * request again.
 */
package com.taltetix.parttime.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lacc.xiaolibrary.funClass;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.taltetix.parttime.R;
import com.taltetix.parttime.activity.acMian;
import com.taltetix.parttime.activity.acPay;
import com.taltetix.parttime.activity.acSqCommOrder;
import com.taltetix.parttime.activity.acWeb;
import com.taltetix.parttime.adapter.shequ_adapter;
import com.taltetix.parttime.entity.Entity;
import com.taltetix.parttime.utils.application;
import com.taltetix.parttime.utils.funna;
import com.taltetix.parttime.utils.statusUtils;
import com.taltetix.parttime.view.loadDialog;

/**
 * Handles clicks for the four icon tiles and the refresh link through one switch on the view id.
 */
public class shequ extends Fragment implements View.OnClickListener {

    private LinearLayout root_layout;
    private LinearLayout error_layout;
    private TextView error_refresh;
    private TextView error_textview;
    private ListView listview;
    private View contactsLayout;


    private LinearLayout icon1;
    private LinearLayout icon2;
    private LinearLayout icon3;
    private LinearLayout icon4;

    /**
     * Built in onActivityCreated and bound to the list view; parsed rows are appended to it.
     */
    private shequ_adapter adapter;

    private funna fun = new funna();
    private Gson gson = new Gson();
    /**
     * Created with the activity and 0.3f, then shown while a request is in flight and dismissed on
     * both success and error.
     */
    private loadDialog loadView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept so the statusUtils calls can set the title and hide the return
        // view on this layout.
        contactsLayout = inflater.inflate(R.layout.fragment_shequ, container, false);
        return contactsLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is already non-null here because onCreateView returned the inflated layout.
        setStatus();
        statusUtils.setReturnView(contactsLayout,View.GONE);
        statusUtils.setTitle(contactsLayout,"业务社区");

        listview = (ListView)getView().findViewById(R.id.listview);

        root_layout = (LinearLayout) getView().findViewById(R.id.root_layout);
        error_layout = (LinearLayout) getView().findViewById(R.id.error_layout);
        error_refresh = (TextView) getView().findViewById(R.id.error_refresh);
        error_textview = (TextView) getView().findViewById(R.id.error_textview);

        icon1 = (LinearLayout)getView().findViewById(R.id.icon1);
        icon2 = (LinearLayout)getView().findViewById(R.id.icon2);
        icon3 = (LinearLayout)getView().findViewById(R.id.icon3);
        icon4 = (LinearLayout)getView().findViewById(R.id.icon4);

        error_refresh.setOnClickListener(this);

        icon1.setOnClickListener(this);
        icon2.setOnClickListener(this);
        icon3.setOnClickListener(this);
        icon4.setOnClickListener(this);

        // These must exist before initView, since getBusiness shows loadView and a successful
        // response writes into the adapter.
        loadView = new loadDialog(getActivity(), 0.3f);
        adapter = new shequ_adapter(getActivity(), listview);
        listview.setAdapter(adapter);

        initView();
    }

    /**
     * 设置状态栏
     */
    private void setStatus() {
        // Only on KitKat and later is the status2 header pushed down by the status bar height;
        // older devices keep the layout margins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout layout = (RelativeLayout) getView().findViewById(R.id.status2);

            layout.setPadding(10, 0, 10, 0);

            // New params are built from the current ones so that only the top margin changes.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(layout.getLayoutParams());

            int statusHeight = getStatusBarHeight();
            layoutParams.setMargins(0, statusHeight, 0, 0);

            layout.setLayoutParams(layoutParams);
        }

    }


    /**
     * 获取状态栏高度
     */
    private int getStatusBarHeight() {
        Resources resources = getActivity().getResources();
        // Looks up the system dimension by name; if it is not found the id is 0 and the method
        // returns 0, so no offset is applied.
        int resourceId = resources.getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }


    private void initView() {
        getBusiness();
    }

    /**
     * 获取业务信息
     */
    private void getBusiness(){
        String id = "sq_array";
        String token = application.token;
        // code, sign and ticket are built fresh on each call, so a refresh sends new values every
        // time.
        String code = Long.toString(funClass.取现行时间戳());
        String sign = funClass.取随机字符串(false, 32);
        // The digest covers id, token, code, sign and the user value joined in this order;
        // changing the order or any part changes the hash.
        String ticket = funClass.取MD5(id+token+code+sign+fun.getUser(getActivity()));
        loadView.show(null, true);

        OkGo.<String>post(application.apiUrl + "order/sq_order.php")
                .params("id", id)
                .params("token", token)
                .params("code", code)
                .params("sign", sign)
                .params("ticket", ticket)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The dialog is dismissed inside getBusinessJson, so both callbacks close
                        // it before any panel is shown.
                        getBusinessJson(response.body().toString());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        loadView.dismiss();
                        setErrorLayout("网络状态不好，请稍后再试", true);
                    }
                });


    }


    private void getBusinessJson(String json){
        loadView.dismiss();
        Entity.sqOrderArray array = null;
        try{
            // Any parse failure is caught and shown as an error with a refresh link instead of
            // leaving the screen empty.
            array = gson.fromJson(json, Entity.sqOrderArray.class);
        }catch (Exception e){
            setErrorLayout("读取社区业务失败，请稍后再试", true);
            return ;
        }

        if(array != null){
        // With at least one entry, every row is passed to the adapter in order and the list
        // container replaces the error panel.
        if(array.data.size() >= 1) {
            for (int i = 0; i < array.data.size(); i++) {
                adapter.addData(array.data.get(i));
            }
            error_layout.setVisibility(View.GONE);
            root_layout.setVisibility(View.VISIBLE);
        }else{
            //社区暂无业务可用，持续关注
            setErrorLayout("社区暂无业务可用，持续关注吧", true);
        }} else{
            // A null parse result, for example from an empty body, gets the same message as an
            // empty data list.
            setErrorLayout("社区暂无业务可用，持续关注吧", true);
        }
    }

    /**
     * Shows the message, hides the list container and rebuilds the underlined, coloured refresh
     * text through funClass.toHtml on every call; show_refresh only decides whether that link is
     * visible.
     */
    private void setErrorLayout(String text, boolean show_refresh) {
        error_textview.setText(text);
        error_layout.setVisibility(View.VISIBLE);
        root_layout.setVisibility(View.GONE);
        error_refresh.setText(funClass.toHtml(getActivity(), "<u><font color=#039BE5>刷新试试</font></u>"));
        if (show_refresh)
            error_refresh.setVisibility(View.VISIBLE);
        else
            error_refresh.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.icon1:
                Intent i1 = new Intent();
                i1.setClass(getActivity(), acSqCommOrder.class);
                startActivity(i1);
                break;
            case R.id.icon2://客服
                enterKefu();
                break;
            case R.id.icon3:
                Intent i3 = new Intent();
                i3.setClass(getActivity(), acPay.class);
                startActivity(i3);
                break;
            case R.id.icon4:
                Intent i2 = new Intent();
                i2.setClass(getActivity(), acMian.class);
                startActivity(i2);
                break;
            case R.id.error_refresh:
                // Only the error panel is hidden here; the list container stays hidden until a
                // later success makes it visible again.
                error_layout.setVisibility(View.GONE);
                initView();
                break;
        }

    }


    /**
     * 启动客服
     */
    public void enterKefu() {
        String url = "";

        // The "[intent]" check comes first, so a value containing both markers takes this branch.
        // replace removes every copy of the marker, for example "[web]abc" becomes "abc".
        if (application.kfqq.contains("[intent]")) {
            url = application.kfqq.replace("[intent]", "");
        } else if (application.kfqq.contains("[web]")) {
            url = application.kfqq.replace("[web]", "");

            // The web branch opens acWeb with the stripped url and a title, and returns before the
            // ACTION_VIEW path.
            Intent intent = new Intent();
            intent.setClass(getActivity(), acWeb.class);
            intent.putExtra("url", url);
            intent.putExtra("title", "联系客服");
            startActivity(intent);
            return;
        } else
            url = application.kfqq;

        // If no app can handle the url, startActivity throws and a toast is shown instead of
        // crashing.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            application.MToast(getActivity(), "启动客服失败，检查你是否安装了微信/手机QQ");
        }
    }

}
