/*
 * Holds the shapes of JSON data exchanged as plain objects: each nested type is a bag of public
 * fields with no behaviour, named by callers as Entity.X. Whether a type is static decides how it
 * is built. Static ones go through their no-argument constructor, so their field initializers run.
 * Inner ones need an enclosing Entity and, per the existing notes, are filled by Gson without
 * their initializers. Larger replies reach smaller types through fields, as update holds share,
 * appstr and fansData, or getSort holds sortData lists that hold sortData2 lists; many replies
 * repeat the msg, content, code and rand header.
 */
package com.taltetix.parttime.entity;

import com.taltetix.parttime.utils.application;

import java.util.ArrayList;
import java.util.List;

/**
 * Entity declares no fields of its own; an instance matters only as the enclosing object that new
 * needs for the non-static types, as in entity.new login().
 */
public class Entity {
    /**
     * Static, so its initializers run whether it is built with new or by Gson: small_uid starts at
     * 0 and channel at "normal" unless the data sets them. It groups userid, token and the ad ids
     * with a list of lishiKwaiData entries.
     */
    public static class PrivateData {
        public String userid;
        public String token;
        public String spreadid;
        public int gg_id;
        public int daili_gg_id;
        public String kwaiuser;
        public int zanzhu_tips;
        public int live_time;
        public int small_uid = 0;
        public String channel = "normal";
        /**
         * Has no initializer, so it stays null until assigned and must be null-checked before
         * iterating.
         */
        public List<lishiKwaiData> lishi_kwaiuser;
    }

    /**
     * Static element of PrivateData.lishi_kwaiuser, pairing a kwaiuser string with a username and
     * user_images.
     */
    public static class lishiKwaiData {
        public String kwaiuser;
        public String username;
        public String user_images;
    }

    /**
     * Inner class. Building one with new takes an Entity instance; Gson builds it without one.
     */
    public class update {
        /**
         * code, content, msg and rand form the same header that many other replies here repeat;
         * the fields below carry the rest of one larger reply.
         */
        public int code;
        public String content;
        public boolean msg;
        public String rand;

        /**
         * gg_id and daili_gg_id share names and the int type with PrivateData's fields, so values
         * move between the two without conversion.
         */
        public int gg_id;
        public int gg_display;
        /**
         * Gson builds this inner class without running its initializers, so a reply without
         * task_refresh or login_type leaves both at 0.
         */
        public int task_refresh = 0;
        public int daili_gg_id;
        public String gg_text;
        public String daili_gg_text;
        /**
         * Built with entity.new update(), login_type starts at 1 and task_refresh at 0; only that
         * path gives login_type the 1.
         */
        public int login_type = 1;
        /**
         * share and spread are both lists of the share type, so one reply carries two separate
         * lists of title, description, url and images entries; each is null if the reply omits it.
         */
        public List<share> share;
        public List<share> spread;
        public newregs new_regs;
        /**
         * A list of boxed Integers, so an entry that is null in the data stays null here, and
         * unboxing it into an int throws NullPointerException.
         */
        public List<Integer> exp_list;
        /**
         * alipay_str, wxpay_str and qqpay_str use the same three types that pay_list holds, so
         * changing one of those types changes both replies.
         */
        public alipaystr alipay_str;
        public wxpaystr wxpay_str;
        public qqpaystr qqpay_str;
        public appstr app_str;
        public mianJson mian;
        public String kfqq;
        /**
         * Field and type share the name fansData; Java resolves the name by context, so inside
         * update a bare fansData in an expression means this field.
         */
        public fansData fansData;
        /**
         * Reuses liveTopData, the same element type that liveTop.data holds.
         */
        public List<liveTopData> live;
        public bdGifson bd_gifson;
    }

    /**
     * Static, unlike the other types update points to, so new Entity.bdGifson() works without an
     * Entity instance.
     */
    public static class bdGifson {
        public String userId;
        public String photoId;
        public String intentUrl;
    }

