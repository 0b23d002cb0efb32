/*
 * Start harness: plays the host (the phone) for the app under Robolectric. It starts the backend
 * stand-in (stubs/server) on the port of the app's own config setting, launches the launcher acHome,
 * lets the start-up requests finish, prints the texts on the screen and saves a PNG of each tab under
 * the build directory. Run: mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
 * Its static helpers (wait, screen texts, PNG, taps) serve the tests as well.
 */
package com.taltetix.parttime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetix.parttime.activity.acHome;
import com.taltetix.parttime.utils.application;
import com.taltetix.parttime.utils.fancyshowcase.FancyShowCaseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

    /** Starts the backend stand-in where the app's config setting points. */
    public static server.Backend backend() {
        Uri conf = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.config_url));
        return server.Backend.start(conf.getPort());
    }

    /**
     * Starts the backend, launches acHome as a new process would (the saved state is what private.json
     * holds) and waits until its tabs are shown.
     */
    public static ActivityController<acHome> launch() {
        ActivityController<acHome> home = startApp();
        waitFor(() -> home.get().findViewById(R.id.content) != null
                && ((ViewGroup) home.get().findViewById(R.id.content)).getChildCount() == 4);
        return home;
    }

    /** Starts the backend and launches acHome as a new process would, without waiting for its data. */
    public static ActivityController<acHome> startApp() {
        backend();
        application.login = false;
        application.token = "";
        application.userid = "";
        application.kwaiuser = "";
        application.spreadId = "";
        application.lishi_kwaiuser = null;
        application.small.clear();
        application.small_uid = 0;
        application.gg_id = 0;
        // The phone plays the app's sounds; Robolectric's player needs to be told each file exists.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        return Robolectric.buildActivity(acHome.class).setup();
    }

    /** Builds and shows the activity that the given one started last (pausing the starter, as a phone does). */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            throw new AssertionError("no activity started; screen: " + screenText());
        }
        try {
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(c, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Logs in from the task hall through acKwaiLogin with the given account id: the account lookup,
     * sameCity, the double-click in the video app (a host that is not here: only the intent to it
     * happens), then back in the app the login itself. Returns when the task hall shows its tiles.
     */
    public static void login(ActivityController<acHome> home, String account) {
        home.get().findViewById(R.id.login).performClick();
        ActivityController<Activity> login = next(home.get());
        home.pause();
        ((TextView) login.get().findViewById(R.id.editText)).setText(account);
        login.get().findViewById(R.id.button).performClick();
        waitFor(() -> login.get().findViewById(R.id.bu2).getVisibility() == View.VISIBLE);
        login.get().findViewById(R.id.button2).performClick();
        tap("下一步");
        login.pause().stop();
        login.restart().resume();
        waitFor(() -> login.get().isFinishing() && application.login);
        login.pause().stop().destroy();
        home.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Runs the main looper and lets background requests finish until the condition holds (15 s at most). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.call()) {
                    return;
                }
            } catch (Exception e) {
                // not yet
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; screen: " + screenText());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until some visible text on any window contains the given text. */
    public static void waitText(String text) {
        waitFor(() -> screenText().contains(text));
    }

    /** The window root views of unfinished activities, bottom first: each activity, then its dialogs. */
    @SuppressWarnings("unchecked")
    public static List<View> windows() {
        try {
            Class<?> wmg = Class.forName("android.view.WindowManagerGlobal");
            Object global = wmg.getMethod("getInstance").invoke(null);
            Field f = wmg.getDeclaredField("mViews");
            f.setAccessible(true);
            List<View> all = (List<View>) f.get(global);
            List<View> open = new ArrayList<>();
            List<Integer> order = new ArrayList<>();
            for (View root : all) {
                Activity owner = activity(root);
                if (owner == null || !owner.isFinishing()) {
                    open.add(root);
                    // an activity's dialogs stand right above that activity's own window
                    int base = all.size();
                    for (int i = 0; i < all.size() && owner != null; i++) {
                        if (activity(all.get(i)) == owner && ((WindowManager.LayoutParams) all.get(i).getLayoutParams()).type
                                == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                            base = i;
                            break;
                        }
                    }
                    order.add(base * 10000 + ((WindowManager.LayoutParams) root.getLayoutParams()).type);
                }
            }
            List<View> sorted = new ArrayList<>(open);
            sorted.sort((a, b) -> Integer.compare(order.get(open.indexOf(a)), order.get(open.indexOf(b))));
            return sorted;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Activity activity(View root) {
        Context c = root.getContext();
        try {
            // an activity's own window has a DecorContext that holds the activity weakly
            Field f = c.getClass().getDeclaredField("mContext");
            f.setAccessible(true);
            c = (Context) ((java.lang.ref.WeakReference<?>) f.get(c)).get();
        } catch (Exception e) {
            // a dialog's context wraps its activity
        }
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    /** Every visible text on screen, one per line. */
    public static String screenText() {
        StringBuilder out = new StringBuilder();
        for (View root : windows()) {
            texts(root, out);
        }
        return out.toString();
    }

    /** Every visible text in the view, one per line. */
    public static String textOf(View v) {
        StringBuilder out = new StringBuilder();
        texts(v, out);
        return out.toString();
    }

    /** Closes the server notice, when one shows. */
    public static void closeNotice() {
        for (View root : windows()) {
            if (root.findViewById(R.id.text_view) != null) {
                root.findViewById(R.id.exit).performClick();
            }
        }
    }

    /** Taps away the task hall's first-use tips (FancyShowCaseView on the decor), one after another. */
    public static void closeTips(Activity home) {
        ViewGroup decor = (ViewGroup) home.getWindow().getDecorView();
        while (decor.getChildAt(decor.getChildCount() - 1) instanceof FancyShowCaseView) {
            decor.getChildAt(decor.getChildCount() - 1).performClick();
        }
    }

    private static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The text of the latest toast (MToast's own view), or "" when none was shown. */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return "";
        }
        return textOf(t.getView()).trim();
    }

    /** Clicks the first visible view on any window, topmost first, whose text is exactly the given one, once it shows. */
    public static void tap(String text) {
        View[] hit = new View[1];
        waitFor(() -> (hit[0] = topmost(text)) != null);
        hit[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View topmost(String text) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = find(roots.get(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The body of a GET of the url, as a WebView or the app reads it from the stand-in. */
    public static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** Lets the frame of a just-shown dialog be laid out, then saves the PNG. */
    public static void look(String name) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shot(name);
    }

    /** Saves a PNG of all windows, dialogs drawn over the activity, as <build dir>/shots/name.png. */
    public static void shot(String name) {
        List<View> roots = windows();
        View base = roots.get(0);
        for (View root : roots) {
            if (root.getWidth() * root.getHeight() > base.getWidth() * base.getHeight()) {
                base = root;
            }
        }
        Bitmap b = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        for (View root : roots) {
            int gravity = ((WindowManager.LayoutParams) root.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK;
            int free = b.getHeight() - root.getHeight();
            canvas.save();
            canvas.translate((b.getWidth() - root.getWidth()) / 2f, gravity == Gravity.TOP ? 0 : gravity == Gravity.BOTTOM ? free : free / 2f);
            root.draw(canvas);
            canvas.restore();
        }
        File dir = new File(System.getProperty("shots.dir", "target/shots"));
        dir.mkdirs();
        try (FileOutputStream o = new FileOutputStream(new File(dir, name + ".png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void start() {
        ActivityController<acHome> home = launch();
        System.out.println("== start ==\n" + screenText());
        shot("home_start");
        // the user closes the server notice and taps the first-use tip away
        closeNotice();
        closeTips(home.get());
        ViewGroup decor = (ViewGroup) home.get().getWindow().getDecorView();
        String[] tabs = {"互动大厅", "福利", "业务社区", "用户中心"};
        for (int i = tabs.length - 1; i >= 0; i--) {
            tap(tabs[i]);
            long shown = System.currentTimeMillis();
            waitFor(() -> System.currentTimeMillis() > shown + 1000); // the images come in
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // and fade in
            System.out.println("== " + tabs[i] + " ==\n" + screenText());
            shot("home_" + i);
        }
        home.pause().stop().destroy();
    }

    /** Clicks the row or tile (item of the innermost ListView/GridView, topmost window first) showing exactly the given text. */
    public static void tapItem(String text) {
        waitFor(() -> {
            List<View> roots = windows();
            for (int i = roots.size() - 1; i >= 0; i--) {
                if (clickItem(roots.get(i), text)) {
                    return true;
                }
            }
            return false;
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean clickItem(View v, String text) {
        if (v.getVisibility() != View.VISIBLE || !(v instanceof ViewGroup)) {
            return false;
        }
        ViewGroup g = (ViewGroup) v;
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            if (clickItem(c, text)) {
                return true;
            }
            if (g instanceof android.widget.AdapterView && find(c, text) != null) {
                android.widget.AdapterView<?> a = (android.widget.AdapterView<?>) g;
                int pos = a.getFirstVisiblePosition() + i;
                a.performItemClick(c, pos, a.getItemIdAtPosition(pos));
                return true;
            }
        }
        return false;
    }
}
