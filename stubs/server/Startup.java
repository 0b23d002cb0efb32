// Backend stand-in for tests / the start harness: start-up config and data (conf.json, listapi.php update/getSort/getDoing_AD/pay_list/SvipPrivileArr) and the static pages and images.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class Startup {

    public static void register(Backend b) {
        b.register("conf.json", null, r -> new Backend.Json().with("msg", true).with("code", 200).with("content", "")
                .with("api_url", b.base).with("url", b.base).with("web_url", b.base));

        b.register("listapi.php", "update", r -> {
            Backend.Json j = Backend.ok("");
            for (Map.Entry<String, JsonElement> e : b.cat.getAsJsonObject("update").entrySet()) {
                j.put(e.getKey(), e.getValue());
            }
            List<Integer> exp = new ArrayList<>();
            for (JsonElement l : b.list("vip_levels")) {
                exp.add(l.getAsJsonObject().get("exp").getAsInt());
            }
            return j.with("exp_list", exp).with("live", liveTop(b));
        });

        b.register("listapi.php", "getSort", r -> {
            JsonArray data = new JsonArray();
            for (JsonElement c : b.list("categories")) {
                JsonObject s = Backend.pick(c.getAsJsonObject(), "sortName", "id", "images", "ios_url", "android_pack");
                JsonArray items = new JsonArray();
                for (JsonElement i : c.getAsJsonObject().getAsJsonArray("data")) {
                    items.add(Backend.pick(i.getAsJsonObject(), "name", "id", "images", "v", "h_price", "isPhoto", "color"));
                }
                s.add("data", items);
                data.add(s);
            }
            return Backend.ok("").with("data", data);
        });

        b.register("listapi.php", "getDoing_AD", r -> Backend.ok("").with("ad", b.list("ads")).with("data", b.list("welfare")));

        b.register("listapi.php", "pay_list", r -> {
            JsonObject u = b.cat.getAsJsonObject("update");
            return Backend.ok("").with("qqpay_str", u.get("qqpay_str")).with("wxpay_str", u.get("wxpay_str"))
                    .with("alipay_str", u.get("alipay_str")).with("data", b.list("pay_list"));
        });

        b.register("listapi.php", "SvipPrivileArr", r -> {
            JsonArray data = new JsonArray();
            for (JsonElement l : b.list("vip_levels")) {
                data.add(Backend.pick(l.getAsJsonObject(), "lv", "vip_area", "refresh", "top_rebate", "money_addition", "lb_time"));
            }
            return Backend.ok("").with("data", data);
        });

        // ------------------------------------------------ pages and files the app opens

        b.register("html/fenleicomm.json", null, r -> b.list("fenleicomm"));

        b.register("html/help.php", null, r -> {
            if (r.str("id").equals("gifshow")) {
                return Backend.html("查看筷抄号教程", "<p>1. 打开筷抄APP，点击左上角菜单</p><p>2. 点击头像进入个人主页</p>"
                        + "<p>3. 头像下方的“筷抄号”即是你的账号，也可以填写筷抄ID</p>");
            }
            if (r.str("id").equals("kefu")) {
                Backend.User u = r.userOrNull();
                return Backend.html("联系客服", "<p>客服工作时间 9:00-21:00</p>" + (u == null ? "" : "<p>你的用户ID：" + u.userid + "</p>"));
            }
            StringBuilder sb = new StringBuilder();
            for (JsonElement e : b.list("help")) {
                sb.append("<p><b>").append(e.getAsJsonObject().get("name").getAsString()).append("</b><br>")
                        .append(e.getAsJsonObject().get("value").getAsString()).append("</p>");
            }
            return Backend.html("疑问解答", sb.toString());
        });

        b.register("html/jump_v2.php", null, r -> {
            String u = r.str("u");
            if (u.isEmpty()) {
                return Backend.html("提示", "<p>链接无效</p>");
            }
            return Backend.html("正在跳转", "<meta http-equiv=\"refresh\" content=\"0;url=" + u + "\"><p><a href=\"" + u + "\">点击继续</a></p>");
        });

        b.register("html/share.html", null, r -> Backend.html("红人阁", "<p>互相双击点赞，作品轻松上热门。下载红人阁，注册就送积分。</p>"));
        b.register("html/reg.html", null, r -> Backend.html("一起来红人阁", "<p>好友邀请你加入红人阁，注册就送积分。</p>"));

        // the page of the welfare item the request names; the sign-in item signs the token's user in
        b.register("html/doing.php", null, r -> {
            JsonObject d = b.find("welfare", "id", r.str("id"));
            if (d == null || !d.getAsJsonObject("content").get("url").getAsString().contains("doing.php?id=" + r.str("id"))) {
                return Backend.html("提示", "<p>活动不存在</p>");
            }
            if (d.has("sign_in")) {
                Backend.User u = r.userOrNull();
                return Backend.html(d.get("title").getAsString(), "<p>" + (u == null ? "请先登录" : Points.signIn(b, u).get("content")) + "</p>");
            }
            return Backend.html(d.get("title").getAsString(), d.get("page").getAsString());
        });

        b.register("html/proxy/money.html", null, r -> {
            Backend.User u = r.userOrNull();
            if (u == null) {
                return Backend.html("佣金提取", "<p>请先登录</p>");
            }
            return Backend.html("佣金提取", "<p>可提取佣金：" + String.format("%.2f", u.daili_money) + "元</p><p>满10元可申请提取，1-3个工作日到账</p>");
        });

        b.register("html/proxy/rmb.html", null, r -> {
            if (r.userOrNull() == null) {
                return Backend.html("提现记录", "<p>请先登录</p>");
            }
            StringBuilder sb = new StringBuilder("<p>暂无提现记录</p>");
            for (JsonElement e : b.list("rmb_images")) {
                sb.append("<p>").append(e.getAsJsonObject().get("name").getAsString()).append("<br><img src=\"")
                        .append(e.getAsJsonObject().get("images").getAsString()).append("\"></p>");
            }
            return Backend.html("提现记录", sb.toString());
        });

        b.register("img/", null, r -> Backend.page("image/png", png(r.path)));
    }

    /** Started live rooms as Entity.liveTopData. */
    public static List<Backend.Json> liveTop(Backend b) {
        List<Backend.Json> l = new ArrayList<>();
        for (JsonElement e : b.list("live")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("status").getAsInt() == 1) {
                l.add(new Backend.Json().with("sign", o.get("sign").getAsString()).with("user_images", o.get("port_image").getAsString())
                        .with("username", o.get("username").getAsString()).with("type", o.get("type").getAsString())
                        .with("intent_url", o.get("intent_url").getAsString()));
            }
        }
        return l;
    }

    /** A small solid-colour PNG, its colour taken from the name. */
    static byte[] png(String name) throws Exception {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.9f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bo);
        return bo.toByteArray();
    }
}