    /**
     * Inner class; building one by hand needs an enclosing instance, as in entity.new
     * liveTopData().
     */
    public class liveTopData {
        public String sign;
        public String user_images;
        public String username;
        public String type;
        public String intent_url;
    }

    /**
     * Standalone reply wrapping the same liveTopData list type that update.live uses.
     */
    public class liveTop {
        public int code;
        public String content;
        public List<liveTopData> data;
        public boolean msg;
    }

    /**
     * Every field is a String, plugin_ver and service_ver included, so any version check has to
     * parse them or compare them as text.
     */
    public class appstr {
        public String app_status;
        public String app_stop_str;
        public String down_url;
        public String update_str;
        public String jump_url;
        public String plugin_url;
        public String plugin_ver;
        public String down_url2;
        public String service_ver;
    }

    public class openInstall {
        public String i;
        public String s;
    }

    /**
     * alipaystr, wxpaystr and qqpaystr have identical fields but are distinct types, so a value of
     * one cannot be assigned to a field typed as another.
     */
    public class alipaystr {
        public int status;
        public String type;
    }

    public class wxpaystr {
        public int status;
        public String type;
    }

    public class qqpaystr {
        public int status;
        public String type;
    }

    /**
     * All four values are strings, so money and rmb keep exactly the text the data carried and
     * must be parsed before arithmetic.
     */
    public class newregs {
        public String money;
        public String top_num;
        public String jp_num;
        public String rmb;
    }

    /**
     * Reply whose data lists checkCommData entries, each with its own string id beside username,
     * userport, images and content.
     */
    public class checkComm {
        public int code;
        public String content;
        public boolean msg;
        public List<checkCommData> data;
    }

    public class checkCommData {
        public String username;
        public String userport;
        public String id;
        public String images;
        public String content;
    }

    /**
     * Element type of both update.share and update.spread.
     */
    public class share {
        public String title;
        public String description;
        public String url;
        public String images;
    }

    /**
     * Top of a two-level tree: data lists sortData, and each sortData's own data lists sortData2
     * entries.
     */
    public class getSort {
        public boolean msg;//是否成功
        public String rand;//随机字串
        public String content;//提示文本
        public int code;//返回代码
        public List<sortData> data;//分类列表
    }

    /**
     * id is an int here while sortData2.id is a String, so ids from the two levels cannot be
     * compared without converting one.
     */
    public class sortData {
        public String sortName;
        public int id;
        public String images;
        public String ios_url;
        public String android_pack;
        public List<sortData2> data;
    }

    public class sortData2 {
        public String name;
        public String id;
        public String images;
        /**
         * The 0 initializer equals the int default, so v reads 0 when the key is absent whether or
         * not the initializer runs.
         */
        public int v = 0;
        public String h_price;
        public int isPhoto;
        /**
         * Gson builds this inner class without running the initializer, so color is null when the
         * reply has none.
         */
        public List<String> color = new ArrayList<>();
    }

    /**
     * Login reply: userid and token arrive as strings, next to the account counters also found in
     * user_info.
     */
    public class login {
        public boolean msg;//是否成功
        public String userid;//用户id
        public String rand;//随机字串
        public String token;//运行时令牌
        public String content;//提示文本
        public int code;//返回代码
        public int daili;
        public int issc;
        public String username;
        public int money;
        public String userPort;
        /**
         * false equals the boolean default, so skipping initializers leaves this field unchanged.
         */
        public boolean spread2_status = false;
        public int spread_num;
        public int spread_money;
        public int svip_exp;
        public String bd_gifuserid;
        public int top_num;
        /**
         * Reuses the static smallData, the same element type held by user_info.small and
         * small.data.
         */
        public List<smallData> small;
        public String phone;
        public String wx_refresh_token;
        public String wx_openid;
    }

