/*
 * Stand-in backend: the foreigner visa and permit appointments (CrjVisaOrder/*: the places, the
 * user's orders, a new order, one order; crjVisaOrder/*: the order's printable form) and the
 * traffic points of the maps (wePoliceAffairs/trafficGuidance, wePoliceAffairs/realTimeTraffic).
 * Order dates are milliseconds since 1970; applyDate, the day the order was made, is in seconds,
 * as the list shows it.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * CrjVisaOrder/add reports the label of the first empty required field in form order. It needs an
 * existing addrId and an applyType of Visa, Stay or Residence with a purpose, reads the four dates
 * as longs (empty gives 0), and refuses an orderDate before local midnight. The new id is the
 * largest plus one, and orderCode ends in it padded to four digits, so id 7 gives CRJ, the day,
 * then 0007. query and getById show only the caller's orders, while crjOrderPrint and printForm
 * need no session. The printed form writes dates as yyyy-MM-dd and sex 1 as male, any other value
 * as female, and maps codes through LABELS.
 */
class Foreigner {
    /** The fields an order keeps from the form, each with its label on the printed form. */
    private static final String[][] FIELDS = {
            {"surname", "姓 Surname"}, {"givenname", "名 Given name"}, {"sex", "性别 Sex"},
            {"dateBirth", "出生日期 Date of birth"}, {"placeBirth", "出生地 Place of birth"},
            {"nationality", "国籍 Nationality"}, {"addressChina", "在华住址 Address in China"},
            {"applyTel", "联系电话 Telephone"}, {"wechat", "微信 WeChat"}, {"qq", "QQ"},
            {"passportType", "护照种类 Passport type"}, {"passportNo", "护照号码 Passport No."},
            {"passportValid", "护照有效期 Passport valid until"}, {"curVisaType", "现持证件 Current visa"},
            {"visaNo", "证件号码 Visa No."}, {"visaValid", "停留期至 Valid until"},
            {"applyType", "申请种类 Application"}, {"applyTypeContent", "申请事由 Purpose"},
            {"orderDate", "预约日期 Appointment date"}};
    private static final String[] REQUIRED = {"surname", "givenname", "dateBirth", "nationality",
            "applyTel", "passportNo", "passportValid", "orderDate"};
    private static final String[] DATES = {"dateBirth", "passportValid", "visaValid", "orderDate"};
    private static final Map<String, String> LABELS = new HashMap<>();

    static {
        String[][] labels = {{"Visa", "签证 Visa"}, {"Stay", "停留证件 Stay Permit"},
                {"Residence", "居留证件 Residence permit"}, {"Free", "免签 Visa free"},
                {"F", "访问Non-commercial business"}, {"L", "旅游Tourist"}, {"M", "贸易Business"},
                {"Q2", "团聚Family reunion"}, {"J2", "记者Journalist"}, {"S2", "私人事务Personal affair"},
                {"X2", "学习Student"}, {"R", "人才Talent"}, {"G", "过境Transit"}, {"C", "乘务crew"}};
        for (String[] label : labels) {
            LABELS.put(label[0], label[1]);
        }
    }

