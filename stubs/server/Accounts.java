// Backend stand-in for tests / the start harness: accounts (myuser.php login, small, small_status, sameCity, kwai_number, user_info, bindingSpread, verfiterCode),
// and beside it the stand-in of the video site's QR-code sign-in service (qrlogin/start, qrlogin/scanResult; the app finds it through
// the setting kwai_qr_url); a test's call to scan() plays the phone that scans the code.
package server;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public class Accounts {

    public static void register(Backend b) {
        // the work a new account double-clicks to prove it is the owner (acKwaiLogin p1/p2)
        b.register("myuser.php", "sameCity", r -> {
            String userId = b.cat.getAsJsonObject("update").getAsJsonObject("bd_gifson").get("userId").getAsString();
            String photoId = b.cat.getAsJsonObject("update").getAsJsonObject("bd_gifson").get("photoId").getAsString();
            for (Backend.Order o : b.orders) {
                if (o.status == 0 && !o.photo_id.equals(o.kwai_user)) {
                    userId = o.kwai_user;
                    photoId = o.photo_id;
                    break;
                }
            }
            issued(b).add(userId + "/" + photoId);
            return Backend.ok("").with("user_id", userId).with("photo_id", photoId);
        });

        b.register("myuser.php", "kwai_number", r -> {
            String k = r.str("kwai_user");
            JsonObject a = b.kwaiAccount(k);
            if (a != null) {
                return Backend.ok(a.get("user_id").getAsString());
            }
            // ids starting with 0 are accounts the video site does not know; any other id is its own user id
            if (k.startsWith("0")) {
                return Backend.fail(1121, "未查找到该筷抄号信息");
            }
            return Backend.ok(k);
        });

        b.register("myuser.php", "login", r -> {
            String kwai = r.str("kwai_user");
            if (kwai.isEmpty()) {
                return Backend.fail(0, "请输入筷抄账号");
            }
            Backend.User u = b.byKwai.get(kwai);
            if (r.num("verfiterType") == 1) {
                if (!issued(b).contains(r.str("p1") + "/" + r.str("p2"))) {
                    return Backend.fail(0, "验证失败，请先在筷抄中双击指定作品");
                }
            } else if (u == null) {
                return Backend.fail(0, "该账号还没有验证过，请先验证筷抄账号");
            }
            if (u == null) {
                u = b.newUser(kwai);
                u.channel = r.str("channel");
                Backend.User up = b.users.get(r.str("spreadid"));
                if (up != null) {
                    invite(b, u, up);
                }
            }
            return Backend.ok("登录成功").with("userid", u.userid).with("token", u.token).with("daili", u.daili).with("issc", u.issc)
                    .with("username", u.username).with("money", u.money).with("userPort", u.userPort)
                    .with("spread2_status", spread2(u)).with("spread_num", u.spread_num).with("spread_money", u.spread_money)
                    .with("svip_exp", u.svip_exp).with("bd_gifuserid", "").with("top_num", u.top_num).with("small", u.small)
                    .with("phone", u.phone).with("wx_refresh_token", "").with("wx_openid", "");
        });

        b.register("myuser.php", "user_info", r -> {
            Backend.User u = r.user();
            return Backend.ok("").with("userid", u.userid).with("money", u.money).with("daili", u.daili).with("issc", u.issc)
                    .with("svip_exp", u.svip_exp).with("spread_num", u.spread_num).with("spread_money", u.spread_money)
                    .with("small", u.small).with("top_num", u.top_num);
        });

        b.register("myuser.php", "small_status", r -> {
            String why = smallRefusal(b, r.user(), r.str("kwai_user"));
            return why == null ? Backend.ok("可以绑定") : Backend.fail(0, why);
        });

        b.register("myuser.php", "small", r -> {
            Backend.User u = r.user();
            String kwai = r.str("kwai_user");
            String why = smallRefusal(b, u, kwai);
            if (why == null && !issued(b).contains(r.str("p1") + "/" + r.str("p2"))) {
                why = "验证失败，请先用小号在筷抄中双击指定作品";
            }
            if (why != null) {
                return Backend.fail(0, why);
            }
            Backend.Small s = new Backend.Small();
            s.userid = b.nextId();
            s.kwai_user = kwai;
            JsonObject a = b.kwaiAccount(kwai);
            s.username = a == null ? "筷抓用户" + kwai.substring(Math.max(0, kwai.length() - 4)) : a.get("name").getAsString();
            s.userport = a == null ? b.img("u" + kwai) : a.get("port").getAsString();
            u.small.add(s);
            return Backend.ok("添加小号成功").with("userPort", s.userport).with("username", s.username);
        });

        b.register("myuser.php", "bindingSpread", r -> {
            Backend.User u = r.user();
            Backend.User up = b.users.get(r.str("spreadid"));
            if (!u.spreadid.isEmpty()) {
                return Backend.fail(0, "你已经领取过受邀礼物了");
            }
            if (!spread2(u)) {
                return Backend.fail(0, "领取入口已关闭（仅注册24小时内可领取）");
            }
            if (up == null || up == u) {
                return Backend.fail(0, "朋友ID不正确");
            }
            int money = invite(b, u, up);
            return Backend.ok("领取成功，获得" + money + "积分").with("money", money);
        });

        b.register("myuser.php", "verfiterCode", r -> {
            Backend.User u = r.user();
            if (r.str("codeTicket").isEmpty() || r.str("randStr").isEmpty()) {
                return Backend.fail(0, "人机验证失败，请重试");
            }
            u.needCaptcha = false;
            u.cancels = 0;
            return Backend.ok("验证成功");
        });

        // QR-code sign-in service: a new code (Entity.kwaiQrcode) ...
        b.register("qrlogin/start", null, r -> {
            String token = UUID.randomUUID().toString().replace("-", "");
            codes(b).put(token, null);
            return new Backend.Json().with("result", 1).with("qrLoginToken", token).with("qrLoginSignature", Backend.b64(token))
                    .with("imageData", java.util.Base64.getEncoder().encodeToString(qrPng(token)));
        });

        // ... and whether a phone has scanned it (Entity.kwaiQrcodeScanResult: 1 scanned, 2 waiting)
        b.register("qrlogin/scanResult", null, r -> {
            String token = r.str("qrLoginToken");
            if (!codes(b).containsKey(token)) {
                return new Backend.Json().with("result", 3).with("error_msg", "二维码已失效，轻触二维码刷新");
            }
            String kwai = codes(b).get(token);
            if (kwai == null) {
                return new Backend.Json().with("result", 2).with("error_msg", "等待扫码");
            }
            codes(b).remove(token);
            JsonObject a = b.kwaiAccount(kwai);
            return new Backend.Json().with("result", 1).with("user", new Backend.Json().with("user_id", a == null ? kwai : a.get("user_id").getAsString())
                    .with("user_name", a == null ? "筷抓用户" + kwai.substring(Math.max(0, kwai.length() - 4)) : a.get("name").getAsString())
                    .with("headurl", a == null ? b.img("u" + kwai) : a.get("port").getAsString()));
        });
    }

    /** Plays the phone: the video-site account kwai (account number or user id) scans the newest code shown. */
    public static void scan(String kwai) {
        Backend b = Backend.get();
        synchronized (b) {
            String last = null;
            for (String t : codes(b).keySet()) {
                last = t;
            }
            codes(b).put(last, kwai);
        }
    }

    /** QR codes handed out: token → the account that scanned it (null while waiting). */
    static Map<String, String> codes(Backend b) {
        return b.area("qrlogin", LinkedHashMap::new);
    }

    /** A QR-like picture of the token: three finder squares and modules from the token. */
    static byte[] qrPng(String token) throws Exception {
        int n = 25, s = 8;
        BufferedImage img = new BufferedImage((n + 2) * s, (n + 2) * s, BufferedImage.TYPE_INT_RGB);
        Random rnd = new Random(token.hashCode());
        for (int y = 0; y < n + 2; y++) {
            for (int x = 0; x < n + 2; x++) {
                int mx = x - 1, my = y - 1;
                boolean dark = rnd.nextBoolean();
                int ox = mx < 8 ? 0 : n - 7, oy = my < 8 ? 0 : n - 7;
                if ((mx < 8 || mx >= n - 8) && (my < 8 || my >= n - 8) && !(mx >= n - 8 && my >= n - 8)) {
                    int d = Math.max(Math.abs(mx - ox - 3), Math.abs(my - oy - 3));
                    dark = d <= 3 && d != 2;
                }
                if (mx < 0 || my < 0 || mx >= n || my >= n) {
                    dark = false;
                }
                for (int i = 0; i < s; i++) {
                    for (int j = 0; j < s; j++) {
                        img.setRGB(x * s + i, y * s + j, dark ? 0x000000 : 0xFFFFFF);
                    }
                }
            }
        }
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bo);
        return bo.toByteArray();
    }

    /** user_id/photo_id pairs handed out by sameCity. */
    static Set<String> issued(Backend b) {
        return b.area("sameCity", HashSet::new);
    }

    /** The invite gift can be taken within 24 hours of registering, once. */
    static boolean spread2(Backend.User u) {
        return u.spreadid.isEmpty() && System.currentTimeMillis() - u.created < 86400000L;
    }

    /** Binds u to inviter up; both get the gift. Returns the points u got. */
    static int invite(Backend b, Backend.User u, Backend.User up) {
        int money = b.setting("bind_spread_money");
        u.spreadid = up.userid;
        b.change(u, money, "受邀礼物", "填写朋友ID " + up.userid);
        b.change(up, money, "邀请奖励", "邀请 " + u.username + " 注册");
        up.spread_num++;
        up.spread_money += money;
        up.dailiRecords.add(0, new Backend.Json().with("title", "拉新奖励").with("content", u.username + " 通过你的邀请注册")
                .with("time", Backend.now()).with("money", 0.0));
        return money;
    }

    static String smallRefusal(Backend b, Backend.User u, String kwai) {
        if (kwai.isEmpty()) {
            return "请输入小号的筷抄号";
        }
        if (kwai.equals(u.kwai_user)) {
            return "不能把主号绑定为小号";
        }
        for (Backend.User o : b.users.values()) {
            for (Backend.Small s : o.small) {
                if (s.kwai_user.equals(kwai)) {
                    return o == u ? "该小号已经绑定过了" : "该筷抄号已被其他用户绑定";
                }
            }
        }
        if (b.byKwai.containsKey(kwai)) {
            return "该筷抄号已注册为主号，不能绑定为小号";
        }
        if (u.small.size() >= b.setting("small_max")) {
            return "小号数量已达上限（" + b.setting("small_max") + "个）";
        }
        return null;
    }
}