    public class small {
        public int code;
        public String content;
        public boolean msg;
        public List<smallData> data;
    }

    /**
     * Static; userid is an int here although login.userid is a String. zhu = 0 matches the int
     * default, so it reads 0 whenever the key is missing.
     */
    public static class smallData {
        public int userid;
        public String userport;
        public String username;
        public String kwai_user;
        public int zhu = 0;
    }

    public class addSmall {
        public boolean msg;
        public String content;
        public String userPort;
        public String username;
    }

    /**
     * Carries login's counters (daili, issc, svip_exp, money, spread_num, spread_money, small,
     * top_num) without token, username or phone.
     */
    public class user_info {
        public boolean msg;
        public String rand;
        public String content;
        public int code;
        public int daili;
        public int issc;
        public int svip_exp;
        public String userid;
        public int money;
        public int spread_num;
        public int spread_money;
        public List<smallData> small;
        public int top_num;

    }

    /**
     * Pairs the three payment switch types with data, a list of pay_list_data options.
     */
    public class pay_list {
        public boolean msg;
        public String rand;
        public String content;
        public int code;
        public qqpaystr qqpay_str;
        public wxpaystr wxpay_str;
        public alipaystr alipay_str;
        public List<pay_list_data> data;

    }

    /**
     * Each option mixes one string, rmb, with four int amounts.
     */
    public static class pay_list_data {
        public String rmb;
        public int money;
        public int extra_money;
        public int top_num;
        public int jp_num;
    }

    /**
     * Mostly int values, with spread_content, wx_account and wx_account_images as text; it is
     * reached through update.mian.
     */
    public class mianJson {
        public int spread;
        public int sign;
        public int limited;
        public int spread_max;
        public int spread_maxMoney;
        public String spread_content;
        public int wx;
        public String wx_account;
        public String wx_account_images;
        public int phone;
        public int appstore;
    }

    public class message {
        public boolean msg;
        public String rand;
        public String content;
        public String cha;
        public int code;
    }

    /**
     * Carries three address strings, api_url, url and web_url, beside the reply header.
     */
    public class cosConf {
        public boolean msg;
        public String content;
        public int code;
        public String api_url;
        public String url;
        public String web_url;
    }

    public class dailiContent {
        public boolean msg;
        public String money;
        public String content;
    }

    public class gift {
        public boolean msg;
        public String rand;
        public String content;
        public int code;
        public String time;
    }

    /**
     * Its data lists the static spreadUserArrData, whose time is kept as text.
     */
    public class spreadUserArr {
        public boolean msg;
        public String rand;
        public String content;
        public int code;
        public List<spreadUserArrData> data;
    }

    public static class spreadUserArrData {
        public String username;
        public String images;
        public String time;
    }

    /**
     * Reply whose data lists the nested RecordItem type declared inside it.
     */
    public class moneyRecord {
        public boolean msg;
        public String rand;
        public String content;
        public int code;
        public List<RecordItem> data;

        /**
         * Inner class of the inner moneyRecord, so building one by hand takes both enclosing
         * objects: entity.new moneyRecord().new RecordItem().
         */
        public class RecordItem {
            public String id;
            public String name;
            public String text;
            public String userid;
            public String time;
            public String plus_less;
        }
    }

    public class myPhoto {
        public boolean msg;
        public String rand;
        public String content;
        public int code;
        public List<myPhotolist> data;
    }

    /**
     * Static; apart from the text fields, status, counters and ids are ints, so id here is numeric
     * while svipPhotolist.id is a String.
     */
    public static class myPhotolist {
        public String photo_image;
        public String name;
        public String content;
        public String time;
        public int status;
        public int linked;
        public int fenlei;
        public int top;
        public int share;
        public int a_num;
        public int b_num;
        public String intent_url;
        public String error_text;
        public int spid;
        public int id;
        public int re_time;
    }

