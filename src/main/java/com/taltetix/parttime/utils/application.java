/*
 * Keeps session and configuration state in public static fields that any screen reads and writes,
 * and offers a few UI helpers. Other classes use it as shared storage: httpUtils reads apiUrl and
 * token when it builds requests, and changeDetailsDialog reads money and token. SavePrivateData
 * copies a subset of these fields into an Entity.PrivateData, turns it into JSON with Gson and
 * passes the text to funClass.写内部数据 under the name private.json. The alert and MToast helpers cast
 * their Context to Activity and show nothing once that activity is finishing, so callers must pass
 * an Activity.
 */
package com.taltetix.parttime.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spanned;

import com.google.gson.Gson;
import com.lacc.xiaolibrary.funClass;
import com.maning.mndialoglibrary.MToast;
import com.maning.mndialoglibrary.config.MToastConfig;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;
import com.taltetix.parttime.R;
import com.taltetix.parttime.entity.Entity;
import com.taltetix.parttime.view.alertDialog;

import java.util.ArrayList;
import java.util.List;

public class application {

    public static String webUrl = "";//WebUrl

    public static String userid = "";//用户ID

    /**
     * Starts empty. httpUtils.sendGet adds it to a request only when it is non-empty, and
     * changeDetailsDialog hashes it into the exchange ticket.
     */
    public static String token = "";//用户TOKEN

    public static Entity.mianJson mianJson;//APP主要数据

    public static String shareId = "";//BT分享用的ID

    public static int login_type = 1;//登录类型
    public static int svip_exp;//体验会员过期时间戳
    public static int task_refresh;//金币兑换刷新时间

    public static boolean login;//是否登录

    public static boolean bug;//是否在Bug页面

    public static boolean spread2_status = false;//查询外链用

    public static Entity.alipaystr alipay_str;//支付宝充值结构体

    public static Entity.qqpaystr qqpay_str;//QQ钱包充值结构体

    public static Entity.wxpaystr wxpay_str;//微信充值结构体

    public static Entity.dailiImages daili_rmb_images;//支付宝二维码图片

    public static List<Entity.pay_list_data> payData;//支付渠道列表

    public static List<Entity.adData> adData;//APP开机广告数据

    /**
     * The only list here that starts as an empty list; the other lists stay null until something
     * assigns them.
     */
    public static List<Entity.smallData> small = new ArrayList<>();//VIP体验小号

    public static Entity.fansData fansData;//创作者计划数据

    public static List<Entity.liveTopData> live;//直播置顶数据

    public static List<Entity.doingData> doingData;//分类置顶数据

    public static List<Entity.sortData> sortData;//分类标签数据

    public static Entity.RankingUserClass rankingSetData;//热销用户

    public static Entity.newregs new_regs;//新注册用户

    public static Entity.appstr app_str;//IOS审核

    public static Entity.bdGifson bd_gifson;//绑定

    public static List<Entity.share> share_data;

    public static List<Entity.share> spread;

    public static List<Entity.SvipPrivileArrlist> svipPrivileArrs;//获取SVIP特权数据

    public static List<Entity.lishiKwaiData> lishi_kwaiuser;//快手用户信息

    public static IWXAPI wxapi;//微信SDK

    public static int gg_id;//自身ID

    public static int gg_display;//自身显示状态

    public static String gg_text;//自身通知文字

    public static int ser_gg_id;//服务器自身ID

    public static int daili;//代理服务状态

    public static int zanzhu_tips;//兑换赞助通知

    public static String share_short_url = "";//分享短链接

    public static int small_uid;//登录用的小号ID

    public static int ser_daili_gg_id;

    public static int daili_gg_id;//代理服务ID

    public static String daili_gg_text;//代理服务文字

    public static String daili_short_url = "";//代理短链接

    public static int issc;//是否机构认证用户

    public static String kwaiuser = "";//登录使用快手ID

    public static String spreadId = "";//抽成奖励快手ID

