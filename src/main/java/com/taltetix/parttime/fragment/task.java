/*
 * Drives the task hall screen, where a signed-in user picks a grid item and the app matches them
 * to an interaction order from the server, then checks and submits the finished order. A grid
 * click leads to matchTask, then getTaskContext, getTaskContextJson, verfityTaskStatus,
 * verfityTaskStatusJson and the success dialog, and later taskSuccessVerfit, sendTask and
 * sendTaskJson. Every request is signed the same way: a timestamp code, a random 32-character sign
 * and an MD5 ticket built from the action name, its arguments, token, code, sign and a value from
 * funna. The fields isMatch, isTask, task_type and task_context carry state between these
 * asynchronous steps, and a background thread plus a Handler show the elapsed matching time. A
 * separate CountDownTimer rotates entries from application.live through a banner and refreshes
 * that list about every minute.
 */
package com.taltetix.parttime.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lacc.xiaolibrary.funClass;
import com.lzy.okgo.OkGo;
import com.tencent.captchasdk.TCaptchaDialog;
import com.tencent.captchasdk.TCaptchaVerifyListener;
import com.taltetix.parttime.R;
import com.taltetix.parttime.activity.acKwaiLogin;
import com.taltetix.parttime.activity.acKwaiQRcode;
import com.taltetix.parttime.activity.acNewTask;
import com.taltetix.parttime.activity.acWeb;
import com.taltetix.parttime.adapter.task_adapter;
import com.taltetix.parttime.entity.Entity;
import com.taltetix.parttime.utils.Base64;
import com.taltetix.parttime.utils.application;
import com.taltetix.parttime.utils.fancyshowcase.FancyShowCaseView;
import com.taltetix.parttime.utils.fancyshowcase.FocusShape;
import com.taltetix.parttime.utils.funna;
import com.taltetix.parttime.utils.httpUtils;
import com.taltetix.parttime.utils.statusUtils;
import com.taltetix.parttime.view.alertDialog;
import com.taltetix.parttime.view.loadDialog;
import com.taltetix.parttime.view.matchDialog;
import com.taltetix.parttime.view.matchSuccessDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fragment that acts as the click listener for its own login and publish buttons and keeps all
 * matching, submission and live-banner state in its fields.
 */
public class task extends Fragment implements View.OnClickListener {
    private funna fun=new funna();
    private Gson gson=new Gson();
    private View contactsLayout;
    private GridView gridview;
    private task_adapter adapter;

    private Button login,button;
    private LinearLayout login_layout;

    private loadDialog loadView;
    /**
     * isMatch keeps the timing thread looping and lets gotoMatch poll again; isTask is set once
     * the target app has been opened for a matched order and makes taskSuccessVerfit act only
     * once.
     */
    private boolean isMatch=false,isTask=false;
    private matchDialog match_dialog;
    private matchSuccessDialog match_success;
    /**
     * A new thread is created on each matchTask call and stops on its own once isMatch turns
     * false.
     */
    private Thread matchTimeThread;
    /**
     * Pending one-second retry timer from gotoMatch; kept so a newer retry can cancel an older
     * one.
     */
    private CountDownTimer mTimer;
    /**
     * Grid item type chosen last; reused for polling retries, for matching again after the captcha
     * and for the type-14 check in taskSuccessVerfit.
     */
    private int task_type;
    /**
     * Last parsed matchTask response; its id is the order id used by the verify, cancel, complaint
     * and submit calls.
     */
    private Entity.taskContext task_context;
    /**
     * Gson target type used to parse task_context.customize as a list of strings.
     */
    private Type cust_type= new TypeToken<ArrayList<String>>(){}.getType();

    private List<String> customizeArr=new ArrayList<>();

    private TextView small_tips;

    /**
     * Mirrors onHiddenChanged so refreshLayout shows its guide only while the fragment is visible.
     */
    private boolean isHidden=false;

    /**
     * Timestamp taken when the success dialog opens; sendTask sends it as t1, with the submit time
     * as t2.
     */
    private String startTaskTime="";

    private liveView live=new liveView();

