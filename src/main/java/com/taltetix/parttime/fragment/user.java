/*
 * Renders the account screen: a login prompt or a user card with avatar, balance and VIP progress,
 * two four-cell grids of shortcuts, and a panel for binding a friend's ID. Data comes from static
 * fields on application, which userInfoJson overwrites from the "user_info" response before
 * calling user_refresh to redraw. Binding a friend ID goes bindingSpread, then bindingSpreadJson,
 * then userInfo, so a successful bind ends with a fresh user refresh. Navigation to other screens
 * is gated on application.login, and a broadcast receiver lives from onStart to onStop so other
 * screens can close the loading dialog.
 */
package com.taltetix.parttime.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.lacc.xiaolibrary.funClass;
import com.lzy.okgo.OkGo;
import com.taltetix.parttime.R;
import com.taltetix.parttime.activity.acHelp;
import com.taltetix.parttime.activity.acKwaiLogin;
import com.taltetix.parttime.activity.acKwaiQRcode;
import com.taltetix.parttime.activity.acLive;
import com.taltetix.parttime.activity.acMian;
import com.taltetix.parttime.activity.acPay;
import com.taltetix.parttime.activity.acPhoto;
import com.taltetix.parttime.activity.acRecord;
import com.taltetix.parttime.activity.acSmall;
import com.taltetix.parttime.activity.acSvip;
import com.taltetix.parttime.activity.acSystemSet;
import com.taltetix.parttime.adapter.user_adapter1;
import com.taltetix.parttime.adapter.user_adapter2;
import com.taltetix.parttime.entity.Entity;
import com.taltetix.parttime.utils.application;
import com.taltetix.parttime.utils.funna;
import com.taltetix.parttime.utils.httpUtils;
import com.taltetix.parttime.utils.statusUtils;
import com.taltetix.parttime.view.alertDialog;
import com.taltetix.parttime.view.gridViewForScr;
import com.taltetix.parttime.view.loadDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks on the login, VIP, pay, bind and help views itself through onClick; grid cell
 * clicks use anonymous listeners set up in initView.
 */
public class user extends Fragment implements View.OnClickListener{
    private user_adapter1 adapter1;
    private user_adapter2 adapter2;
    private funna fun=new funna();
    private Gson gson = new Gson();
    private BroadcastReceiver myReceiver;
    private View contactsLayout;
    private Button login,vip_update,pay_button,binding_button;
    private CircleImageView user_images;
    private TextView username,vip_exp,money;
    private EditText editText;
    private LinearLayout user_layout,login_layout,binding_layout;
    /**
     * One dialog instance, shown when a bind is submitted and dismissed by either JSON handler, by
     * the bind error callback, or by a type 99 broadcast.
     */
    private loadDialog loadView;//加载层
    private ImageView spread_faq,vip_logo;//分销
    private gridViewForScr gridview1,gridview2;
    private boolean isHidden=false;
    /**
     * Index 0 holds the first grid's icons and index 1 the second grid's; list_string below
     * follows the same layout, and initView reads both by those indexes.
     */
    private List<List<Integer>> list_images=new ArrayList<>();
    private List<List<String>> list_string=new ArrayList<>();

