/*
 * Robolectric tests of the user tab and the screens it opens, run against the server.Backend fake.
 * They cover account display and friend binding, items that need a login, help and web pages with
 * downloads and load errors, an intent-based customer service link, the live room list and its
 * badge, and the settings screen's update check, download and cache clearing. userTab closes the
 * hall's tips, selects the tab and returns fragment 3's view. Static fields of application are set
 * in @Before and put back in @After, because they outlive each test.
 */
package com.taltetix.parttime;

import static com.taltetix.parttime.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.google.gson.JsonObject;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.taltetix.parttime.activity.acHome;
import com.taltetix.parttime.utils.application;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UserCentreTest {

    @Before
    public void loggedOut() {
        // gg_display is set to 0 before each launch; the tests here never close a notice.
        application.spread2_status = false;
        backend().cat.getAsJsonObject("update").addProperty("gg_display", 0);
    }

    @After
    public void reset() {
        server.Backend.get().reset();
        // liveDot is static and set to "1" by the live-room test, so it is put back here.
        application.liveDot = "0";
    }

    /** Closes the task hall's first-run tips and opens the user tab; returns its view. */
    private static View userTab(ActivityController<acHome> home) {
        closeTips(home.get());
        tap("用户中心");
        return home.get().getSupportFragmentManager().getFragments().get(3).getView();
    }



    @Test
    public void userTabShowsAccountAndBindsAFriendsId() {
        ActivityController<acHome> home = launch();
        login(home, "5510001");
        View user = userTab(home);
        // A new account shows 100 points and 0 of 100 experience.
        assertEquals("100", ((TextView) user.findViewById(R.id.money)).getText().toString());
        assertTrue(screenText().contains("0/100   [ 还需要100点经验升级 ]\n免费升级VIP"));
        EditText id = user.findViewById(R.id.editText);
        id.setText("100");
        // "100" is rejected as a friend ID with a toast.
        tap("提交");
        assertEquals("请输入正确的朋友ID", toast());
        // Giving the account 350 experience before binding makes the next target 800: 350/800 with
        // 450 to go.
        server.Backend.get().byToken.get(application.token).svip_exp = 350;
        id.setText("10001");
        tap("提交");
        // After binding 10001 the shown points go from 100 to 400 and the binding form is hidden.
        waitFor(() -> ((TextView) user.findViewById(R.id.money)).getText().toString().equals("400"));
        assertEquals(View.GONE, user.findViewById(R.id.binding_layout).getVisibility());
        assertTrue(screenText().contains("350/800   [ 还需要450点经验升级 ]\n查看VIP特权"));
        look("uc_user_bound");
    }

    @Test
    public void gridItemsNeedAnAccount() {
        ActivityController<acHome> home = launch();
        userTab(home);
        for (String item : new String[]{"免费积分", "消耗记录", "我的任务", "疑问解答", "小号管理", "直播间"}) {
            // Logged out, each of these items only toasts and starts no activity.
            tapItem(item);
            assertEquals("老铁，请先验证账号", toast());
            assertNull(shadowOf(home.get()).getNextStartedActivity());
        }
        look("uc_logged_out");
    }

    @Test
    public void helpAndCustomerServiceOpenTheWebPage() {
        ActivityController<acHome> home = launch();
        login(home, "5510003");
        userTab(home);
        tapItem("疑问解答");
        ActivityController<Activity> help = next(home.get());
        waitText("怎么获得积分？");
        look("uc_help");
        tap("联系客服");
        Activity web = next(help.get()).get();
        WebView page = web.findViewById(R.id.webView);
        // The page is help.php with id=kefu and the user's token, under application.apiUrl.
        assertEquals(application.apiUrl + "html/help.php?id=kefu&token=" + application.token, shadowOf(page).getLastLoadedUrl());
        assertEquals("联系客服", ((TextView) web.findViewById(R.id.title)).getText().toString());
        // Simulates the page starting an APK download of the app's own down_url; 32768 is only a
        // content length.
        shadowOf(page).getDownloadListener().onDownloadStart(application.app_str.down_url, "", "", "application/vnd.android.package-archive", 32768);
        DownloadManager dm = (DownloadManager) web.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download is queued with DownloadManager for the same URL and saved under the URL's
        // last path segment.
        assertEquals(application.app_str.down_url, shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
        assertEquals(android.net.Uri.parse(application.app_str.down_url).getLastPathSegment(),
                shadowOf(shadowOf(dm).getRequest(0)).getDestination().getLastPathSegment());
        look("uc_web_kefu");
    }

    @Test
    public void customerServiceIntentOpensAnotherApp() {
        // A kfqq value starting with [intent] makes 联系客服 start an ACTION_VIEW intent for the rest
        // of the string, here without a login.
        server.Backend.get().cat.getAsJsonObject("update").addProperty("kfqq", "[intent]mqqwpa://im/chat?chat_type=wpa&uin=800800");
        ActivityController<acHome> home = launch();
        userTab(home);
        tapItem("联系客服");
        Activity help = next(home.get()).get();
        tap("联系客服");
        Intent qq = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, qq.getAction());
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800800", qq.getDataString());
    }

    @Test
    public void pageThatFailsToLoadOffersReload() {
        ActivityController<acHome> home = launch();
        userTab(home);
        tapItem("联系客服");
        Activity help = next(home.get()).get();
        tap("联系客服");
        Activity web = next(help).get();
        WebView page = web.findViewById(R.id.webView);
        // Reports a refused connection for the loaded URL through the page's WebViewClient.
        shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", shadowOf(page).getLastLoadedUrl());
        waitText("页面加载失败，点击重新加载");
        look("uc_web_error");
        tap("页面加载失败，点击重新加载");
        // Tapping the error text reloads the page once and hides the error.
        assertEquals(1, shadowOf(page).getReloadInvocations());
        assertFalse(screenText().contains("页面加载失败"));
    }

    @Test
    public void liveRoomsOpenTheirLinkAndClearTheBadge() {
        // With the static liveDot at "1", the second item of the lower grid shows its badge.
        application.liveDot = "1";
        ActivityController<acHome> home = launch();
        login(home, "5510005");
        View user = userTab(home);
        GridView grid = user.findViewById(R.id.grigview2);
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.notice).getVisibility());
        tapItem("直播间");
        Activity live = next(home.get()).get();
        waitText("观看直播");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Opening the live list clears the badge.
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.notice).getVisibility());
        ListView list = live.findViewById(R.id.listview);
        Button later = list.getChildAt(1).findViewById(R.id.button1);
        // The second room has not started, so its button is disabled and shows its start time.
        assertFalse(later.isEnabled());
        assertTrue(later.getText().toString().endsWith("20:00 开播"));
        look("uc_live");
        tap("观看直播");
        assertEquals("kwai://live/3300001", shadowOf(live).getNextStartedActivity().getDataString());
    }

    @Test
    public void updateCheckOffersTheNewVersionAndCacheClears() throws Exception {
        // each test has its own storage folder, but Glide 3 keeps the first test's cache folder in statics
        ReflectionHelpers.setStaticField(Glide.class, "glide", null);
        ReflectionHelpers.setStaticField(DiskLruCacheWrapper.class, "wrapper", null);
        ActivityController<acHome> home = launch();
        // 1 MB of images in Glide's cache folder (glideCache)
        File cache = new File(android.os.Environment.getExternalStorageDirectory(), "Android/data/com.taltetix.parttime/cache");
        // The folder may not exist yet in this test's storage, so it is created before the file is
        // written.
        cache.mkdirs();
        try (FileOutputStream o = new FileOutputStream(new File(cache, "image.0"))) {
            o.write(new byte[1024 * 1024]);
        }
        userTab(home);
        tapItem("软件设置");
        Activity set = next(home.get()).get();
        waitText("当前版本 1.0");
        // the 1 MB, and what Glide has cached of the user tab's icons by now
        java.util.regex.Matcher mb = java.util.regex.Pattern.compile("([0-9.]+)MB").matcher(screenText());
        // The regex takes the first number followed by MB on screen.
        assertTrue(mb.find() && Double.parseDouble(mb.group(1)) >= 1.0);
        JsonObject appStr = server.Backend.get().cat.getAsJsonObject("update").getAsJsonObject("app_str");
        appStr.addProperty("service_ver", "1.1");
        tapItem("检查更新");
        waitText("是否升级到1.1版本？");
        look("uc_update");
        // the host runs FileDownloader's service in this process
        Context app = set.getApplicationContext();
        Class<? extends Service> service = FileDownloadService.SeparateProcessService.class;
        // Robolectric runs no separate processes, so the download service's binder is registered
        // to be returned when the app binds that component.
        shadowOf((Application) app).setComponentNameAndServiceForBindService(new ComponentName(app, service),
                Robolectric.setupService(service).onBind(new Intent(app, service)));
        tap("立即升级");
        waitFor(() -> {
            // FileDownloader hands its callbacks to the main thread in 10 ms batches
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Intent install = shadowOf(set).getNextStartedActivity();
            // getNextStartedActivity removes what it returns, so each poll sees the next started
            // activity; the install intent points at 1.1.apk in the cache folder.
            return install != null && install.getData().getPath().endsWith("cache/1.1.apk");
        });
        tapItem("清除图片缓存");
        waitFor(() -> "图片缓存已清除".equals(toast()));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // Clearing drops the shown cache size to 0.00MB.
        assertTrue(screenText().contains("0.00MB"));
        look("uc_settings");
    }

    @Test
    public void updateCheckWithoutNewerVersionSaysSo() {
        ActivityController<acHome> home = launch();
        userTab(home);
        tapItem("软件设置");
        next(home.get());
        tapItem("检查更新");
        // With the Backend's version not raised, 检查更新 only toasts and opens no upgrade dialog.
        waitFor(() -> "当前已是最新版本".equals(toast()));
        assertFalse(screenText().contains("是否升级到"));
    }
}
