/*
 * Stand-in backend: the online traffic study (trafficELearn/*). A user registers as a student
 * (studyUsers), chooses one course at a time (studyEnrolments) and studies its articles, each
 * session a record (studyRecords) with its start photo. Record status: 1 awaiting review, 2
 * approved, 3 rejected (police staff decide; the seed holds records in those states), 4 not
 * finished (posted with study time left). An article's state (rwaStatus) follows its records: 2
 * once one is approved, else that of the latest (0 when none, or not finished). Credits
 * (studyScores) are given for a course once all its articles are approved; the course is then
 * done and the user may choose another.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class Study {
    static void register(final Backend b) {
        b.on("trafficELearn/userQuery", call -> {
            JSONObject student = b.find("studyUsers", "wxUserId", call.user().getString("id"));
            return student == null ? null : student.clone();
        });

        b.on("trafficELearn/userInsert", call -> {
            String userId = call.user().getString("id");
            JSONObject student = new JSONObject();
            student.put("wxUserId", userId);
            for (String field : new String[]{"wxUserName", "sfzmhm", "mobi", "driversSchoolName"}) {
                if (call.param(field).isEmpty()) {
                    throw new Backend.Fail(1, "请完善信息");
                }
                student.put(field, call.param(field));
            }
            if (call.file("img1") == null) {
                throw new Backend.Fail(1, "请完善信息");
            }
            student.put("driversSchool", call.param("driversSchool"));
            student.put("img1", call.file("img1"));
            b.table("studyUsers").remove(b.find("studyUsers", "wxUserId", userId));
            b.table("studyUsers").add(student);
            return null;
        });

        b.on("trafficELearn/courseQuery", call -> {
            call.user();
            List<JSONObject> rows = new ArrayList<>();
            for (Object o : b.table("studyCourses")) {
                JSONObject course = (JSONObject) o;
                JSONObject row = new JSONObject();
                row.put("id", course.getString("id"));
                row.put("xxyy", course.getString("xxyy"));
                rows.add(row);
            }
            return rows;
        });

        b.on("trafficELearn/addCourseArticle", call -> {
            String userId = student(b, call);
            if (b.find("studyCourses", "id", call.param("courseId")) == null) {
                throw new Backend.Fail(1, "请选择课程");
            }
            b.table("studyEnrolments").remove(b.find("studyEnrolments", "userId", userId));
            JSONObject enrolment = new JSONObject();
            enrolment.put("userId", userId);
            enrolment.put("courseId", call.param("courseId"));
            b.table("studyEnrolments").add(enrolment);
            return null;
        });

        b.on("trafficELearn/courseArticleQuery", call -> {
            String userId = call.user().getString("id");
            List<JSONObject> rows = new ArrayList<>();
            JSONObject course = course(b, userId);
            if (course == null) {
                return rows;
            }
            for (Object o : course.getJSONArray("articles")) {
                JSONObject article = (JSONObject) o;
                JSONObject row = new JSONObject();
                row.put("articleId", article.getString("articleId"));
                row.put("courseId", course.getString("id"));
                row.put("title", article.getString("title"));
                row.put("spsc", article.getIntValue("spsc"));
                row.put("picurl", b.imgUrl() + article.getString("video"));
                row.put("rwaStatus", articleStatus(b, userId, article.getString("articleId")));
                rows.add(row);
            }
            return rows;
        });

        b.on("trafficELearn/recordInsert", call -> {
            String userId = student(b, call);
            JSONObject course = course(b, userId);
            JSONObject article = null;
            if (course != null && course.getString("id").equals(call.param("courseId"))) {
                for (Object o : course.getJSONArray("articles")) {
                    if (((JSONObject) o).getString("articleId").equals(call.param("articleId"))) {
                        article = (JSONObject) o;
                    }
                }
            }
            if (article == null) {
                throw new Backend.Fail(1, "未找到该课程");
            }
            if (call.file("xxStartImg") == null) {
                throw new Backend.Fail(1, "请拍摄签到照片");
            }
            Date now = new Date();
            String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(now);
            int id = 0;
            int sameDay = 0;
            for (Object o : b.table("studyRecords")) {
                JSONObject other = (JSONObject) o;
                id = Math.max(id, other.getIntValue("id"));
                if (other.getString("recordLsh").startsWith("XX" + day)) {
                    sameDay++;
                }
            }
            JSONObject record = new JSONObject();
            record.put("id", id + 1);
            record.put("recordLsh", "XX" + day + String.format(Locale.CHINA, "%03d", sameDay + 1));
            record.put("wxUserId", userId);
            record.put("courseId", course.getString("id"));
            record.put("articleId", article.getString("articleId"));
            record.put("title", article.getString("title"));
            record.put("sjXxsj", call.intParam("sjXxsj", 0));
            record.put("syXxsj", call.intParam("syXxsj", 0));
            record.put("status", call.intParam("syXxsj", 0) > 0 ? "4" : "1");
            record.put("xxStartSj", time(call.param("xxStartSjVo"), now));
            record.put("xxStopSj", time(call.param("xxStopSjVo"), now));
            record.put("xxAddress", call.param("xxAddress"));
            record.put("jd", call.param("jd"));
            record.put("wd", call.param("wd"));
            record.put("xxStartImg", call.file("xxStartImg"));
            b.table("studyRecords").add(record);
            return null;
        });

        b.on("trafficELearn/recordQuery", call -> {
            String userId = call.user().getString("id");
            List<JSONObject> records = new ArrayList<>();
            for (Object o : b.table("studyRecords")) {
                if (((JSONObject) o).getString("wxUserId").equals(userId)) {
                    records.add((JSONObject) o);
                }
            }
            records.sort((x, y) -> y.getIntValue("id") - x.getIntValue("id"));
            List<JSONObject> scores = new ArrayList<>();
            for (Object o : b.table("studyScores")) {
                if (((JSONObject) o).getString("userId").equals(userId)) {
                    scores.add((JSONObject) o);
                }
            }
            JSONObject data = new JSONObject();
            data.put("record", records);
            data.put("score", scores);
            return data;
        });

        b.on("trafficELearn/getRecordById", call -> {
            JSONObject record = b.find("studyRecords", "id", call.param("id"));
            if (record == null || !record.getString("wxUserId").equals(call.user().getString("id"))) {
                throw new Backend.Fail(1, "未找到该记录");
            }
            return record;
        });

        b.on("trafficELearn/jfInsert", call -> {
            String userId = call.user().getString("id");
            JSONObject course = course(b, userId);
            if (course == null || !course.getString("id").equals(call.param("courseId"))) {
                throw new Backend.Fail(1, "暂未选择课程");
            }
            for (Object o : course.getJSONArray("articles")) {
                if (!"2".equals(articleStatus(b, userId, ((JSONObject) o).getString("articleId")))) {
                    throw new Backend.Fail(1, "该课程还未完成，请继续学习");
                }
            }
            JSONObject score = new JSONObject();
            score.put("userId", userId);
            score.put("courseId", course.getString("id"));
            score.put("courseName", course.getString("xxyy"));
            score.put("xxfs", course.getString("xxfs"));
            b.table("studyScores").add(score);
            b.table("studyEnrolments").remove(b.find("studyEnrolments", "userId", userId));
            return null;
        });
    }

    /** The signed-in user, who must be registered as a student. */
    private static String student(Backend b, Backend.Call call) throws Backend.Fail {
        String userId = call.user().getString("id");
        if (b.find("studyUsers", "wxUserId", userId) == null) {
            throw new Backend.Fail(1, "请先注册");
        }
        return userId;
    }

    /** The course the user has chosen and not yet been given credits for, or null. */
    private static JSONObject course(Backend b, String userId) {
        JSONObject enrolment = b.find("studyEnrolments", "userId", userId);
        return enrolment == null ? null : b.find("studyCourses", "id", enrolment.getString("courseId"));
    }

    private static String articleStatus(Backend b, String userId, String articleId) {
        String status = "0";
        JSONArray records = b.table("studyRecords");
        for (Object o : records) {
            JSONObject record = (JSONObject) o;
            if (record.getString("wxUserId").equals(userId) && record.getString("articleId").equals(articleId)) {
                if ("2".equals(status)) {
                    break;
                }
                status = "4".equals(record.getString("status")) ? "0" : record.getString("status");
            }
        }
        return status;
    }

    /** A time the app sends as text, in milliseconds. */
    private static long time(String text, Date fallback) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(text).getTime();
        } catch (ParseException e) {
            return fallback.getTime();
        }
    }
}