    public class svipPhoto {
        public boolean msg;
        public String rand;
        public String content;
        public int code;
        public List<svipPhotolist> data;
    }

    /**
     * id and sq_order are strings; sq_tui and fenlei are the only ints.
     */
    public static class svipPhotolist {
        public int fenlei;
        public String photo_image;
        public String name;
        public String time;
        public String id;
        public String content;
        public String sq_order;
        public String tui_text;
        public int sq_tui;
    }

    /**
     * Carries one user's own ranking fields at top level plus data, a list of Rankinglist entries
     * for the rest.
     */
    public static class Ranking {
        public boolean msg;
        public String rand;
        public String content;
        public String zan_num;
        public String username;
        public String port_image;
        public String fans_num;
        public String dou_userid;
        public String gif_userid;
        public int is_hotpay;
        public int is_color;
        public int mc;
        public String images;
        public int code;
        public List<Rankinglist> data;
    }

    public static class RankingUserClass {
        public String zan_num;
        public String username;
        public String port_image;
        public String fans_num;
        public String gif_userid;
        public String userid;
        public int is_hotpay;
        public int is_color;
        public int mc;
        public String images;
    }

    /**
     * Inner element of Ranking.data; it declares no initializers, so building it without them
     * changes nothing.
     */
    public class Rankinglist {
        public String port_image;
        public String zan_num;
        public String username;
        public String fans_num;
        public String gif_userid;
        public String userid;
        public String dou_userid;
        public String images;
        public int is_color;
        public int mc;
    }

    public static class proxyCount {
        public boolean msg;
        public String content;
        public List<proxyCountData> data;
    }

    public static class proxyCountData {
        public String title;
        public String money;
    }

    /**
     * Every field, money and zc_time included, is text.
     */
    public class proxyUnderData {
        public String money;
        public String userid;
        public String username;
        public String userport;
        public String zc_time;
    }

    public class proxyUnder {
        public int code;
        public String content;
        public List<proxyUnderData> data;
        public boolean msg;
    }

    /**
     * Reached through proxyDetails.rmb_images; data lists dailiImagesData name and images pairs.
     */
    public static class dailiImages {

        public List<dailiImagesData> data;
    }

    public static class dailiImagesData {
        public String images;
        public String name;

    }

    public class liveArr {
        public boolean msg;
        public String rand;
        public String content;
        public int code;
        public List<liveArrlist> data;
    }

    /**
     * start_time is an int and start_time_text a String describing the same moment; nothing here
     * keeps the two consistent.
     */
    public static class liveArrlist {
        public String intent_url;
        public String port_image;
        public String username;
        public String label;
        public int live_time;
        public int start_time;//开播时间
        public int count_time;//直播场次
        public String start_time_text;
        public int type;
        public int status;
        public String sign;
    }

    /**
     * All values are strings, the money figures and the rate included, so callers parse them
     * before any arithmetic.
     */
    public class fansData {

        public String commTopMoney;

        /**
         * 作品置顶额外费用
         */
        public String commTopExtraMoney;
        /**
         * 作品置顶服务费
         */
        public String commTopServiceMoney;

        /**
         * 快豆直播充值比例
         */
        public String liveMoney;

        /**
         * 热度
         */
        public String hotpay;

        /**
         * 各地区Hex6色值
         */
        public String ranking_color;

        /**
         * 直播推流手续费
         */
        public String livePushMoney;

    }

    /**
     * money is an int here, unlike the String money in dailiContent.
     */
    public class bindingSpread {
        public boolean msg;
        public String content;
        public int money;
        public int code;
    }

    public class sameCityEntity {
        public boolean msg;
        public String content;
        public int code;
        public String rand;
        public String photo_id;
        public String user_id;
    }

    public class kwaiInfo {
        public String kwaiId;
        /**
         * Gson builds this inner class without running the initializer, so userId, like kwaiId, is
         * null when the reply lacks it.
         */
        public String userId = "";
        public int result;
    }

