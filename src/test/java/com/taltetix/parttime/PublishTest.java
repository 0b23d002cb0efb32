/*
 * Robolectric UI tests that walk the app's task-publishing flow against the in-process
 * server.Backend fake and check its dialogs, point deductions and stored orders. Each test builds
 * a Backend account with chosen points and VIP experience through start, then reaches the order
 * screen through orderScreen. It fills that screen through order and comment, which only set
 * fields and tap buttons, so the caller does the waiting. settle runs before each screenshot so
 * loaded images have finished fading in, and the Backend singleton is reset after every test.
 */
package com.taltetix.parttime;

import static com.taltetix.parttime.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltetix.parttime.activity.acHome;
import com.taltetix.parttime.utils.application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import server.Backend;

/**
 * NATIVE graphics draws into real bitmaps for the shot PNGs, and the qualifiers pin one 360x640dp
 * xhdpi screen so every test lays out the same way.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PublishTest {

    @After
    public void reset() {
        // Backend.get() is one shared instance, so users and orders a test adds are reset before
        // the next test runs.
        Backend.get().reset();
    }

    /** Launches the app and logs in a new account of this test holding the given points and VIP experience. */
    private ActivityController<acHome> start(String kwai, int money, int exp) {
        ActivityController<acHome> home = launch();
        closeNotice();
        Backend.User u = Backend.get().newUser(kwai);
        // Points and experience are set on the Backend record before login rather than after, so
        // they are in place when the app logs in; with 0 experience the VIP-only item is refused,
        // with 350 the VIP item 精选评论 opens.
        u.money = money;
        u.svip_exp = exp;
        login(home, kwai);
        return home;
    }

    /** From the task hall: 发布任务 → acNewTask → the item → (acKwaiPhoto → first work) → the order screen. */
    private Activity orderScreen(ActivityController<acHome> home, String item, boolean photo) {
        tap("发布任务");
        Activity newTask = next(home.get()).get();
        tapItem(item);
        Activity screen = next(newTask).get();
        if (photo) {
            GridView works = screen.findViewById(R.id.gridview);
            // The works grid fills asynchronously, so its first child is waited for before it is
            // clicked.
            waitFor(() -> works.getChildCount() > 0);
            settle();
            shot("publish_kwai_photo_" + item);
            works.performItemClick(works.getChildAt(0), 0, 0);
            screen = next(screen).get();
        }
        // Both paths end on a screen showing the points label, which is taken as the order screen
        // being ready.
        waitText("我的积分：");
        settle();
        return screen;
    }

    /** Lets the images load and fade in (on the looper's clock) for the PNGs. */
    private static void settle() {
        long end = System.currentTimeMillis() + 1000;
        // One second of real time passes inside waitFor, giving image loads time to finish.
        waitFor(() -> System.currentTimeMillis() > end);
        for (View root : windows()) { // a first draw starts the fade-in
            // Math.max guards zero-sized roots, because Bitmap.createBitmap throws on a width or
            // height of 0; the bitmap itself is thrown away.
            root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
        }
        // Advancing the main looper's clock by a second then runs the fade-in to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void order(Activity screen, String num) {
        ((EditText) screen.findViewById(R.id.number)).setText(num);
        // Taps without waiting; callers wait for the resulting dialog or toast.
        tap("立即下单");
    }


    /** Types the comment into the open addCustomizeCommDialog and taps 添加. */
    private static void comment(String text) {
        for (View root : windows()) {
            // The comment dialog sits in its own window, so every window root is searched for the
            // input field.
            if (root.findViewById(R.id.editText) != null) {
                ((EditText) root.findViewById(R.id.editText)).setText(text);
            }
        }
        tap("添加");
    }

    @Test
    public void newTaskListsCategoriesAndRefusesVipAndStoppedItems() {
        ActivityController<acHome> home = start("3300091", 100, 0);
        tap("发布任务");
        Activity newTask = next(home.get()).get();
        assertTrue(screenText().contains("筷抓互动\n") && screenText().contains("VIP专区\n"));
        // a row view reused for another category shows that category's items
        ListView list = newTask.findViewById(R.id.listview);
        View row = list.getAdapter().getView(0, null, list);
        // Binding position 1 into the view made for position 0 mimics ListView recycling; the
        // inner grid must then hold category 1's items, checked by identity against
        // application.sortData.
        list.getAdapter().getView(1, row, list);
        assertSame(application.sortData.get(1).data.get(0), ((GridView) row.findViewById(R.id.gridview)).getAdapter().getItem(0));
        shot("publish_new_task");
        tapItem("作品播放");
        // 作品播放 is refused for this account, which has no VIP experience.
        waitText("该任务是VIP专属任务");
        tap("确定");

        // Stopping Backend item 12 with a message makes the 关注作者 screen opened next show that
        // message; its 确认 finishes the screen.
        Backend.get().item("12").addProperty("status", "0");
        Backend.get().item("12").addProperty("stop_str", "该业务维护中，暂停下单");
        tapItem("关注作者");
        Activity screen = next(newTask).get();
        waitText("该业务维护中，暂停下单");
        settle();
        shot("publish_stopped");
        tap("确认");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void normalOrderWithCommentsIsPaidAndMatchedToAnotherUser() {
        ActivityController<acHome> home = start("3300092", 100, 0);
        Activity screen = orderScreen(home, "作品评论", true);
        // At 20 points each with a minimum of 5, the smallest order, 5, costs 100, exactly this
        // account's balance.
        assertTrue(screenText().contains("单价：20积分/条"));
        order(screen, "3");
        waitText("下单数量不能少于5条");
        tap("确认");
        order(screen, "5");
        waitText("请至少添加一条评论");
        tap("确认");

        tap("添加评论");
        // "ab" has 2 characters, below the 3 the dialog requires, so it is rejected with a toast
        // and nothing is added.
        comment("ab");
        assertEquals("评论内容不得小于3个文字", toast());
        comment("这条作品太棒了");
        tap("添加评论");
        comment("第二条评论");
        assertTrue(screenText().contains("1. 这条作品太棒了\n2. 第二条评论"));
        ((EditText) screen.findViewById(R.id.number)).setText("5");
        shot("publish_h_subscribe");
        tap("立即下单");
        waitText("下单成功，已扣除100积分");
        // 5 × 20 = 100 points leaves the account at 0.
        assertEquals(0, Backend.get().byKwai.get("3300092").money);
        tap("确认");
        assertTrue(screen.isFinishing());

        home.get().finish();
        // another user is matched to it in the task hall (作品评论) and is shown one of its comments
        ActivityController<acHome> other = start("3300093", 100, 0);
        GridView hall = other.get().findViewById(R.id.gridview);
        // Every tile of the hall grid is checked by title; only 作品评论 gets its button clicked.
        for (int i = 0; i < hall.getChildCount(); i++) {
            if (((TextView) hall.getChildAt(i).findViewById(R.id.title)).getText().toString().equals("作品评论")) {
                hall.getChildAt(i).findViewById(R.id.button).performClick();
            }
        }
        waitText("指定评论：");
        settle();
        shot("publish_matched");
        // Which of the two comments the match shows is not fixed, so either is accepted.
        assertTrue(screenText().contains("指定评论：这条作品太棒了") || screenText().contains("指定评论：第二条评论"));
    }

    @Test
    public void vipOrderWithCategoryCommentsTakesThePointsAndGoesToTheVipList() {
        ActivityController<acHome> home = start("3300094", 100, 350);
        Activity screen = orderScreen(home, "精选评论", true);
        tap("分类评论");
        waitText("美食");
        shot("publish_fenleicomm");
        tapItem("美食");
        assertTrue(screenText().contains("1. 看着就好吃\n2. 求教程\n3. 口水流下来了"));

        order(screen, "30");
        // 30 items falling 50 short of 100 points means 5 points each: 30 × 5 = 150, 150 − 100 =
        // 50; 12 items then total 12 × 5 = 60 and leave 40.
        waitText("您的剩余积分不够，还差50积分");
        tap("取消");
        ((EditText) screen.findViewById(R.id.number)).setText("12");
        waitText("合计：60积分");
        shot("publish_subscribe");
        tap("立即下单");
        waitText("下单成功，已扣除60积分");
        Backend.User u = Backend.get().byKwai.get("3300094");
        assertEquals(40, u.money);
        // what getMyPhoto act 2 lists: the user's "vip" supplier orders
        Backend.SqOrder o = Backend.get().sqOrders.get(Backend.get().sqOrders.size() - 1);
        // The owner, kind, quantity and saved comments must all match what was just ordered.
        assertEquals(u.userid, o.owner);
        assertEquals("vip", o.kind);
        assertEquals(12, o.need);
        assertTrue(o.edit_json.contains("看着就好吃"));
    }
}
