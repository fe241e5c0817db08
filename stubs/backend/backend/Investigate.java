/*
 * Stand-in backend: questionnaires (investigate/*), open (status 0) or closed with their results
 * published (status 2), each with its page on this server.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class Investigate {
    static void register(final Backend b) {
        b.on("investigate/getQuestionnaireList", call -> {
            List<JSONObject> rows = new ArrayList<>();
            for (Object o : b.table("questionnaires")) {
                JSONObject row = (JSONObject) o;
                if (row.getString("status").equals(call.param("status"))) {
                    JSONObject item = new JSONObject();
                    for (String key : new String[]{"id", "title", "timeRange"}) {
                        item.put(key, row.get(key));
                    }
                    item.put("status", "0".equals(row.getString("status")) ? "进行中" : "已反馈");
                    item.put("url", b.baseUrl() + "questionnaire.html?id=" + row.get("id"));
                    rows.add(item);
                }
            }
            return Backend.page(call, rows, "questionnaireList");
        });

        b.on("questionnaire.html", call -> {
            JSONObject row = b.find("questionnaires", "id", call.param("id"));
            if (row == null) {
                throw new Backend.Fail(1, "未找到该调查");
            }
            return new Backend.Page("<html><head><meta charset=\"utf-8\"><title>" + row.getString("title")
                    + "</title></head><body><h3>" + row.getString("title") + "</h3><p>" + row.getString("content") + "</p></body></html>");
        });

        b.on("investigate/getQuestionnaireContent", call -> {
            JSONObject row = b.find("questionnaires", "id", call.param("id"));
            if (row == null) {
                throw new Backend.Fail(1, "未找到该调查");
            }
            JSONObject data = new JSONObject();
            for (String key : new String[]{"title", "content", "feedback"}) {
                data.put(key, row.getString(key));
            }
            return data;
        });
    }
}