    //区分模块的字段
    public static class itemData {
        /**
         * content reuses doingContentJson, the same nested type adData and doingData carry.
         */
        public int type;
        public String title;
        public String sub_title;
        public String images;
        public String sort_images;
        public String btn_title;
        public boolean ad;
        public doingContentJson content;
        public int position;
    }

    /**
     * Reply whose data lists userTreasureArr entries, each naming its winner through winnerJson.
     */
    public class userTreasure {
        public boolean msg;
        public String rand;
        public String content;
        public int code;
        public List<userTreasureArr> data;
    }

    public static class userTreasureArr {
        public String title;
        public String content;
        public winnerJson winner;
        public int opener;
    }

    /**
     * Shared by userTreasureArr.winner and getTreasure.winner.
     */
    public static class winnerJson {
        public String username;
        public String userImages;
        public String userid;
    }

    /**
     * Element type of getTreasure.people_data.
     */
    public static class treasureList {
        public String username;
        public String userImages;
        public int people;
    }

    /**
     * Shared by itemData, adData and doingData; token is a boolean flag and version an int.
     */
    public static class doingContentJson {
        public boolean token;
        public String url;
        public int version;
        public String plugin_name;
        public String act_name;
        public String app_name;
        public String title;
    }

    public static class helpJson {
        public String name;
        public String value;
    }

    /**
     * images is an int here, while the images fields elsewhere in Entity are strings.
     */
    public static class fenleiCommJson {
        public String name;
        public int images;
        public List<String> value;
    }

    /**
     * All counts and amounts are strings; rmb_images nests a dailiImages and data lists
     * proxyDetailsData.
     */
    public static class proxyDetails {
        public boolean msg;
        public String content;
        public String all_regs;
        public String month_regs;
        public String day_regs;
        public String spread2_b_num;
        public String all_money;
        public String month_money;
        public String day_money;
        public String daili_prop;
        public String daili_prop_2;
        public String daili_money;
        public dailiImages rmb_images;
        public List<proxyDetailsData> data;
    }

    public static class proxyDetailsData {
        public String title;
        public String content;
        public String time;
        /**
         * money is a float, which keeps about seven significant digits: 1234567.89 read into it
         * prints as 1234567.9.
         */
        public float money;
    }

    /**
     * Two separate lists: ad holds adData, and data holds doingData.
     */
    public static class getDoing_AD {
        public boolean msg;
        public String content;
        public List<adData> ad;
        public List<doingData> data;
    }

    public static class adData {
        public int id;
        public String title;
        public String sub_title;
        public String images;
        public String btn_title;
        public int ad_type;
        public int click_type;
        public doingContentJson content;
    }

    public static class doingData {
        public int id;
        public String title;
        public String images;
        public String end_time;
        public int type;
        public doingContentJson content;
    }

    public class taskStatus {
        public boolean msg;
        public String rand;
        public String content;
        public int code;
        public String task_title;
        public String task_content;
    }

    /**
     * Combines the reply header with one treasure's int figures, its winnerJson, and people_data,
     * a list of treasureList entries.
     */
    public class getTreasure {
        public boolean msg;
        public String rand;
        public String content;
        public int code;
        public int money;
        public String images;
        public String name;
        public int people;//总人数
        public int current_people;//当前参与人数
        public int u_people;
        public int treasure_money;
        public int tid;
        public int toTid;
        public int toTime;
        public winnerJson winner;
        public int opener;
        public List<treasureList> people_data;
    }

    //支付宝支付参数
    public static class alipayData {
        /**
         * Static, so new Entity.alipayData() runs its initializers: notify_url, product_code and
         * timeout_express get fixed values, while out_trade_no, total_amount and subject stay null
         * until set.
         */
        public String out_trade_no;
        /**
         * Built by concatenation at construction time, so it reflects application.apiUrl as it was
         * then; a later change to apiUrl does not reach instances already built.
         */
        public String notify_url = application.apiUrl + "pay/alipay/notify.php";
        public String product_code = "QUICK_MSECURITY_PAY";
        public String total_amount;
        public String subject;
        public String timeout_express = "30m";
    }

