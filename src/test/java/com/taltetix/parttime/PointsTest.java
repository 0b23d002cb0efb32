/*
 * Covers the points screens reached from the user tab: buying points through the pay screen and
 * its web checkout, the free-points tasks and their records, repeated and invalid rewards, the VIP
 * level page and the invite programme. open() launches acHome, closes the notice, logs in and
 * calls fromUserTab(), which clicks a grid item or a button in fragment 3 and returns the next
 * activity. home is a static field shared by these helpers. freshStart() clears two static
 * application fields before each test, and reset() clears the backend after it.
 */
package com.taltetix.parttime;

import static com.taltetix.parttime.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.lzy.okgo.OkGo;
import com.taltetix.parttime.activity.acDailiDetails;
import com.taltetix.parttime.activity.acHome;
import com.taltetix.parttime.activity.acWeb;
import com.taltetix.parttime.utils.application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PointsTest {

    @Before
    public void freshStart() {
        // These application statics outlive a test, so they are cleared to keep one test's values
        // from reaching the next.
        application.daili_gg_id = 0;
        application.daili_short_url = "";
    }

    @After
    public void reset() {
        server.Backend.get().reset();
    }

    private static ActivityController<acHome> home;

    /** Logs in from the launcher and opens an item of the user tab (grid 1 position, or the pay / VIP button). */
    private static ActivityController<Activity> open(String account, int gridPos, int button) {
        home = launch();
        window("公告").findViewById(R.id.exit).performClick();
        login(home, account);
        return fromUserTab(gridPos, button);
    }

    private static ActivityController<Activity> fromUserTab(int gridPos, int button) {
        tap("用户中心");
        // Fragment 3 is the user tab; a nonzero button id is clicked, otherwise the grid item at
        // gridPos.
        View user = home.get().getSupportFragmentManager().getFragments().get(3).getView();
        if (button != 0) {
            user.findViewById(button).performClick();
        } else {
            GridView g = user.findViewById(R.id.grigview1);
            g.performItemClick(g.getChildAt(gridPos), gridPos, gridPos);
        }
        return next(home.get());
    }


    /** The window (dialog or activity, topmost first) showing this text. */
    private static View window(String text) {
        // Only visible windows count, checked from the last one back, and the text must be
        // followed by a newline in the window's text.
        for (int i = windows().size() - 1; i >= 0; i--) {
            if (windows().get(i).getVisibility() == View.VISIBLE && textOf(windows().get(i)).contains(text + "\n")) {
                return windows().get(i);
            }
        }
        throw new AssertionError("no window with " + text + "; screen: " + screenText());
    }

    /** The pay page the H5 sheet loads, fetched as its WebView would (opens the order on the stand-in). */
    private static String payPage() throws Exception {
        // Takes the first WebView found in any window and fetches the URL it last loaded, so the
        // test reads the page the sheet would show.
        WebView web = null;
        for (View w : windows()) {
            web = web == null ? find(w, WebView.class) : web;
        }
        return fetch(shadowOf(web).getLastLoadedUrl());
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View v, Class<T> c) {
        if (c.isInstance(v)) {
            return (T) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T f = find(((ViewGroup) v).getChildAt(i), c);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void payingComesBackUnpaidUntilTheOrderIsPaid() throws Exception {
        // Setting wxpay_str's type to WEB is what the later 微信 tap depends on: that tap starts
        // acWeb with a payapi URL.
        backend().cat.getAsJsonObject("update").getAsJsonObject("wxpay_str").addProperty("type", "WEB");
        ActivityController<Activity> pay = open("7790001", 0, R.id.pay_button);
        waitText("3,000积分");
        assertTrue(screenText().contains("当前积分：100"));
        tap("¥ 30");
        waitText("再送300积分，1张置顶卡");
        tapItem("QQ钱包");
        waitText("QQ钱包支付暂时维护中，请先使用其他支付方式");
        look("points_pay_dialog");
        tap("确定");
        tapItem("支付宝");
        assertTrue(payPage().contains("未支付"));
        // Coming back to the pay screen makes it check the order; while unpaid it shows the
        // not-found dialog and the balance stays at 100.
        pay.pause().stop().restart().resume();
        waitText("未查询到支付成功的订单");
        look("points_pay_unpaid");
        tap("确认");
        assertTrue(screenText().contains("当前积分：100"));
        tap("¥ 6");
        tapItem("微信");
        Intent web = shadowOf(pay.get()).getNextStartedActivity();
        assertEquals(acWeb.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").startsWith(application.apiUrl + "pay/payapi.php?id=h5&type=wxpay&channel=normal&money=6&"));

        tap("¥ 30");
        tapItem("支付宝");
        payPage();
        // The order that the page opened is marked paid on the server; on resume the balance reads
        // 100 + 3000 + 300 extra = 3400.
        assertTrue(server.Pay.markPaid(server.Pay.lastOrder(application.token)));
        pay.pause().stop().restart().resume();
        waitText("当前积分：3400");
        assertEquals(3400, server.Backend.get().byToken.get(application.token).money);
        look("points_pay_paid");
    }

    @Test
    public void freePointsRewardsAndRecords() {
        // Grid position 0 opens free points; the balance goes from 100 to 120 after signing in,
        // 170 after following, and 470 after entering inviter 10001.
        ActivityController<Activity> mian = open("7790002", 0, 0);
        waitText("每日签到");
        tap("签到");
        waitText("当前积分：120");
        tap("去关注");
        tap("我已关注");
        waitText("当前积分：170");
        tap("领取");
        find(window("填写邀请人的用户ID"), EditText.class).setText("10001");
        tap("确定");
        waitText("当前积分：470");
        // Splitting on the taken label counts three rewards marked as taken.
        assertEquals(3, screenText().split("已领取").length - 1);
        look("points_mian");
        tap("去邀请");
        assertEquals(acDailiDetails.class.getName(), shadowOf(mian.get()).getNextStartedActivity().getComponent().getClassName());
        mian.pause().stop().destroy();

        // Grid position 1 lists the records, each reward with its amount.
        fromUserTab(1, 0);
        waitText("受邀礼物");
        String s = screenText();
        assertTrue(s, s.contains("受邀礼物\n填写朋友ID 10001\n") && s.contains("+300") && s.contains("关注公众号") && s.contains("+50")
                && s.contains("每日签到") && s.contains("+20") && s.contains("新用户注册") && s.contains("+100"));
        look("points_records");
    }

    @Test
    public void rewardAlreadyTakenAndShortInviterId() {
        ActivityController<Activity> mian = open("7790003", 0, 0);
        tap("签到");
        waitText("当前积分：120");
        mian.pause().stop().destroy();
        tap("业务社区");
        // icon4 of the community tab opens the free points screen again, where the day's sign-in
        // has already been taken.
        home.get().getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.icon4).performClick();
        next(home.get());
        tap("签到");
        waitText("今天已经签到过了，明天再来吧");
        assertTrue(screenText().contains("当前积分：120"));
        tap("确认");
        tap("领取");
        // A three-digit ID is refused by a toast, and the balance stays at 120.
        find(window("填写邀请人的用户ID"), EditText.class).setText("123");
        tap("确定");
        assertEquals("用户ID输入错误", toast());
        look("points_mian_mistakes");
        assertEquals(120, server.Backend.get().byToken.get(application.token).money);
    }

    @Test
    public void vipLevelAndPrivileges() {
        // The vip_update button opens the VIP page at the user's level, 350 of 800 toward the
        // next.
        open("hrg_dalan", 0, R.id.vip_update);
        waitText("订单每7分钟可刷新一次");
        String s = screenText();
        assertTrue(s, s.contains("VIP2\n350/800   [ 还需要450点经验升级 ]") && s.contains("置顶返还10%积分"));
        // acSvip's own SvipPrivile reply selects the user's level again: let it come in before another level is tapped
        waitFor(() -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        tap("VIP5");
        waitText("订单每4分钟可刷新一次");
        assertTrue(screenText().contains("做任务额外获得25%积分"));
        look("points_svip");
    }

    @Test
    public void inviteProgrammeFromFreePoints() {
        ActivityController<Activity> mian = open("hrg_xiaohong", 0, 0);
        tap("去邀请");
        ActivityController<Activity> daili = next(mian.get());
        waitText("代理公告");
        tap("我已了解");
        String s = screenText();
        // only what users did: 大蓝 signed up through the invite and has paid nothing
        assertTrue(s, s.contains("可用余额(元)\n0.00") && s.contains("50\n我的提成(%)") && s.contains("拉新奖励\n大蓝 通过你的邀请注册")
                && !s.contains("下级赞助提成"));
        look("points_daili");
        // item8 leads to the activation dialog, which reports the new shares.
        daili.get().findViewById(R.id.item8).performClick();
        tap("确认激活");
        waitText("激活成功，一级分成40%，二级分成5%");
        tap("确定");
        tap("邀请好友");
        tapItem("复制链接");
        ClipboardManager cm = (ClipboardManager) daili.get().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied invite link must be an apiUrl t.php link.
        assertTrue(cm.getPrimaryClip().getItemAt(0).getText().toString().contains(application.apiUrl + "t.php?c="));
        tap("提取佣金");
        tapItem("兑换软件积分 [推荐]");
        Intent web = shadowOf(daili.get()).getNextStartedActivity();
        assertEquals(acWeb.class.getName(), web.getComponent().getClassName());
        // Exchanging commission opens acWeb on the proxy money page with the token.
        assertEquals(application.apiUrl + "html/proxy/money.html?token=" + application.token, web.getStringExtra("url"));
        tap("推广统计");
        ActivityController<Activity> count = next(daili.get());
        waitText("大蓝 (ID:10002)");
        waitText("1\n总拉新");
        look("points_daili_count");
        count.pause().stop().destroy();
        tap("提现记录");
        ViewGroup images = next(daili.get()).get().findViewById(R.id.images_layout);
        waitText("到账说明");
        // The screenshot waits until the fourth image in images_layout holds a drawable.
        waitFor(() -> ((ImageView) images.getChildAt(3)).getDrawable() != null);
        look("points_daili_rmb_images");
    }
}
