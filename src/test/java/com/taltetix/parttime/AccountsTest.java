/*
 * Robolectric tests that drive the app through its account flows: login by account number, input
 * errors, quick login from the account history and clearing it, adding and selecting a secondary
 * account, QR-code login, empty server replies, and the WeChat response entry point. Each test
 * reaches the home screen through start(). Some tests change the backend settings from
 * AppHost.backend() and restore them in finally. The helpers verify, row and tapRow share common
 * steps, and privateData reads back what the app saved.
 */
package com.taltetix.parttime;

import static com.taltetix.parttime.AppHost.next;
import static com.taltetix.parttime.AppHost.shot;
import static com.taltetix.parttime.AppHost.tap;
import static com.taltetix.parttime.AppHost.waitFor;
import static com.taltetix.parttime.AppHost.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lacc.xiaolibrary.funClass;
import com.taltetix.parttime.activity.acHome;
import com.taltetix.parttime.entity.Entity;
import com.taltetix.parttime.utils.application;
import com.taltetix.parttime.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * Native graphics and a fixed 360x640 dp xhdpi screen keep the size and look of shot() images the
 * same from run to run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountsTest {

    /**
     * Runs before each test. The application fields are static, so values left by one test would
     * otherwise carry into the next.
     */
    @Before
    public void reset() {
        application.login = false;
        application.token = "";
        application.lishi_kwaiuser = null;
        application.small.clear();
        application.small_uid = 0;
        // the user has seen the first-run guides of the task hall
        RuntimeEnvironment.getApplication().getSharedPreferences("FancyShowCaseView", Context.MODE_PRIVATE).edit()
                .putBoolean("task_1", true).putBoolean("task_2", true).putBoolean("task_3", true).commit();
    }

    /** Starts the app and closes the server notice it shows first. */
    private static ActivityController<acHome> start() {
        ActivityController<acHome> home = AppHost.launch();
        List<View> roots = AppHost.windows();
        // The newest window is the notice shown at start-up. Clicking its exit view closes it so
        // that later taps reach the home screen.
        roots.get(roots.size() - 1).findViewById(R.id.exit).performClick();
        return home;
    }

    @Test
    public void login() {
        ActivityController<acHome> home = start();
        AppHost.login(home, "acc5501");
        assertEquals("acc5501", application.kwaiuser);
        // This account comes back with 100 points, which the user page must then show in
        // R.id.money.
        assertEquals(100, application.money);
        tap("用户中心");
        waitText("筷抓用户5501");
        assertEquals("100", ((TextView) home.get().findViewById(R.id.money)).getText().toString());
        shot("acc_login_user");
        // Checks what the app saved: the token must match the one in memory, and the account must
        // be first in the stored history.
        Entity.PrivateData saved = privateData();
        assertEquals(application.token, saved.token);
        assertEquals("acc5501", saved.lishi_kwaiuser.get(0).kwaiuser);
    }

    @Test
    public void loginMistakes() {
        ActivityController<acHome> home = start();
        home.get().findViewById(R.id.login).performClick();
        Activity login = next(home.get()).get();
        // Both an empty id and a one-character id get the same error dialog, which is closed with
        // 确定 before the next try.
        for (String id : new String[]{"", "a"}) {
            ((TextView) login.findViewById(R.id.editText)).setText(id);
            login.findViewById(R.id.button).performClick();
            waitText("请输入正确的筷抄账号");
            tap("确定");
        }
        ((TextView) login.findViewById(R.id.editText)).setText("0405");
        login.findViewById(R.id.button).performClick();
        waitText("未查找到该筷抄号信息");
        shot("acc_login_1121");
        assertTrue(!application.login);
    }

    @Test
    public void historyLoginAndClear() {
        ActivityController<acHome> home = start();
        AppHost.login(home, "acc5502");
        // Two logins put two accounts in the history, and the second one becomes current.
        AppHost.login(home, "hrg_xiaolv");
        assertEquals("小绿", application.username);
        Activity login = openHistory(home);
        // Waits until the current account's row appears in the history dialog before taking the
        // image.
        row("小绿");
        shot("acc_history");
        tapRow("筷抓用户5502");
        // Picking a history row must log in as that account and close the login screen, so waitFor
        // polls until both are true.
        waitFor(() -> login.isFinishing() && "acc5502".equals(application.kwaiuser));
        assertEquals("筷抓用户5502", application.username);

        openHistory(home);
        // Clear, then confirm. Both the in-memory history and the saved file must end up empty,
        // and opening quick login again shows the no-history message.
        tap("清空");
        tap("确定");
        assertEquals(0, application.lishi_kwaiuser.size());
        assertEquals(0, privateData().lishi_kwaiuser.size());
        tap("历史账号快捷登录");
        waitText("您没有历史账号记录");
        shot("acc_history_cleared");
    }

    @Test
    public void smallAddAndSelect() {
        ActivityController<acHome> home = start();
        AppHost.login(home, "acc5503");
        tap("用户中心");
        ((AdapterView<?>) home.get().findViewById(R.id.grigview2)).performItemClick(null, 0, 0);
        ActivityController<Activity> small = next(home.get());
        // Controllers are paused by hand, because Robolectric does not move covered activities
        // through their lifecycle on its own.
        home.pause();
        small.get().findViewById(R.id.add).performClick();
        ActivityController<Activity> add = next(small.get());
        small.pause();
        verify(add, "acc5509");
        waitFor(() -> add.get().isFinishing());
        // The add screen's result code is delivered to the list screen by hand, as if it had come
        // back from startActivityForResult.
        shadowOf(small.get()).receiveResult(add.get().getIntent(), shadowOf(add.get()).getResultCode(), null);
        add.pause().stop().destroy();
        small.resume();
        // The list reloads on resume, so the test waits for exactly one row, then its account
        // label, then its drawn avatar.
        waitFor(() -> ((ListView) small.get().findViewById(R.id.listview)).getChildCount() == 1);
        waitText("号：acc5509");
        ListView list = small.get().findViewById(R.id.listview);
        waitFor(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.user_images)).getDrawable() != null);
        shot("acc_small_list");

        // Select mode followed by a tap on the row makes that account's userid the small_uid, both
        // in memory and in the saved file.
        small.get().findViewById(R.id.select).performClick();
        tapRow("筷抓用户5509");
        assertEquals(application.small.get(0).userid, application.small_uid);
        assertEquals(application.small_uid, privateData().small_uid);
        small.get().findViewById(R.id.exit_layout).performClick();
        small.pause().stop().destroy();
        home.resume();
        // The task hall on the home screen must name the selected secondary account.
        tap("互动大厅");
        waitText("当前互粉号：筷抓用户5509");
        shot("acc_small_task");
    }

    @Test
    public void qrcodeLogin() {
        // Sets login_type to 2 so that login goes through the QR-code screen. The finally block
        // sets it back to 1 so later tests use account-number login.
        server.Backend b = AppHost.backend();
        b.cat.getAsJsonObject("update").addProperty("login_type", 2);
        try {
            ActivityController<acHome> home = start();
            home.get().findViewById(R.id.login).performClick();
            ActivityController<Activity> qr = next(home.get());
            home.pause();
            waitFor(() -> ((ImageView) qr.get().findViewById(R.id.qrcode)).getDrawable() != null);
            shot("acc_qrcode");
            // Marks the code as scanned for that account. The screen checks on a timer, so the
            // main looper is moved on two seconds at a time until the screen finishes.
            server.Accounts.scan("hrg_ajin");
            waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                return qr.get().isFinishing();
            });
            ActivityController<Activity> login = next(qr.get());
            qr.pause().stop().destroy();
            // With a null account the scan already supplied it, so only the confirmation steps
            // run.
            verify(login, null);
            waitFor(() -> login.get().isFinishing() && application.login);
            login.pause().stop().destroy();
            home.resume();
            assertEquals("3300004", application.kwaiuser);
            tap("用户中心");
            waitText("阿金");
            shot("acc_qrcode_user");
        } finally {
            b.cat.getAsJsonObject("update").addProperty("login_type", 1);
        }
    }

    @Test
    public void emptyRepliesKeepTheLoginScreen() {
        server.Backend b = AppHost.backend();
        ActivityController<acHome> home = start();
        home.get().findViewById(R.id.login).performClick();
        ActivityController<Activity> login = next(home.get());
        home.pause();
        try {
            // Each entry makes the backend answer that request with an empty body. The sameCity
            // call fails first with its own toast. After the list is cleared, the login call fails
            // during verify with another toast.
            b.empty.add("myuser.php?sameCity");
            ((TextView) login.get().findViewById(R.id.editText)).setText("acc5504");
            login.get().findViewById(R.id.button).performClick();
            waitFor(() -> "解析sameCity数据失败".equals(ShadowToast.getTextOfLatestToast()));
            b.empty.clear();
            b.empty.add("myuser.php?login");
            verify(login, "acc5504");
            waitFor(() -> "解析登录数据失败-2".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            b.empty.clear();
        }
        // After both failures the login screen is still open and no user is logged in.
        assertFalse(login.get().isFinishing() || application.login);
    }

    @Test
    public void wechatStartsEntryFirst() {
        // Cleared so that the test shows WXEntryActivity creating the API object itself when it is
        // the first thing started.
        application.wxapi = null;
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = BaseResp.ErrCode.ERR_OK;
        auth.state = "wechat_login";
        auth.code = "wx-code-5";
        Intent got = wechat(auth);
        assertNotNull(application.wxapi);
        // An auth response gives type 0 and carries the code, while a share response with the
        // sharing transaction gives type 1.
        assertEquals(0, got.getIntExtra("type", -1));
        assertEquals("wx-code-5", got.getStringExtra("wx_code"));

        SendMessageToWX.Resp share = new SendMessageToWX.Resp();
        share.errCode = BaseResp.ErrCode.ERR_OK;
        share.transaction = "wechat_share";
        assertEquals(1, wechat(share).getIntExtra("type", -1));
    }

    /** Plays WeChat: starts WXEntryActivity with the response as WeChat sends it; returns the app's broadcast. */
    private static Intent wechat(BaseResp resp) {
        // Writes the response into a bundle the way WeChat sends it, then adds the message extras
        // the SDK reads before it dispatches the response to the activity.
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp?appid=" + RuntimeEnvironment.getApplication().getString(R.string.wx_app_id);
        int sdk = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdk).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"));
        ActivityController<WXEntryActivity> wx = Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
        // The entry activity must finish during setup and leave the app's WeChat broadcast as the
        // latest one.
        assertTrue(wx.get().isFinishing());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.taltetix.WEIXIN_RECEIVER", last.getAction());
        return last;
    }

    /** acKwaiLogin with the account entered (or already scanned when null): the double-click step, then back in the app. */
    private static void verify(ActivityController<Activity> login, String account) {
        // When an account is given, it is entered and submitted. The test then waits for the bu2
        // block, presses button2, confirms with 下一步, and stops and restarts the activity the way
        // leaving the app and coming back would.
        if (account != null) {
            ((TextView) login.get().findViewById(R.id.editText)).setText(account);
            login.get().findViewById(R.id.button).performClick();
        }
        waitFor(() -> login.get().findViewById(R.id.bu2).getVisibility() == View.VISIBLE);
        login.get().findViewById(R.id.button2).performClick();
        tap("下一步");
        login.pause().stop();
        login.restart().resume();
    }

    private static Activity openHistory(ActivityController<acHome> home) {
        home.get().findViewById(R.id.login).performClick();
        Activity login = next(home.get()).get();
        tap("历史账号快捷登录");
        return login;
    }

    /** Waits for the row with the given username in a list that takes taps (a dialog's list). */
    private static View row(String username) {
        // A one-element array lets the lambda hand the found row back out.
        View[] row = new View[1];
        waitFor(() -> {
            for (View root : AppHost.windows()) {
                ListView list = root.findViewById(R.id.listview);
                // Only lists that have a click listener are searched, which selects the dialog's
                // list over other lists that share the same id.
                for (int i = 0; list != null && list.getOnItemClickListener() != null && i < list.getChildCount(); i++) {
                    row[0] = list.getChildAt(i);
                    if (((TextView) row[0].findViewById(R.id.username)).getText().toString().equals(username)) {
                        return true;
                    }
                }
            }
            return false;
        });
        // Once waitFor has seen true, the last row assigned is the one that matched.
        return row[0];
    }

    private static void tapRow(String username) {
        View row = row(username);
        ListView list = (ListView) row.getParent();
        // Clicks through the ListView so its item-click listener runs, then idles the main looper
        // so any posted work finishes.
        list.performItemClick(row, list.indexOfChild(row), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Entity.PrivateData privateData() {
        // Parses the private.json contents returned by funClass into PrivateData, so tests can
        // compare saved values with the ones in memory.
        return new Gson().fromJson(funClass.读内部数据(RuntimeEnvironment.getApplication(), "private.json"), Entity.PrivateData.class);
    }
}
