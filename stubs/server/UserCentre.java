// Backend stand-in for tests / the start harness: user centre requests (listapi.php liveArr, html/help.json) and the update download file.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class UserCentre {

    public static void register(Backend b) {
        // live rooms as Entity.liveArrlist: started ones since live_ago_min, the others start at the next 20:00
        b.register("listapi.php", "liveArr", r -> {
            List<Backend.Json> l = new ArrayList<>();
            long now = System.currentTimeMillis();
            for (JsonElement e : b.list("live")) {
                JsonObject o = e.getAsJsonObject();
                int status = o.get("status").getAsInt();
                long start = now - o.get("live_ago_min").getAsLong() * 60000L;
                String text = "直播中";
                if (status != 1) {
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.HOUR_OF_DAY, 20);
                    c.set(Calendar.MINUTE, 0);
                    if (c.getTimeInMillis() < now) {
                        c.add(Calendar.DAY_OF_MONTH, 1);
                    }
                    start = c.getTimeInMillis();
                    text = Backend.time(start).substring(5, 16) + " 开播";
                }
                l.add(new Backend.Json().with("intent_url", o.get("intent_url").getAsString())
                        .with("port_image", o.get("port_image").getAsString()).with("username", o.get("username").getAsString())
                        .with("label", o.get("label").getAsString()).with("sign", o.get("sign").getAsString())
                        .with("live_time", o.get("live_time").getAsInt()).with("start_time", (int) (start / 1000))
                        .with("count_time", o.get("count_time").getAsInt()).with("start_time_text", text)
                        .with("type", 1).with("status", status));
            }
            return Backend.ok("").with("data", l);
        });

        b.register("html/help.json", null, r -> b.list("help"));

        // the new version's package offered by app_str.down_url (a small file)
        b.register("download/parttime.apk", null, r -> Backend.page("application/vnd.android.package-archive", new byte[32 * 1024]));
    }
}
