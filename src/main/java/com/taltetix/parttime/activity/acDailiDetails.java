/*
 * Shows an agent's referral-earnings screen: onCreate binds views and calls initView, which builds
 * the list header, settles on a promotion link, then starts getDailiContent and getShortUrl. Every
 * request is an OkGo POST signed with a timestamp, a random 32-character string and an MD5 ticket,
 * and each reply is parsed with Gson in its matching ...Json method. The content reply fills the
 * header and appends ledger rows to the adapter. The fields end and isrefresh link paging
 * (loadData adds 30) with full reloads (onResume, activation). daili_short_url is shared by every
 * share method and by the clipboard copy.
 */
package com.taltetix.parttime.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lacc.xiaolibrary.funClass;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.taltetix.parttime.R;
import com.taltetix.parttime.adapter.daili_details_adapter;
import com.taltetix.parttime.entity.Entity;
import com.taltetix.parttime.utils.application;
import com.taltetix.parttime.utils.funna;
import com.taltetix.parttime.utils.statusUtils;
import com.taltetix.parttime.view.alertDialog;
import com.taltetix.parttime.view.footerListView;
import com.taltetix.parttime.view.loadDialog;
import com.taltetix.parttime.view.proxyChangeDialog;
import com.taltetix.parttime.view.proxyShareDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class acDailiDetails extends Activity implements View.OnClickListener, footerListView.EndlessListener
{
    /**
     * Blocking loading dialog. initView, the confirm of activation and the WeChat shares show it;
     * request callbacks, ShareListener and onStop dismiss it.
     */
    private loadDialog loadView;
    private daili_details_adapter adapter;
    private footerListView listview;
    private View headerView;
    /**
     * Holder for the header's child views. It is filled once in initView and read by
     * getDailiContentJson, showServerMessage and onClick.
     */
    private headerView view;
    private LinearLayout status_root;
    private LinearLayout exit_layout;
    private funna fun=new funna();
    private Gson gson=new Gson();
    /**
     * Row offset sent as the "end" parameter. It is 0 for a fresh load and grows by 30 in loadData
     * for each further page.
     */
    private int end=0;
    private Button t_btn;
    private Button y_btn;
    private Button count;
    private TextView tixian;
    /**
     * Indexed by the option the withdrawal dialog returns, then prefixed with apiUrl. The token is
     * read once, when the activity instance is created.
     */
    private String[] urlArr={"html/proxy/money.html?token="+ application.token,"html/proxy/rmb.html?token="+ application.token};
    /**
     * When true, the next successful content reply clears the adapter before adding rows instead
     * of appending; it is reset to false afterwards.
     */
    private boolean isrefresh=false;
    /**
     * Set by the first content or activation reply. Until then onResume skips reloading, so the
     * onResume that follows onCreate does not duplicate initView's request.
     */
    private boolean init=false;
    /**
     * Own and second-level commission values as strings. The item8 click parses both with
     * Integer.parseInt to decide whether activation is offered.
     */
    private String daili_prop="";
    private String daili_prop_2="";
    private String spread2_b_num="";
    /**
     * Monthly and total figures kept so the item3/item4 taps can swap the header text without a
     * new request.
     */
    private String all_regs;
    private String moon_regs;
    private String all_money;
    private String moon_money;
    /**
     * Link used by every share and the copy. It starts as the long jump link or the cached short
     * link and is replaced when getShortUrlJson succeeds.
     */
    private String daili_short_url="";
    /**
     * Set when the notice banner's close icon is tapped, so later reloads in this activity keep
     * the banner hidden.
     */
    private boolean userClose=false;
    /**
     * Passed to the QQ and Qzone shares; every outcome only dismisses the loading dialog.
     */
    IUiListener ShareListener = new IUiListener()
    {
        @Override
        public void onCancel() {
            loadView.dismiss();
        }
        @Override
        public void onError(UiError error) {
            loadView.dismiss();
        }
        @Override
        public void onComplete(Object result) {
            loadView.dismiss();
        }
    };
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_daili_details);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Must follow setContentView because setStatus looks up R.id.status2 in the inflated
        // layout.
        setStatus(this,true);
        statusUtils.setTitle(this,"拉新激励计划");

        this.findViewById(R.id.exit_layout).setOnClickListener(this);

        loadView=new loadDialog(this,0.0F);



        listview=(footerListView)findViewById(R.id.listview);
        status_root=(LinearLayout)findViewById(R.id.status_root);
        exit_layout=(LinearLayout)findViewById(R.id.exit_layout);
        t_btn=(Button)findViewById(R.id.t_btn);
        y_btn=(Button)findViewById(R.id.y_btn);
        count=(Button)findViewById(R.id.count);
        tixian=(TextView)findViewById(R.id.tixian);
        // Runs after all findViewById calls, since initView attaches listeners to t_btn, y_btn,
        // count and tixian.
        initView();
        setBottomBarHeight();

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        //应用统计
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);

        //首次数据加载完成前不刷新页面
        if(!init)
        {
            return;
        }

        // A resume after the first load reloads from offset 0 with isrefresh set, so the reply
        // replaces the list rather than appending to it.
        end=0;
        isrefresh=true;
        getDailiContent();
        if(loadView!=null)
        {
            loadView.dismiss();
        }

    }

    //判断是否存在底部虚拟键,用来动态调整虚拟键高度
    private void setBottomBarHeight()
    {

        // Sizes the bar_view spacer to the navigation bar height, because setStatus makes the
        // navigation bar translucent and content would otherwise sit under it.
        if(funClass.是否存在底部虚拟按键(this))
        {
            View bar_view=findViewById(R.id.bar_view);
            LinearLayout.LayoutParams barlayout_params=(LinearLayout.LayoutParams)bar_view.getLayoutParams();
            barlayout_params.height=funClass.取底部虚拟按键高度(this);
            bar_view.setLayoutParams(barlayout_params);
        }
    }
    private void initView()
    {
        loadView.show(null,true);
        exit_layout.setOnClickListener(this);
        tixian.setOnClickListener(this);

        view=new headerView();
        // Inflated without a parent and added with addHeaderView before setAdapter, the order
        // older ListView versions require.
        headerView = getLayoutInflater().inflate(R.layout.layout_daili_details_topview, null);
        view.day_regs=(TextView)headerView.findViewById(R.id.day_regs);
        view.day_money=(TextView)headerView.findViewById(R.id.day_money);
        view.moon_regs=(TextView)headerView.findViewById(R.id.moon_regs);
        view.moon_money=(TextView)headerView.findViewById(R.id.moon_money);
        view.item3_text=(TextView)headerView.findViewById(R.id.item3_text);
        view.item4_text=(TextView)headerView.findViewById(R.id.item4_text);
        view.item3=(LinearLayout)headerView.findViewById(R.id.item3);
        view.item4=(LinearLayout)headerView.findViewById(R.id.item4);
        view.item6=(LinearLayout)headerView.findViewById(R.id.item6);
        view.item7=(LinearLayout)headerView.findViewById(R.id.item7);
        view.item8=(LinearLayout)headerView.findViewById(R.id.item8);
        view.money=(TextView)headerView.findViewById(R.id.money);
        view.prop=(TextView)headerView.findViewById(R.id.prop);
        view.prop_b=(TextView)headerView.findViewById(R.id.prop_b);
        view.regs_b=(TextView)headerView.findViewById(R.id.regs_b);
        view.daili_gg=(TextView) headerView.findViewById(R.id.daili_gg);//用来显示公告
        view.daili_gg_layout=(LinearLayout) headerView.findViewById(R.id.daili_gg_layout);//用来显示公告
        view.close=(ImageView)headerView.findViewById(R.id.close);
        view.daili_gg.setMovementMethod(LinkMovementMethod.getInstance());//调用此方法，方可点击
        view.item3.setOnClickListener(this);
        view.item4.setOnClickListener(this);
        view.item6.setOnClickListener(this);
        view.item7.setOnClickListener(this);
        view.item8.setOnClickListener(this);
        view.close.setOnClickListener(this);
        t_btn.setOnClickListener(this);
        y_btn.setOnClickListener(this);
        count.setOnClickListener(this);
        adapter = new daili_details_adapter(this);
        listview.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listview.addHeaderView(headerView);
        listview.setLoadingView(R.layout.layout_list_footer);
        listview.setAdapter(adapter);
        listview.setListener(this);
        loadView.show(null,true);


        //没有缓存的短网址时，随机取一个推广地址拼出跳转链接
        if(application.daili_short_url.equals(""))
        {
            int index=funClass.取随机数(0,application.spread.size()-1);
            try
            {
                // Target and user id are URL-encoded together, so "url?i=id" travels as a single u
                // parameter instead of its '?' and '=' splitting the jump link. If UTF-8 is
                // unsupported, the raw text is used.
                daili_short_url=application.apiUrl+"html/jump_v2.php?u="+ URLEncoder.encode(application.spread.get(index).url +"?i="+ application.userid,"UTF-8");
            } catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
                daili_short_url=application.apiUrl+"html/jump_v2.php?u="+application.spread.get(index).url +"?i="+ application.userid;

            }

        }else
        {
            daili_short_url=application.daili_short_url;
        }


        // Both requests run at once; getShortUrl sends the long link just built and returns at
        // once if a short link is already cached.
        getDailiContent();
        this.getShortUrl();


    }

    //显示服务器提示信息
    private void showServerMessage()
    {

        //服务器公告id与本地记录不同时弹出公告，并记录为已读
        if(application.daili_gg_id!=application.ser_daili_gg_id)
        {
            new alertDialog(acDailiDetails.this).setTitle("代理公告").setMessageType(alertDialog.LEFT)
                    .setText(funClass.toHtml(this,application.daili_gg_text)).setConfirmText("我已了解").setOnClickListener(new alertDialog.OnClickListener() {
                @Override
                public void ClickListener(int which, AlertDialog dialog)
                {
                    dialog.dismiss();
                }
            }).show();

            application.daili_gg_id=application.ser_daili_gg_id;
            application.SavePrivateData(this);
        }

        //显示内容
        if(application.daili_gg_text.length()>1 && !userClose)
        {
            view.daili_gg_layout.setVisibility(View.VISIBLE);
            view.daili_gg.setText(funClass.toHtml(this,application.daili_gg_text));//设置公告内容
        }

    }

    //得到推广短链 需要url code token sign ticket id
    private void getShortUrl()
    {

        //当存在短网址的时候,直接使用本地的短网址
        if(!application.daili_short_url.equals(""))
        {
            this.daili_short_url=application.daili_short_url;
            return;
        }

        String token=application.token;
        String time=Long.toString(funClass.取现行时间戳());
        String sign=funClass.取随机字符串(false, 32);
        // The ticket is the MD5 of the action name, the signed fields (here the url), token,
        // timestamp, random sign and fun.getUser, in that order. The other requests build it the
        // same way with their own fields.
        String ticket=funClass.取MD5("getShortUrl" +daili_short_url+token+time+sign+fun.getUser(this));


        // The timestamp is sent as "code" and the random string as "sign".
        PostRequest request=OkGo.<String>post(application.apiUrl+"myuser.php")
                .params("id","getShortUrl")
                .params("url",daili_short_url)
                .params("token",token)
                .params("code",time)
                .params("sign",sign)
                .params("ticket",ticket);


        request.execute(new StringCallback()
        {
            @Override
            public void onSuccess(Response<String> response)
            {
                getShortUrlJson(response.body().toString());
            }

            // Failures are ignored, so shares fall back to the long jump link.
            @Override
            public void onError(Response<String> response)
            {

            }


        });

    }

    //短网址返回的json字符串
    private void getShortUrlJson(String json)
    {
        // A parse failure, a null result or msg false all return silently, leaving the current
        // link in place.
        Entity.message object;

        try
        {
            object=gson.fromJson(json, Entity.message.class);

        }catch (Exception e)
        {
            return;
        }

        if(object==null)
        {
            return;
        }


        if(!object.msg)
        {
            return;
        }

        // Stored in application as well, so next time initView uses it directly and getShortUrl skips the request.
        application.daili_short_url=object.content;
        this.daili_short_url=object.content;

    }
    //得到代理界面的内容 需要的参数 end token code sign ticket id
    private void getDailiContent()
    {
        String token= application.token;
        String time=Long.toString(funClass.取现行时间戳());
        String sign=funClass.取随机字符串(false, 32);
        // end is part of the ticket, so each page offset is covered by its own signature.
        String ticket=funClass.取MD5("getDailiContent" +this.end+token+time+sign+fun.getUser(this));


        PostRequest request=OkGo.<String>post(application.apiUrl+"listapi.php")
                .params("id","getDailiContent")
                .params("end",this.end)
                .params("token",token)
                .params("code",time)
                .params("sign",sign)
                .params("ticket",ticket);


        request.execute(new StringCallback()
        {
            @Override
            public void onSuccess(Response<String> response)
            {
                // The list footer state is updated before parsing, on every successful HTTP reply.
                listview.updateLoadingStatus();
                getDailiContentJson(response.body().toString());
            }

            @Override
            public void onError(Response<String> response)
            {
                loadView.dismiss();
                // finish is true, so closing the alert also closes the activity; the HTTP status
                // code is appended to the message.
                alert("载入数据失败，请检查网络连接("+response.code()+")",true);
            }


        });

    }

    //代理界面返回的json字符串
    private void getDailiContentJson(String json)
    {
        // init is set before parsing, so even a reply that fails to parse marks the first load as
        // done.
        loadView.dismiss();
        this.init=true;
        Entity.proxyDetails object=null;

        try
        {
            object=gson.fromJson(json, Entity.proxyDetails.class);

        }catch (Exception e)
        {
            // The raw reply is appended to the message. These alerts finish the activity when
            // dismissed.
            alert("获取服务器数据失败，请稍后再试\n"+json,true);
            return;
        }

        if(object==null)
        {
            alert("获取服务器数据失败-2，请稍后再试\n"+json,true);
            return;
        }


        if(!object.msg)
        {
            alert(object.content,true);
            return;
        }


        // Formats amounts with exactly two decimals: "12.5" gives "12.50" and "3" gives "3.00".
        DecimalFormat df=new DecimalFormat("0.00");

        moon_regs=object.month_regs;//本月拉新
        all_regs=object.all_regs;//总拉新
        daili_prop_2=object.daili_prop_2;//二级提成
        spread2_b_num=object.spread2_b_num;//二级拉新

        // Monthly and total amounts are stored formatted so the item4 toggle can show either
        // without reformatting.
        moon_money=df.format(Float.parseFloat(object.month_money));//本月奖励
        all_money=df.format(Float.parseFloat(object.all_money));//总共奖励

        // Daily figures, monthly figures, balance and both commission levels are written into the
        // header on every successful load, including paged ones.
        view.day_regs.setText(object.day_regs);//今日拉新
        view.day_money.setText(df.format(Float.parseFloat(object.day_money)));//今日奖励
        view.moon_regs.setText(moon_regs);//本月拉新
        view.moon_money.setText(moon_money);//本月奖励
        view.money.setText(df.format(Float.parseFloat(object.daili_money)));//可用余额
        view.prop.setText(object.daili_prop);//我的提成
        view.regs_b.setText(spread2_b_num);//二级拉新
        view.prop_b.setText(daili_prop_2);//二级提成

        daili_prop=object.daili_prop;//赋予类变量



        // Kept in application state rather than in this activity.
        application.daili_rmb_images=object.rmb_images;//赋予全局变量


        // status_root stays hidden until the first successful load.
        this.status_root.setVisibility(View.VISIBLE);
        if(isrefresh)
        {
            adapter.clearData();
        }
        for (int i=0;i<object.data.size();i++)
        {
            // The icon follows the sign of the amount: 5.0 gets the "add" icon, while 0 or -2.0
            // get the "less" icon. Float.toString turns 5.0f into "5.0".
            if(object.data.get(i).money>0)
            {
                adapter.addData(R.mipmap.ic_daili_listview_add,object.data.get(i).title,Float.toString( object.data.get(i).money),object.data.get(i).content,1,object.data.get(i).time);

            }else
            {
                adapter.addData(R.mipmap.ic_daili_listview_less,object.data.get(i).title,Float.toString( object.data.get(i).money),object.data.get(i).content,1,object.data.get(i).time);

            }

        }
        // The adapter is notified once, after the whole batch is added.
        adapter.notifyDataSetChanged();

        isrefresh=false;

        // Called after every successful load, so a changed notice id is picked up on refreshes
        // too.
        showServerMessage();

    }


    //激活二级奖励 需要 token code sign ticket id
    private void activationSecondary()
    {
        String token= application.token;
        String time=Long.toString(funClass.取现行时间戳());
        String sign=funClass.取随机字符串(false, 32);
        // The ticket has no extra field here: action name, token, timestamp, sign and user.
        String ticket=funClass.取MD5("activationSecondary" +token+time+sign+fun.getUser(this));


        PostRequest request=OkGo.<String>post(application.apiUrl+"listapi.php")
                .params("id","activationSecondary")
                .params("token",token)
                .params("code",time)
                .params("sign",sign)
                .params("ticket",ticket);


        request.execute(new StringCallback()
        {
            @Override
            public void onSuccess(Response<String> response)
            {
                activationSecondaryJson(response.body().toString());
            }

            @Override
            public void onError(Response<String> response)
            {
                loadView.dismiss();

                // finish is false: a failed activation leaves the screen open.
                alert("激活失败，请检查网络连接("+response.code()+")",false);
            }


        });
    }
    //激活二级返回的json
    private void activationSecondaryJson(String json)
    {
        loadView.dismiss();
        // init is set here as well, so onResume reloads afterwards even if the first content load
        // has not yet replied.
        this.init=true;
        Entity.message object=null;


        try
        {
            object=gson.fromJson(json, Entity.message.class);

        }catch (Exception e)
        {
            alert("获取服务器数据失败，请稍后再试\n"+json,false);
            return;
        }

        if(object==null)
        {
            alert("获取服务器数据失败-2，请稍后再试\n"+json,false);
            return;
        }


        if(!object.msg)
        {
            alert(object.content,false);
            return;
        }

        // On success the server's message is shown, and a full reload (isrefresh set) brings in
        // the new commission values.
        alert(object.content,false);
        isrefresh=true;
        getDailiContent();

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.exit_layout:
            {
                finish();
                break;
            }
            case R.id.item3:
            {

                // The toggle is driven by the label's current text. Showing "总拉新" switches the
                // header to the monthly count; any other label switches it to the total.
                if (view.item3_text.getText().equals("总拉新"))
                {
                    view.item3_text.setText("本月拉新");
                    view.moon_regs.setText(moon_regs);
                }else
                {
                    view.item3_text.setText("总拉新");
                    view.moon_regs.setText(all_regs);
                }

                break;
            }
            case R.id.item4:
            {
                // Same label-driven swap as item3, between monthly and total rewards.
                if(view.item4_text.getText().equals("总奖励"))
                {
                    view.item4_text.setText("本月奖励");
                    view.moon_money.setText(moon_money);
                }
                else
                {
                    view.item4_text.setText("总奖励");
                    view.moon_money.setText(all_money);
                }

                break;
            }

            case R.id.item7:
            {
                alert("你下级推广过来的下级，即成为你的二级用户。二级用户充值时，你将获得一定比例的奖励",false);
                break;
            }

            case R.id.item8:
            {
                // Activation is offered only when the own commission exceeds 40 and no
                // second-level commission exists yet. For example, 50 and 0 opens the dialog,
                // while 40 and 0 does nothing.
                if(Integer.parseInt(daili_prop)>40 && Integer.parseInt(daili_prop_2)==0)
                {
                    alertDialog dialog=new alertDialog(acDailiDetails.this);
                    dialog.setTitle("激活二级奖励");
                    dialog.setText("激活后你可以获得5%的二级分成奖励。你的一级分成将会降低到40%，是否激活？");
                    dialog.setCanelText("取消");
                    dialog.setConfirmText("确认激活");
                    dialog.setOnClickListener(new alertDialog.OnClickListener()
                    {
                        @Override
                        public void ClickListener(int which, AlertDialog dialog) {

                            // Only which == 1 starts the request; any other button just closes the
                            // dialog.
                            if (which==1)
                            {
                                loadView.show(null,true);
                                activationSecondary();
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.show();

                }

                break;
            }
            case R.id.t_btn:
            {
                // The chosen index (0 or 1) selects the urlArr page, which opens in acWeb with an
                // empty title.
                new proxyChangeDialog(this).setTitle("佣金提取").setViewClick(new proxyChangeDialog.ViewClick() {
                    @Override
                    public void success(int index, proxyChangeDialog dialog)
                    {

                        dialog.dismiss();
                        Intent intwb=new Intent();
                        intwb.setClass(acDailiDetails.this,acWeb.class);
                        intwb.putExtra("url",application.apiUrl+urlArr[index]);
                        intwb.putExtra("title","");
                        startActivity(intwb);

                    }
                }).show();
                break;
            }
            case R.id.y_btn:
            {
                new proxyShareDialog(this).setViewClick(new proxyShareDialog.ViewClick(){
                    @Override
                    public void success(int index, proxyShareDialog dialog)
                    {
                        dialog.dismiss();
                        // Indexes 0 to 4 map to WeChat chat, WeChat moments, QQ, Qzone and copying
                        // the link; any other index only closes the dialog.
                        switch (index)
                        {
                            case 0:shareWX1();break;
                            case 1:shareWX2();break;
                            case 2:shareQQ();break;
                            case 3:shareQzone();break;
                            case 4:copyUrl();break;
                        }
                    }
                }).show();
                break;
            }
            case R.id.count:
            {
                Intent intcount=new Intent();
                intcount.setClass(acDailiDetails.this,acDailiCount.class);
                startActivity(intcount);
                break;
            }
            case R.id.tixian:
            {
                Intent intimg=new Intent();
                intimg.setClass(acDailiDetails.this,acDailiRmbImages.class);
                startActivity(intimg);
                break;
            }
            case R.id.close://代理公告的
            {
                // Hides the notice banner and records the choice so showServerMessage does not
                // show it again.
                view.daili_gg_layout.setVisibility(View.GONE);
                userClose=true;

                break;
            }

        }
    }

    @Override
    public void loadData()
    {
        // Advances the offset by one page of 30 (0, 30, 60, …). isrefresh stays false, so the
        // reply appends rows.
        end=end+30;
        getDailiContent();
    }

    @Override
    public void onScrollCall()
    {


        //头部滑出一定距离后显示状态栏背景
        if(Math.abs(headerView.getTop())>=450)
        {
            this.status_root.setBackgroundResource(R.drawable.bg_status);
        }else
        {
            this.status_root.setBackgroundResource(0);
        }

    }

    /**
     * Plain holder with no logic, filled in initView.
     */
    private class  headerView
    {
        TextView day_regs;
        TextView day_money;
        TextView moon_regs;
        TextView moon_money;
        TextView item3_text;
        TextView item4_text;
        LinearLayout item3;
        LinearLayout item4;
        LinearLayout item6;
        LinearLayout item7;
        LinearLayout item8;
        TextView money;
        TextView prop;
        TextView daili_gg;
        LinearLayout daili_gg_layout;
        ImageView close;
        TextView prop_b;
        TextView regs_b;

    }

    /**
     * Single-button alert. finish decides whether confirming also closes the activity: true for
     * load failures, false for activation results.
     */
    private void alert(String content, final boolean finish)
    {
        new alertDialog(this).setTitle("提示").setText(content).setConfirmText("确定").setOnClickListener(new alertDialog.OnClickListener() {
            @Override
            public void ClickListener(int which, AlertDialog dialog)
            {
                dialog.dismiss();
                if(finish)
                {
                    finish();
                }
            }
        }).show();
    }

    //分享
    //微信-好友
    public void shareWX1() {
        // A random spread entry gives the title and description, while the link is always
        // daili_short_url.
        int index=funClass.取随机数(0,application.spread.size()-1);

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = daili_short_url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = application.spread.get(index).title;
        msg.description = application.spread.get(index).description;


        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        // Scaled to a 120×120 thumbnail. BmpToByteArray recycles the scaled copy and the decoded
        // original is recycled here.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 120, 120, true);
        msg.thumbData =BmpToByteArray(thumbBmp,true);
        thumb.recycle();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "wechat_share";
        req.message= msg;
        // The chat scene; shareWX2 differs only in using the timeline scene.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        application.wxapi.sendReq(req);
        // Shown after the request is handed to WeChat; onStop dismisses it once this activity
        // stops.
        loadView.show(null,true);
    }

    //微信-朋友圈
    public void shareWX2() {
        int index=funClass.取随机数(0,application.spread.size()-1);

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = daili_short_url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = application.spread.get(index).title;
        msg.description = application.spread.get(index).description;



        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 120, 120, true);
        msg.thumbData =BmpToByteArray(thumbBmp,true);
        thumb.recycle();


        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "wechat_share";
        req.message= msg;
        // Timeline scene: same message as shareWX1 but posted to moments.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        application.wxapi.sendReq(req);
        loadView.show(null,true);


    }

    //QQ
    public void shareQQ()
    {
        int index=funClass.取随机数(0,application.spread.size()-1);
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, application.spread.get(index).title);// 标题
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY,  application.spread.get(index).description);// 摘要
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL,daili_short_url);// 内容地址
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL,application.spread.get(index).images);// 网络图片地址
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "红人阁");// 应用名称
        // Hides the Qzone option inside the QQ share panel.
        params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE);
        application.mTencent.shareToQQ(this, params, ShareListener);

    }
    //QQ空间
    public void shareQzone()
    {
        int index=funClass.取随机数(0,application.spread.size()-1);
        Bundle bundle = new Bundle();
        // Image-and-text Qzone share. Its image URL must be a list, here holding the chosen
        // entry's single image.
        bundle.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
        bundle.putString(QzoneShare.SHARE_TO_QQ_TITLE, application.spread.get(index).title);// 标题
        bundle.putString(QzoneShare.SHARE_TO_QQ_SUMMARY,  application.spread.get(index).description);// 摘要
        bundle.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL,daili_short_url);// 内容地址
        ArrayList<String> imgUrl=new ArrayList<String>();
        imgUrl.add(application.spread.get(index).images);
        bundle.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imgUrl); // 图片地址
        application.mTencent.shareToQzone(this,bundle,ShareListener);

    }
    //复制到粘贴板
    public void copyUrl()
    {
        // Picks from application.share_data rather than spread, building text as
        // "title，description：link" before copying it to the clipboard.
        int index=funClass.取随机数(0,application.share_data.size()-1);
        String shareText=application.share_data.get(index).title + "，" + application.share_data.get(index).description+ "：" +daili_short_url;
        funClass.置剪辑版文本(this,shareText);
        application.MToast(this,"复制专属推广链接成功");
    }


    private byte[] BmpToByteArray( final Bitmap bmp, final boolean needRecycle )
    {

        ByteArrayOutputStream output = new ByteArrayOutputStream();

        // PNG is lossless, so the quality value of 100 has no effect. The bytes are fully written
        // before the optional recycle.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);

        if (needRecycle) {

            bmp.recycle();

        }
        byte[] result = output.toByteArray();

        try
        {
            // A close failure is only printed; the bytes were already copied out.
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }



    @Override
    protected void onStop()
    {
        super.onStop();

        // Dismissing here stops the dialog staying over the screen while another app (for example
        // a share target) is in front.
        if(loadView.isShowing())
        {
            loadView.dismiss();
        }
    }
    //设置沉浸式状态栏，fitSystem 为true 时给 @+id/status2 留出状态栏高度
    public static void setStatus(Activity activity, boolean fitSystem)
    {
        // Translucent status and navigation flags need API 19 (KITKAT) or later; older versions
        // keep the default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {

            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            if(fitSystem)
            {
                LinearLayout status2=(LinearLayout) activity.findViewById(R.id.status2);
                // Pads status2 by 10 px on each side and pushes it down by the status bar height,
                // so the title sits below the translucent status bar.
                status2.setPadding(10,0,10,0);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(status2.getLayoutParams());
                params.setMargins(0, statusUtils.getStatusBarHeight(activity), 0, 0);
                status2.setLayoutParams(params);
            }

        }
    }


}
