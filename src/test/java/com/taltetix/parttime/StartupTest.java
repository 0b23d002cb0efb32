/*
 * Robolectric tests of app start against the server.Backend fake: the first data load, the server
 * notice and update offer, a failed load with retry, and a login that is still in place after
 * relaunch. Tests edit Backend.get().cat before launching where they need other start data, and
 * the Backend is reset after each test.
 */
package com.taltetix.parttime;

import static com.taltetix.parttime.AppHost.*;
import static org.junit.Assert.*;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taltetix.parttime.activity.acHome;
import com.taltetix.parttime.utils.application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartupTest {

    @After
    public void reset() {
        server.Backend.get().reset();
    }

    @Test
    public void startLoadsDataAndShowsTheFourTabs() {
        launch();
        // Before any login the app is logged out yet has already loaded the category data checked
        // below.
        assertFalse(application.login);
        assertEquals(application.webUrl, application.apiUrl);
        assertTrue(screenText().contains("验证筷抄账号后即可开始互动"));
        assertFalse(application.sortData.isEmpty());
        tap("福利");
        waitText("积分夺宝");
        tap("业务社区");
        waitText("作品推广");
        tap("用户中心");
        shot("start_user");
        assertTrue(screenText().contains("免费积分"));
    }

    @Test
    public void noticeShowsOnceAndANewerVersionIsOffered() {
        JsonObject update = server.Backend.get().cat.getAsJsonObject("update");
        // A service version of 1.1, above the app's 1.0, makes the start offer an upgrade.
        update.getAsJsonObject("app_str").addProperty("service_ver", "1.1");
        ActivityController<acHome> first = launch();
        assertTrue(screenText().contains("是否升级到1.1版本？"));
        assertTrue(screenText().contains(update.get("gg_text").getAsString()));
        closeNotice();
        assertFalse(screenText().contains(update.get("gg_text").getAsString()));
        // Once the notice has been closed, a relaunched activity must not show it again.
        first.pause().stop().destroy();
        launch();
        assertFalse(screenText().contains(update.get("gg_text").getAsString()));
    }

    @Test
    public void failedLoadAlertsAndRetries() {
        // Removing the update object makes the start load fail with the 500 alert; putting it back
        // lets 重试 succeed.
        JsonObject update = server.Backend.get().cat.remove("update").getAsJsonObject();
        startApp();
        waitText("网络不太好，请检查网络连接(500)");
        server.Backend.get().cat.add("update", update);
        tap("重试");
        waitFor(() -> screenText().contains("验证筷抄账号后即可开始互动"));
    }

    @Test
    public void loginIsSavedAndAnotherStartIsLoggedIn() {
        ActivityController<acHome> home = launch();
        login(home, "hrg_xiaolv");
        int points = application.money;
        String userid = application.userid;
        // The login state, user id and points are compared across a full destroy and relaunch of
        // the home activity.
        home.pause().stop().destroy();
        home = launch();
        assertTrue(application.login);
        assertEquals(userid, application.userid);
        assertEquals(points, application.money);
        tap("用户中心");
        shot("start_saved_login");
        // Fragment 3 is the user tab that 用户中心 selects.
        TextView money = home.get().getSupportFragmentManager().getFragments().get(3).getView().findViewById(R.id.money);
        assertEquals(Integer.toString(points), money.getText().toString());
    }
}
