/*
 * Lists the user's photo orders in a paged, pull-to-refresh list and runs the actions each row
 * raises: refresh, pin, share and viewing comments. Each request posts a timestamp code, a random
 * 32-character sign and an MD5 ticket built from the action, its parameters, the token, code, sign
 * and user. An HTTP 302 resends the request to the default script, and a reply with code 1100
 * resends it to the path in the reply's rand field, minus its first character. A row click stores
 * its position, order id, cover and URL in fields that later callbacks read, so replies apply to
 * the most recently clicked row.
 */
package com.taltetix.parttime.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.lacc.xiaolibrary.funClass;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.taltetix.parttime.R;
import com.taltetix.parttime.activity.acCheckComm;
import com.taltetix.parttime.activity.acPay;
import com.taltetix.parttime.adapter.photo_adapter;
import com.taltetix.parttime.entity.Entity;
import com.taltetix.parttime.utils.application;
import com.taltetix.parttime.utils.funna;
import com.taltetix.parttime.utils.shareDialog;
import com.taltetix.parttime.view.alertDialog;
import com.taltetix.parttime.view.footerListView;
import com.taltetix.parttime.view.loadDialog;
import com.taltetix.parttime.view.payDialog;
import com.taltetix.parttime.view.photoTopDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 我的红照Fragment页面
 */
public class f_photo extends Fragment implements footerListView.EndlessListener {

    private footerListView listview;                    // 列表
    private SwipeRefreshLayout swipe;                   // 下拉刷新容器
    private loadDialog loadView;                        // 加载动画
    private funna fun = new funna();                    // 公共类
    private Gson gson = new Gson();                     // 格式转换类
    /**
     * Offset of the latest page request. loadData adds 30 before each request, a pull-down refresh
     * resets it to 0, and a failed append takes the 30 back.
     */
    private int end = 0;                                // 分页起始位置
    private photo_adapter adapter;                      // 列表适配器
    /**
     * Set by each row click and read only when a reply arrives. The pin, refresh and share
     * callbacks therefore act on whichever row was clicked last, not necessarily the one that
     * started the request.
     */
    private int user_position = 0;                      // 当前操作item位置
    /**
     * share_h signs and sends this value, and the 1100 retry in rePhotoJson also uses it instead
     * of the oid the first request carried.
     */
    private int orderid = 0;                            // 订单id
    private payDialog paydialog;                        // 支付Dialog
    /**
     * Set when the pay dialog reports clickBack. It is cleared by exit or by resume(), which then
     * checks the payment status once.
     */
    private boolean isPay = false;                      // 是否正在支付
    /**
     * Image URL handed to the QQ and Qzone shares; it stays empty until a row is clicked. The
     * WeChat shares use photoBitmap instead.
     */
    private String photoUrl = "";                       // 红照Url
    /**
     * May be null. The WeChat shares then build their thumbnail from the launcher icon instead.
     */
    private Bitmap photoBitmap;                         // 封面图片