    //接单
    public class get_order {
        public boolean msg;
        public String rand;
        public String content;
        public int code;
        public String order_id;
        public String type;
    }

    //接单查询
    public class OrderQuery {
        public boolean msg;
        public String rand;
        public String content;
        /**
         * Gson builds this inner class without running its initializers, so need_num_0, start_num,
         * now_num and order_state are null, not "", when the reply lacks them.
         */
        public int code = 0;
        public String need_num_0 = "";
        public String start_num = "";
        public String now_num = "";
        public String order_state = "";
        public String money;
        /**
         * money is text while ratio is a double; sqOrderQuery holds the same pair with the same
         * types.
         */
        public double ratio;
    }

    /**
     * Static; code = 0 equals the int default, and basis_money and extra_money are separate ints.
     */
    public static class taskContext {
        public boolean msg;
        public String content;
        public int code = 0;
        public int id;
        public String intent_url;
        public String photo_image;
        public String name;
        public String customize;
        public int basis_money;
        public int extra_money;
        public int fenlei;
    }

    //快手 某用户的作品
    public class kwaiPhoto {
        public boolean msg;
        public String rand;
        public String content;
        public int code;
        public List<kwaiPhotoList> data;
    }

    /**
     * timestamp is kept as a String, so ordering by it compares text unless parsed.
     */
    public static class kwaiPhotoList {
        public String photoId;
        public String images;
        public String timestamp;
    }

    public class payStatus {
        public boolean msg;
        public String rand;
        public String content;
        public int code;
        public int num;
        public String money;
        public boolean nlb;
    }

    /**
     * All privilege values are strings; SvipPrivileArrlist carries the same names plus lv.
     */
    public class SvipPrivile {
        public boolean msg;
        public String rand;
        public String content;
        public int code;
        public String lb_time;
        public String refresh;
        public String vip_area;
        public String top_rebate;
        public String money_addition;
    }

    public class SvipPrivileArr {
        public boolean msg;
        public String rand;
        public String content;
        public int code;
        public List<SvipPrivileArrlist> data;
    }

    public class SvipPrivileArrlist {
        public String lv;
        public String vip_area;
        public String refresh;
        public String top_rebate;
        public String money_addition;
        public String lb_time;
    }

    /**
     * CommDeteilA and CommDeteilB declare the same fields in the same order but are separate
     * types, so a field added to one does not appear in the other.
     */
    public class CommDeteilA {
        public boolean msg;
        public String rand;
        public String content;
        public int code;
        public String name;
        public String price;
        public String jar;
        public String min_num;
        public String u_top_num;
        public String unit;
        public String u_money;
        public String fenlei;
        public String introduction;
        /**
         * Element type CommDeteilEdit is shared with CommDeteilB.edit and sqCommDetails.edit.
         */
        public List<CommDeteilEdit> edit;
        public String status;
        public String stop_str;
    }

    public class CommDeteilB {
        public boolean msg;
        public String rand;
        public String content;
        public int code;
        public String name;
        public String price;
        public String jar;
        public String min_num;
        public String u_top_num;
        public String unit;
        public String u_money;
        public String fenlei;
        public String introduction;
        public List<CommDeteilEdit> edit;
        public String status;
        public String stop_str;
    }

    public class CommDeteilEdit {
        public String type;
        public String hint;
        public String bz;
        public int height;
        public int length;
    }

    /**
     * Carries the same fields as OrderQuery apart from rand. Unlike OrderQuery it is static, so
     * Gson builds it through its constructor and its "" defaults apply.
     */
    public static class sqOrderQuery {
        public int code;
        public String content;
        public String money;
        public boolean msg;
        public double ratio;
        public String need_num_0 = "";
        public String start_num = "";
        public String now_num = "";
        public String order_state = "";
    }

