package com.taltetix.parttime.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.model.AppData;
import com.google.gson.Gson;
import com.lacc.xiaolibrary.funClass;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;
import com.taltetix.parttime.R;
import com.taltetix.parttime.entity.Entity;
import com.taltetix.parttime.utils.application;
import com.taltetix.parttime.utils.funna;
import com.taltetix.parttime.utils.statusUtils;
import com.taltetix.parttime.utils.systemUtils;
import com.taltetix.parttime.view.alertDialog;
import com.taltetix.parttime.view.lishiDialog;
import com.taltetix.parttime.view.loadDialog;

import java.util.ArrayList;

public class acKwaiLogin extends Activity implements View.OnClickListener {
    private funna fun = new funna();
    private Gson gson = new Gson();
    private String userId;
    private String abcId;
    private boolean verificat = false;
    private HttpHeaders header = new HttpHeaders();
    private int verfiterType = 1;
    private int small = 0;
    private String p1;
    private String p2;
    private String ANDROID_ID = "";
    private String mod = "";
    private String sys = "";
    private String bindStr = "";


    private loadDialog loadView;
    private EditText editText;
    private Button button;
    private Button button2;
    private LinearLayout bu1;
    private LinearLayout bu2;
    private TextView bu2_textview;
    private TextView sb_faq;
    private TextView pl_content;
    private TextView kaiapp;
    private LinearLayout faq_layout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kwai_login);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        statusUtils.setTitle(this,"验证筷抄账号");
        statusUtils.setStatus(this,true);

        findViewById(R.id.exit_layout).setOnClickListener(this);

        button = (Button) findViewById(R.id.button);
        button2 = (Button) findViewById(R.id.button2);

        editText = (EditText) findViewById(R.id.editText);

        sb_faq = (TextView) findViewById(R.id.sb_faq);

        kaiapp = (TextView) findViewById(R.id.kaiapp);

        bu2_textview = (TextView) findViewById(R.id.bu2_textview);

        pl_content = (TextView) findViewById(R.id.pl_content);

        bu1 = (LinearLayout) findViewById(R.id.bu1);
        bu2 = (LinearLayout) findViewById(R.id.bu2);

        faq_layout = (LinearLayout) findViewById(R.id.faq_layout);
        loadView = new loadDialog(this);
        initView();

        p1="";
        p2="";

        //安装参数
        if(application.spreadId.equals("")){
            OpenInstall.getInstall(new AppInstallAdapter() {
                @Override
                public void onInstall(AppData appData) {
                    bindStr = appData.getData();
                    setInstallData();
                }
            });
        }
        Intent intent = getIntent();
        if(intent!=null&&intent.getStringExtra("user_id")!=null&&intent.getStringExtra("user_id").length()>2){
            userId = intent.getStringExtra("user_id");
            abcId = intent.getStringExtra("abc_id");
            sameCity("");
        }
    }
    private void setInstallData() {
        try {
            Entity.openInstall data = gson.fromJson(bindStr, Entity.openInstall.class);
            //如果有推广参数
            application.spreadId = data != null && data.i != null ? data.i : "";

            //如果有联盟参数
            application.shareId = data != null && data.s != null ? data.s : "";

        }catch (Exception e){
            application.spreadId="";
            application.shareId="";
        }

        //如果有推广参数
        if(!application.spreadId.equals("")){
            application.shareId="";
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 8007&&resultCode==RESULT_OK){
            if(data!=null&&data.getStringExtra("userId")!=null){
                userId = data.getStringExtra("userId");
                if(small==1){
                    smallStatus(userId);
                }else{
                    sameCity("");
                }
            }
        }
    }
    public void initView(){
        Intent intent = getIntent();


        button.setOnClickListener(this);
        button2.setOnClickListener(this);
        sb_faq.setOnClickListener(this);
        kaiapp.setOnClickListener(this);
        faq_layout.setOnClickListener(this);



        if(intent!=null){
            small = intent.getIntExtra("small",0);
            if(small==1){
                kaiapp.setVisibility(View.GONE);
                kaiapp.setOnClickListener(null);
                statusUtils.setTitle(this,"绑定其他筷抄号");
                editText.setHint("请输入当前在筷抄登陆的小号");
            }
        }
        sb_faq.setText(funClass.toHtml(this,"<u><font color=#039BE5><b>不知道筷抄号的点这里看教程</b></font></u>"));
        kaiapp.setText(funClass.toHtml(this,"<u><font color=#039BE5>历史账号快捷登录</font></u>"));

        header.put("Accept","application/json, text/plain, */*");
        header.put("Accept-Language","zh-CN,zh;q=0.9");
        header.put("Cache-Control","no-cache");
        header.put("Connection","keep-alive");
        header.put("Content-Type","application/json;charset=utf-8");
        header.put("Host","www.kuaishoupay.com");
        header.put("Origin","https://www.kuaishoupay.com");
        header.put("Referer","https://www.kuaishoupay.com/page/kspay-recharge-h5?f=BROWSER-OTHER-OTHER&login_from_phone=1");
        header.put("User-Agent","Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/116.0.0.0 Mobile Safari/537.36");
        mod = systemUtils.getDeviceBrand() + "(" + systemUtils.getSystemModel() + ")";
        sys = systemUtils.getSystemVersion();
        ANDROID_ID=funClass.getAndroidId(this);
    }
    //验证登录
    public void loginData(int verfiterType,String url_view){
        String user_id = userId;
        String uuid = funClass.取IMEI(this);
        String code = Long.toString(funClass.取现行时间戳());
        String sign = funClass.取随机字符串(false,32);
        String ticket = funClass.取MD5("login" + sys + mod + ANDROID_ID+user_id + abcId +verfiterType+ uuid + p1 + p2 + application.shareId + application.spreadId + application.channel + code + sign + this.fun.getUser(this));
        loadView.show("正在登录..",false);
        if(url_view.length()<5){
            url_view = "myuser.php";
        }
        OkGo.<String>post(application.apiUrl+url_view)
                .params("id", "login")
                .params("kwai_user", user_id)
                .params("abc_user",abcId)
                .params("sys",sys)
                .params("mod",mod)
                .params("did",ANDROID_ID)
                .params("shareid",application.shareId)
                .params("spreadid",application.spreadId)
                .params("verfiterType",verfiterType)
                .params("uuid", uuid)
                .params("p1",p1)
                .params("p2",p2)
                .params("channel", application.channel)
                .params("code", code)
                .params("sign", sign)
                .params("ticket", ticket)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        //重定向时按默认地址重新登录
                        if(response.code()==302){
                            loginData(verfiterType,"");
                            return;
                        }

                        loginDataJson(response.body().toString());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        loadView.dismiss();
                        alert("网络不太好，请检查网络连接("+response.code()+")",false,alertDialog.CENTER);
                    }
                });
    }
    public void loginDataJson(String data){
        Entity.login entity = null;
        loadView.dismiss();
        try {
            entity = this.gson.fromJson(data,Entity.login.class);
        }catch(Exception e){
            Toast.makeText(this,"解析登录数据失败",Toast.LENGTH_SHORT).show();
            return;
        }
        if(entity==null||entity.msg&&entity.userid==null){
            Toast.makeText(this,"解析登录数据失败-2",Toast.LENGTH_SHORT).show();
            return;
        }
        if(!entity.msg){
            if (entity.code == 2){
                reconnectionAlert(entity.content);
                return;
            }
            alert(entity.content,false,alertDialog.LEFT);
            return;
        }
        application.kwaiuser = userId;
        application.userid = entity.userid;
        application.money = entity.money;
        application.phone = entity.phone;
        application.userPort = entity.userPort;
        application.username = entity.username;
        application.token = entity.token;
        application.top_num = entity.top_num;
        application.svip_exp = entity.svip_exp;
        application.issc = entity.issc;
        application.daili=entity.daili;
        application.spread2_status=entity.spread2_status;
        application.spread_num=entity.spread_num;
        application.spread_money=entity.spread_money;
        application.small.clear();
        application.small.addAll(entity.small);
        application.small_uid = 0;
        if(application.lishi_kwaiuser==null){
            application.lishi_kwaiuser = new ArrayList<>();
        }

        boolean isLishi = false;
        for(Entity.lishiKwaiData kwaiuser:application.lishi_kwaiuser){
            if(kwaiuser.kwaiuser.equals(application.kwaiuser)){
                isLishi = true;
                break;
            }
        }
        //登录信息加入到历史列表中去
        if(!isLishi){
            Entity.lishiKwaiData lishiKwaiData = new Entity.lishiKwaiData();
            lishiKwaiData.kwaiuser = userId;
            lishiKwaiData.user_images = application.userPort;
            lishiKwaiData.username = application.username;
            application.lishi_kwaiuser.add(lishiKwaiData);
        }
        application.kfqq=application.kfqq.replace("{token}",application.token);
        application.jumpUrl = application.app_str.jump_url.replace("{userid}", application.userid);
        application.SavePrivateData(this);
        application.login = true;
        application.MToast(this,"登录成功，"+application.username);


        Intent intent = new Intent("com.taltetix.LOGIN_SWITCH");
        sendBroadcast(intent);
        finish();

    }

    //小号绑定处理
    public void addSmall(){
        String user_id = userId;
        String token = application.token;
        String uuid = funClass.取IMEI(this);
        String code = Long.toString(funClass.取现行时间戳());
        String sign = funClass.取随机字符串(false,32);
        String ticket = funClass.取MD5("small" + user_id + token + uuid + p1 + p2 + application.channel + code + sign + this.fun.getUser(this));
        loadView.show("正在添加..",false);
        OkGo.<String>post(application.apiUrl+"myuser.php")
                .params("id", "small")
                .params("kwai_user", user_id)
                .params("token",token)
                .params("uuid", uuid)
                .params("p1",p1)
                .params("p2",p2)
                .params("channel", application.channel)
                .params("code", code)
                .params("sign", sign)
                .params("ticket", ticket)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        addSmallJson(response.body().toString());
                    }
                    @Override
                    public void onError(Response<String> response) {
                        loadView.dismiss();
                        alert("网络不太好，请检查网络连接("+response.code()+")",false,alertDialog.CENTER);
                    }
                });
    }
    public void addSmallJson(String data){

        Entity.addSmall entity = null;
        loadView.dismiss();
        try {
            entity = this.gson.fromJson(data,Entity.addSmall.class);
        }catch(Exception e){
            Toast.makeText(this,"网络不太好，请检查网络连接[TRY]",Toast.LENGTH_SHORT).show();
            return;
        }
        if(entity==null){
            Toast.makeText(this,"网络不太好，请检查网络连接[TRY]",Toast.LENGTH_SHORT).show();
            return;
        }
        if(!entity.msg){
            alert(entity.content,false,alertDialog.LEFT);
            return;
        }
        application.MToast(this,entity.content);
        setResult(RESULT_OK);
        this.finish();
    }
    public void smallStatus(String kwaiuser){

        String token = application.token;
        String uuid = funClass.取IMEI(this);
        String code = Long.toString(funClass.取现行时间戳());
        String sign = funClass.取随机字符串(false,32);
        String ticket = funClass.取MD5("small_status" + kwaiuser + token + uuid + code + sign + this.fun.getUser(this));

        OkGo.<String>post(application.apiUrl+"myuser.php")
                .params("id", "small_status")
                .params("kwai_user", kwaiuser)
                .params("uuid", uuid)
                .params("token",token)
                .params("code", code)
                .params("sign", sign)
                .params("ticket", ticket)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        smallStatusJson(kwaiuser,response.body().toString());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        loadView.dismiss();
                        alert("网络不太好，请检查网络连接("+response.code()+")",false,alertDialog.CENTER);
                    }
                });
    }
    public void smallStatusJson(String kwaiuser,String data){
        Entity.message entity = null;

        try {
            entity = this.gson.fromJson(data, Entity.message.class);
        }catch(Exception e){
            loadView.dismiss();
            Toast.makeText(this,"网络不太好，请检查网络连接[TRY]",Toast.LENGTH_SHORT).show();
            return;
        }
        if(entity==null){
            loadView.dismiss();
            Toast.makeText(this,"网络不太好，请检查网络连接[TRY]",Toast.LENGTH_SHORT).show();
            return;
        }
        if(!entity.msg){
            loadView.dismiss();
            alert(entity.content,false,alertDialog.LEFT);
            return;
        }
        //去获取验证码
        sameCity("");
    }
    //获取验证码
    public void sameCity(String url_view){
        String token = application.token;
        String code = Long.toString(funClass.取现行时间戳());
        String sign = funClass.取随机字符串(false,32);
        String ticket = funClass.取MD5("sameCity" + token + code + sign + this.fun.getUser(this));
        loadView.show(null,false);
        if(url_view.length()<5){
            url_view = "myuser.php";
        }
        OkGo.<String>post(application.apiUrl+url_view)
                .params("id", "sameCity")
                .params("token",token)
                .params("code", code)
                .params("sign", sign)
                .params("ticket", ticket)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        sameCityJson(response.body().toString());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        loadView.dismiss();
                        alert("网络不太好，请检查网络连接("+response.code()+")",false,alertDialog.CENTER);
                    }
                });
    }
    public void sameCityJson(String data){
        Log.e("data",data);
        Entity.sameCityEntity entity = null;
        loadView.dismiss();
        try {
            entity = this.gson.fromJson(data,Entity.sameCityEntity.class);
        }catch(Exception e){
            Toast.makeText(this,"解析sameCity数据失败",Toast.LENGTH_SHORT).show();
            return;
        }
        if(entity==null){
            Toast.makeText(this,"解析sameCity数据失败",Toast.LENGTH_SHORT).show();
            return;
        }

        if(!entity.msg){
            Toast.makeText(this,entity.content,Toast.LENGTH_SHORT).show();

            alert(entity.content,false,alertDialog.CENTER);
            return;
        }
        p1 = entity.user_id;
        p2 = entity.photo_id;
        bu2_textview.setText("请使用筷抄账号"+abcId+"，轻触下方按钮，在弹出的作品点亮一次双击");

        bu1.setVisibility(View.GONE);
        bu2.setVisibility(View.VISIBLE);
        InputMethodManager imm =(InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.sb_faq:
                Intent intent1 = new Intent();
                intent1.setClass(this, acWeb.class);
                intent1.putExtra("url", application.webUrl+"html/help.php?id=gifshow");
                intent1.putExtra("title", "查看筷抄号教程");
                startActivity(intent1);
                break;
            case R.id.kaiapp:

                //查看历史账号跳转历史账号数据
                if (application.lishi_kwaiuser == null) {
                    alert("您没有历史账号记录",false,alertDialog.CENTER);
                    return;
                }
                if (application.lishi_kwaiuser.size() < 1) {
                    alert("您没有历史账号记录",false,alertDialog.CENTER);
                    return;
                }
                new lishiDialog(this)
                        .setViewClick(new lishiDialog.ViewClick() {
                            @Override
                            public void success(String kwaiuser, lishiDialog dialog) {
                                dialog.dismiss();
                                userId = kwaiuser;
                                abcId = "";
                                verfiterType=0;
                                loginData(verfiterType,"");
                            }
                        }).show();
                break;

            case R.id.faq_layout:
                alert("双击是用于判断您是否为该账号的主人，您只需双击作品一次，返回软件即可验证成功",false,alertDialog.CENTER);
                break;
            case R.id.button2:
                //系统提示
                new alertDialog(this)
                        .setTitle("提示")
                        .setText("请在下一步弹出的作品中点亮双击，即可返回软件。如之前已双击过，请取消双击再重新双击一次")
                        .setConfirmText("下一步")
                        .setOnClickListener(new alertDialog.OnClickListener() {
                            @Override
                            public void ClickListener(int index, AlertDialog dialog) {
                                dialog.dismiss();
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("kwai://work/"+p2)));
                                    verificat = true;
                                }catch(Exception e){
                                    alert("无法打开筷抄APP，你是否已安装？",false,alertDialog.CENTER);
                                }
                            }
                        })
                        .show();
                break;
            case R.id.button:
                if(editText.getText().toString().length()<2){
                    alert("请输入正确的筷抄账号",false,alertDialog.CENTER);
                    return;
                }
                loadView.show(null,true);
                abcId = editText.getText().toString().replace(" ","");
                getKwaiUserInfo(abcId);
                break;
            case R.id.exit_layout:
                finish();
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        if(verificat){

            verfiterType = 1;
            if(small==1){
                addSmall();
            }else{
                loginData(verfiterType,"");
            }
            verificat = false;
        }
    }

    //获取账号信息
    public void getKwaiUserInfo(String id) {
        OkGo.<String>post("https://www.kuaishoupay.com/rest/k/pay/userInfo")
                .headers(header)
                .upJson("{\"id\":" + gson.toJson(id) + "}")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        getKwaiUserInfoJson(response.body().toString(),id);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        getKwaiNumber(id);
                    }
                });
    }

    private void getKwaiUserInfoJson(String data,String kwaiuser) {
        Entity.kwaiInfo entity = null;
        Log.e("getKwaiUserInfoJson",data);
        try {
            entity = this.gson.fromJson(data, Entity.kwaiInfo.class);
        }catch(Exception e){
            getKwaiNumber(kwaiuser);
            return;
        }
        if(entity==null){
            getKwaiNumber(kwaiuser);
            return;
        }
        if(entity.result!=1){
            if (entity.result==1121){
                loadView.dismiss();
                //系统提示
                alert("未查找到该筷抄号信息，请检查筷抄号或筷抄ID是否正确？如不清楚请看教程",false,alertDialog.CENTER);
                return;
            }
            getKwaiNumber(kwaiuser);
            return;
        }
        userId=entity.userId;
        if(small==1){
            smallStatus(userId);
        }else{
            //去获取验证码
            sameCity("");
        }
    }

    public void alert(String data,boolean finish,int messageType){
        new alertDialog(this)
                .setTitle("提示")
                .setText(data)
                .setMessageType(messageType)
                .setConfirmText("确定")
                .setOnClickListener(new alertDialog.OnClickListener() {
                    @Override
                    public void ClickListener(int index, AlertDialog dialog) {
                        dialog.dismiss();
                        if(finish){
                            finish();
                        }
                    }
                })
                .show();
    }
    public void getKwaiNumber(String user_id){
        String code = Long.toString(funClass.取现行时间戳());
        String sign = funClass.取随机字符串(false, 32);
        String ticket = funClass.取MD5("kwai_number" + user_id +   code + sign + this.fun.getUser(this));
        OkGo.<String>post(application.apiUrl + "myuser.php")
                .params("id", "kwai_number")
                .params("kwai_user", user_id)
                .params("code", code)
                .params("sign", sign)
                .params("ticket", ticket)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        getKwaiNumberJson(user_id,response.body().toString());
                    }
                    @Override
                    public void onError(Response<String> response) {
                            loadView.dismiss();
                            application.MToast(acKwaiLogin.this,"网络不太好，请稍后再试一次");

                    }
                });
    }

    public void getKwaiNumberJson(String user_id,String data){
        Entity.message entity = null;
        Log.e("getKwaiNumberJson",data);
        try {
            entity = this.gson.fromJson(data, Entity.message.class);
        }catch(Exception e){
            loadView.dismiss();
            alert("查询不到筷抄信息，请稍后再试。如果实在无法查询，请联系客服处理",false,alertDialog.CENTER);
            return;
        }
        if(entity==null){
            loadView.dismiss();
            alert("查询不到筷抄信息，请稍后再试。如果实在无法查询，请联系客服处理",false,alertDialog.CENTER);
            return;
        }
        if(!entity.msg){
            loadView.dismiss();
            if(entity.code==1121){
                alert("未查找到该筷抄号信息，请检查筷抄号或筷抄ID是否正确？如不清楚请看教程",false,alertDialog.CENTER);
            }else{
                alert("查询不到筷抄信息，请稍后再试。如果实在无法查询，请联系客服处理",false,alertDialog.CENTER);
            }
            return;
        }
        userId = entity.content;
        if(small==1){
            smallStatus(userId);
        }else{
            //去获取验证码
            sameCity("");
        }
    }

    public void reconnectionAlert(String data){
        new alertDialog(this)
                .setTitle("提示")
                .setText(data)
                .setConfirmText("重试")
                .setCanelText("取消")
                .setOnClickListener(new alertDialog.OnClickListener() {
                    @Override
                    public void ClickListener(int index, AlertDialog dialog) {
                        dialog.dismiss();
                        if(index==1){
                            loginData(verfiterType,"");
                        }
                    }
                })
                .show();
    }

}
