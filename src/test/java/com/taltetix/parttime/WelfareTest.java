/*
 * Drives the app's welfare tab under Robolectric through the AppHost helpers against the
 * in-process Backend. Each test launches acHome with start() and usually logs in. It then opens a
 * welfare item, a points draw or a points exchange, and checks screen text, toasts, started
 * intents and the Backend's stored points, rounds and exchanges. The @After hook resets the shared
 * Backend so no test sees another's data. shot() saves PNGs of the states it reaches.
 */
package com.taltetix.parttime;

import static com.taltetix.parttime.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.taltetix.parttime.activity.acExchange;
import com.taltetix.parttime.activity.acHome;
import com.taltetix.parttime.activity.acTreasure;
import com.taltetix.parttime.activity.acWeb;
import com.taltetix.parttime.entity.Entity;
import com.taltetix.parttime.utils.application;
import com.taltetix.parttime.utils.changeDetailsDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import server.Backend;
import server.Welfare;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WelfareTest {

    /**
     * Set by start(); open(), join() and login() all read it, so start() must run first in each
     * test.
     */
    private ActivityController<acHome> home;

    @After
    public void reset() {
        // Backend.get() is a single shared instance, so points, draw entries and stock changed by
        // one test would otherwise carry into the next.
        Backend.get().reset();
    }

    /** Launches the app and closes the guide and the server notice, as a user does. */
    private void start() {
        home = launch();
        closeTips(home.get());
        closeNotice();
    }

    /** Taps the welfare item with this title in the 福利 tab; returns what it started (null: nothing). */
    private Intent open(String title) {
        tap("福利");
        // Clearing first means the peek below returns only what this tap started, not an intent
        // left from an earlier tap.
        shadowOf(home.get()).clearNextStartedActivities();
        // Relies on the second fragment attached to acHome holding the list.
        ListView list = home.get().getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.listview);
        for (int i = 0; i < list.getCount(); i++) {
            // Every row whose title matches is clicked, not just the first; the position doubles
            // as the item id.
            if (((Entity.doingData) list.getItemAtPosition(i)).title.equals(title)) {
                list.performItemClick(null, i, i);
            }
        }
        // Peeks rather than takes the intent, so a following next(home.get()) can still build the
        // started activity.
        return shadowOf(home.get()).peekNextStartedActivity();
    }


    /** The view with this id on the dialog shown last. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T top(int id) {
        // The cast is unchecked, so asking for the wrong view type fails at the caller with a
        // ClassCastException.
        return (T) ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** PNG of the activity with its dialog shown last over it, after Glide's image cross-fades have ended. */
    private static void shot(String name, Activity a) {
        View base = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        base.draw(canvas);
        // a second frame, so that image cross-fades have ended
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        base.draw(canvas);
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a showing dialog whose context wraps this activity is drawn, so a dialog left over
        // from another activity never lands on this picture.
        if (d != null && d.isShowing() && d.getContext() instanceof ContextWrapper
                && ((ContextWrapper) d.getContext()).getBaseContext() == a) {
            // placed by its gravity (the window position is not kept here)
            View dv = d.getWindow().getDecorView();
            int g = d.getWindow().getAttributes().gravity & Gravity.VERTICAL_GRAVITY_MASK;
            // Centred horizontally and placed vertically by gravity: with a 720×1280 decor and a
            // 600×400 dialog, BOTTOM shifts by (60, 880), TOP by (60, 0), and anything else by
            // (60, 440).
            canvas.translate((base.getWidth() - dv.getWidth()) / 2f,
                    g == Gravity.BOTTOM ? base.getHeight() - dv.getHeight() : g == Gravity.TOP ? 0 : (base.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
        }
        // The shots.dir system property, when set, replaces target/shots.
        File dir = new File(System.getProperty("shots.dir", "target/shots"));
        dir.mkdirs();
        try (FileOutputStream o = new FileOutputStream(new File(dir, name + ".png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private int points() {
        // Reads the logged-in user's balance straight from the Backend, keyed by
        // application.userid, so it is only valid after login().
        return Backend.get().users.get(application.userid).money;
    }

    /** Logs in, opens the draw from 福利 and asks to join it with the given count. */
    private ActivityController<acTreasure> join(String account, String count) {
        start();
        login(home, account);
        open("积分夺宝");
        ActivityController<acTreasure> t = next(home.get());
        // Waits for the draw's data to load before tapping, so the join dialog acts on a loaded
        // round.
        waitText("我已参与0次");
        tap("立即参与");
        ((EditText) top(R.id.editText)).setText(count);
        tap("确认参与");
        return t;
    }

    @Test
    public void welfareItemsOpenByTypeOnlyWhenLoggedIn() {
        start();
        // Logged out, the draw starts nothing and only a toast asks to log in.
        assertNull(open("积分夺宝"));
        assertEquals("老铁，请先登录账号~", toast());
        login(home, "hrg_xiaolv");
        // This item starts nothing even when logged in.
        assertNull(open("新手活动"));
        Intent browser = open("官方网站");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().endsWith("html/doing.php?id=5"));
        Intent web = open("每日签到");
        assertEquals(acWeb.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("doing.php?id=3&token=" + application.token));
        assertEquals("kwai://profile/3300001", open("关注官方筷抓号").getDataString());
        Intent treasure = open("积分夺宝");
        assertEquals(acTreasure.class.getName(), treasure.getComponent().getClassName());
        assertTrue(treasure.getStringExtra("doing_images").endsWith("img/doing1.png"));
        assertEquals(acExchange.class.getName(), open("积分兑换").getComponent().getClassName());
        assertTrue(screenText().contains("结束时间：长期有效"));
        shot("welfare_list", home.get());
    }

    @Test
    public void dailySignInPageSignsInOnce() throws Exception {
        start();
        login(home, "hrg_xiaolv");
        int before = points();
        String[] pages = new String[2];
        for (int i = 0; i < 2; i++) {
            open("每日签到");
            WebView web = next(home.get()).get().findViewById(R.id.webView);
            // The shadow WebView only records the URL it was given, so the page is fetched here to
            // run the sign-in on the server.
            pages[i] = fetch(shadowOf(web).getLastLoadedUrl()); // as the WebView would
        }
        assertTrue(pages[0], pages[0].contains("签到成功，获得20积分"));
        assertTrue(pages[1], pages[1].contains("今天已经签到过了"));
        // Two visits on the same day add the 20 points only once.
        assertEquals(before + 20, points());
    }

    @Test
    public void emptyWelfareListSaysSo() {
        // Replaces the welfare data before launch, so the list loads empty from the start.
        Backend.get().cat.add("welfare", new JsonArray());
        start();
        tap("福利");
        waitText("当前暂无福利发布，持续关注吧");
        shot("welfare_empty", home.get());
    }

    @Test
    public void twoUsersJoinADrawUntilItIsDrawn() {
        ActivityController<acTreasure> t = join("hrg_xiaolv", "60");
        waitText("已参与60/120人次，我已参与60次");
        // The account starts at 100 points, and 60 entries at one point each leave 40.
        assertEquals(40, points());
        String first = application.userid;
        shot("treasure_joined", t.get());
        // Tears down the draw screen and stops home. Deleting private.json makes the next launch
        // start logged out, so a second account can log in.
        t.get().finish();
        t.pause().stop().destroy();
        home.pause().stop();
        RuntimeEnvironment.getApplication().deleteFile("private.json");

        t = join("hrg_ajin", "60");
        waitText("上期中奖：");
        // The second user's 60 entries fill the 120-entry round. It is drawn, and the screen moves
        // to a fresh round at 0/120.
        assertTrue(toast().contains("本期已满员开奖"));
        waitText("已参与0/120人次，我已参与0次");
        Welfare.Round drawn = Welfare.drawn(Backend.get()).get(0);
        boolean iWon = drawn.winner.equals(application.userid);
        assertTrue(iWon || drawn.winner.equals(first));
        // Both users paid 60 of their 100 points; only the winner, read from the Backend's drawn
        // round, gains the 100-point prize.
        assertEquals(40 + (iWon ? 100 : 0), points());
        assertEquals(40 + (iWon ? 0 : 100), Backend.get().users.get(first).money);
        waitText("100积分 第1期\n参与60次，消耗60积分\n" + (iWon ? "已中奖" : "未中奖"));
        shot("treasure_drawn", t.get());
    }

    @Test
    public void tooManyEntriesAreClampedAndTooFewPointsRefused() {
        ActivityController<acTreasure> t = join("hrg_xiaozi", "999");
        // 999 is cut down to 120, the round's entry count.
        assertEquals("120", ((EditText) top(R.id.editText)).getText().toString());
        ((EditText) top(R.id.editText)).setText("123456789012");
        // A 12-digit entry is also held at 120 rather than overflowing.
        assertEquals("120", ((EditText) top(R.id.editText)).getText().toString());
        waitText("参与120次需要120积分");
        // hrg_xiaozi has 100 points against the 120 needed, so the join is refused with a
        // shortfall of 20 and nothing is deducted.
        waitFor(() -> toast().equals("积分不足，还差20积分"));
        assertTrue(screenText().contains("确认参与"));
        assertEquals(100, points());
        shot("treasure_too_few_points", t.get());
    }

    @Test
    public void exchangeWithOwnInputAfterEmptyFieldAndSoldOutItem() throws Exception {
        start();
        login(home, "hrg_xiaolv");
        open("积分兑换");
        ActivityController<acExchange> ex = next(home.get());
        waitText("10元Q币");
        assertTrue(screenText().contains("周边抱枕\n已兑完"));
        ListView list = ex.get().findViewById(R.id.listview);
        // Waits until Glide has put its cross-fade drawable on the first row's image, so the shot
        // shows loaded pictures.
        waitFor(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.images)).getDrawable() instanceof TransitionDrawable);
        shot("exchange_list", ex.get());

        // Row 2 is a sold-out item: its dialog shows a disabled 已兑完 button.
        list.performItemClick(null, 2, 2);
        waitText("红人阁定制抱枕");
        assertFalse(top(R.id.button).isEnabled());
        assertEquals("已兑完", ((TextView) top(R.id.button)).getText().toString());
        shot("exchange_sold_out", ex.get());
        // Cancelled so that top() and tap() find the next item's dialog, not this one.
        ShadowDialog.getLatestDialog().cancel();

        list.performItemClick(null, 3, 3);
        waitText("填写QQ号，24小时内到账");
        EditText qq = (EditText) ((ViewGroup) top(R.id.edit_layout)).getChildAt(0);
        tap("立即兑换");
        // With the QQ field empty, the first tap sets an error on the field and no confirmation
        // dialog appears.
        assertEquals("请输入QQ号", qq.getError().toString());
        assertFalse(screenText().contains("确认兑换"));
        qq.setText("12345678");
        shot("exchange_details", ex.get());
        tap("立即兑换");
        tap("兑换");
        waitFor(() -> toast().equals("兑换成功，请耐心等待处理"));
        // The exchange costs 80 points here: 100 down to 20.
        assertEquals(20, points());
        Welfare.Exchange done = Welfare.exchanges(Backend.get()).get(0);
        // Typed fields are stored as JSON keyed by each field's label.
        assertEquals("{\"QQ号\":\"12345678\"}", done.edit);
        assertEquals(application.userid, done.userid);
        assertEquals(19, Backend.get().find("exchange", "id", "4").get("sto_num").getAsInt());
        assertEquals("积分兑换", Backend.get().users.get(application.userid).records.get(0).name);

        // the same details dialog shown again takes what is typed into its new fields
        Entity.exchangeDetails details = new Gson().fromJson(
                fetch(application.apiUrl + "listapi.php?id=exchangeDetails&sid=4&token=" + application.token), Entity.exchangeDetails.class);
        // A dialog built from freshly fetched details is shown, dismissed and shown again. This
        // checks that the re-shown dialog reads the value typed into its rebuilt field and
        // proceeds to confirmation.
        changeDetailsDialog again = new changeDetailsDialog(ex.get(), details);
        again.show();
        again.dismiss();
        again.show();
        ((EditText) ((ViewGroup) top(R.id.edit_layout)).getChildAt(0)).setText("87654321");
        tap("立即兑换");
        assertTrue(screenText().contains("确认兑换"));
    }
}