    public static class sqOrderRecord {
        public String content;
        public List<RecordItem> data;
        public boolean msg;

        /**
         * Inner class of the static sqOrderRecord, so building one by hand needs an sqOrderRecord
         * instance but no Entity.
         */
        public class RecordItem {
            public String edit_json;
            public String images;
            public String name;
            public int order_status;
            public int orderid;
            public String sq_orderid;
            public String time;
            public String tui_text;
            /**
             * Both false initializers equal the boolean default, so the fields start false however
             * the item is built.
             */
            public boolean status = false;
            public boolean animator_status = false;
        }
    }

    /**
     * Static; status and cust start false either way, and money and number are ints.
     */
    public static class sqCommDetailsSelect {
        public int money;
        public int number;
        public String title;
        public boolean status = false;
        public boolean cust = false;
    }

    /**
     * min_num and max_num are ints here, while CommDeteilA keeps min_num as text.
     */
    public class sqCommDetails {
        public String content;
        public String desc;
        public List<CommDeteilEdit> edit;
        public String error_str;
        public String images;
        public int max_num;
        public int min_num;
        public boolean msg;
        public String name;
        public String price;
        public List<sqCommDetailsSelect> select;
        public int status;
        public int u_money;
        public String unit;
    }

    public static class sqOrderArrayData {
        public String error_str;
        public int id;
        public String images;
        public String name;
        public int status;
    }

    /**
     * Middle level of sqOrderArray: each sort has an id, a name and its own list of
     * sqOrderArrayData.
     */
    public static class sqOrderSortData {
        public List<sqOrderArrayData> data;
        public int id;
        public String name;
    }

    public static class sqOrderArray {
        public String content;
        public List<sqOrderSortData> data;
        public boolean msg;
    }

    public static class kwaiQrcodeScanResult {
        public String error_msg;
        public int result;
        public Info user;

        /**
         * Inner class of the static kwaiQrcodeScanResult; building one by hand needs a
         * kwaiQrcodeScanResult instance.
         */
        public class Info {
            public String headurl;
            public String user_id;
            public String user_name;
        }
    }

    /**
     * Static reply with an int result, an error_msg and three strings that are passed along
     * unchanged.
     */
    public static class kwaiQrcode {
        public String error_msg;
        public String imageData;
        public String qrLoginSignature;
        public String qrLoginToken;
        public int result;
    }

    public static class exchangeRecordData {
        public String edit;
        public String error_str;
        public int id;
        public String images;
        public int num;
        public int status;
        public String time;
        public String title;
        public String unit;
    }

    public class exchangeRecord {
        public int code;
        public String content;
        public List<exchangeRecordData> data;
        public boolean msg;
    }

    /**
     * Its length field is named len, unlike length in CommDeteilEdit.
     */
    public class exchangeEdit {
        public String bz;
        public String hint;
        public int len;
        public String type;
    }

    /**
     * Reply for one exchange item: price, status, sto_num, xg_num and xg_time are ints, and edit
     * lists exchangeEdit entries.
     */
    public class exchangeDetails {
        public int code;
        public String content;
        public String desc;
        public List<exchangeEdit> edit;
        public String error_str;
        public int id;
        public String images;
        public boolean msg;
        public int price;
        public int status;
        public int sto_num;
        public String title;
        public String unit;
        public int xg_num;
        public int xg_time;
    }

    public static class exchangeArrayData {
        public String error_str;
        public int id;
        public String images;
        public int price;
        public int status;
        public String title;
    }

    /**
     * Reply whose data lists the static exchangeArrayData summaries.
     */
    public class exchangeArray {
        public int code;
        public String content;
        public List<exchangeArrayData> data;
        public boolean msg;
    }
}
