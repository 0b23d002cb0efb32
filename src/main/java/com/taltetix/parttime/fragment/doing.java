/*
 * Shows the welfare activities already held in application.doingData as a list and opens the one a
 * user taps. onCreateView only inflates the layout. onActivityCreated then moves the header below
 * the status bar, finds the views, builds the adapter with its tap handler and calls initView,
 * which fills the list through getDoing. No request is made here, so an absent or empty cache
 * leads straight to the message panel. A tap is routed by the item's type to the stock browser,
 * the in-app acWeb page, another app or a local activity.
 */
package com.taltetix.parttime.fragment;

import android.content.Intent;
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
import com.taltetix.parttime.R;
import com.taltetix.parttime.activity.acWeb;
import com.taltetix.parttime.adapter.doing_adapter;
import com.taltetix.parttime.entity.Entity;
import com.taltetix.parttime.utils.application;
import com.taltetix.parttime.utils.funna;
import com.taltetix.parttime.utils.statusUtils;
import com.taltetix.parttime.view.loadDialog;

public class doing extends Fragment implements View.OnClickListener {

    private View rootView;

    private funna fun = new funna();
    private Gson gson = new Gson();

    private doing_adapter adapter;
    private loadDialog loadView;

    private ListView listview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_doing, container, false);


        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // setStatus calls getView(), which only returns a view once onCreateView has finished, so
        // it runs here rather than in onCreateView.
        setStatus();

        statusUtils.setReturnView(rootView, View.GONE);
        statusUtils.setTitle(rootView, "福利");

        listview = (ListView) getView().findViewById(R.id.listview);
        root_layout = (LinearLayout) getView().findViewById(R.id.root_layout);
        error_layout = (LinearLayout) getView().findViewById(R.id.error_layout);
        error_refresh = (TextView) getView().findViewById(R.id.error_refresh);
        error_textview = (TextView) getView().findViewById(R.id.error_textview);
        // The refresh link re-runs initView through onClick.
        error_refresh.setOnClickListener(this);


        loadView = new loadDialog(getActivity(), 0);

        adapter = new doing_adapter(getActivity(), listview);
        adapter.setOnClickItemCall(new doing_adapter.onClickItemCall() {
            @Override
            public void on(final Entity.doingData item) {
                // Nothing below runs without a login, so application.token is only read into a URL
                // for a signed-in user.
                if (!application.login) {
                    application.MToast(getActivity(), "老铁，请先登录账号~");
                    return;
                }

                // An end_time of exactly the string "0" makes the tap do nothing; a null end_time
                // would throw here, since equals is called on it.
                if (item.end_time.equals("0")) {
                    return;
                }

                // Types 1, 2, 3 and 5 are handled; any other value falls through the switch and
                // the tap has no effect.
                switch (item.type) {
                    case 1:
                        //跳转到系统浏览器

                        Intent oViewIntent = new Intent();
                        oViewIntent.setAction(Intent.ACTION_VIEW);
                        // The token is added only when content.token is true, joined with & when
                        // the URL already has a query and with ? otherwise; e.g. page?id=3 becomes
                        // page?id=3&token=abc, while page becomes page?token=abc. Each intent
                        // built below repeats this rule.
                        if(item.content.url.contains("?")){
                            oViewIntent.setData(Uri.parse(item.content.url+(item.content.token?"&token="+ application.token:"")));
                        }else{
                            oViewIntent.setData(Uri.parse(item.content.url+(item.content.token?"?token="+ application.token:"")));
                        }


                        oViewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Pinning the stock browser's package and class means startActivity throws
                        // when that activity is not installed, which sends control to the catch
                        // block below.
                        oViewIntent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");

                        try {
                            startActivity(oViewIntent);
                        } catch (Exception e) {

                            // Falls back to the in-app acWeb page with the same token rule,
                            // passing url and title as extras.
                            application.MToast(getActivity(), "无法打开系统浏览器，使用APP内置浏览器打开活动~");

                            Intent intent = new Intent();
                            intent.setClass(getActivity(), acWeb.class);
                            if(item.content.url.contains("?")){
                                intent.putExtra("url", item.content.url+(item.content.token?"&token="+ application.token:""));
                            }else{
                                intent.putExtra("url", item.content.url+(item.content.token?"?token="+application.token:""));
                            }
                            intent.putExtra("title", item.content.title);
                            startActivity(intent);

                        }
                        break;
                    case 2:
                        //跳转到内置浏览器
                        Intent browserIntent = new Intent();
                        browserIntent.setClass(getActivity(), acWeb.class);
                        if(item.content.url.contains("?")){
                            browserIntent.putExtra("url", item.content.url+(item.content.token?"&token="+ application.token:""));
                        }else{
                            browserIntent.putExtra("url", item.content.url+(item.content.token?"?token="+application.token:""));
                        }
                        browserIntent.putExtra("title", item.content.title);
                        startActivity(browserIntent);
                        break;
                    case 3:
                        //跳转第三方app
                        try {
                            // Whatever Uri the item supplies is handed to ACTION_VIEW; if no app
                            // can take it, startActivity throws and the toast names
                            // content.app_name.
                            Uri uri = Uri.parse(item.content.url);
                            Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent2);
                        } catch (Exception e) {
                            application.MToast(getActivity(), "无法打开" + item.content.app_name + "，你是否安装了" + item.content.app_name + "？");
                        }
                        break;
                    case 5:
                        //跳转本地

                        Intent intent1 = new Intent();
                        // The target class is the app's package name plus .activity. plus
                        // content.act_name, so act_name must match a class under that package; an
                        // unknown name throws on start and is reported as an outdated app version.
                        intent1.setClassName(getActivity(),
                                getActivity().getPackageName() + ".activity." + item.content.act_name);
                        intent1.putExtra("doing_images", item.images);
                        try {
                            startActivity(intent1);

                        } catch (Exception e) {
                            application.MToast(getActivity(), "您当前APP版本过低，请升级后再参与活动");
                        }

                        break;
                }

            }
        });

        listview.setAdapter(adapter);

        // Runs after the adapter is attached, so the rows that getDoing adds appear in the list.
        initView();
    }

    private void initView() {

        getDoing();

    }

    private void setStatus(){
        // Only on API 19 and later is the status2 header moved down; earlier versions keep the
        // layout as inflated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout status = (RelativeLayout) getView().findViewById(R.id.status2);

            status.setPadding(10, 0, 10, 0);
            // Copying the current params keeps the header's width and height; setting LinearLayout
            // params assumes its parent is a LinearLayout.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    status.getLayoutParams());
            lp.setMargins(0, getStatusBarHeight(), 0, 0);
            status.setLayoutParams(lp);

        }
    }

    /**
     * 描述：获取状态栏的高度.
     *
     * @return the status bar height
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getActivity().getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        // getIdentifier returns 0 when the system has no status_bar_height dimension, in which
        // case the top margin stays 0.
        if (resourceId > 0) {
            result = getActivity().getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }


    //显示应用中已加载的福利活动
    private void getDoing() {



        // Null and an empty list both show the message panel with the refresh link hidden; only a
        // list with at least one entry is copied into the adapter, one item at a time, after which
        // the list is shown.
        if(application.doingData == null){
            setErrorLayout("当前暂无福利发布，持续关注吧",false);
            return;
        }else if(application.doingData.size() < 1){
            setErrorLayout("当前暂无福利发布，持续关注吧",false);
            return;
        }else {


            for(int i = 0;i < application.doingData.size();i++){

                adapter.addData(application.doingData.get(i));
            }


            error_layout.setVisibility(View.GONE);
            root_layout.setVisibility(View.VISIBLE);

        }




    }


    /**
     * These two are toggled as a pair: after getDoing or setErrorLayout exactly one of root_layout
     * and error_layout is visible.
     */
    private LinearLayout root_layout, error_layout;
    private TextView error_refresh, error_textview;

    private void setErrorLayout(String text, boolean show_refresh) {

        error_textview.setText(text);
        error_layout.setVisibility(View.VISIBLE);
        root_layout.setVisibility(View.GONE);

        // The link label is rebuilt from HTML markup on every call, giving underlined blue text.
        error_refresh.setText(funClass.toHtml(getActivity(),"<u><font color=#039BE5>刷新试试</font></u>"));


        if (show_refresh) {
            error_refresh.setVisibility(View.VISIBLE);
        } else {
            error_refresh.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Hiding the panel first lets getDoing decide afresh which of the two layouts to show.
        if (v.getId() == R.id.error_refresh) {
            error_layout.setVisibility(View.GONE);

            initView();
        }
    }

}
