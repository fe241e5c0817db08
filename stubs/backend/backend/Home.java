/*
 * Stand-in backend: the home page (service shortcuts, banner, banner services, headline and latest
 * articles, all drawn from the seeded services and articles), the app's latest version and its APK.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

class Home {
    static void register(final Backend b) {
        b.on("home/getHomeInfo", call -> {
            JSONObject home = b.db.getJSONObject("home");
            JSONObject data = new JSONObject();
            data.put("services", Services.services(b, home));
            data.put("bannerServices", Services.services(b, new JSONObject().fluentPut("serviceList", home.getJSONArray("bannerServices"))));
            JSONArray banners = new JSONArray();
            for (Object id : home.getJSONArray("bannerIds")) {
                JSONObject article = b.find("articles", "id", id);
                banners.add(new JSONObject().fluentPut("id", id).fluentPut("title", article.getString("title"))
                        .fluentPut("image", article.getJSONArray("imageList").getString(0)));
            }
            data.put("bannerList", banners);
            data.put("channelId", home.getIntValue("channelId"));
            data.put("headNews", b.find("articles", "id", home.getIntValue("headNewsId")));
            List<JSONObject> latest = Services.articles(b, home.getIntValue("latestChannelId"));
            data.put("articleList", new ArrayList<>(latest.subList(0, Math.min(5, latest.size()))));
            return data;
        });

        b.on("version/getLatest", call -> b.db.getJSONObject("version"));

        b.on("app/police.apk", call -> {
            try {
                return new Backend.Page("application/vnd.android.package-archive", Backend.seeded("app/police.apk"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });

        b.on("download.html", call -> {
            JSONObject version = b.db.getJSONObject("version");
            return new Backend.Page("<html><head><meta charset=\"utf-8\"><title>下载掌上公安</title></head><body>"
                    + "<h3>掌上公安 " + version.getIntValue("versionNo") + "</h3><p>" + version.getString("describe")
                    + "</p><a href=\"" + version.getString("url") + "\">下载安装包</a></body></html>");
        });
    }
}