    /*
     *  设置视图
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_user_photo_listview, container, false);
    }

    /**
     * Passed to the QQ and Qzone share calls and to Tencent.onActivityResultData. Only a completed
     * share reports back to the server, through share_h for the last clicked order. Cancel and
     * error are ignored.
     */
    IUiListener ShareListener = new IUiListener() {
        @Override
        public void onComplete(Object arg0) {
            share_h("");
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(UiError arg0) {
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both request codes go to the same listener. Any other code stops after the superclass
        // call.
        if (requestCode == 10103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, ShareListener);
        } else if (requestCode == 10104) {
            Tencent.onActivityResultData(requestCode, resultCode, data, ShareListener);
        }
    }

    /*
    设置变量
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is available here because onCreateView has already returned the inflated
        // layout.
        listview = getView().findViewById(R.id.listview);
        swipe = getView().findViewById(R.id.swipe);

        adapter = new photo_adapter(getActivity());
        loadView = new loadDialog(getActivity(), 0.3f);

        listview.setAdapter(adapter);
        // Registers this fragment as the list's EndlessListener, so the list's end-of-scroll event
        // reaches loadData, which requests the next page.
        listview.setListener(this);
        listview.setLoadingView(R.layout.layout_list_footer);

        swipe.setColorSchemeResources(R.color.themeColor);

        paydialog = new payDialog(getActivity());

        /*
        下拉刷新
         */
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Paging restarts at offset 0. isNew true makes getMyPhoto hand the reply to
                // toJson2, which replaces the rows instead of appending.
                end = 0;
                getMyPhoto(end, true, "");
            }

        });

        //默认加载第一页数据
        getMyPhoto(end, false, "");

        /*
        item监听
         */
        adapter.setButtonClicklist(new photo_adapter.buttonCallback() {
            @Override
            public void Clicklists(int pos, int oid, int hourtime, int top, int spid, int actionCode, Bitmap bitmap, String url) {
                // These values are saved before the switch so that dialogs and replies started by
                // this click can read them after this method returns.
                user_position = pos;
                orderid = oid;
                photoBitmap = bitmap;
                photoUrl = url;

                // Any other actionCode value, including 3, does nothing beyond saving the click state
                // above.
                switch (actionCode) {
                    case 1://刷新

                        rePhoto(oid, "");

                        break;
                    case 2: //固顶
                        // On success the row is marked pinned locally without reloading the list.
                        // A shortage reply's message is parsed as an int, the missing points, and
                        // passed to payDialog, so it must be a plain decimal number or parseInt
                        // throws.
                        new photoTopDialog(getActivity(), hourtime, top, 0, oid).setOnSuccessCall(new photoTopDialog.OnSuccessCall() {
                            @Override
                            public void success() {
                                adapter.setTop(user_position, 1);
                            }

                            @Override
                            public void moneyLacking(String msg) {
                                payDialog(Integer.parseInt(msg));
                            }
                        }).show();


                        break;

                    case 4://分享

                        new shareDialog(getActivity()).setViewClick(new shareDialog.ViewClick() {
                            @Override
                            public void success(int id, shareDialog mshareDialog) {
                                mshareDialog.dismiss();
                                // The dialog is dismissed first. The id then picks the target: 0
                                // for a WeChat chat, 1 for WeChat Moments, 2 for QQ, 3 for Qzone
                                // and 4 for copying the link.
                                switch (id) {
                                    case 0:

                                        shareWX1();

                                        break;
                                    case 1:

                                        shareWX2();

                                        break;
                                    case 2:

                                        shareQQ();
                                        break;

                                    case 3:
                                        shareQzone();
                                        break;
                                    case 4:
                                        copyUrl();
                                        break;
                                }
                            }
                        }).show();


                        break;

                    case 5: //查看评论
                        Intent i = new Intent();
                        // The comments screen receives the order id as a string extra named "oid",
                        // not as an int.
                        i.putExtra("oid", Integer.toString(orderid));
                        i.setClass(getActivity(), acCheckComm.class);
                        startActivity(i);

                        break;

                }


            }
        });


    }

    /**
     * 刷新红照
     */
    public void rePhoto(int oid, String rand) {
        // Sends a signed refresh request for order oid. A rand of at least 5 characters replaces
        // the default script path, which is how a 1100 reply steers the retry.
        String code, sign, url, ticket;
        String token = application.token;
        code = Long.toString(funClass.取现行时间戳());
        sign = funClass.取随机字符串(false, 32);
        // The ticket hashes the action name, order id, token, code, sign and user joined in
        // exactly this order. Reordering or adding a part changes the hash the server receives.
        ticket = funClass.取MD5("rePhoto" + oid + token + code + sign + fun.getUser(getActivity()));
        url = rand.length() < 5 ? "myuser.php" : rand;
        OkGo.<String>post(application.apiUrl + url)
                .params("id", "rePhoto")
                .params("oid", oid)
                .params("token", token)
                .params("code", code)
                .params("sign", sign)
                .params("ticket", ticket)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                        // A 302 starts a fresh signed request to the default script, with a new
                        // code and sign, instead of parsing the body.
                        if (response.code() == 302) {
                            rePhoto(oid, "");
                        } else {
                            rePhotoJson(response.body().toString());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        loadView.dismiss();
                        application.MToast(getActivity(), "刷新失败，请检查网络连接(" + response.code() + ")");
                    }
                });
        // The dialog is shown after the request is queued; rePhotoJson or onError dismisses it.
        loadView.show(null, true);
    }

    public void rePhotoJson(String string) {

        // Dismissed before parsing so that every outcome below ends without the spinner. A 1100
        // retry calls rePhoto, which shows it again.
        loadView.dismiss();

        Entity.gift model;

        try {

            model = gson.fromJson(string, Entity.gift.class);

        } catch (Exception e) {
            alert("刷新失败，请重试一次", false);
            return;
        }


        if (model == null) {
            alert("刷新失败-2，请重试一次", false);
            return;
        }

        // For a refused reply with code 1100, the first character of rand is dropped and the rest
        // becomes the retry's script path. Any other refusal just shows the server's content.
        if (!model.msg) {
            if (model.code == 1100) {
                Log.i("c", "protect");
                rePhoto(orderid, model.rand.substring(1));
                return;
            }
            application.MToast(getActivity(), model.content);
        } else {


            application.MToast(getActivity(), model.content);
            // model.time must be a decimal string. It becomes the clicked row's refresh time, so
            // the row updates without reloading the page.
            adapter.setRe_time(user_position, Integer.parseInt(model.time));

        }
    }

    /*
     获取我的红照
      */
    public void getMyPhoto(int offset, boolean isNew, String rand) {

        // Requests the page starting at offset. isNew decides whether the reply replaces the list
        // (toJson2) or is appended (toJson1), and rand overrides the script path as in rePhoto.
        String code, sign, url, ticket;
        String token = application.token;
        code = Long.toString(funClass.取现行时间戳());
        sign = funClass.取随机字符串(false, 32);
        // The paging offset is part of the signed string, so each page carries its own
        // ticket.
        ticket = funClass.取MD5("getMyPhoto1" + offset + token + code + sign + fun.getUser(getActivity()));
        url = rand.length() < 5 ? "listapi.php" : rand;
        OkGo.<String>post(application.apiUrl + url)
                .params("id", "getMyPhoto")
                .params("act", "1")
                .params("end", offset)
                .params("token", token)
                .params("code", code)
                .params("sign", sign)
                .params("ticket", ticket)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // On a 302 the same offset and mode are requested again. The refresh
                        // spinner and list footer stay active until that retry answers.
                        if (response.code() == 302) {
                            getMyPhoto(offset, isNew, "");
                            return;
                        }
                        // Both loading indicators are stopped before parsing, so parse failures
                        // and server refusals below don't leave them spinning.
                        swipe.setRefreshing(false);
                        listview.updateLoadingStatus();
                        if (isNew) {
                            toJson2(response.body().toString());
                        } else {
                            toJson1(response.body().toString());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        swipe.setRefreshing(false);
                        listview.updateLoadingStatus();
                        // The page that failed is asked for again by the next scroll to the bottom.
                        if (!isNew) {
                            // Example: loadData moved end from 30 to 60 and that request failed,
                            // so end goes back to 30. The next loadData then asks for 60 again. A
                            // failed refresh leaves end at 0.
                            end -= 30;
                        }
                        application.MToast(getActivity(), "获取记录失败，请检查网络连接(" + response.code() + ")");
                    }
                });

    }

    /*
    解析用户数据 为分页数据
     */
    public void toJson1(String string) {

        // Appends a later page. On a parse failure the raw body is shown in a dialog that does not
        // close the screen.
        Entity.myPhoto model;

        try {
            model = gson.fromJson(string, Entity.myPhoto.class);

        } catch (Exception e) {
            alert("获取记录失败，请下拉刷新重试。\n" + string, false);
            return;
        }

        if (model == null) {
            alert("获取记录失败-2，请下拉刷新重试。\n" + string, false);

            return;
        }

        if (!model.msg) {
            if (model.code == 1100) {
                Log.i("c", "protect");
                // The 1100 retry uses the field end, the offset of the latest page request, rather
                // than the offset this reply answered.
                getMyPhoto(end, false, model.rand.substring(1));
                return;
            }
            application.MToast(getActivity(), model.content);

        } else {
            // A successful reply without a data list adds nothing. end stays advanced, so the next
            // scroll asks for the following offset.
            if (model.data == null) {
                return;
            }

            for (int i = 0; i < model.data.size(); i++) {
                adapter.add(model.data.get(i));
            }
            adapter.notifyDataSetChanged();
        }
    }

    /*
    解析为第一页数据
     */
    public void toJson2(String string) {


        // Builds the first page from scratch. It is used for the pull-down refresh and for a
        // first-page 1100 retry.
        Entity.myPhoto model;

        try {
            model = gson.fromJson(string, Entity.myPhoto.class);

        } catch (Exception e) {
            alert("获取记录失败，请下拉刷新重试。\n" + string, false);
            return;
        }

        if (model == null) {
            alert("获取记录失败-2，请下拉刷新重试。\n" + string, false);

            return;
        }

        if (!model.msg) {
            if (model.code == 1100) {
                Log.i("c", "protect");
                getMyPhoto(end, true, model.rand.substring(1));
                return;
            }
            // Unlike toJson1, a server refusal on the first page shows a dialog whose confirm
            // button finishes the host activity.
            alert(model.content, true);
            return;
        } else {

            // With no data list the current rows are kept and only a toast is shown; clearData
            // runs only when a list arrived.
            if (model.data == null) {
                application.MToast(getActivity(), "暂无记录");
                return;
            }

            adapter.clearData();
            for (int i = 0; i < model.data.size(); i++) {
                adapter.add(model.data.get(i));
            }
            // The adapter was cleared and refilled, so the whole data set is invalidated instead
            // of just reporting a change.
            adapter.notifyDataSetInvalidated();

        }
    }

    /**
     * Required by EndlessListener and left empty.
     */
    @Override
    public void onScrollCall() {
    }

    /*
   上拉加载
    */
    @Override
    public void loadData() {
        // The offset advances before the request. From the initial page at 0, successive scroll
        // loads ask for 30, 60, 90 and so on.
        end += 30;
        getMyPhoto(end, false, "");
    }

    /*
   提示框
    */
    public void alert(String msg, final boolean finish) {
        // With finish true, confirming also closes the host activity. Only toJson2's refusal
        // branch passes true.
        new alertDialog(getActivity()).setTitle("提示").setText(msg).setConfirmText("确定").setOnClickListener(new alertDialog.OnClickListener() {
            @Override
            public void ClickListener(int which, AlertDialog mAlertDialog) {
                mAlertDialog.dismiss();
                if (finish) {
                    getActivity().finish();
                }
            }
        }).show();
    }

    /*
    支付
     */
    public void payDialog(int shortfall) {
        // Chooses the first payData entry whose money covers the shortfall. Example: with entries
        // of 100 and 500 points and a shortfall of 120, the 500 entry is chosen and its rmb
        // becomes the shown price.
        String payMoney = "0";
        String payRmb = "0";

        for (int i = 0; i < application.payData.size(); i++) {
            if (shortfall <= application.payData.get(i).money) {
                payMoney = application.payData.get(i).money + "";
                payRmb = application.payData.get(i).rmb;
                break;
            }
        }

        // payMoney stays "0" when payData is empty or no entry covers the shortfall. The user is
        // then offered the general pay screen instead of a package.
        if (payMoney.equals("0")) {

            new alertDialog(getActivity()).setTitle("余额不足").setText("您的剩余积分不够，还差" + shortfall + "积分，是否需要获取更多积分？").setConfirmText("确定").setCanelText("取消").setOnClickListener(new alertDialog.OnClickListener() {
                @Override
                public void ClickListener(int which, AlertDialog mAlertDialog) {
                    mAlertDialog.dismiss();
                    // Only the button reported as which == 1 opens the pay activity; any other
                    // button just closes the dialog.
                    if (which == 1) {
                        Intent i = new Intent();
                        i.setClass(getActivity(), acPay.class);
                        startActivity(i);
                    }
                }
            }).show();
            return;
        } else {
            // The dialog shows the shortfall, the package's points and its price. Its events
            // arrive at viewClick, which manages isPay and the status check.
            paydialog.setMoney(payRmb).setTopText(funClass.toHtml(getActivity(), "您的剩余积分不够，还差<font color=#FB8C00>" + shortfall + "</font>积分，建议赞助平台，可获得<font color=#039BE5>" + payMoney + "</font>积分，赞助" + payRmb + "元")).setViewClick(new viewClick()).show();
        }

    }


    /*
    支付dialog监听事件
     */
    private class viewClick implements payDialog.ViewClick {

        @Override
        public void exit() {
            // Leaving the dialog cancels the pending check, so a later resume() does nothing.
            isPay = false;
        }

        @Override
        public void appPaySuccess() {
            // A payment finished inside the app, so the status is checked immediately instead of
            // waiting for resume().
            getPayStatus("");
        }

        @Override
        public void clickBack() {
            // The user left to pay elsewhere. isPay makes the next resume() check the status.
            isPay = true;
        }
    }

    /**
     * Not the Fragment onResume override. It acts only while isPay is set and clears it first, so
     * one clickBack leads to one status check.
     */
    public void resume() {
        if (isPay) {
            isPay = false;
            paydialog.onResume();
            getPayStatus("");
        }
    }

    /**
     * Reports a share of the last clicked order straight to the server, without opening any share
     * SDK.
     */
    public void sharePhoto() {

        share_h("");


    }


    /**
     * 获取支付Return信息
     */
    public void getPayStatus(String rand) {
        String token, url, code, sign, ticket;

        token = application.token;
        code = Long.toString(funClass.取现行时间戳());
        sign = funClass.取随机字符串(false, 32);
        // Unlike the other tickets, this one signs no order id, only the action name, token, code,
        // sign and user, because none is sent.
        ticket = funClass.取MD5("getPayStatus" + token + code + sign + fun.getUser(getActivity()));
        url = rand.length() < 5 ? "myuser.php" : rand;
        OkGo.<String>post(application.apiUrl + url)
                .params("id", "getPayStatus")
                .params("token", token)
                .params("code", code)
                .params("sign", sign)
                .params("ticket", ticket)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.code() == 302) {
                            getPayStatus("");
                        } else {
                            getPayStatusJson(response.body().toString());
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        // On a network error only the spinner is dismissed; no message is shown.
                        loadView.dismiss();
                    }
                });
        loadView.show(null, true);
    }

    /**
     * 解析支付信息
     */
    public void getPayStatusJson(String string) {
        // Parse failures, a null model and refusals other than 1100 all return without telling the
        // user.
        loadView.dismiss();
        Entity.payStatus model;
        try {
            model = gson.fromJson(string, Entity.payStatus.class);
        } catch (Exception e) {
            return;
        }
        if (model == null) {
            return;
        }
        if (!model.msg) {
            if (model.code == 1100) {
                Log.i("c", "protect");
                getPayStatus(model.rand.substring(1));
                return;
            }

        } else {
            // On success the reply's num is shown, added to the cached application.money, and issc
            // is set to 1.
            application.MToast(getActivity(), funClass.toHtml(getActivity(), "赞助成功，获得 <font color=#039BE5>" + model.num + "积分</font>"));
            application.issc = 1;
            application.money += model.num;

            MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.media_money_success);
            try {
                mp.prepare();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Releasing in the completion listener frees the player only after the sound has
            // played, since mp is not kept after this method.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer done) {
                    done.release();
                }
            });
            mp.start();
        }

    }


    /*
 分享到微信
  */
    public void shareWX1() {
        // A random share_data entry supplies the title, description and target. Its url is
        // URL-encoded and appended to jumpUrl, and the raw url is used only if UTF-8 encoding is
        // unsupported.
        int id = funClass.取随机数(0, application.share_data.size() - 1);

        WXWebpageObject webpage = new WXWebpageObject();

        try {
            webpage.webpageUrl = application.jumpUrl + URLEncoder.encode(application.share_data.get(id).url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            webpage.webpageUrl = application.jumpUrl + application.share_data.get(id).url;
        }

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = application.share_data.get(id).title;
        msg.description = application.share_data.get(id).description;
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        // 没有封面时使用应用图标
        Bitmap thumbBmp = photoBitmap == null ? Bitmap.createScaledBitmap(bmp, 120, 120, true)
                : Bitmap.createScaledBitmap(photoBitmap, 120, 120, true);

        // Passing true recycles the 120 by 120 copy after it is encoded, so thumbBmp must not be
        // used after this line.
        msg.thumbData = BmpToByteArray(thumbBmp, true); // 设置缩略图

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "wechat_share";
        req.message = msg;
        // WXSceneSession sends the page to a chat. shareWX2 differs mainly in using the timeline
        // scene.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        application.wxapi.sendReq(req);

    }

    /*
 分享到微信朋友圈
  */
    public void shareWX2() {
        // Builds the same webpage message as shareWX1, but sends it to WeChat Moments and also
        // recycles the decoded launcher icon afterwards.
        int id = funClass.取随机数(0, application.share_data.size() - 1);

        WXWebpageObject webpage = new WXWebpageObject();

        try {
            webpage.webpageUrl = application.jumpUrl + URLEncoder.encode(application.share_data.get(id).url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            webpage.webpageUrl = application.jumpUrl + application.share_data.get(id).url;
        }

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = application.share_data.get(id).title;
        msg.description = application.share_data.get(id).description;
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        // 没有封面时使用应用图标
        Bitmap thumbBmp = photoBitmap == null ? Bitmap.createScaledBitmap(bmp, 120, 120, true)
                : Bitmap.createScaledBitmap(photoBitmap, 120, 120, true);
        msg.thumbData = BmpToByteArray(thumbBmp, true); // 设置缩略图
        bmp.recycle();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "wechat_share";
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        application.wxapi.sendReq(req);
    }

    /*
    分享到QQ空间
     */
    public void shareQzone() {

        // Shared as Qzone image-and-text with a random share_data entry. The target URL is encoded
        // the same way as the WeChat shares.
        int id = funClass.取随机数(0, application.share_data.size() - 1);

        Bundle params = new Bundle();
        params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
        params.putString(QzoneShare.SHARE_TO_QQ_TITLE, application.share_data.get(id).title);
        params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, application.share_data.get(id).description);

        try {
            params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, application.jumpUrl + URLEncoder.encode(application.share_data.get(id).url, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, application.jumpUrl + application.share_data.get(id).url);
        }

        ArrayList<String> list = new ArrayList<String>();
        // The Qzone image goes in a one-item list. photoUrl is empty if no row has been clicked
        // yet.
        list.add(photoUrl);
        params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, list);

        // ShareListener receives the result, and on completion it reports the share for orderid
        // through share_h.
        application.mTencent.shareToQzone(getActivity(), params, ShareListener);

    }


    /*
    分享到QQ
     */
    public void shareQQ() {

        // Shares the same random entry fields to QQ using the default share type, with photoUrl as
        // the image.
        int id = funClass.取随机数(0, application.share_data.size() - 1);

        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, application.share_data.get(id).title);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, application.share_data.get(id).description);

        try {
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, application.jumpUrl + URLEncoder.encode(application.share_data.get(id).url, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, application.jumpUrl + application.share_data.get(id).url);
        }


        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, photoUrl);
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "红人阁");
        // This flag hides the Qzone option in the QQ share screen, since Qzone has its own entry
        // in the share dialog.
        params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE);

        application.mTencent.shareToQQ(getActivity(), params, ShareListener);


    }


    /*
    复制分享链接
     */
    public void copyUrl() {
        // The copied text is the title, description and a jump link on apiUrl. Its u parameter is
        // the entry url with ?s= and the user id appended before encoding, so the user id is
        // carried inside u.
        int id = funClass.取随机数(0, application.share_data.size() - 1);

        try {
            funClass.置剪辑版文本(getActivity(), application.share_data.get(id).title + "，" + application.share_data.get(id).description + "：" + application.apiUrl + "html/jump_v2.php?u=" + URLEncoder.encode(application.share_data.get(id).url + "?s=" + application.userid, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            funClass.置剪辑版文本(getActivity(), application.share_data.get(id).title + "，" + application.share_data.get(id).description + "：" + application.apiUrl + "html/jump_v2.php?u=" + application.share_data.get(id).url + "?s=" + application.userid);
        }

        // The confirmation is shown after either branch, including the fallback that copied an
        // unencoded link.
        application.alert(getActivity(), "复制邀请链接成功，好友通过你的链接使用软件，你将获得积分奖励", false);
    }

    /*
    bitmap转 字节
     */
    private byte[] BmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        // Encodes the bitmap as PNG; the quality value is ignored for the lossless PNG format.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // With needRecycle the source bitmap is recycled right after compressing, so callers must
        // not draw or reuse it afterwards.
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancelAll drops every pending OkGo request, not only this fragment's. Their callbacks
        // then don't touch views or getActivity() after destruction.
        OkGo.getInstance().cancelAll();
    }

    /**
     * Reports to the server that the last clicked order was shared. rand works as in rePhoto, and
     * each 302 or 1100 retry reads orderid again.
     */
    private void share_h(final String rand) {

        String token, url, code, sign, ticket;

        token = application.token;
        code = Long.toString(funClass.取现行时间戳());
        sign = funClass.取随机字符串(false, 32);
        // Here the token comes before orderid in the signed string, unlike rePhoto, which puts the
        // id right after the action name.
        ticket = funClass.取MD5("share_h" + token + orderid + code + sign + fun.getUser(getActivity()));
        // The loading dialog is shown before the request is queued, unlike rePhoto and
        // getPayStatus. shareJson or onError dismisses it.
        loadView.show(null, false);
        url = rand.length() < 5 ? "myuser.php" : rand;
        OkGo.<String>post(application.apiUrl + url)
                .params("id", "share_h")
                .params("oid", orderid)
                .params("token", token)
                .params("code", code)
                .params("sign", sign)
                .params("ticket", ticket)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                        if (response.code() == 302) {
                            share_h("");
                        } else {
                            shareJson(response.body().toString());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        loadView.dismiss();
                        application.MToast(getActivity(), "分享失败，请检查网络连接(" + response.code() + ")");
                    }
                });
    }

    /**
     * On a parse failure a toast is shown, model stays null and the method returns at the null
     * check.
     */
    private void shareJson(String string) {
        loadView.dismiss();
        Entity.message model = null;
        try {
            model = gson.fromJson(string, Entity.message.class);
        } catch (Exception e) {
            application.MToast(getActivity(), "分享失败，请再试一次");
        }

        if (model == null) {
            return;
        }

        if (!model.msg) {
            if (model.code == 1100) {
                Log.i("c", "protect");
                share_h(model.rand.substring(1));
                return;
            }
            application.MToast(getActivity(), model.content);


        } else {
            // On success the last clicked row is marked as shared, and the server's content is
            // shown in a dialog with a single confirm button.
            adapter.setShareStatus(user_position, 1);
            new alertDialog(getActivity()).setTitle("分享得积分").setText(model.content).setConfirmText("确定").setOnClickListener(new alertDialog.OnClickListener() {
                @Override
                public void ClickListener(int which, AlertDialog mAlertDialog) {
                    mAlertDialog.dismiss();
                }
            }).show();


        }
    }
}
