/*
 * Robolectric tests of the task hall against the server.Backend fake: matching an order, doing and
 * confirming it, cancelling by the back key or with a complaint, the captcha after repeated
 * cancels, the live banner, ad tiles, first-use tips and match failures. start and loggedIn set
 * the home field that tile, closeTip, backInTheApp and shotWithToast read, so each test calls one
 * of them first. Backend records are read directly to check points, counters and reservations, and
 * the Backend is reset after each test.
 */
package com.taltetix.parttime;

import static com.taltetix.parttime.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.taltetix.parttime.activity.acHome;
import com.taltetix.parttime.activity.acTreasure;
import com.taltetix.parttime.activity.acWeb;
import com.taltetix.parttime.utils.application;
import com.taltetix.parttime.utils.fancyshowcase.FancyShowCaseView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TaskHallTest {

    private ActivityController<acHome> home;

    @After
    public void reset() {
        Backend.get().reset();
    }

    @Test
    public void matchDoTheWorkAndGetThePoints() {
        List<ShadowMediaPlayer> sounds = new ArrayList<>();
        // Every MediaPlayer the app creates is collected so the success sound can be checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        // With task_min_seconds at 0, 确认完成 is tapped straight after returning to the app.
        backend().cat.getAsJsonObject("settings").addProperty("task_min_seconds", 0);
        Backend.User doer = loggedIn("hrg_ajin");
        // The open order of owner 10001 and type 13 is the one this match is expected to hand out;
        // its counters are read as baselines next.
        Backend.Order order = open("10001", "13");
        int points = doer.money, done = order.b_num;
        tile("作品评论");
        waitText("复制评论内容");
        // Waits until the card holds a drawable that is not a plain BitmapDrawable, the state in
        // which the loaded image is being faded in.
        waitFor(() -> card().getDrawable() != null && !(card().getDrawable() instanceof BitmapDrawable));
        shot("task_matched"); // a first draw starts the image's fade-in
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        String screen = screenText();
        assertTrue(screen, screen.contains("互动号：" + order.id) && screen.contains("请在筷抓中为该作品完成「作品评论」"));
        assertTrue(screen, order.customize.stream().anyMatch(c -> screen.contains("指定评论：" + c)));
        shot("task_matched");
        tap("复制评论内容");
        // Copying the comment also starts a view intent for the order's work.
        Intent work = shadowOf(home.get()).getNextStartedActivity();
        assertEquals("kwai://work/" + order.photo_id, work.getDataString());
        backInTheApp();
        tap("确认完成");
        waitFor(() -> toast().contains("积分"));
        assertEquals("互动成功，获得 10积分", toast());
        // The first MediaPlayer created must be playing when the points arrive.
        assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(0).getState());
        assertEquals(points + 10, doer.money);
        assertEquals(done + 1, order.b_num);
        // The completed order records the doer's account and counts one more completion.
        assertTrue(order.doers.contains(doer.kwai_user));
        assertFalse(screenText().contains("复制评论内容"));
        assertTrue(screenText().contains("恭喜你成功完成一个互动"));
        closeTip();
        shotWithToast("task_points");
    }

    @Test
    public void cancelWithTheBackKeyAndComplain() {
        Backend.User doer = loggedIn("hrg_xiaozi");
        tile("双击点赞");
        waitText("开始任务");
        // taken finds the order now reserved for this doer.
        Backend.Order order = taken(doer);
        tap("开始任务");
        backInTheApp();
        // 取消 is followed by 投诉 and its confirmation, which raises the order's complaint counter to
        // 1.
        tap("取消");
        tap("投诉");
        tap("确认投诉");
        waitFor(() -> toast().equals("已接受投诉请求，正在核实处理"));
        assertEquals(1, order.complaints);
        assertFalse(screenText().contains("开始任务"));
        tile("双击点赞");
        waitText("开始任务");
        Backend.Order again = taken(doer);
        // The back key on the match dialog also cancels: the cancel counter reaches 1 and the
        // reservation is released.
        back();
        waitFor(() -> doer.cancels == 1 && again.taking.isEmpty());
        assertFalse(screenText().contains("开始任务"));
    }

    @Test
    public void captchaAfterTooManyCancelsThenMatchingGoesOn() {
        Backend.User doer = loggedIn("hrg_xiaolv");
        // Each round matches, cancels with back and waits for the counter before the next round; n
        // copies i because the lambda needs an effectively final value.
        for (int i = 1; i <= backend().setting("cancel_captcha"); i++) {
            tile("关注作者");
            waitText("开始任务");
            back();
            int n = i;
            waitFor(() -> doer.cancels == n);
        }
        // After cancel_captcha cancels, the next match asks for the captcha first; passing it
        // clears needCaptcha and reserves an order.
        tile("关注作者");
        waitText("点击完成验证");
        shot("task_captcha");
        tap("点击完成验证");
        waitText("开始任务");
        assertFalse(doer.needCaptcha);
        assertNotNull(taken(doer));
    }

    @Test
    public void liveBannerCyclesAndOpensTheRoom() {
        start();
        closeTip();
        View banner = home.get().findViewById(R.id.live_layout);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(screenText().contains("小红的直播间"));
        // Marking the second live entry active and letting 60 seconds pass has the banner reload
        // to two rooms; 5 more seconds bring the new room into view.
        backend().list("live").get(1).getAsJsonObject().addProperty("status", 1);
        idle(60);
        waitFor(() -> application.live.size() == 2);
        idle(5);
        assertTrue(screenText().contains("大蓝聊游戏"));
        shot("task_live");
        home.get().findViewById(R.id.live_button).performClick();
        assertEquals("kwai://live/3300002", shadowOf(home.get()).getNextStartedActivity().getDataString());
        // the banner's timer stops with the hall
        home.pause().stop().destroy();
        // Running 70 seconds after destroy would run any banner callback still scheduled against
        // the destroyed hall.
        idle(70);
    }

    @Test
    public void adTilesOpenTheirContent() {
        for (String ad : new String[]{
                "{title:'浏览器',btn_title:'去看看',ad_type:1,click_type:1,content:{token:true,url:'http://example.com/a?x=1',title:'浏览器'}}",
                "{title:'别的应用',btn_title:'去下载',ad_type:1,click_type:3,content:{token:false,url:'kwai://live/3300001',app_name:'筷抓'}}",
                "{title:'夺宝',btn_title:'去夺宝',ad_type:1,click_type:5,content:{token:false,act_name:'acTreasure'}}"}) {
            // Three ads are appended, one per click_type exercised: 1 opens the browser, 3 opens a
            // URI in another app, 5 starts an activity by name.
            backend().list("ads").add(JsonParser.parseString(ad));
        }
        loggedIn("hrg_dalan");
        tile("浏览器");
        Intent i = shadowOf(home.get()).getNextStartedActivity();
        assertEquals("com.android.browser", i.getComponent().getPackageName());
        // The ad's url already has a query, so the token is appended with &.
        assertEquals("http://example.com/a?x=1&token=" + application.token, i.getDataString());
        tile("邀请好友");
        i = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(acWeb.class.getName(), i.getComponent().getClassName());
        // The seeded 邀请好友 tile opens acWeb with the Backend base, its page path and the token.
        assertEquals(backend().base + "html/doing.php?id=5&token=" + application.token, i.getStringExtra("url"));
        tile("别的应用");
        assertEquals("kwai://live/3300001", shadowOf(home.get()).getNextStartedActivity().getDataString());
        tile("夺宝");
        assertEquals(acTreasure.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstUseTipsShowOnce() {
        start();
        assertTrue(screenText().contains("先点击这里验证您的筷抓账号"));
        closeTip();
        home.pause().stop().destroy();
        start();
        // The first tip, once closed, is not shown on the next launch.
        assertFalse(screenText().contains("先点击这里验证您的筷抓账号"));
        login(home, "hrg_xiaozi");
        idle(1);
        assertTrue(screenText().contains("点击这里开始帮别人点个双击吧"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shot("task_tip");
        closeTip();
        // The login-switch broadcast must not bring back the tip closed just before it.
        home.get().sendBroadcast(new Intent("com.taltetix.LOGIN_SWITCH"));
        idle(1);
        assertFalse(screenText().contains("点击这里开始帮别人点个双击吧"));
    }

    @Test
    public void notLoggedInIsAskedToVerify() {
        start();
        tap("发布任务");
        assertEquals("请先验证账号", toast());
    }

    @Test
    public void noOpenOrderKeepsMatchingUntilCancelled() {
        loggedIn("hrg_xiaohong");
        tile("作品评论");
        // Three one-second rounds keep showing the elapsed time, so matching goes on until 取消匹配
        // closes it.
        for (int i = 0; i < 3; i++) {
            waitText("已用时");
            idle(1);
        }
        assertTrue(screenText().contains("正在为您匹配互动订单"));
        tap("取消匹配");
        assertFalse(screenText().contains("取消匹配"));
    }

    @Test
    public void networkErrorAsksToSwitchNetwork() {
        loggedIn("hrg_ajin");
        String api = application.apiUrl;
        // An unreachable local address gives the network failure; application.apiUrl is static, so
        // finally restores it before the next test.
        application.apiUrl = "http://localhost:1/";
        try {
            tile("双击点赞");
            waitText("当前网络不是很好，无法匹配。可以切换WiFi或流量后再试");
        } finally {
            application.apiUrl = api;
        }
        assertFalse(screenText().contains("取消匹配"));
    }

    // ---------------------------------------------------------------- helpers

    /** Launches and closes the server notice. */
    private void start() {
        home = launch();
        closeNotice();
    }

    /**
     * closeTip runs twice, once for the tip shown before login and once for the tip that appears
     * in the second after login; the result is the Backend user holding the app's current token.
     */
    private Backend.User loggedIn(String account) {
        start();
        closeTip();
        login(home, account);
        idle(1);
        closeTip();
        return backend().byToken.get(application.token);
    }

    /** The open order of this owner and type. */
    private static Backend.Order open(String owner, String type) {
        // get() throws if no such order exists, failing the test.
        return backend().orders.stream().filter(o -> o.owner.equals(owner) && o.type.equals(type) && o.status == 0).findFirst().get();
    }

    private static Backend.Order taken(Backend.User u) {
        // null when no order holds a reservation for this user's id.
        return backend().orders.stream().filter(o -> o.taking.containsKey(u.userid)).findFirst().orElse(null);
    }

    /** Taps the button of the task hall tile with this title. */
    private void tile(String title) {
        GridView grid = home.get().findViewById(R.id.gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Views are built from the adapter rather than read from the grid's children, so tiles
            // outside the visible rows are found too.
            View v = grid.getAdapter().getView(i, null, grid);
            if (((TextView) v.findViewById(R.id.title)).getText().toString().equals(title)) {
                v.findViewById(R.id.button).performClick();
                // Runs the work the click posted before returning.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no tile " + title);
    }

    /** The user comes back from the video app. */
    private void backInTheApp() {
        // Pausing and stopping, then restarting and resuming, replays the lifecycle of returning
        // from another app.
        home.pause().stop();
        home.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ImageView card() {
        for (View root : windows()) {
            if (root.findViewById(R.id.photo_images) != null) {
                return root.findViewById(R.id.photo_images);
            }
        }
        return null;
    }

    /** The back key on the dialog shown last. */
    private static void back() {
        List<View> w = windows();
        View top = w.get(w.size() - 1);
        // Both the down and up events are sent, since back is acted on when the key is released.
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void closeTip() {
        ViewGroup decor = (ViewGroup) home.get().getWindow().getDecorView();
        // Decor children are scanned from the last added, so the topmost tip is closed; no tip
        // fails the test.
        for (int i = decor.getChildCount() - 1; i >= 0; i--) {
            if (decor.getChildAt(i) instanceof FancyShowCaseView) {
                decor.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no tip");
    }

    /** Saves the screen with the latest toast in its middle. */
    private void shotWithToast(String name) {
        ViewGroup decor = (ViewGroup) home.get().getWindow().getDecorView();
        // Robolectric records toasts without putting them on screen, so the latest toast's view is
        // added to the decor, centred, for the shot and then removed.
        View t = ShadowToast.getLatestToast().getView();
        decor.addView(t, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shot(name);
        decor.removeView(t);
    }
}
