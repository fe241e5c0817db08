/*
 * Stand-in backend: the user's matters (business/*), told apart by serviceCode: "35" online 110
 * report, "112" custody visit booking, "114" consultation, "115" suggestion. statusCode is the
 * state police staff gave a matter: 0 returned, 2 filed, 32 accepted, 128 finished.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class Business {
    static String statusLabel(int statusCode) {
        switch (statusCode) {
            case 0:
                return "已退回";
            case 32:
                return "已受理";
            case 128:
                return "已办结";
            default:
                return "已填报";
        }
    }

    static void register(final Backend b) {
        b.on("business/getList", call -> {
            int userId = call.user().getIntValue("id");
            String keywords = call.param("keywords");
            List<JSONObject> rows = new ArrayList<>();
            for (Object o : b.table("business")) {
                JSONObject row = (JSONObject) o;
                if (row.getIntValue("userId") != userId || !row.getString("serviceCode").equals(call.param("serviceCode"))) {
                    continue;
                }
                String text = row.getString("number") + " " + row.getString("title") + " " + row.getString("formName");
                if (!keywords.isEmpty() && !text.contains(keywords)) {
                    continue;
                }
                JSONObject item = new JSONObject();
                for (String key : new String[]{"id", "number", "title", "formName", "fileTypes", "addTime"}) {
                    item.put(key, row.get(key));
                }
                item.put("status", statusLabel(row.getIntValue("statusCode")));
                rows.add(item);
            }
            rows.sort((x, y) -> y.getString("addTime").compareTo(x.getString("addTime")));
            return Backend.page(call, rows, "infoList");
        });

        b.on("business/getInfo", call -> {
            JSONObject row = matter(b, call);
            JSONObject data = (JSONObject) row.clone();
            data.remove("userId");
            data.put("status", statusLabel(row.getIntValue("statusCode")));
            return data;
        });

        b.on("business/setBusinessEvaluate", call -> {
            JSONObject row = matter(b, call);
            int evaluate = call.intParam("evaluate", 0);
            if (row.getIntValue("statusCode") != 128) {
                throw new Backend.Fail(1, "事项尚未办结，暂不能评价");
            }
            if (row.getIntValue("evaluate") != 0) {
                throw new Backend.Fail(1, "该事项已评价");
            }
            if (evaluate < 1 || evaluate > 5) {
                throw new Backend.Fail(1, "请选择评价星级");
            }
            row.put("evaluate", evaluate);
            return null;
        });
    }

    /** The signed-in user's matter named by serviceCode and id. */
    static JSONObject matter(Backend b, Backend.Call call) throws Backend.Fail {
        int userId = call.user().getIntValue("id");
        JSONObject row = b.find("business", "id", call.param("id"));
        if (row == null || row.getIntValue("userId") != userId || !row.getString("serviceCode").equals(call.param("serviceCode"))) {
            throw new Backend.Fail(1, "未找到该事项");
        }
        return row;
    }
}