    /**
     * Index of the next application.live entry the banner will show; wraps to 0 once it reaches
     * the list size.
     */
    private int livePosition=0;
    /**
     * Repeating banner timer; onDestroy cancels it, and a failed refresh cancels it and hides the
     * banner.
     */
    private CountDownTimer liveTimer;
    /**
     * URL of the entry most recently shown in the banner; the banner button reads this field when
     * clicked, so it always opens the entry now on screen.
     */
    private String liveIntentUrl="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contactsLayout = inflater.inflate(R.layout.fragment_task, container, false);
        return contactsLayout;
    }

    /**
     * Views are looked up here, not in onCreateView, because getView() only returns the inflated
     * layout after onCreateView has returned; initView needs all of them bound first.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //初始化控件
        statusUtils.setStatus(getActivity(),true);
        statusUtils.setReturnView(contactsLayout,View.GONE);
        statusUtils.setTitle(contactsLayout,"互动大厅");
        statusUtils.setTransparent(contactsLayout,true);
        gridview =(GridView)getView().findViewById(R.id.gridview);
        login_layout=(LinearLayout)getView().findViewById(R.id.login_layout);
        button=(Button)getView().findViewById(R.id.button);
        login=(Button)getView().findViewById(R.id.login);

        small_tips=(TextView)getView().findViewById(R.id.small_tips);

        live.live_layout=(LinearLayout)getView().findViewById(R.id.live_layout);
        live.live_user_images=(CircleImageView)getView().findViewById(R.id.live_user_images);
        live.live_username=(TextView)getView().findViewById(R.id.live_username);
        live.live_type=(TextView)getView().findViewById(R.id.live_type);
        live.live_sign=(TextView)getView().findViewById(R.id.live_sign);
        live.live_button=(Button)getView().findViewById(R.id.live_button);

        //匹配提示框
        match_dialog=new matchDialog(getActivity());
        match_success=new matchSuccessDialog(getActivity());

        initView();
    }

    /**
     * Starts logged out (login panel visible, grid hidden) until refreshLayout swaps them, fills
     * the grid, wires the callbacks and starts the live banner.
     */
    public void initView(){

        small_tips.setVisibility(View.GONE);

        loadView=new loadDialog(getActivity(),0.3f);

        //添加网格数据
        adapter = new task_adapter(getActivity(), gridview);
        gridview.setAdapter(adapter);

        login_layout.setVisibility(View.VISIBLE);
        gridview.setVisibility(View.GONE);

        button.setOnClickListener(this);
        button.bringToFront();
        login.setOnClickListener(this);

        // Only entries with v == 0 become task items; each item's id string must parse as an int
        // or Integer.parseInt throws and initView stops here.
        Entity.itemData dataItem;
        for(int i=0;i<application.sortData.size();i++){
            for(int j=0;j<application.sortData.get(i).data.size();j++){
                dataItem=new Entity.itemData();
                if(application.sortData.get(i).data.get(j).v==0){
                    dataItem.ad=false;
                    dataItem.type = Integer.parseInt(application.sortData.get(i).data.get(j).id);
                    dataItem.sub_title=application.sortData.get(i).data.get(j).h_price;
                    dataItem.btn_title="开始互动";
                    dataItem.images=application.sortData.get(i).data.get(j).images;
                    dataItem.title=application.sortData.get(i).data.get(j).name;
                    adapter.add(dataItem);
                }
            }
        }

        // Ads come after all task items, and only ads with ad_type == 1 are shown in the grid.
        if(application.adData!=null){
            for (int i = 0; i < application.adData.size(); i++) {
                //如果是宫格应用的广告图则添加
                if (application.adData.get(i).ad_type == 1) {
                    dataItem = new Entity.itemData();
                    dataItem.ad = true;
                    // position keeps the index into application.adData so the click callback can
                    // fetch the full ad record again.
                    dataItem.position = i;
                    dataItem.type = application.adData.get(i).click_type;
                    dataItem.title = application.adData.get(i).title;
                    dataItem.sub_title = application.adData.get(i).sub_title;
                    dataItem.btn_title = application.adData.get(i).btn_title;
                    dataItem.images = application.adData.get(i).images;
                    dataItem.content = application.adData.get(i).content;
                    adapter.add(dataItem);
                }
            }
        }

        // Ad items open their configured content, but only when the adapter passes non-null data;
        // task items remember their type and start matching.
        adapter.setButtonClicklist(new task_adapter.buttonCallback() {
            @Override
            public void Clicklists(int p, int position,boolean isAD,int type, Entity.doingContentJson data) {
                if(isAD){
                    if(data!=null){
                        openADContent(application.adData.get(position));
                    }else {
                        application.MToast(getActivity(),"关键参数缺失，请确认配置是否正确");
                    }
                }else {
                    task_type=type;
                    matchTask(task_type);
                }
            }
        });

        // Waits for the first layout pass so the login button has a size and position before the
        // guide highlights it.
        login.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                // The listener removes itself on its first call, so the guide check runs once per
                // initView; the older method name is used on API 16 and below.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    login.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    login.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                if(application.lishi_kwaiuser==null){
                    application.lishi_kwaiuser=new ArrayList<>();
                }
                // The first-visit guide appears only when not logged in, the fragment is visible
                // to the user and no saved account list exists; showOnce("task_1") limits it to a
                // single showing.
                if(!application.login){
                    if(getUserVisibleHint()) {
                        if (application.lishi_kwaiuser.size() < 1) {
                            new FancyShowCaseView.Builder(getActivity())
                                    .title("Hello，欢迎进入红人阁，先点击这里验证您的筷抓账号\n\n\n\n\n\n")
                                    .titleStyle(R.style.FancyShowTitleStyle, Gravity.BOTTOM | Gravity.LEFT)
                                    .focusShape(FocusShape.ROUNDED_RECTANGLE)
                                    .fitSystemWindows(true)
                                    .showOnce("task_1")
                                    .roundRectRadius(100)
                                    .focusOn(login)
                                    .build()
                                    .show();
                        }
                    }
                }
            }
        });

        showLiveMessage();
    }

    /**
     * 匹配任务
     * @param type
     */
    private void matchTask(int type){
        // isMatch must be true before startTimeThread, since the thread loops only while this flag
        // holds.
        isMatch =true;
        startTimeThread();
        // Closing the dialog clears isMatch and cancels every OkGo request, which drops the
        // pending match request and makes any waiting gotoMatch timer stop instead of polling
        // again.
        match_dialog.setTipsStr("正在为您匹配互动订单")
                .setButtonStr("取消匹配")
                .setViewCall(new matchDialog.ViewCall() {
                    @Override
                    public void onClose(matchDialog dialog) {
                        isMatch =false;
                        OkGo.getInstance().cancelAll();
                        dialog.dismiss();
                    }
                })
                .show();
        getTaskContext(type);
    }

    /**
     * Asks listapi.php for an order of the given type for the current secondary account
     * (small_uid); the reply goes to getTaskContextJson, and a network error ends matching with a
     * message.
     */
    private void getTaskContext(int type){
        String token=application.token;
        String code=Long.toString(funClass.取现行时间戳());
        String sign=funClass.取随机字符串(false,32);
        // The ticket joins the action name, type, token, code, sign and fun.getUser() in this
        // order before hashing, so it changes with every request through code and sign.
        String ticket=funClass.取MD5("matchTask"+type+token+code+sign+fun.getUser(getActivity())) ;

        Map<String,String> map=new ArrayMap<String, String>();
        map.put("id","matchTask");
        map.put("type",Integer.toString(type));
        map.put("small",Integer.toString(application.small_uid));
        map.put("token",token);
        map.put("code",code);
        map.put("sign",sign);
        map.put("ticket",ticket);
        httpUtils.sendPost("listapi.php", map, new httpUtils.execute() {
            @Override
            public void onSuccess(String response) {
                getTaskContextJson(response);
            }

            @Override
            public void onError(int errorNo) {
                isMatch =false;
                match_dialog.dismiss();
                alert("当前网络不是很好，无法匹配。可以切换WiFi或流量后再试",false);
            }
        });
    }

    /**
     * Sorts the match reply into one of three outcomes: keep polling, require a captcha, or fail
     * with a message; a successful reply moves on to verfityTaskStatus.
     */
    private void getTaskContextJson(String json){
        // Cleared first so a failed parse never leaves the previous order in place for later
        // calls.
        task_context=null;
        try {
            task_context=gson.fromJson(json,Entity.taskContext.class);
        }catch (Exception e){
            isMatch =false;
            match_dialog.dismiss();
            alert("匹配失败，错误内容：\n"+json,false);
            return;
        }
        if(task_context==null){
            isMatch =false;
            match_dialog.dismiss();
            alert("匹配失败(-2)，错误内容：\n"+json,false);
            return;
        }
        if(!task_context.msg){
            // Code 1886 keeps the dialog open and polls again after one second through gotoMatch;
            // code 8001 stops matching and asks for a captcha, whose listener calls matchTask
            // again once the server accepts it.
            if(task_context.code==1886){
                gotoMatch();
            }else if(task_context.code==8001){
                //需进行人机验证
                isMatch =false;
                match_dialog.dismiss();
                // The listener field handles the captcha result; the dialog cannot be dismissed by
                // touching outside it.
                TCaptchaDialog captchaDialog = new TCaptchaDialog(getActivity(),"YOUR_CAPTCHA_APP_ID", listener, null);
                captchaDialog.setCanceledOnTouchOutside(false);
                captchaDialog.show();
            }else {
                isMatch=false;
                match_dialog.dismiss();
                alert(task_context.content,false);
            }
        }else {
            // With msg true the reply holds an order, and its id is checked with the server before
            // being shown.
            verfityTaskStatus(task_context.id);
        }
    }

    /**
     * Checks the matched order on order/h_commpay.php; unlike getTaskContext, the ticket ends with
     * fun.getShop() and the order id is sent as oid.
     */
    private void verfityTaskStatus(int id){
        String token=application.token;
        String code=Long.toString(funClass.取现行时间戳());
        String sign=funClass.取随机字符串(false,32);
        String ticket=funClass.取MD5("verfiterTask"+id+token+code+sign+fun.getShop(getActivity())) ;

        Map<String,String> map=new ArrayMap<String, String>();
        map.put("id","verfiterTask");
        map.put("oid",Integer.toString(id));
        map.put("small",Integer.toString(application.small_uid));
        map.put("token",token);
        map.put("code",code);
        map.put("sign",sign);
        map.put("ticket",ticket);

        httpUtils.sendPost("order/h_commpay.php",map,new httpUtils.execute() {
            @Override
            public void onSuccess(String response) {
                verfityTaskStatusJson(response);
            }

            @Override
            public void onError(int errorNo) {
                // A network error does not end matching; it polls for a new order after one second
                // as long as isMatch still holds.
                gotoMatch();
            }
        });
    }

    /**
     * Any parse failure, null reply or msg false sends the flow back to polling through gotoMatch;
     * only a confirmed order opens the success dialog.
     */
    private void verfityTaskStatusJson(String json){
        loadView.dismiss();
        Entity.taskStatus taskStatus;
        try {
            taskStatus = gson.fromJson(json, Entity.taskStatus.class);
        }catch (Exception e){
            gotoMatch();
            return;
        }
        if(taskStatus==null){
            gotoMatch();
            return;
        }
        if(!taskStatus.msg){
            gotoMatch();
            return;
        }
        if(taskStatus.msg){
            String cust_text="";
            customizeArr.clear();
            // customize is a JSON string array in the match reply; when it is absent or empty,
            // cust_text stays empty and still goes through the Base64 decode below.
            if(task_context.customize!=null){
                customizeArr=gson.fromJson(task_context.customize,cust_type);
            }
            if(customizeArr.size()>=1){
                // Picks one entry by random index between 0 and size - 1; with three entries the
                // index is drawn from 0 to 2.
                cust_text=customizeArr.get(funClass.取随机数(0,customizeArr.size()-1));
            }
            // Entries are stored Base64-encoded and are decoded before being shown in the dialog.
            cust_text=new String(Base64.decode(cust_text));
            isMatch=false;
            match_dialog.dismiss();
            // Start time for this order, sent later as t1 when the result is submitted.
            startTaskTime=Long.toString(funClass.取现行时间戳());
            // The complaint option stays hidden until the user returns from the target app and
            // taskSuccessVerfit shows it.
            match_success.hideComplaint();

            match_success.setTitle(taskStatus.task_title)
                    .setTaskType(task_type)
                    .setTips(taskStatus.task_content)
                    .setOrderId(task_context.id+"")
                    .setImages(task_context.photo_image)
                    .setCustText(cust_text)
                    .setMessageCall(new matchSuccessDialog.messageCall() {
                        // Opens the order's intent_url with ACTION_VIEW; only when that succeeds
                        // is isTask set and the loader shown, so taskSuccessVerfit asks for
                        // confirmation only after the target app was actually launched.
                        @Override
                        public void onStart(matchSuccessDialog dialog) {
                            try {
                                Uri uri= Uri.parse(task_context.intent_url);
                                Intent i=new Intent(Intent.ACTION_VIEW,uri);
                                startActivity(i);
                                isTask=true;
                                loadView.show(null,true);
                            }catch (Exception e){
                                application.MToast(getActivity(),"无法打开筷抓，你是否已安装了筷抓？");
                            }
                        }

                        // Cancelling stops the dialog's countdown, clears isTask and tells the
                        // server through cancelTask without waiting for an answer.
                        @Override
                        public void onCancel(matchSuccessDialog dialog) {
                            dialog.cancelTime();
                            isTask=false;
                            Log.e("task","取消互动");
                            cancelTask(task_context.id);
                        }

                        // When the dialog's countdown ends the order is dropped locally and the
                        // user has to match again.
                        @Override
                        public void onDateEnd(matchSuccessDialog dialog) {
                            dialog.cancelTime();
                            dialog._dismiss();
                            isTask=false;
                            application.MToast(getActivity(),"互动时间已结束，请重新匹配");
                        }

                        // A complaint must be confirmed in a second dialog; only button 1 closes
                        // the order dialog and sends complaintTask.
                        @Override
                        public void onComplaint(matchSuccessDialog dialog) {
                            new alertDialog(getActivity()).setTitle("问题投诉")
                                    .setText("出现有评论权限无法评论、作品被删除、无法进入作品页面等情况可以进行投诉，非上述情况投诉无效")
                                    .setConfirmText("确认投诉")
                                    .setCanelText("取消")
                                    .setOnClickListener(new alertDialog.OnClickListener() {
                                        @Override
                                        public void ClickListener(int which, AlertDialog dialogs) {
                                            dialogs.dismiss();
                                            if(which==1){
                                                dialog.cancelTime();
                                                dialog._dismiss();
                                                isTask=false;
                                                complaintTask(task_context.id);
                                            }
                                        }
                                    }).show();
                        }
                    })
                    .show();
        }
    }

    /**
     * Sends the cancellation once and ignores both the reply and any error; unlike the match and
     * submit calls it carries no small parameter.
     */
    private void cancelTask(int id){
        String token=application.token;
        String code=Long.toString(funClass.取现行时间戳());
        String sign=funClass.取随机字符串(false,32);
        String ticket=funClass.取MD5("cancelTask"+id+token+code+sign+fun.getShop(getActivity())) ;

        Map<String,String> map=new ArrayMap<String, String>();
        map.put("id","cancelTask");
        map.put("oid",Integer.toString(id));
        map.put("token",token);
        map.put("code",code);
        map.put("sign",sign);
        map.put("ticket",ticket);

        httpUtils.sendPost("order/h_commpay.php",map,new httpUtils.execute() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onError(int errorNo) {
            }
        });
    }

    /**
     * Shows the loader while the complaint is sent, and the user sees an acceptance message
     * whether the request succeeds or fails.
     */
    private void complaintTask(int id){
        String token=application.token;
        String code=Long.toString(funClass.取现行时间戳());
        String sign=funClass.取随机字符串(false,32);
        String ticket=funClass.取MD5("complaintTask"+id+token+code+sign+fun.getShop(getActivity())) ;

        Map<String,String> map=new ArrayMap<String, String>();
        map.put("id","complaintTask");
        map.put("oid",Integer.toString(id));
        map.put("token",token);
        map.put("code",code);
        map.put("sign",sign);
        map.put("ticket",ticket);

        loadView.show(null,true);
        httpUtils.sendPost("order/h_commpay.php",map,new httpUtils.execute() {
            @Override
            public void onSuccess(String response) {
                loadView.dismiss();
                application.MToast(getActivity(),"已接受投诉请求，正在核实处理");
            }

            @Override
            public void onError(int errorNo) {
                loadView.dismiss();
                application.MToast(getActivity(),"已接受投诉请求");
            }
        });
    }

    /**
     * Public entry for returning from the target app; it does nothing unless onStart set isTask,
     * and clears isTask first so repeated calls ask only once.
     */
    public void taskSuccessVerfit(){
        loadView.dismiss();
        if(isTask){
            isTask=false;
            // Task type 14 never shows the complaint option.
            if(task_type!=14){
                match_success.showComplaint();
            }
            new alertDialog(getActivity())
                    .setTitle("互动提示")
                    .setText("是否已经完成互动？")
                    .setConfirmText("确认完成")
                    .setCanelText("取消")
                    .setOnClickListener(new alertDialog.OnClickListener() {
                        @Override
                        public void ClickListener(int which, AlertDialog dialog) {
                            dialog.dismiss();
                            if(which==1){
                                sendTask(task_context.id);
                            }
                        }
                    }).show();
        }
    }
    /**
     * Submits the finished order with its start (t1) and end (t2) times, both also hashed into the
     * ticket; a network error offers a retry through reconnectionAlert.
     */
    public void sendTask(int id){
        String token=application.token;
        // If the success dialog never opened, startTaskTime is still its initial value and that is
        // what gets sent as t1.
        String t1=startTaskTime;
        String t2=Long.toString(funClass.取现行时间戳());
        String code=Long.toString(funClass.取现行时间戳());
        String sign=funClass.取随机字符串(false,32);
        String ticket=funClass.取MD5("sendTask"+id+token+t1+t2+code+sign+fun.getShop(getActivity())) ;
        loadView.show(null,false);

        Map<String,String> map=new ArrayMap<String, String>();
        map.put("id","sendTask");
        map.put("oid",Integer.toString(id));
        map.put("small",Integer.toString(application.small_uid));
        map.put("t1",t1);
        map.put("t2",t2);
        map.put("token",token);
        map.put("code",code);
        map.put("sign",sign);
        map.put("ticket",ticket);
        httpUtils.sendPost("order/h_commpay.php", map, new httpUtils.execute() {
            @Override
            public void onSuccess(String response) {
                sendTaskJson(response);
            }

            @Override
            public void onError(int errorNo) {
                loadView.dismiss();
                reconnectionAlert("提交失败("+errorNo+")，是否重试？");
            }
        });
    }

    /**
     * Picks the response handling by code: 9000 shows the message and leaves the order dialog
     * open, 1999 closes it and then shows the message, and any other failure offers a retry.
     */
    public void sendTaskJson(String json){
        loadView.dismiss();
        Entity.taskStatus status;
        try {
            status=gson.fromJson(json, Entity.taskStatus.class);
        }catch (Exception e){
            reconnectionAlert("提交互动失败，是否重试？");
            return;
        }
        if(status==null){
           reconnectionAlert("提交互动失败(-2)，是否重试？");
            return;
        }
        if(!status.msg){
            if(status.code==9000){
                alert(status.content,false);
            }else if(status.code==1999){
                match_success.cancelTime();
                match_success._dismiss();
                alert(status.content,false);
            }else {
                reconnectionAlert(status.content+"，是否重试？");
            }
        }else {
            if(status.msg){
                application.MToast(getActivity(),funClass.toHtml(getActivity(),status.content));
                //播放声音
                MediaPlayer player = MediaPlayer.create(getActivity(),R.raw.media_money_success);
                try {
                    player.prepare();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer done) {
                        done.release();
                    }
                });
                player.start();

                // The order dialog closes only after a successful submission; the publish-button
                // guide then appears once through showOnce("task_3").
                match_success.cancelTime();
                match_success._dismiss();

                new FancyShowCaseView.Builder(getActivity())
                        .title("恭喜你成功完成一个互动。您可以点击发布，让别人帮您互粉点赞了")
                        .titleStyle(R.style.FancyShowTitleStyle, Gravity.CENTER)
                        .fitSystemWindows(true)
                        .focusOn(button)
                        .showOnce("task_3")
                        .build()
                        .show();
            }
        }
    }

    /**
     * The retry button resubmits the current task_context.id, so it relies on task_context still
     * holding the order the user was working on.
     */
    public void reconnectionAlert(String text){
        new alertDialog(getActivity()).setTitle("提示").setText(text).setConfirmText("重试").setCanelText("取消").setOnClickListener(new alertDialog.OnClickListener() {
            @Override
            public void ClickListener(int which, AlertDialog dialog) {
                dialog.dismiss();
                if(which==1){
                    sendTask(task_context.id);
                }
            }
        }).show();
    }
    /**
     * Publishing needs application.login to be set; login_type 1 opens acKwaiLogin and any other
     * value opens acKwaiQRcode.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button:
                if (!application.login) {
                    application.MToast(getActivity(), "请先验证账号");
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), acNewTask.class);
                    startActivity(intent);
                }
                break;
            case R.id.login:
                Intent intent=new Intent();
                if(application.login_type==1){
                    intent.setClass(getActivity(),acKwaiLogin.class);
                }else {
                    intent.setClass(getActivity(),acKwaiQRcode.class);
                }
                startActivity(intent);
                break;
        }
    }

    //提示信息
    public void alert(String text,final boolean final_activity){
        // With final_activity true, confirming the dialog also finishes the hosting activity;
        // every call in this class passes false.
        new alertDialog(getActivity()).setTitle("提示").setText(text).setConfirmText("确定").setOnClickListener(new alertDialog.OnClickListener() {
            @Override
            public void ClickListener(int which, AlertDialog dialog) {
                dialog.dismiss();
                if(final_activity)
                    getActivity().finish();
            }
        }).show();
    }

    /**
     * Click types 1, 2, 3 and 5 each open the ad differently, and any other value does nothing;
     * for types 1 and 2, when content.token is set, the session token is appended with & if the
     * URL already has a ?, otherwise with ?.
     */
    private void openADContent(Entity.adData item){
        switch (item.click_type){
            case 1:
                Intent intent=new Intent();
                intent.setAction(Intent.ACTION_VIEW);

                if(item.content.url.contains("?")) {
                    Uri content_url = Uri.parse(item.content.url+((item.content.token)?"&token="+application.token:""));
                    intent.setData(content_url);
                }else{
                    Uri content_url = Uri.parse(item.content.url+((item.content.token)?"?token="+application.token:""));
                    intent.setData(content_url);
                }
                // Type 1 targets the stock browser component by class name; if no such activity
                // exists, startActivity throws and the catch opens the same URL in acWeb instead.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClassName("com.android.browser","com.android.browser.BrowserActivity");

                try{
                    startActivity(intent);
                }catch (Exception e){
                    application.MToast(getActivity(),"无法打开系统浏览器，使用社区内置浏览器打开~");
                    Intent intents= new Intent();
                    intents.setClass(getActivity(),acWeb.class);
                    if(item.content.url.contains("?")){
                        intents.putExtra("url", item.content.url+((item.content.token)?"&token="+application.token:""));
                    }else {
                        intents.putExtra("url",item.content.url+((item.content.token)?"?token="+application.token:""));
                    }
                    intents.putExtra("title",item.content.title);
                    startActivity(intents);
                }
                break;
            // Type 2 always uses the in-app acWeb page with content.title as its title.
            case 2:
                intent = new Intent();
                intent.setClass(getActivity(), acWeb.class);
                if(item.content.url.contains("?")){
                    intent.putExtra("url", item.content.url+((item.content.token)?"&token="+application.token:""));
                }else {
                    intent.putExtra("url",item.content.url+((item.content.token)?"?token="+application.token:""));
                }
                intent.putExtra("title",item.content.title);
                startActivity(intent);
                break;
            // Type 3 hands the raw URL to whatever app handles it, with no token added, and names
            // content.app_name in the toast if none does.
            case 3:
                try {
                    Uri uri = Uri.parse(item.content.url);
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(i);
                } catch (Exception e) {
                    application.MToast(getActivity(), "无法打开" + item.content.app_name + "，你是否安装了" + item.content.app_name + "？");
                }
                break;
            case 5://打开Activity
                intent=new Intent();
                // Type 5 builds an activity class name from this app's package plus ".activity."
                // and act_name; a name with no matching activity ends up in the catch below.
                intent.setClassName(getActivity(),getActivity().getPackageName()+".activity."+item.content.act_name);
                try {
                    startActivity(intent);
                }catch (Exception e){
                    application.MToast(getActivity(),"[配置错误]无法打开"+item.content.act_name);
                }
                break;
        }
    }

    /**
     * Holds the banner views bound in onActivityCreated.
     */
    private class liveView{
        LinearLayout live_layout;
        CircleImageView  live_user_images;
        TextView live_username,live_type,live_sign;
        Button live_button;
    }
    /**
     * Reports the elapsed time to the dialog every 100 ms through handler, because dialog views
     * must not be touched from this background thread.
     */
    private void startTimeThread(){
        matchTimeThread=new Thread(new Runnable() {
            DecimalFormat diss=new DecimalFormat("0.0");
            double m;
            long startTime;
            Message msg;
            @Override
            public void run() {
                startTime=System.currentTimeMillis();
                while (isMatch){
                    // Integer division first cuts the elapsed milliseconds to tenths, then the
                    // division by 10 gives seconds with one decimal: 2345 ms becomes 23 and then
                    // 2.3, shown as 2.3s.
                    m=(System.currentTimeMillis()-startTime)/100;
                    m/=10;
                    msg=new Message();
                    msg.what = 2;
                    msg.obj="已用时"+diss.format(m)+"s";
                    handler.sendMessage(msg);
                    if(m>0){
                        // Sends what 3 when the tenth-rounded seconds equal a nonzero multiple of
                        // 30, such as 30.0 or 60.0, which changes the dialog tips.
                        if(m%30==0){
                            msg=new Message();
                            msg.what = 3;
                            handler.sendMessage(msg);
                        }
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        matchTimeThread.start();
    }
    /**
     * Created with the looper of the thread that builds the fragment, so the updates from the
     * timing thread run there; what 2 sets the time text and what 3 sets the tips, and other
     * values are ignored.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    match_dialog.setTimeStr((String)msg.obj);
                    break;
                case 3:
                    match_dialog.setTipsStr("持续匹配中");
                    break;
            }
            return false;
        }
    });

    /**
     * ret 0 means the captcha was passed, so its ticket and randstr go to the server check; -1001
     * reports a loading error, other ret values are ignored, and JSON errors are only printed.
     */
    TCaptchaVerifyListener listener = new TCaptchaVerifyListener() {
        @Override
        public void onVerifyCallback(JSONObject jsonObject) {
            try {
                int ret=jsonObject.getInt("ret");
                if(ret==0){
                    loadView.show(null,false);
                    verfityCode(jsonObject.get("ticket").toString(),jsonObject.get("randstr").toString());
                }else if(ret==-1001){
                    application.MToast(getActivity(),"人机验证加载出错啦，请稍后再试");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 验证人机
     * @param codeTicket
     * @param randStr
     */
    private void verfityCode(String codeTicket,String randStr){
        // Sends the captcha ticket and random string to myuser.php, signed with fun.getUser(); the
        // loader shown by the listener is dismissed on either outcome.
        String token=application.token;
        String code=Long.toString(funClass.取现行时间戳());
        String sign=funClass.取随机字符串(false,32);
        String ticket=funClass.取MD5("verfiterCode"+codeTicket+randStr+token+code+sign+fun.getUser(getActivity())) ;

        Map<String,String> map=new ArrayMap<String, String>();
        map.put("id","verfiterCode");
        map.put("codeTicket",codeTicket);
        map.put("randStr",randStr);
        map.put("token",token);
        map.put("code",code);
        map.put("sign",sign);
        map.put("ticket",ticket);
        httpUtils.sendPost("myuser.php",map, new httpUtils.execute() {
            @Override
            public void onSuccess(String response) {
                verfityCodeJson(response);
            }

            @Override
            public void onError(int errorNo) {
                loadView.dismiss();
                application.MToast(getActivity(),"网络状态不好，人机验证失败，请稍后再试");
            }
        });
    }

    private void verfityCodeJson(String json){
        loadView.dismiss();
        Entity.message message;
        try {
            message=gson.fromJson(json, Entity.message.class);
        }catch (Exception e){
            application.MToast(getActivity(),"人机验证失败，请稍后再试");
            return;
        }
        if(message==null){
            application.MToast(getActivity(),"人机验证失败，请稍后再试");
            return;
        }
        // Once the server accepts the captcha, matching starts again with the last task_type, just
        // as if the grid item had been tapped again.
        if(!message.msg){
            application.MToast(getActivity(),message.content);
        }else {
            //再次进行匹配
            matchTask(task_type);
        }
    }

    /**
     * Only records visibility; refreshLayout reads it.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden){
            isHidden=true;
        }else {
            isHidden=false;
        }
    }

    /**
     * Schedules a single new match request one second later; cancelling any earlier timer keeps at
     * most one retry pending.
     */
    private void gotoMatch(){
        if(mTimer!=null)
            mTimer.cancel();
        mTimer=new CountDownTimer(1000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }
            @Override
            public void onFinish() {
                // Matching is checked again when the timer fires, not when it was scheduled, so
                // closing the dialog in between stops the next poll.
                if(isMatch){
                    getTaskContext(task_type);
                }else {
                    OkGo.getInstance().cancelAll();
                }
            }
        };
        mTimer.start();
    }

    /**
     * Public hook to apply login state; when logged in it swaps the login panel for the grid, and
     * when logged out it changes nothing.
     */
    public void refreshLayout(){
        if(application.login){
            login_layout.setVisibility(View.GONE);
            gridview.setVisibility(View.VISIBLE);
            // The 500 ms delay gives the grid time to lay out its first child; if that child or
            // its button is still missing, the guide is skipped, and otherwise it is shown once
            // through "task_2".
            if(!isHidden){
                new CountDownTimer(500,500){
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        View v=gridview.getChildAt(0);
                        if(v==null){
                            return;
                        }
                        View obj=v.findViewById(R.id.button);
                        if(obj==null){
                            return;
                        }
                        new FancyShowCaseView.Builder(getActivity())
                                .title("点击这里开始帮别人点个双击吧")
                                .titleStyle(R.style.FancyShowTitleStyle, Gravity.CENTER)
                                .fitSystemWindows(true)
                                .focusOn(obj)
                                .showOnce("task_2")
                                .build()
                                .show();
                    }
                }.start();

            }
        }
    }

    /**
     * Cancels every OkGo request, not only this fragment's, and stops the banner timer so it no
     * longer updates views after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelAll();
        if(liveTimer!=null){
            liveTimer.cancel();
        }
    }

    /**
     * 显示小号互粉名字
     */
    public void showSmallName(){
        // small_uid 0 means no secondary account is selected, which hides the tip.
        if(application.small_uid!=0){
            small_tips.setVisibility(View.VISIBLE);
            small_tips.setText(funClass.toHtml(getActivity(),"当前互粉号：<font color=#039AF4>"+uidToUsername(application.small_uid)+"</font>"));
        }else {
            small_tips.setVisibility(View.GONE);
        }
    }

    /**
     * Falls back to the main application.username when no entry in application.small has the given
     * uid.
     */
    private String uidToUsername(int uid){
        String usn=application.username;
        for(int i=0;i<application.small.size();i++){
            if(application.small.get(i).userid==uid){
                usn=application.small.get(i).username;
                break;
            }
        }
        return usn;
    }

    /**
     * Each tick, roughly every 5 s during a 60 s run, shows the next live entry; at the end the
     * timer restarts itself and fetches a new list, so the banner keeps cycling until a refresh
     * fails or the fragment is destroyed.
     */
    private void showLiveMessage(){
        if(liveTimer!=null){
            liveTimer.cancel();
        }
        liveTimer=new CountDownTimer(6*10*1000,5*1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // An empty list hides the banner and resets the index, so a later non-empty list
                // starts again from the first entry.
                if(application.live.size()<1){
                    live.live_layout.setVisibility(View.GONE);
                    livePosition=0;
                    return;
                }
                // While the index is within the list, that entry is shown and the index advances;
                // with three entries the ticks show 0, 1, 2, 0, 1 and so on.
                if(application.live.size()>livePosition){
                    live.live_layout.setVisibility(View.VISIBLE);
                    live.live_username.setText(application.live.get(livePosition).username);
                    live.live_type.setText(application.live.get(livePosition).type);
                    live.live_sign.setText(application.live.get(livePosition).sign);
                    liveIntentUrl=application.live.get(livePosition).intent_url;
                    setTextMarquee(live.live_username);

                    // The listener reads liveIntentUrl when clicked, not when set, so it opens
                    // whichever entry is on screen at that moment.
                    live.live_button.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            try {
                                Uri uri= Uri.parse(liveIntentUrl);
                                Intent i=new Intent(Intent.ACTION_VIEW,uri);
                                startActivity(i);
                            }catch (Exception e){
                                application.MToast(getActivity(),"无法打开直播，你是否已安装了筷抓？");
                            }
                        }
                    });

                    Glide
                            .with(getActivity())
                            .load(application.live.get(livePosition).user_images)
                            .error(R.mipmap.ic_user_mr)
                            .into(live.live_user_images);
                    livePosition=livePosition+1;
                }else {
                    // The index has reached or passed the list size, which also happens after a
                    // refresh shrinks the list, so the banner wraps to entry 0 and the next tick
                    // shows entry 1.
                    livePosition=0;
                    live.live_layout.setVisibility(View.VISIBLE);
                    live.live_username.setText(application.live.get(livePosition).username);
                    live.live_type.setText(application.live.get(livePosition).type);
                    live.live_sign.setText(application.live.get(livePosition).sign);
                    liveIntentUrl=application.live.get(livePosition).intent_url;
                    setTextMarquee(live.live_username);

                    live.live_button.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            try {
                                Uri uri= Uri.parse(liveIntentUrl);
                                Intent i=new Intent(Intent.ACTION_VIEW,uri);
                                startActivity(i);
                            }catch (Exception e){
                                application.MToast(getActivity(),"无法打开直播，你是否已安装了筷抓？");
                            }
                        }
                    });

                    Glide
                            .with(getActivity())
                            .load(application.live.get(livePosition).user_images)
                            .error(R.mipmap.ic_user_mr)
                            .into(live.live_user_images);
                    livePosition=livePosition+1;
                }
            }

            @Override
            public void onFinish() {
                // The timer is restarted before the refresh request; the request's failure paths
                // cancel it again.
                liveTimer.start();
                getLiveTop();
            }
        };
        liveTimer.start();
    }

    /**
     * 获取热门直播榜单
     */
    private void getLiveTop(){
        // Fetches the live list from listapi.php; a network error stops the banner and hides it.
        String token=application.token;
        String code=Long.toString(funClass.取现行时间戳());
        String sign=funClass.取随机字符串(false,32);
        String ticket=funClass.取MD5("getLiveTop"+token+code+sign+fun.getUser(getActivity())) ;

        Map<String,String> map=new ArrayMap<String, String>();
        map.put("id","getLiveTop");
        map.put("token",token);
        map.put("code",code);
        map.put("sign",sign);
        map.put("ticket",ticket);
        httpUtils.sendPost("listapi.php", map, new httpUtils.execute() {
            @Override
            public void onSuccess(String response) {
                getLiveTopJson(response);
            }

            @Override
            public void onError(int errorNo) {
                liveTimer.cancel();
                live.live_layout.setVisibility(View.GONE);
                livePosition=0;
            }
        });
    }

    /**
     * A bad reply, a null reply or msg false stops and hides the banner; on success a non-null
     * data list replaces application.live, and the running timer picks it up on its next tick.
     */
    private void getLiveTopJson(String json){
        Entity.liveTop top;
        try {
            top=gson.fromJson(json, Entity.liveTop.class);
        }catch (Exception e){
            liveTimer.cancel();
            live.live_layout.setVisibility(View.GONE);
            livePosition=0;
            return;
        }
        if(top==null){
            liveTimer.cancel();
            live.live_layout.setVisibility(View.GONE);
            livePosition=0;
            return;
        }
        if(!top.msg){
            liveTimer.cancel();
            live.live_layout.setVisibility(View.GONE);
            livePosition=0;
            return;
        }else {
            if(top.data!=null)
            application.live= top.data;
        }
    }

    /**
     * A marquee only scrolls on a single-line TextView that is selected, which is why all of these
     * are set together; a null view is skipped.
     */
    private void setTextMarquee(TextView text) {
        if (text != null) {
            text.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            text.setSingleLine(true);
            text.setSelected(true);
            text.setFocusable(true);
            text.setFocusableInTouchMode(true);
        }
    }
}