    public static Tencent mTencent;//QQSDK

    /**
     * Prefix joined to the relative paths in sendPost and the signed sendGet, so it must be set
     * before either call; it is empty by default.
     */
    public static String apiUrl = "";//APIUrl

    public static String channel = "normal";//渠道

    public static String username;//用户名

    public static String liveDot = "0";

    /**
     * changeDetailsDialog divides this balance by an item's price to limit how many units its plus
     * button allows.
     */
    public static int money;//用户剩余金币

    public static String phone = "";//手机号

    public static String kfqq;//QQ

    public static int top_num;//置顶内容数量

    public static int spread_num;//分享邀请人

    public static int spread_money;//分享邀请金额

    public static int live_time;//直播时长

    public static String jumpUrl;//跳转Url

    public static String client_ver;//版本号

    public static List<Integer> userExp;

    public static String userPort;

    /**
     * Saves only the eleven fields assigned below; apiUrl, login, money and the rest are not
     * written by this method. Gson with default settings leaves out null fields, so a null
     * lishi_kwaiuser is simply absent from the JSON.
     */
    public static void SavePrivateData(Context ac) {
        Entity.PrivateData data = new Entity.PrivateData();
        Gson gson = new Gson();
        data.live_time = live_time;
        data.userid = userid;
        data.kwaiuser = kwaiuser;
        data.token = token;
        data.gg_id = gg_id;
        data.daili_gg_id = daili_gg_id;
        data.lishi_kwaiuser = lishi_kwaiuser;
        data.spreadid = spreadId;
        data.channel = channel;
        data.zanzhu_tips = zanzhu_tips;
        data.small_uid = small_uid;
        funClass.写内部数据(ac, gson.toJson(data), "private.json");
    }

    /**
     * 弹窗提示
     *
     * @param text 内容
     * @return 无返回值
     */
    public static void alert(final Context context, String text, final boolean isfinish) {
        // The cast is unconditional: a context that is not an Activity throws ClassCastException
        // here. A finishing activity gets no dialog, so nothing is attached to a window that is
        // closing.
        if (((Activity) context).isFinishing()) {
            return;
        }
        new alertDialog(context)
                .setTitle("提示")
                .setText(text)
                .setConfirmText("确认")
                .setOnClickListener(new alertDialog.OnClickListener() {
                    @Override
                    public void ClickListener(int i, AlertDialog dialog) {
                        // The listener ignores which button was pressed. When isfinish is true it
                        // also finishes the calling activity before dismissing the dialog.
                        if (isfinish) {
                            ((Activity) context).finish();
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Short toast with a dark rounded background and white text. It returns silently for a null
     * context or a finishing activity.
     */
    public static void MToast(Context context, String text) {
        if (context == null) {
            return;
        }
        Activity activity = (Activity) context;
        if (activity.isFinishing()) {
            return;
        }
        MToast.makeTextShort(context, text, new MToastConfig
                        .Builder()
                        .setBackgroundCornerRadius(5.0f)
                        .setBackgroundColor(Color.parseColor("#20232C"))
                        .setTextColor(Color.parseColor("#FFFFFF"))
                        .build());
    }


    /**
     * Same style as the String overload, plus the money logo drawn at 18 by 18. This overload
     * casts before any null check, so callers must pass a non-null Activity.
     */
    public static void MToast(Context context, Spanned text) {
        if (((Activity) context).isFinishing()) {
            return;
        }
        Drawable drawable = context.getResources().getDrawable(R.mipmap.ic_money_logo);
        MToast.makeTextShort(context, text, new MToastConfig
                        .Builder()
                        .setBackgroundCornerRadius(5.0f)
                        .setBackgroundColor(Color.parseColor("#20232C"))
                        .setTextColor(Color.parseColor("#FFFFFF"))
                        .setToastIcon(drawable)
                        .setImgWidthAndHeight(18, 18)
                        .build());
    }

}
