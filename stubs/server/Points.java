// Backend stand-in for tests / the start harness: points records, the user's VIP privileges and the free-points rewards (listapi.php getMoneyRecord, myuser.php SvipPrivile / signIn / wxFollow).
package server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Points {

    public static void register(Backend b) {
        b.register("listapi.php", "getMoneyRecord", r -> {
            return Backend.ok("").with("data", b.page(r.user().records, r));
        });

        b.register("myuser.php", "SvipPrivile", r -> {
            Backend.Json j = Backend.ok("");
            b.vip(r.user()).entrySet().forEach(e -> j.put(e.getKey(), e.getValue().getAsString()));
            return j;
        });

        b.register("myuser.php", "signIn", r -> signIn(b, r.user()));

        b.register("myuser.php", "wxFollow", r -> {
            Backend.User u = r.user();
            Set<String> followed = b.area("wxFollow", HashSet::new);
            if (!followed.add(u.userid)) {
                return Backend.fail(0, "你已经领取过关注奖励了");
            }
            int money = mian(b, "wx");
            b.change(u, money, "关注公众号", "关注公众号奖励");
            return Backend.ok("领取成功，获得" + money + "积分").with("money", money);
        });
    }

    /** Signs the user in once a day: the 签到 row of acMian and the 每日签到 welfare page. */
    static Backend.Json signIn(Backend b, Backend.User u) {
        Map<String, String> signed = b.area("signIn", HashMap::new);
        String day = Backend.now().substring(0, 10);
        if (day.equals(signed.get(u.userid))) {
            return Backend.fail(0, "今天已经签到过了，明天再来吧");
        }
        signed.put(u.userid, day);
        int money = mian(b, "sign");
        b.change(u, money, "每日签到", "签到奖励");
        return Backend.ok("签到成功，获得" + money + "积分").with("money", money);
    }

    /** The points of a reward in the start-up data's mian block. */
    static int mian(Backend b, String k) {
        return b.cat.getAsJsonObject("update").getAsJsonObject("mian").get(k).getAsInt();
    }
}