    static void register(final Backend b) {
        b.on("CrjVisaOrder/addrList", call -> b.table("crjAddrs"));

        b.on("CrjVisaOrder/add", call -> {
            int userId = call.user().getIntValue("id");
            for (String[] field : FIELDS) {
                if (call.param(field[0]).isEmpty() && Arrays.asList(REQUIRED).contains(field[0])) {
                    throw new Backend.Fail(1, "请填写" + field[1]);
                }
            }
            JSONObject addr = b.find("crjAddrs", "id", call.param("addrId"));
            if (addr == null) {
                throw new Backend.Fail(1, "请选择预约地点");
            }
            if (!call.param("applyType").matches("Visa|Stay|Residence") || call.param("applyTypeContent").isEmpty()) {
                throw new Backend.Fail(1, "请选择申请种类");
            }
            JSONObject order = new JSONObject();
            for (String[] field : FIELDS) {
                order.put(field[0], call.param(field[0]));
            }
            for (String date : DATES) {
                try {
                    order.put(date, call.param(date).isEmpty() ? 0L : Long.parseLong(call.param(date)));
                } catch (NumberFormatException e) {
                    throw new Backend.Fail(1, "日期有误");
                }
            }
            if (order.getLongValue("orderDate") < today()) {
                throw new Backend.Fail(1, "预约日期不能早于今天");
            }
            int id = 0;
            for (Object o : b.table("crjOrders")) {
                id = Math.max(id, ((JSONObject) o).getIntValue("id"));
            }
            id++;
            order.put("id", id);
            order.put("userId", userId);
            order.put("addrId", addr.getIntValue("id"));
            order.put("orderCode", "CRJ" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", id));
            order.put("applyDate", System.currentTimeMillis() / 1000);
            b.table("crjOrders").add(order);
            return id;
        });

        b.on("CrjVisaOrder/query", call -> {
            int userId = call.user().getIntValue("id");
            List<JSONObject> rows = new ArrayList<>();
            for (Object o : b.table("crjOrders")) {
                JSONObject row = (JSONObject) o;
                if (row.getIntValue("userId") == userId) {
                    JSONObject item = new JSONObject();
                    item.put("id", row.get("id"));
                    item.put("applyType", row.get("applyType"));
                    item.put("applyDate", row.get("applyDate"));
                    rows.add(item);
                }
            }
            rows.sort((x, y) -> Long.compare(y.getLongValue("applyDate"), x.getLongValue("applyDate")));
            return rows;
        });

        b.on("CrjVisaOrder/getById", call -> {
            JSONObject order = b.find("crjOrders", "id", call.param("id"));
            if (order == null || order.getIntValue("userId") != call.user().getIntValue("id")) {
                throw new Backend.Fail(1, "未找到该预约");
            }
            JSONObject orderInfo = (JSONObject) order.clone();
            orderInfo.remove("userId");
            JSONObject data = new JSONObject();
            data.put("orderInfo", orderInfo);
            data.put("addrInfo", addrInfo(b, order));
            return data;
        });

        // The address of the order's printable form; the app opens it without a session.
        b.on("crjVisaOrder/crjOrderPrint", call -> {
            if (b.find("crjOrders", "id", call.param("id")) == null) {
                throw new Backend.Fail(1, "未找到该预约");
            }
            return b.baseUrl() + "crjVisaOrder/printForm?id=" + call.param("id");
        });

        b.on("crjVisaOrder/printForm", call -> {
            JSONObject order = b.find("crjOrders", "id", call.param("id"));
            if (order == null) {
                throw new Backend.Fail(1, "未找到该预约");
            }
            return new Backend.Page(printForm(order, addrInfo(b, order)));
        });

        b.on("wePoliceAffairs/trafficGuidance", call -> points(b, "trafficGuidance"));
        b.on("wePoliceAffairs/realTimeTraffic", call -> points(b, "realTimeTraffic"));
    }

    /** The order's place, with how many are booked there on the order's day (a string). */
    private static JSONObject addrInfo(Backend b, JSONObject order) {
        JSONObject addr = (JSONObject) b.find("crjAddrs", "id", order.get("addrId")).clone();
        int booked = 0;
        for (Object o : b.table("crjOrders")) {
            JSONObject row = (JSONObject) o;
            if (row.getIntValue("addrId") == order.getIntValue("addrId")
                    && day(row.getLongValue("orderDate")).equals(day(order.getLongValue("orderDate")))) {
                booked++;
            }
        }
        addr.put("orderNum", String.valueOf(booked));
        return addr;
    }

    private static String printForm(JSONObject order, JSONObject addr) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<title>外国人签证证件申请预约单</title></head><body><h2>外国人签证证件申请预约单<br>"
                + "Visa and Permit Appointment</h2><table border=\"1\" cellspacing=\"0\" cellpadding=\"6\">");
        row(html, "预约编号 Order No.", order.getString("orderCode"));
        for (String[] field : FIELDS) {
            String value = order.getString(field[0]);
            if (Arrays.asList(DATES).contains(field[0])) {
                value = order.getLongValue(field[0]) == 0 ? "" : day(order.getLongValue(field[0]));
            } else if (field[0].equals("sex")) {
                value = "1".equals(value) ? "男 Male" : "女 Female";
            } else if (LABELS.containsKey(value)) {
                value = LABELS.get(value);
            }
            row(html, field[1], value);
        }
        row(html, "预约地点 Place", addr.getString("name"));
        row(html, "办理地址 Address", addr.getString("address"));
        row(html, "办公时间 Office hours", addr.getString("workTime"));
        row(html, "联系电话 Contact", addr.getString("tel"));
        return html.append("</table></body></html>").toString();
    }

    private static void row(StringBuilder html, String label, String value) {
        html.append("<tr><th>").append(label).append("</th><td>").append(escape(value)).append("</td></tr>");
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    /** Midnight today, in milliseconds. */
    private static long today() {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(day(System.currentTimeMillis())).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The points of a map table, each photo given as its full address. */
    private static JSONArray points(Backend b, String table) {
        JSONArray points = new JSONArray();
        for (Object o : b.table(table)) {
            JSONObject point = (JSONObject) ((JSONObject) o).clone();
            point.put("url", b.imgUrl() + point.getString("url"));
            points.add(point);
        }
        return points;
    }
}