    public user() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        contactsLayout = inflater.inflate(R.layout.fragment_user, container,false);
        return contactsLayout;
    }


    /**
     * Runs after onCreateView, so getView() is non-null here, which setStatus and every
     * findViewById below depend on.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setStatus();
        statusUtils.setStatus(getActivity(),true);
        statusUtils.setReturnView(contactsLayout, View.GONE);
        statusUtils.setTransparent(contactsLayout, true);

        // Must run before initView, which reads list_images.get(0) and get(1) to build the
        // adapters; an empty list there would throw.
        initListData();
        user_images= (CircleImageView) getView().findViewById(R.id.user_images);
        vip_logo= (ImageView) getView().findViewById(R.id.vip_logo);
        username= (TextView) getView().findViewById(R.id.username);
        vip_exp= (TextView) getView().findViewById(R.id.vip_exp);
        money= (TextView) getView().findViewById(R.id.money);
        login= (Button) getView().findViewById(R.id.login);
        vip_update= (Button) getView().findViewById(R.id.vip_update);
        pay_button= (Button) getView().findViewById(R.id.pay_button);
        login_layout= (LinearLayout) getView().findViewById(R.id.login_layout);
        user_layout= (LinearLayout) getView().findViewById(R.id.user_layout);
        gridview1= (gridViewForScr) getView().findViewById(R.id.grigview1);
        gridview2= (gridViewForScr) getView().findViewById(R.id.grigview2);
        editText= (EditText) getView().findViewById(R.id.editText);
        spread_faq= (ImageView) getView().findViewById(R.id.spread_faq);
        binding_button= (Button) getView().findViewById(R.id.binding_button);
        binding_layout= (LinearLayout) getView().findViewById(R.id.binding_layout);

        // The title carries the user ID only when logged in; user_refresh sets the same title
        // again after a login or refresh.
        if (application.login){
            statusUtils.setTitle(contactsLayout, "用户中心 (ID:" + application.userid + ")");
        }else {
            statusUtils.setTitle(contactsLayout, "用户中心");
        }
        loadView = new loadDialog(getActivity());

        initView();
    }

    /**
     * Wires listeners and adapters once the views are found, and fills the user card straight away
     * when a session already exists.
     */
    private void initView(){
        // The bind panel shows only while spread2_status is true and the channel is "normal";
        // userInfo repeats this check and a successful bind hides it.
        if (application.spread2_status&&application.channel.equals("normal")){
            binding_layout.setVisibility(View.VISIBLE);
        }else {
            binding_layout.setVisibility(View.GONE);
        }
        binding_button.setOnClickListener(this);
        spread_faq.setOnClickListener(this);
        login.setOnClickListener(this);
        vip_update.setOnClickListener(this);
        pay_button.setOnClickListener(this);

        // Limits typing to the ten digits, since the friend ID sent by bindingSpread is numeric.
        editText.setKeyListener(DigitsKeyListener.getInstance("1234567890"));
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);

        adapter1 = new user_adapter1(getActivity(),list_images.get(0),list_string.get(0));
        adapter2 = new user_adapter2(getActivity(),list_images.get(1),list_string.get(1));
        gridview1.setAdapter(adapter1);
        gridview2.setAdapter(adapter2);

        // Cell 1 of the second grid is the live room, and its badge starts from
        // application.liveDot; clicking that cell resets it to "0".
        adapter2.setNotice(1,application.liveDot);

        if (application.login) {
            user_refresh();
        }

        gridview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every cell of the first grid needs a login, so the check runs once before the
                // switch.
                if (!application.login){
                    application.MToast(getActivity(),"老铁，请先验证账号");
                    return;
                }
                Intent intent=new Intent();
                // Positions follow the order labels were added in initListData: 0 free points, 1
                // consumption record, 2 my tasks, 3 help, whatever order the cases are written in.
                switch (position){
                    case 3://疑问解答
                        intent.setClass(getActivity(),acHelp.class);
                        startActivity(intent);
                        break;
                    case 0://免费获取积分
                        intent.setClass(getActivity(),acMian.class);
                        startActivity(intent);
                        break;
                    case 1://消耗记录
                        intent.setClass(getActivity(),acRecord.class);
                        startActivity(intent);
                        break;
                    case 2://我的任务
                        intent.setClass(getActivity(),acPhoto.class);
                        startActivity(intent);
                        break;
                }

            }
        });

        gridview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unlike the first grid, only cells 0 and 1 need a login; contact support (2) and
                // settings (3) open without one.
                Intent intent=new Intent();
                switch (position){
                    case 0://小号管理
                        if (!application.login){
                            application.MToast(getActivity(),"老铁，请先验证账号");
                            return;
                        }
                        intent.setClass(getActivity(),acSmall.class);
                        startActivity(intent);
                        break;
                    case 1://直播间
                        if (!application.login){
                            application.MToast(getActivity(),"老铁，请先验证账号");
                            return;
                        }
                        adapter2.setNotice(1,"0");//点击后取消及时消息
                        intent.setClass(getActivity(),acLive.class);
                        startActivity(intent);
                        break;
                    case 2://联系客服
                        intent.setClass(getActivity(),acHelp.class);
                        startActivity(intent);
                        break;
                    case 3://软件设置

                        intent.setClass(getActivity(),acSystemSet.class);
                        startActivity(intent);
                        break;
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent=new Intent();
        switch (v.getId()){
            case R.id.login://登录
                // login_type 1 opens the account login screen; any other value opens the QR code
                // screen.
                if (application.login_type==1) {
                    intent.setClass(getActivity(), acKwaiLogin.class);
                }else {
                    intent.setClass(getActivity(),acKwaiQRcode.class);
                }
                startActivity(intent);
                break;
            case R.id.vip_update://VIP
                if (!application.login){
                    application.MToast(getActivity(),"老铁，请先验证账号");
                    return;
                }
                intent.setClass(getActivity(),acSvip.class);
                startActivity(intent);
                break;
            case R.id.pay_button://充值
                if (!application.login){
                    application.MToast(getActivity(),"老铁，请先验证账号");
                    return;
                }
                intent.setClass(getActivity(),acPay.class);
                startActivity(intent);
                break;
            case R.id.binding_button://绑定邀请码
                // Anything shorter than 4 digits is rejected before a request is made; the loading
                // dialog opens only once a request is actually sent.
                if (editText.getText().toString().length()<4){
                    application.MToast(getActivity(),"请输入正确的朋友ID");
                    return;
                }
                loadView.show("正在提交..",false);
                bindingSpread(editText.getText().toString());
                break;
            case R.id.spread_faq://受邀礼物说明
                // Static help dialog; its only button just dismisses it.
                new alertDialog(getActivity()).setTitle("什么是受邀礼物").setMessageType(alertDialog.LEFT).setText("如果你是朋友邀请过来使用软件的话，在此处填写你朋友的用户ID并提交，你将获得300积分隐藏奖励。其他人都没有的哦，领取入口仅显示24小时，超过时间就不能领取了呢")
                        .setConfirmText("确认")
                        .setOnClickListener(new alertDialog.OnClickListener() {
                            @Override
                            public void ClickListener(int which, AlertDialog alert) {
                                alert.dismiss();
                            }
                        }).show();
                break;

        }
    }


    //刷新登陆后的信息
    public void user_refresh(){
        // Stays 0 unless the loop below finds a threshold at or under the user's experience, and 0
        // is what selects the "free upgrade" button text.
        int user_vip=0;

        login_layout.setVisibility(View.GONE);
        user_layout.setVisibility(View.VISIBLE);

        Glide.with(this).load(application.userPort).error(R.mipmap.ic_user_mr).diskCacheStrategy(DiskCacheStrategy.NONE).into(user_images);
        username.setText(application.username);
        money.setText(Integer.toString(application.money));

        // Walks userExp from the top threshold down and stops at the first one that svip_exp
        // reaches, so its index is the level. Example: userExp [0,100,300,...] and svip_exp 150:
        // i=2 passes since 150 >= 100, user_vip becomes 1, need_exp is 300-150=150 and the text
        // reads "150/300   [ 还需要150点经验升级 ]".
        for (int i=application.userExp.size();i>0;i--) {
            if (application.svip_exp<application.userExp.get(i-1)){
                continue;
            }
            user_vip=i-1;

            // Level 8 is treated as the top, so no next threshold is read and "--" is shown in its
            // place.
            if (user_vip == 8){
                vip_exp.setText(application.svip_exp+"/--"+"   您已升到顶级，享受最高特权");
            }else {
                int need_exp=application.userExp.get(i) - application.svip_exp;
                vip_exp.setText(application.svip_exp + "/" + application.userExp.get(i) + "   [ 还需要" + need_exp + "点经验升级 ]");
            }
            break;
        }

        // Level 0 gets the upgrade prompt and plain badge; any higher level gets the privileges
        // text and the pressed badge.
        if (user_vip == 0) {
            vip_update.setText("免费升级VIP");
            vip_logo.setImageResource(R.mipmap.ic_user_vip);
        }else {
            vip_update.setText("查看VIP特权");
            vip_logo.setImageResource(R.mipmap.ic_user_vip_press);
        }

        if (application.login) {
            statusUtils.setTitle(contactsLayout, "用户中心 (ID:" + application.userid + ")");
        }
    }

    //获取用户信息
    public void userInfo(){
        // Each request sends the token, a code from funClass.取现行时间戳() and a random 32-character
        // sign, plus a ticket that ties them together.
        String token=application.token;
        String code=Long.toString(funClass.取现行时间戳());
        String sign=funClass.取随机字符串(false,32);
        // The ticket is the MD5 of the action name, token, code, sign and fun.getUser in that
        // exact order; changing the order or adding a parameter changes the digest.
        String ticket=funClass.取MD5("user_info"+token+code+sign+fun.getUser(getActivity()));

        Map<String,String> params = new ArrayMap<>();
        params.put("id","user_info");
        params.put("token",token);
        params.put("code",code);
        params.put("sign",sign);
        params.put("ticket",ticket);


        httpUtils.sendPost("myuser.php", params, new httpUtils.execute() {
            @Override
            public void onSuccess(String msg) {
                userInfoJson(msg);
            }
            // A failed refresh is silent and leaves every application field and the screen as they
            // were.
            @Override
            public void onError(int errorNo) {

            }
        });

        // These lines sit outside the callback, so they run right after the request call and do
        // not wait for the new user data.
        if (application.spread2_status&&application.channel.equals("normal")){
            binding_layout.setVisibility(View.VISIBLE);
        }else {
            binding_layout.setVisibility(View.GONE);
        }

        adapter2.refreshData();
    }

    /**
     * Dismisses the loader first so it closes on every path, including a parse failure or a null
     * result, which return without any message.
     */
    private void userInfoJson(String json){
        loadView.dismiss();

        Entity.user_info info;
        try{
            info = gson.fromJson(json,Entity.user_info.class);
        }catch (Exception e){
            return;
        }
        if (info == null){
            return;
        }

        // A false msg means the server refused; its content text is shown and no cached field is
        // touched.
        if (!info.msg){
            application.MToast(getActivity(),info.content);
            return;
        }

        application.userid=info.userid;//用户的ID
        application.money=info.money;//余额
        application.spread_num=info.spread_num;//分销等级
        application.spread_money=info.spread_money;//分销金额
        application.top_num=info.top_num;//消息通知的红点
        application.issc=info.issc;//包月信息
        application.svip_exp=info.svip_exp;//当前经验
        // The sub-account list is replaced, not merged, so entries the server no longer returns
        // disappear.
        application.small.clear();//清空小号类
        application.small.addAll(info.small);//小号类
        user_refresh();
    }

    //绑定推广ID
    private void bindingSpread(String spreadid){
        String token=application.token;
        String code=Long.toString(funClass.取现行时间戳());
        String sign=funClass.取随机字符串(false,32);
        // The friend ID goes into the digest right after the action name, matching the extra
        // "spreadid" parameter.
        String ticket=funClass.取MD5("bindingSpread"+spreadid+token+code+sign+fun.getUser(getActivity()));

        Map<String,String> params = new ArrayMap<>();
        params.put("id","bindingSpread");
        params.put("spreadid",spreadid);
        params.put("token",token);
        params.put("code",code);
        params.put("sign",sign);
        params.put("ticket",ticket);


        httpUtils.sendPost("myuser.php", params, new httpUtils.execute() {
            @Override
            public void onSuccess(String msg) {
                bindingSpreadJson(msg);
            }
            @Override
            public void onError(int errorNo) {
                loadView.dismiss();
                application.MToast(getActivity(),"请求失败("+errorNo+")，请稍后再试");
            }
        });
    }

    /**
     * Parse failures and null results show a generic failure toast; a server refusal shows the
     * server's own content text instead.
     */
    private void bindingSpreadJson(String json){
        loadView.dismiss();
        Entity.bindingSpread result;

        try{
            result = gson.fromJson(json,Entity.bindingSpread.class);
        }catch (Exception e){
            application.MToast(getActivity(),"绑定失败，请稍后再试");
            return;
        }
        if (result == null){
            application.MToast(getActivity(),"绑定失败，请稍后再试");
            return;
        }

        if (!result.msg){
            application.MToast(getActivity(), result.content);
            return;
        }

        application.MToast(getActivity(),result.content);
        // Clearing the flag keeps the panel hidden, because initView and userInfo both check it
        // before showing the panel.
        application.spread2_status=false;
        binding_layout.setVisibility(View.GONE);
        // Re-fetches the user so the balance and experience changed by the bind appear on the
        // card.
        userInfo();

        // Plays a success sound; the completion listener releases the player once playback ends so
        // it does not stay held.
        final MediaPlayer mp= MediaPlayer.create(getActivity(), R.raw.media_money_success);
        try {
            mp.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer done) {
                done.release();
            }
        });
        mp.start();
    }

    /**
     * A new receiver is registered on each start for the custom action, so broadcasts only reach
     * this fragment while it is started.
     */
    @Override
    public void onStart() {
        super.onStart();

        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.taltetix.WEIXIN_RECEIVER");
        getActivity().registerReceiver(myReceiver, intentFilter);//注册BroadcastReceiver
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering throws if the receiver was never registered; the empty catch swallows
        // that, so stopping cannot crash.
        try {
            getActivity().unregisterReceiver(myReceiver);
            myReceiver=null;
        }catch (Exception e){}
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden){
            isHidden=true;
        }else {
            isHidden=false;
        }
    }

    @Override
    public void onDestroy() {
        // cancelAll stops every request on the shared OkGo instance, not just the ones this
        // fragment started.
        super.onDestroy();
        //OkGo取消网络
        OkGo.getInstance().cancelAll();
    }

    /**
     * Each grid gets four icons and four labels in matching order, and the click switches in
     * initView depend on that order.
     */
    private void initListData(){

        List<Integer> grid1_images=new ArrayList<>();
        List<Integer> grid2_images=new ArrayList<>();
        List<String> grid1_labels=new ArrayList<>();
        List<String> grid2_labels=new ArrayList<>();

        grid1_images.add(R.mipmap.ic_user_item1);
        grid1_images.add(R.mipmap.ic_user_item2);
        grid1_images.add(R.mipmap.ic_user_item3);
        grid1_images.add(R.mipmap.ic_user_item4);
        list_images.add(grid1_images);

        grid2_images.add(R.mipmap.ic_user_item5);
        grid2_images.add(R.mipmap.ic_user_item6);
        grid2_images.add(R.mipmap.ic_user_item7);
        grid2_images.add(R.mipmap.ic_user_item8);
        list_images.add(grid2_images);

        grid1_labels.add("免费积分");
        grid1_labels.add("消耗记录");
        grid1_labels.add("我的任务");
        grid1_labels.add("疑问解答");
        list_string.add(grid1_labels);

        grid2_labels.add("小号管理");
        grid2_labels.add("直播间");
        grid2_labels.add("联系客服");
        grid2_labels.add("软件设置");
        list_string.add(grid2_labels);
    }

    /**
     * From KitKat on, the header gets a top margin equal to the status bar height so it sits below
     * a transparent status bar.
     */
    private void setStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout layout = (RelativeLayout) getView().findViewById(R.id.status2);

            layout.setPadding(10,0,10,0);

            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(layout.getLayoutParams());
            layoutParams.setMargins(0,getStatusBarHeight(),0,0);//控制 主题 层对齐位置
            layout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Reads the system "status_bar_height" dimension; when no such resource exists, the ID is 0
     * and the height falls back to 0.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getActivity().getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Reads the int extra "type", which defaults to -1 when absent. Only 99 does anything, closing
     * the loading dialog; 0 and any other value are ignored.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int mType=intent.getIntExtra("type",-1);

            switch (mType){
                case 0:

                    break;
                case 99:
                    loadView.dismiss();
                    break;
            }
        }
    }
}
