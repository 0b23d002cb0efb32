/*
 * Exercises the task screen, acPhoto, with its two tabbed lists, plain orders and VIP orders,
 * against the backend. The tests cover paging and pull to refresh, the refresh cooldown, pinning
 * with and without a pin card, share rewards, failed requests, order comments, and VIP progress
 * and refund queries. Each test calls start() to launch and log in its own account, seeds orders
 * straight into the backend with order() and vip(), then opens the screen through open() and
 * drives it with tapIn, pull and scrollTo. The home and user fields are set by start(), so
 * order(), vip() and open() must run after it, and reset() clears the backend after each test.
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.taltetix.parttime.activity.acHome;
import com.taltetix.parttime.activity.acPay;
import com.taltetix.parttime.activity.acPhoto;
import com.taltetix.parttime.entity.Entity;
import com.taltetix.parttime.utils.application;
import com.taltetix.parttime.view.footerListView;
import com.tencent.connect.share.QzoneShare;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyOrdersTest {
    /**
     * Set by start(); open() and the last test use it to reach the user tab.
     */
    private ActivityController<acHome> home;
    /**
     * Backend record of the logged-in account: seeded orders belong to it, and balances are read
     * from it.
     */
    private Backend.User user;

    @After
    public void reset() {
        Backend.get().reset();
    }

    /** Launches, logs in with the account and keeps its stand-in user for adding orders. */
    private void start(String account) {
        home = launch();
        closeNotice();
        login(home, account);
        // Looked up by the same account name that was passed to login.
        user = Backend.get().byKwai.get(account);
    }

    /**
     * Seeds a plain order for a of work with b done; status is 1 once b reaches a and 0 otherwise,
     * so a = 30 and b = 3 gives 0. Both created and refreshed are set agoMin minutes back.
     */
    private Backend.Order order(String type, int a, int b, long agoMin) {
        Backend.Order o = Backend.get().newOrder(user, user.kwai_user, Backend.photoId(user.kwai_user, 1), type, a);
        o.b_num = b;
        o.status = b >= a ? 1 : 0;
        o.created = o.refreshed = System.currentTimeMillis() - agoMin * 60000L;
        return o;
    }

    /**
     * Seeds a VIP order spending need points with now done; created is pulled back by the id, so
     * an order seeded later gets an earlier time.
     */
    private Backend.SqOrder vip(int need, int now, int state) {
        Backend.SqOrder o = new Backend.SqOrder();
        o.id = Backend.get().nextId();
        o.owner = user.userid;
        o.kind = "vip";
        o.sid = 21;
        o.fenlei = 2;
        o.name = "作品播放";
        o.need = o.cost = need;
        o.now = now;
        o.state = state;
        o.created = System.currentTimeMillis() - o.id;
        o.sq_orderid = "SQ" + (880000 + o.id);
        o.images = Backend.get().img("w" + user.kwai_user + "_1");
        o.content = "下单数量：" + need;
        Backend.get().sqOrders.add(o);
        return o;
    }

    /** 用户中心 → 我的任务. */
    private ActivityController<acPhoto> open() {
        // Position 2 of the user tab's grid opens the task screen; home is paused and stopped
        // before next() takes the started activity.
        tap("用户中心");
        AdapterView<?> grid = home.get().findViewById(R.id.grigview1);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        home.pause().stop();
        return next(home.get());
    }

    /**
     * Child i of the content container holds tab i: 0 for plain orders, 1 for VIP orders.
     */
    private static View tab(Activity a, int i) {
        return ((ViewGroup) a.findViewById(R.id.content)).getChildAt(i);
    }

    private static ListView list(Activity a, int i) {
        return tab(a, i).findViewById(R.id.listview);
    }

    /** The user pulls the list down. */
    private static void pull(Activity a, int i) throws Exception {
        // setRefreshing(true) shows the spinner without telling the listener, so the private
        // mListener field is read by reflection and called directly, as a drag would.
        SwipeRefreshLayout s = tab(a, i).findViewById(R.id.swipe);
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        s.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(s)).onRefresh();
    }

    /** Scrolls to the row holding the text and clicks the button with the id in it. */
    private static void tapIn(ListView lv, String text, int id) {
        // Each position is selected and the looper idled so that rows get laid out; all visible
        // children are then searched, because the row for p need not be child 0. Throws if no row
        // ever shows the text.
        for (int p = 0; p < lv.getCount(); p++) {
            lv.setSelection(p);
            shadowOf(Looper.getMainLooper()).idle();
            for (int c = 0; c < lv.getChildCount(); c++) {
                View row = lv.getChildAt(c);
                if (texts(row).contains(text)) {
                    row.findViewById(id).performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        throw new AssertionError("no row with " + text);
    }

    /**
     * Joins the text of every TextView depth first, each followed by a newline.
     */
    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }


    /**
     * Opens the share sheet and clicks grid entry item in the last window, which is the sheet.
     */
    private static void share(int item) {
        tap("分享");
        AdapterView<?> grid = windows().get(windows().size() - 1).findViewById(R.id.gridview);
        grid.performItemClick(grid.getChildAt(item), item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bothListsShowAndPage() throws Exception {
        start("5508001");
        for (int i = 0; i < 32; i++) {
            // Done counts run 0 to 29, then 0 and 1; i = 31 is the most recent at 69 minutes back,
            // with 1 of 30 done.
            order("11", 30, i % 30, 100 - i);
        }
        vip(1000, 500, 2);
        ActivityController<acPhoto> photo = open();
        ListView lv = list(photo.get(), 0);
        waitText("已完成 1/30");
        // 30 rows, one page, plus one footer row.
        assertEquals(30 + 1, lv.getCount());
        scrollTo(lv, 30);
        waitFor(() -> lv.getCount() == 32 + 1);
        // Pulling to refresh reloads only the first page, so the count drops back to 31.
        pull(photo.get(), 0);
        waitFor(() -> !((SwipeRefreshLayout) tab(photo.get(), 0).findViewById(R.id.swipe)).isRefreshing());
        assertEquals(30 + 1, lv.getCount());
        tap("VIP任务");
        waitText("下单数量：1000");
        shot("orders_vip_list");
        tap("普通任务");
        lv.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        shot("orders_list");
    }

    @Test
    public void refreshCountsDownAndARefreshInTheCooldownIsRefused() {
        start("5508002");
        order("11", 30, 3, 20);
        ActivityController<acPhoto> photo = open();
        tap("刷新");
        // The success toast arrives first, then the row shows a countdown.
        waitFor(() -> toast().contains("刷新成功"));
        waitText("后可刷新");
        shot("orders_refreshed");
        // the phone's countdown runs out first; the stand-in still counts its own 10 minutes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(601));
        tap("刷新");
        waitFor(() -> toast().contains("刷新太频繁"));
    }

    @Test
    public void pinWithTheCardThenWithoutAtVip2() {
        start("5508003");
        user.svip_exp = 300; // VIP2: pins cost 10% less
        Backend.Order o = order("11", 30, 0, 5);
        Backend.Order second = order("11", 1, 0, 10);
        ActivityController<acPhoto> photo = open();
        waitText("已完成 0/30");
        tapIn(list(photo.get(), 0), "已完成 0/30", R.id.button2);
        // The dialog uses the free card plus 60 points; with 10% off the charge is 54, so 100
        // falls to 46 and the card count to 0.
        waitText("免费置顶 + 60 = 60");
        shot("orders_pin_dialog");
        tap("立即置顶");
        waitFor(() -> toast().contains("置顶成功"));
        assertEquals(1, o.top);
        assertEquals(100 - 54, user.money);
        assertEquals(0, user.top_num);
        waitFor(() -> !screenText().contains("立即置顶"));
        assertEquals(View.GONE, tab(photo.get(), 0).findViewById(R.id.button2).getVisibility());
        shot("orders_pinned");

        // With the card gone, the second pin costs points only: 52 less 10% leaves 46 to pay,
        // taking the balance to exactly 0.
        tapIn(list(photo.get(), 0), "已完成 0/1", R.id.button2);
        waitText("50 + 2 = 52");
        assertFalse(screenText().contains("置顶卡"));
        tap("立即置顶");
        waitFor(() -> second.top == 1);
        assertEquals(0, user.money);
    }

    @Test
    public void pinWithTooFewPointsOffersAPackageOrThePayScreen() {
        start("5508004");
        // The 200 order is newer, 5 minutes against 10, and is the first one tapped.
        order("11", 6000, 0, 10);
        order("11", 200, 0, 5);
        ActivityController<acPhoto> photo = open();
        waitText("已完成 0/200");
        tapIn(list(photo.get(), 0), "已完成 0/200", R.id.button2);
        tap("立即置顶");
        // 300 points short for the 200 order brings an offer of a package; for the 6000 order the
        // shortfall is 11900, and its confirm button opens acPay.
        waitText("还差300积分");
        shot("orders_pin_short");
        assertTrue(screenText().contains("赞助6元"));
        tapIn(list(photo.get(), 0), "已完成 0/6000", R.id.button2);
        tap("立即置顶");
        waitText("还差11900积分");
        tap("确定");
        assertEquals(acPay.class.getName(), shadowOf(photo.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareThroughWeChatAndQzoneRewardsOnce() {
        JsonObject up = new JsonObject();
        up.addProperty("title", "邀请链接");
        up.addProperty("description", "x");
        up.addProperty("url", "u");
        up.addProperty("images", "i");
        start("5508005");
        // more invite entries than share entries: the share still reads one list
        application.spread.add(new Gson().fromJson(up, Entity.share.class));
        order("11", 10, 10, 30);
        order("12", 10, 10, 20);
        order("11", 10, 0, 40); // still open: no share button
        ActivityController<acPhoto> photo = open();
        int before = user.money;
        // a row view that hid the button, reused for a done order, shows it again
        ListView lv = list(photo.get(), 0);
        waitFor(() -> lv.getCount() == 3 + 1);
        // Row 2, the open order, hides the share button; handing its view back as convertView for
        // row 0, a done order, must make the button visible again.
        ListAdapter rows = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        View row = rows.getView(2, null, lv);
        assertEquals(View.GONE, row.findViewById(R.id.button4).getVisibility());
        assertEquals(View.VISIBLE, rows.getView(0, row, lv).findViewById(R.id.button4).getVisibility());
        share(0);
        // The first entry's result comes back as a broadcast to this package with type 1.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.taltetix.WEIXIN_RECEIVER")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("type", 1));
        waitText("分享成功，获得20积分");
        shot("orders_shared");
        tap("确定");
        share(3);
        // Entry 3 starts an activity for a result; its request code and QzoneShare title are
        // checked, and returning RESULT_OK triggers the second reward.
        ShadowActivity.IntentForResult qz = shadowOf(photo.get()).getNextStartedActivityForResult();
        assertEquals(10104, qz.requestCode);
        assertEquals("红人阁", qz.intent.getStringExtra(QzoneShare.SHARE_TO_QQ_TITLE));
        shadowOf(photo.get()).receiveResult(qz.intent, Activity.RESULT_OK, new Intent());
        waitText("分享成功，获得20积分");
        // Two rewarded shares of 20 points each.
        assertEquals(before + 40, user.money);
        tap("确定");
        assertFalse(screenText().contains("分享"));
    }

    @Test
    public void failedListRequestsStopTheSpinnerAndThePageIsAskedForAgain() throws Exception {
        start("5508009");
        for (int i = 0; i < 32; i++) {
            order("11", 30, 0, 100 - i);
        }
        vip(100, 50, 2);
        ActivityController<acPhoto> photo = open();
        ListView lv = list(photo.get(), 0);
        waitFor(() -> lv.getCount() == 30 + 1);
        tap("VIP任务");
        waitText("下单数量：100");
        tap("普通任务");
        String api = application.apiUrl;
        // Nothing listens on port 1, so both the next page and the VIP pull fail with code -1; the
        // finally block restores the URL.
        application.apiUrl = "http://localhost:1/";
        try {
            scrollTo(lv, 30);
            waitFor(() -> toast().equals("获取记录失败，请检查网络连接(-1)"));
            ShadowToast.reset();
            tap("VIP任务");
            pull(photo.get(), 1);
            // The spinner must stop even though the request failed.
            waitFor(() -> !((SwipeRefreshLayout) tab(photo.get(), 1).findViewById(R.id.swipe)).isRefreshing());
            assertEquals("获取记录失败，请检查网络连接(-1)", toast());
        } finally {
            application.apiUrl = api;
        }
        tap("普通任务");
        // Scrolling back to the top and down again asks for the second page anew, which now loads
        // all 32.
        scrollTo(lv, 0);
        scrollTo(lv, 30);
        waitFor(() -> lv.getCount() == 32 + 1);
    }

    /** The list comes to rest at this row. */
    private static void scrollTo(ListView lv, int p) {
        lv.setSelection(p);
        shadowOf(Looper.getMainLooper()).idle();
        ((footerListView) lv).onScrollStateChanged(lv, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void commentsOfAnOrder() {
        start("5508006");
        // A type 13 order, 3 of 10 done, carrying two comment texts.
        Backend.Order o = order("13", 10, 3, 10);
        o.customize.add("拍得真好");
        o.customize.add("这个视频我看了三遍");
        // two of the three are recorded doers; only they have comment rows
        o.doers.add("3300001");
        o.doers.add("3300002");
        ActivityController<acPhoto> photo = open();
        tap("查看评论");
        ActivityController<Activity> comm = next(photo.get());
        waitText("这个视频我看了三遍");
        assertTrue(screenText().contains("拍得真好") && screenText().contains("小红") && screenText().contains("大蓝"));
        ListView lv = comm.get().findViewById(R.id.listview);
        // One row per recorded doer gives 2 rows, not 3.
        assertEquals(2, lv.getAdapter().getCount());
        // The screenshot waits until both avatar views hold a drawable.
        waitFor(() -> ((android.widget.ImageView) lv.getChildAt(0).findViewById(R.id.userport)).getDrawable() != null
                && ((android.widget.ImageView) lv.getChildAt(1).findViewById(R.id.userport)).getDrawable() != null);
        shot("orders_comments");
    }

    @Test
    public void vipOrderNumberAndProgress() {
        start("5508007");
        // Four VIP orders: 400 at half done in state 2, 300 in state 5, 200 complete in state 3,
        // and 100 at half done in state 2. The copy check expects the 100 order's id to be the
        // first one's plus 3.
        Backend.SqOrder refunded = vip(400, 200, 2);
        vip(300, 0, 5);
        vip(200, 200, 3);
        vip(100, 50, 2);
        ActivityController<acPhoto> photo = open();
        tap("VIP任务");
        waitText("下单数量：100");
        ListView lv = list(photo.get(), 1);
        tapIn(lv, "下单数量：100", R.id.button1);
        // button1 puts the order id on the clipboard, not the SQ number.
        assertEquals(Integer.toString(refunded.id + 3), ((ClipboardManager) photo.get().getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        tapIn(lv, "下单数量：100", R.id.button2);
        waitText("该订单正在进行中(50.00%)..");
        shot("orders_vip_progress");
        tap("确定");
        tapIn(lv, "下单数量：200", R.id.button2);
        waitText("订单已完成");
        tap("确定");
        tapIn(lv, "下单数量：300", R.id.button2);
        waitText("订单退单中,请稍后查询");
        tap("确定");
        int points = user.money;
        // Refunds the 400 order with 200 done: 200 points come back, and the row then reports
        // 50.00%.
        assertEquals(200, server.Orders.refund(refunded.id));
        tapIn(lv, "下单数量：400", R.id.button2);
        waitText("该订单已退单，已退回200积分");
        tap("确定");
        waitText("已退单,退回200积分(50.00%)");
        shot("orders_vip_refunded");
        assertEquals(points + 200, user.money);
        photo.pause().stop().destroy();
        tap("用户中心");
        // Fragment 3 is the user tab; its grid position 1 opens the points records, which must
        // list the refund as +200.
        GridView grid = home.get().getSupportFragmentManager().getFragments().get(3).getView().findViewById(R.id.grigview1);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        next(home.get());
        waitText("订单退单");
        assertTrue(screenText().contains("+200"));
        shot("orders_refund_record");
    }

    @Test
    public void emptyListSaysNoRecords() throws Exception {
        start("5508008");
        ActivityController<acPhoto> photo = open();
        // On an account with no orders, a pull toasts that there are no records and leaves only
        // the footer row.
        pull(photo.get(), 0);
        waitFor(() -> toast().contains("暂无记录"));
        assertEquals(1, list(photo.get(), 0).getCount());
        shot("orders_empty");
    }
}
