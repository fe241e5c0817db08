/*
 * Stand-in backend: service categories and their guides, news channels and articles, the searches
 * over them, and the Q&A assistant, which answers with the seeded questions, services and articles
 * that share words (any two characters in a row) with the question. Relative page addresses in the
 * seed are answered as full addresses on this server.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class Services {
    static void register(final Backend b) {
        b.on("service/getServices", call -> {
            JSONArray categories = new JSONArray();
            for (Object o : b.table("services")) {
                JSONObject category = (JSONObject) ((JSONObject) o).clone();
                category.put("serviceList", services(b, category));
                categories.add(category);
            }
            return categories;
        });

        b.on("service/getServiceInfoList", call -> {
            List<JSONObject> rows = new ArrayList<>();
            for (Object o : b.table("guides")) {
                JSONObject guide = (JSONObject) o;
                if (guide.getString("serviceCode").equals(call.param("serviceCode"))) {
                    rows.add(guide(b, guide));
                }
            }
            return rows;
        });

        b.on("guide.html", call -> {
            JSONObject guide = b.find("guides", "id", call.param("id"));
            if (guide == null) {
                throw new Backend.Fail(1, "未找到该指南");
            }
            return page(guide.getString("serviceName"), guide.getString("content"));
        });

        b.on("search/searchServiceByKeywords", call -> {
            List<JSONObject> rows = new ArrayList<>();
            for (Object o : b.table("services")) {
                for (JSONObject service : services(b, (JSONObject) o)) {
                    if (service.getString("serviceName").contains(call.param("keywords"))) {
                        rows.add(service);
                    }
                }
            }
            return list(rows);
        });

        b.on("search/searchBusinessByKeywords", call -> {
            List<JSONObject> rows = new ArrayList<>();
            for (Object o : b.table("guides")) {
                JSONObject guide = (JSONObject) o;
                if (guide.getString("serviceName").contains(call.param("keywords"))) {
                    rows.add(guide(b, guide));
                }
            }
            return list(rows);
        });

        b.on("search/searchNewsByKeywords", call -> {
            List<JSONObject> rows = new ArrayList<>();
            for (Object o : b.table("articles")) {
                JSONObject article = (JSONObject) o;
                if (article.getIntValue("channelId") != 0 && article.getString("title").contains(call.param("keywords"))) {
                    rows.add(article);
                }
            }
            return Backend.page(call, rows, "dataList");
        });

        b.on("channel/getChannelInfo", call -> {
            List<JSONObject> channels = channels(b, call.intParam("id", 1));
            JSONObject data = new JSONObject();
            data.put("channelInfoList", channels);
            data.put("articleInfoList", channels.isEmpty() ? new ArrayList<>()
                    : Backend.page(call, articles(b, channels.get(0).getIntValue("channelId")), "list").get("list"));
            return data;
        });

        b.on("channel/getArticleInfoList", call ->
                Backend.page(call, articles(b, call.intParam("channelId", 0)), "articleInfoList"));

        b.on("article/getContent", call -> article(b, call).getString("content"));

        b.on("information.html", call -> {
            JSONObject article = article(b, call);
            return page(article.getString("title"), article.getString("time") + article.getString("content"));
        });

        b.on("service/getAnswers", call -> {
            String question = call.param("question");
            List<JSONObject> answers = new ArrayList<>();
            for (Object o : b.table("articles")) {
                JSONObject article = (JSONObject) o;
                if (shareWords(question, article.getString("title"))) {
                    answers.add(answer(article.getString("title"), article.getIntValue("channelId") == 0 ? "text" : "article", article.getIntValue("id"), ""));
                }
            }
            for (Object o : b.table("services")) {
                for (JSONObject service : services(b, (JSONObject) o)) {
                    String url = service.getString("serviceUrl");
                    if (shareWords(question, service.getString("serviceName"))) {
                        answers.add(answer(service.getString("serviceName"), url == null ? "service" : "url", service.getIntValue("serviceCode"), url));
                    }
                }
            }
            if (answers.isEmpty()) {
                answers.add(answer("没有找到相关答案，请换个问法试试", "", 0, ""));
            }
            return answers;
        });
    }

    /** A category's services, with their page addresses made full. */
    private static List<JSONObject> services(Backend b, JSONObject category) {
        List<JSONObject> services = new ArrayList<>();
        for (Object s : category.getJSONArray("serviceList")) {
            JSONObject service = (JSONObject) ((JSONObject) s).clone();
            if (service.containsKey("serviceUrl")) {
                service.put("serviceUrl", b.baseUrl() + service.getString("serviceUrl"));
            }
            services.add(service);
        }
        return services;
    }

    private static JSONObject guide(Backend b, JSONObject guide) {
        JSONObject item = new JSONObject();
        item.put("serviceName", guide.getString("serviceName"));
        item.put("serviceUrl", b.baseUrl() + "guide.html?id=" + guide.getIntValue("id"));
        return item;
    }

    private static JSONObject list(List<JSONObject> rows) {
        JSONObject data = new JSONObject();
        data.put("dataList", rows);
        return data;
    }

    private static List<JSONObject> channels(Backend b, int parentId) {
        List<JSONObject> channels = new ArrayList<>();
        for (Object o : b.table("channels")) {
            if (((JSONObject) o).getIntValue("parentId") == parentId) {
                channels.add((JSONObject) o);
            }
        }
        return channels;
    }

    private static List<JSONObject> articles(Backend b, int channelId) {
        List<JSONObject> articles = new ArrayList<>();
        for (Object o : b.table("articles")) {
            if (((JSONObject) o).getIntValue("channelId") == channelId) {
                articles.add((JSONObject) o);
            }
        }
        return articles;
    }

    private static JSONObject article(Backend b, Backend.Call call) throws Backend.Fail {
        JSONObject article = b.find("articles", "id", call.param("id"));
        if (article == null) {
            throw new Backend.Fail(1, "未找到该文章");
        }
        return article;
    }

    private static Backend.Page page(String title, String body) {
        return new Backend.Page("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>");
    }

    private static JSONObject answer(String title, String type, int id, String url) {
        JSONObject answer = new JSONObject();
        answer.put("title", title);
        answer.put("type", type);
        answer.put("id", id);
        answer.put("url", url);
        return answer;
    }

    /** Whether the two texts have two characters in a row in common. */
    static boolean shareWords(String question, String text) {
        for (int i = 0; i + 2 <= question.length(); i++) {
            if (text.contains(question.substring(i, i + 2))) {
                return true;
            }
        }
        return false;
    }
}
