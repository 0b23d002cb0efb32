/*
 * Static helpers. Three read the brand, model and OS release from android.os.Build. initWxapi
 * creates the WeChat API object from the app id string resource, stores it in application.wxapi
 * and registers the app with it. isNewer compares dotted version strings segment by segment as
 * integers.
 */
package com.taltetix.parttime.utils;

import android.content.Context;
import android.os.Build;

import com.taltetix.parttime.R;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Device facts sent with the login request, the WeChat SDK set-up and the version check.
 */
public class systemUtils {

    //手机厂商
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    //手机型号
    public static String getSystemModel() {
        return Build.MODEL;
    }

    //系统版本号
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    //创建微信SDK对象 application.wxapi 并注册应用
    public static void initWxapi(Context context) {
        String appId = context.getString(R.string.wx_app_id);
        // The true argument asks the SDK to check signatures, and the same app id is used for both
        // creation and registration.
        application.wxapi = WXAPIFactory.createWXAPI(context, appId, true);
        application.wxapi.registerApp(appId);
    }

    /**
     * 比较版本号，如 "1.2.10" 比 "1.2.9" 新。缺少的段按 0 计，非数字的段按 0 计。
     */
    public static boolean isNewer(String ver, String current) {
        if (ver == null || current == null) {
            return false;
        }
        // split takes a regular expression, so the dot is escaped. For example, "1.2.10" gives the
        // segments 1, 2 and 10.
        String[] a = ver.split("\\.");
        String[] b = current.split("\\.");
        // Walks the longer of the two lengths. Comparing "1.2" with "1.2.0" ends with all segments
        // equal and returns false. Comparing "1.3" with "1.2.9" is decided at the second segment,
        // 3 against 2, and returns true.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? toInt(a[i]) : 0;
            int y = i < b.length ? toInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        // Every segment is equal, so the version is not newer.
        return false;
    }

    private static int toInt(String s) {
        try {
            // trim allows spaces around a segment. A segment too large for an int also fails to
            // parse and counts as 0.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
