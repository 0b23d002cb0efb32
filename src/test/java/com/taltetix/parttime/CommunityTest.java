/*
 * Drives the community tab of the app under Robolectric against the in-process Backend server. The
 * tests cover listing the services and their shortcut icons, placing two orders that spend points,
 * and refusing bad amounts, empty link fields and short balances. They also page, expand and copy
 * from the order list, check a refund, and retry a failed service load. Each test except the last
 * starts through shequ(), which launches acHome and logs in one seeded account, then drives the UI
 * with AppHost helpers such as tap, waitText and next. The backend holds shared state, so reset()
 * runs after every test to put its users, orders and catalogue back.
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
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.taltetix.parttime.activity.acHome;
import com.taltetix.parttime.activity.acMian;
import com.taltetix.parttime.activity.acPay;
import com.taltetix.parttime.activity.acSqCommOrder;
import com.taltetix.parttime.activity.acWeb;
import com.taltetix.parttime.adapter.order_adapter;
import com.taltetix.parttime.entity.Entity;
import com.taltetix.parttime.utils.application;
import com.taltetix.parttime.view.footerListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CommunityTest {

    @After
    public void reset() {
        // Tests change balances, orders and the catalogue on the shared backend; without this
        // reset a later test would see them.
        AppHost.backend().reset();
    }

    /** Launches, logs in hrg_xiaohong (user 10001, 500 points) and opens the 业务社区 tab. */
    private static ActivityController<acHome> shequ() {
        ActivityController<acHome> home = launch();
        login(home, "hrg_xiaohong");
        tap("业务社区");
        // Waiting for a service name makes sure the service list has arrived before the dialogs
        // over it are closed.
        waitText("作品播放量");
        // the server notice and the task hall's guides cover the PNGs
        closeNotice();
        closeTips(home.get());
        return home;
    }


    /**
     * Sets the text of the first child of edit_layout, cast to an EditText; the order tests put a
     * work link there before tapping the order button.
     */
    private static void fill(Activity details, String text) {
        ((EditText) ((ViewGroup) details.findViewById(R.id.edit_layout)).getChildAt(0)).setText(text);
    }

    /** Types a number into the open setCustNumberDialog and presses its button. */
    private static void custom(String number) {
        // The dialog is its own window, so every window root is searched for the editText id
        // rather than the activity; each match gets the number, then the confirm button is tapped
        // once.
        for (View root : windows()) {
            if (root.findViewById(R.id.editText) != null) {
                ((EditText) root.findViewById(R.id.editText)).setText(number);
            }
        }
        tap("确定");
    }


    @Test
    public void tabListsServicesAndItsIconsOpenTheirScreens() {
        ActivityController<acHome> home = shequ();
        shot("sq_tab");
        assertTrue(screenText().contains("直播推广"));
        // a row view reused for another group shows that group's services
        ListView groups = home.get().getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.listview);
        // Asks the adapter directly for row 0, then hands that view back as convertView for row 1,
        // the path ListView takes when it recycles rows.
        View row = groups.getAdapter().getView(0, null, groups);
        groups.getAdapter().getView(1, row, groups);
        // The recycled row's grid must now hold group 1's first service, not one left over from
        // group 0.
        assertSame(((Entity.sqOrderSortData) groups.getAdapter().getItem(1)).data.get(0),
                ((GridView) row.findViewById(R.id.gridview)).getAdapter().getItem(0));
        // This service is shown as under maintenance, so tapping it brings up the notice dialog
        // instead of a details screen.
        tapItem("直播间人气");
        waitText("该业务维护中，暂停下单");
        tap("确认");
        // Parallel arrays: icon i must start activity opens[i]; the second icon's URL also carries
        // the logged-in user's token.
        int[] icons = {R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4};
        Class<?>[] opens = {acSqCommOrder.class, acWeb.class, acPay.class, acMian.class};
        for (int i = 0; i < icons.length; i++) {
            home.get().findViewById(icons[i]).performClick();
            Intent intent = shadowOf(home.get()).getNextStartedActivity();
            assertEquals(opens[i].getName(), intent.getComponent().getClassName());
            if (i == 1) {
                assertTrue(intent.getStringExtra("url").contains("help.php?id=kefu&token=seed-token-10001"));
            }
        }
        // The tab still lists this service as running, so the error text and the disabled order
        // button can only come from the data the details screen loads itself.
        Backend.get().service(102).addProperty("status", 0);//stopped after the tab loaded
        Backend.get().service(102).addProperty("error_str", "点赞业务暂停，明天再来");
        tapItem("作品点赞");
        Activity details = next(home.get()).get();
        waitText("点赞业务暂停，明天再来");
        assertFalse(details.findViewById(R.id.button).isEnabled());
    }

    @Test
    public void ordersTwoServicesWithOwnAmountsAndFields() {
        // Kept to check balances on the server directly rather than through the screen.
        Backend.User u = AppHost.backend().users.get("10001");
        ActivityController<acHome> home = shequ();
        tapItem("作品播放量");
        ActivityController<Activity> details = next(home.get());
        // 500 is the seeded balance; the 1000-play package costs 100, which leaves 400.
        waitText("当前积分：500");
        tapItem("1000次");
        fill(details.get(), "kwai://work/1");
        shot("sq_details");
        tap("立即下单");
        waitText("确认下单");
        shot("sq_confirm");
        tap("下单");
        // The order counts as placed once the server has taken the points; the details screen is
        // then destroyed so the next call to next() picks up the second details screen.
        waitFor(() -> u.money == 400);
        details.pause().stop().destroy();

        tapItem("作品点赞");
        details = next(home.get());
        waitText("当前积分：400");
        // The custom entry opens the number dialog; 120 likes cost 120 points, so 400 falls to
        // 280.
        tapItem("自定义");
        shot("sq_custom");
        custom("120");
        assertTrue(screenText().contains("需要 120 积分"));
        fill(details.get(), "kwai://work/2");
        tap("立即下单");
        tap("下单");
        waitFor(() -> u.money == 280);
        waitText("当前积分：280");
        details.pause().stop().destroy();

        home.get().findViewById(R.id.icon1).performClick();
        // The first icon opens the order records; once more than four rows are loaded, the newest
        // order sits at position 0.
        footerListView lv = (footerListView) next(home.get()).get().findViewById(R.id.listview);
        waitFor(() -> lv.getAdapter().getCount() > 4);
        shot("sq_orders_new");
        assertEquals("作品点赞", ((Entity.sqOrderRecord.RecordItem) lv.getItemAtPosition(0)).name);
        assertEquals("作品播放量", ((Entity.sqOrderRecord.RecordItem) lv.getItemAtPosition(1)).name);
        // The last backend order is the custom one, checked for its amount and for the link typed
        // into its field.
        Backend.SqOrder last = Backend.get().sqOrders.get(Backend.get().sqOrders.size() - 1);
        assertEquals(120, last.need);
        assertTrue(last.edit_json.contains("kwai://work/2"));
    }

    @Test
    public void refusesAmountsOutOfRangeEmptyFieldsAndTooFewPoints() {
        Backend.User u = AppHost.backend().users.get("10001");
        ActivityController<acHome> home = shequ();
        tapItem("作品点赞");
        ActivityController<Activity> details = next(home.get());
        waitText("当前积分：500");
        tapItem("自定义");
        // Custom amounts must lie from 50 to 5000: 10 and 5001 are each refused with a toast, and
        // 5000 is accepted.
        custom("10");
        assertEquals("最小数量为50", toast());
        custom("5001");
        assertEquals("最大数量为5000", toast());
        custom("5000");
        assertTrue(screenText().contains("需要 5000 积分"));

        // With the link field empty, the field gets an error and no confirm dialog opens.
        tap("立即下单");
        EditText field = (EditText) ((ViewGroup) details.get().findViewById(R.id.edit_layout)).getChildAt(0);
        assertEquals("请输入作品链接", field.getError().toString());
        assertFalse(screenText().contains("确认下单"));

        fill(details.get(), "kwai://work/3");
        tap("立即下单");
        tap("下单");
        // 5000 points needed against 500 held leaves 4500 short; the order is refused and the
        // balance stays at 500.
        waitText("您的剩余积分不够，还差4500积分");
        shot("sq_no_points");
        assertEquals(500, u.money);
    }

    @Test
    public void orderListPagesExpandsCopiesAndMarksARefund() {
        Backend b = AppHost.backend();
        // Seeds 31 orders ten days old, each one second older than the one before; order 0 has now
        // 25 of 100 and state 2, the rest now 100 and state 3.
        for (int i = 0; i < 31; i++) {
            Backend.SqOrder o = new Backend.SqOrder();
            o.id = b.nextId();
            o.owner = "10001";
            o.kind = "sq";
            o.name = "旧订单" + i;
            o.images = "";
            o.need = o.cost = 100;
            o.now = i == 0 ? 25 : 100;
            o.state = i == 0 ? 2 : 3;
            o.created = System.currentTimeMillis() - 10L * 86400000L - i * 1000L;
            o.sq_orderid = "SQ" + o.id;
            o.content = "下单数量：100";
            b.sqOrders.add(o);
        }
        // a note long enough to wrap over several lines
        b.sqOrders.stream().filter(o -> o.edit_json.contains("33000010001")).findFirst().get().edit_json =
                "{\"作品链接\":\"kwai://work/33000010001\",\"备注\":\"请在今天晚上八点以前开始播放，播放的时候请从头看到尾，不要中途退出，也不要快进，看完以后请再点一个赞，谢谢大家的支持和帮助\"}";
        ActivityController<acHome> home = shequ();
        home.get().findViewById(R.id.icon1).performClick();
        Activity list = next(home.get()).get();
        footerListView lv = (footerListView) list.findViewById(R.id.listview);
        order_adapter adapter = (order_adapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        // The first page holds 30 rows; the footer is not part of the wrapped adapter, so that
        // adapter's count is the one waited on.
        waitFor(() -> adapter.getCount() == 30);
        assertTrue(screenText().contains("已退单, 退回150积分(75.00%)"));
        // The top row shows as refunded, and its query button is disabled.
        assertFalse(lv.getChildAt(0).findViewById(R.id.button2).isEnabled());

        View row = lv.getChildAt(2);
        // Clicking row 2 expands its text box; the extra 300 ms of looper time lets delayed work
        // run before heights are measured.
        lv.performItemClick(row, 2, 2);
        waitFor(() -> row.findViewById(R.id.text_layout).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(screenText().contains("作品链接：kwai://work/33000010001"));
        // the opened box is as high as all the lines of its text
        TextView text = row.findViewById(R.id.text);
        assertTrue(text.getLayout().getLineCount() > 3);
        assertTrue(text.getHeight() >= text.getLayout().getHeight());
        shot("sq_orders_open");
        row.findViewById(R.id.button).performClick();
        ClipboardManager cm = (ClipboardManager) list.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the adapter's order id for row 2, as plain digits, on the
        // clipboard.
        assertEquals("" + adapter.getOrderID(2), cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制订单号", toast());

        row.findViewById(R.id.button2).performClick();
        waitText("订单已完成");
        tap("确认");
        // an empty reply, then no connection: said so, and the loading circle goes
        b.empty.add("order/sq_order.php?inquiry");
        row.findViewById(R.id.button2).performClick();
        waitText("查询失败，请稍后重试。");
        tap("确认");
        b.empty.clear();
        String api = application.apiUrl;
        // Nothing listens on port 1 of localhost, so the request fails with code -1; the finally
        // block restores the URL so later requests and tests reach the backend.
        application.apiUrl = "http://localhost:1/";
        try {
            row.findViewById(R.id.button2).performClick();
            waitFor(() -> toast().equals("查询失败，请检查网络连接(-1)"));
        } finally {
            application.apiUrl = api;
        }
        // After both failures, no window may still hold the loading animation view.
        assertTrue(windows().stream().noneMatch(w -> w.findViewById(R.id.anim) != null));
        // Refunds order 3 on the server: 75 of its cost comes back, and 500 + 75 = 575.
        assertEquals(75, server.Orders.refund(adapter.getOrderID(3)));
        assertEquals(575, b.users.get("10001").money);
        // Selecting position 3 puts that order's row at child 0; querying it shows the refund
        // dialog and updates the row's text.
        lv.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        lv.getChildAt(0).findViewById(R.id.button2).performClick();
        waitText("该订单已退单，已退回75积分");
        waitText("已退单, 退回75积分(75.00%)");
        shot("sq_orders_refund");
        tap("确认");

        // Showing the last row and reporting an idle scroll asks for the next page, which raises
        // the count from 30 to all 34 of the account's orders, 31 of them added above.
        lv.setSelection(adapter.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> adapter.getCount() == 34);
    }

    @Test
    public void failedServiceListOffersARetry() {
        // Taking services out of the catalogue makes the tab's load fail; they are put back before
        // the retry so that it succeeds.
        JsonArray services = AppHost.backend().cat.remove("services").getAsJsonArray();
        ActivityController<acHome> home = launch();
        tap("业务社区");
        waitText("网络状态不好，请稍后再试");
        closeNotice();
        closeTips(home.get());
        shot("sq_tab_error");
        Backend.get().cat.add("services", services);
        tap("刷新试试");
        waitText("作品播放量");
    }
}
