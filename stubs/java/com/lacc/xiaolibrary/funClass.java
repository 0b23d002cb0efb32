// Stand-in replacement for the xiaolibrary helper class (com.lacc.xiaolibrary.funClass), written here
// on the Android SDK: the static helpers this app calls (MD5, time stamp, random string/number,
// internal file write/read, clipboard, dp to px, HTML text, device ids, paths, navigation bar,
// APK install). 读内部数据 is for the launcher, which reads private.json back.
package com.lacc.xiaolibrary;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

public class funClass {
    private static final Random RANDOM = new SecureRandom();

    /** Lower-case hex MD5 of the UTF-8 bytes, 32 characters. */
    public static String 取MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Current time in milliseconds (13 digits). */
    public static long 取现行时间戳() {
        return System.currentTimeMillis();
    }

    /** A random string of the given length: digits only when 纯数字, else a-z, A-Z and 0-9. */
    public static String 取随机字符串(boolean 纯数字, int length) {
        String chars = 纯数字 ? "0123456789"
                : "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** A random int from min to max, both included. */
    public static int 取随机数(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }

    /** Writes text (UTF-8) to the app's internal file, replacing it. */
    public static boolean 写内部数据(Context context, String data, String fileName) {
        try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Reads the app's internal file as UTF-8 text; "" when it is missing or unreadable. */
    public static String 读内部数据(Context context, String fileName) {
        try (FileInputStream in = context.openFileInput(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    public static void 置剪辑版文本(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static int dp转px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static Spanned toHtml(Context context, String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    /** Settings.Secure.ANDROID_ID, or "" when there is none. */
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The device IMEI where the system still gives it, else the ANDROID_ID. */
    @SuppressWarnings("deprecation")
    public static String 取IMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            if (imei != null) {
                return imei;
            }
        } catch (RuntimeException e) {
            // No READ_PHONE_STATE, or not allowed on this Android version.
        }
        return getAndroidId(context);
    }

    /** The app's data directory, ending in "/". */
    public static String 数据路径(Context context) {
        return context.getApplicationInfo().dataDir + "/";
    }

    /** The external storage root, without a trailing "/". */
    @SuppressWarnings("deprecation")
    public static String SD卡路径() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** Opens the system package installer on the APK file. */
    public static void 安装APK(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /** True when the screen keeps a strip (the navigation bar) below the app's window area. */
    public static boolean 是否存在底部虚拟按键(Activity activity) {
        return 取底部虚拟按键高度(activity) > 0;
    }

    /** Height in px of the strip between the app's display area and the real screen bottom. */
    @SuppressWarnings("deprecation")
    public static int 取底部虚拟按键高度(Activity activity) {
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics app = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        activity.getWindowManager().getDefaultDisplay().getMetrics(app);
        return Math.max(0, real.heightPixels - app.heightPixels);
    }
}
