/*
 * Stand-in backend: the user's matters (business/*), told apart by serviceCode: "35" online 110
 * report, "112" custody visit booking, "114" consultation, "115" suggestion. statusCode is the
 * state police staff gave a matter: 0 returned, 2 filed, 32 accepted, 128 finished. A new matter
 * is filed (2); its notice (getBusinessDesc) comes from the seed table businessDesc.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Each endpoint except getBusinessDesc resolves the caller through call.user(), so an unknown
 * token ends the call with status 3. newBusinessMatters copies the Kind's fields and rejects any
 * empty required one. It stores a row with the largest id plus one and a number made of prefix,
 * day and a per-day count: with two BJ numbers of that day, the next one ends in 003. getList
 * keeps the caller's rows of one serviceCode, matches keywords on number, title and formName, and
 * pages them newest addTime first. getInfo and setBusinessEvaluate pass through matter's owner
 * check; a rating of 1 to 5 is taken once, and only at status 128.
 */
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

    /** What a new matter of one serviceCode carries: its number's prefix, required and optional fields, files. */
    private static class Kind {
        final String prefix;
        final String[] required;
        final String[] optional;
        final String[] files;

        Kind(String prefix, String[] required, String[] optional, String[] files) {
            this.prefix = prefix;
            this.required = required;
            this.optional = optional;
            this.files = files;
        }
    }

    private static final Map<String, Kind> KINDS = new HashMap<>();

    static {
        KINDS.put("35", new Kind("BJ", new String[]{"sblx", "ajsj", "afcs", "dizhi110", "bacs", "badz", "bjnr", "bjrxm", "sfzhm", "lxdh110"},
                new String[]{"xingbie", "dzyj", "qtlxfs"}, new String[]{"luyin", "shipin", "zhaopian1", "zhaopian2", "zhaopian3", "zhaopian4"}));
        KINDS.put("112", new Kind("YY", new String[]{"zyryxm", "zyryzjhm", "hjfs", "yyhjsj", "zcrsjh", "zcrxm", "yyrxm", "yyrzjlx", "xhgx"},
                new String[]{"yyrzjhm", "bz"}, new String[]{"yyrzjtp1", "yyrzjtp2", "yyrzjtp3"}));
        KINDS.put("114", new Kind("ZX", new String[]{"name", "idNumber", "phoneNumber", "title", "content"}, new String[]{"email"}, new String[0]));
        KINDS.put("115", new Kind("JY", new String[]{"name", "idNumber", "phoneNumber", "title", "content"}, new String[]{"email"}, new String[0]));
    }

    static void register(final Backend b) {
        b.on("business/getBusinessDesc", call -> {
            JSONObject desc = b.find("businessDesc", "serviceCode", call.param("serviceCode"));
            if (desc == null) {
                throw new Backend.Fail(1, "未找到该事项");
            }
            return desc.getString("html");
        });

        b.on("business/newBusinessMatters", call -> {
            int userId = call.user().getIntValue("id");
            String code = call.param("serviceCode");
            Kind kind = KINDS.get(code);
            if (kind == null) {
                throw new Backend.Fail(1, "未找到该事项");
            }
            JSONObject row = new JSONObject();
            for (String field : kind.required) {
                if (call.param(field).isEmpty()) {
                    throw new Backend.Fail(1, "请完善信息");
                }
                row.put(field, call.param(field));
            }
            for (String field : kind.optional) {
                row.put(field, call.param(field));
            }
            for (String file : kind.files) {
                row.put(file, call.file(file) == null ? "" : call.file(file));
            }
            if ("112".equals(code) && (row.getString("yyrzjtp1").isEmpty() || row.getString("yyrzjtp2").isEmpty()
                    || row.getString("yyrzjtp3").isEmpty())) {
                throw new Backend.Fail(1, "请添加三张照片");
            }
            if ("35".equals(code)) {
                List<String> types = new ArrayList<>();
                if (!(row.getString("zhaopian1") + row.getString("zhaopian2") + row.getString("zhaopian3") + row.getString("zhaopian4")).isEmpty()) {
                    types.add("图文");
                }
                if (!row.getString("shipin").isEmpty()) {
                    types.add("视频");
                }
                if (!row.getString("luyin").isEmpty()) {
                    types.add("音频");
                }
                row.put("fileTypes", String.join(",", types));
                row.put("formName", row.getString("sblx"));
                row.put("dealResult", 0);
            }
            Date now = new Date();
            String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(now);
            int id = 0;
            int sameDay = 0;
            for (Object o : b.table("business")) {
                JSONObject other = (JSONObject) o;
                id = Math.max(id, other.getIntValue("id"));
                if (String.valueOf(other.get("number")).startsWith(kind.prefix + day)) {
                    sameDay++;
                }
            }
            String number = kind.prefix + day + String.format(Locale.CHINA, "%03d", sameDay + 1);
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(now);
            row.put("id", id + 1);
            row.put("serviceCode", code);
            row.put("userId", userId);
            row.put("number", number);
            row.put("statusCode", 2);
            row.put("reply", "");
            row.put("evaluate", 0);
            row.put("time", time);
            row.put("addTime", time);
            b.table("business").add(row);
            return number;
        });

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
