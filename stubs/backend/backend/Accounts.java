/*
 * Stand-in backend: sign-in, registration, verification codes, passwords and sessions.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

class Accounts {
    static final String REGISTER = "0";
    static final String PASSWORD = "1";

    static void register(final Backend b) {
        b.on("login/userLoginIDS", call -> {
            JSONObject user = b.find("users", "userName", call.param("userName"));
            if (user == null || !user.getString("password").equals(call.param("password"))) {
                throw new Backend.Fail(1, "用户名或密码错误");
            }
            user.put("registrationId", call.param("registrationId"));
            JSONObject data = new JSONObject();
            data.put("token", b.newToken(user.getIntValue("id")));
            JSONObject profile = new JSONObject();
            for (String key : new String[]{"userName", "nickName", "headUrl", "mobile", "firstName", "lastName", "creditID", "realName"}) {
                profile.put(key, user.getString(key));
            }
            data.put("user", profile);
            return data;
        });

        b.on("login/SendVerificationCode", call -> {
            String phone = call.param("phoneNum");
            String type = call.param("type");
            boolean known = b.find("users", "mobile", phone) != null;
            if (REGISTER.equals(type) && known) {
                throw new Backend.Fail(1, "该手机号已注册");
            }
            if (PASSWORD.equals(type) && !known) {
                throw new Backend.Fail(1, "该手机号未注册");
            }
            String code = String.format("%06d", new Random().nextInt(1000000));
            b.codes.put(phone, code);
            // No SMS goes out from here: the code is only printed to the console and kept in
            // codes, where setPassword checks it and Backend.code hands it to callers.
            System.out.println("[sms] verification code for " + phone + ": " + code);
            return null;
        });

        b.on("login/retrievePassword", call -> {
            JSONObject user = b.find("users", "mobile", call.param("phoneNum"));
            if (user == null) {
                throw new Backend.Fail(1, "该手机号未注册");
            }
            setPassword(b, user, call);
            return null;
        });

        b.on("user/changePassword", call -> {
            JSONObject user = call.user();
            if (!user.getString("mobile").equals(call.param("phoneNum"))) {
                throw new Backend.Fail(1, "手机号与账号不符");
            }
            setPassword(b, user, call);
            return session(b, user);
        });

        b.on("login/Register", call -> {
            String phone = call.param("phoneNum");
            if (b.find("users", "mobile", phone) != null) {
                throw new Backend.Fail(1, "该手机号已注册");
            }
            JSONObject user = new JSONObject();
            user.put("id", b.table("users").stream().mapToInt(u -> ((JSONObject) u).getIntValue("id")).max().orElse(0) + 1);
            user.put("userName", phone);
            user.put("nickName", phone);
            user.put("headUrl", "");
            user.put("mobile", phone);
            setPassword(b, user, call);
            b.table("users").add(user);
            return session(b, user);
        });

        b.on("message/queryMessage", call -> {
            int userId = call.user().getIntValue("id");
            List<JSONObject> rows = new ArrayList<>();
            for (Object o : b.table("messages")) {
                if (((JSONObject) o).getIntValue("userId") == userId) {
                    rows.add((JSONObject) o);
                }
            }
            rows.sort((x, y) -> y.getString("post_time").compareTo(x.getString("post_time")));
            return Backend.page(call, rows, "msgList");
        });

        b.on("user/isLogin", call -> {
            call.user();
            return null;
        });
    }

    /** A new session of the user, under the names the password and register screens read. */
    private static JSONObject session(Backend b, JSONObject user) {
        JSONObject data = new JSONObject();
        data.put("token", b.newToken(user.getIntValue("id")));
        data.put("user_name", user.getString("userName"));
        data.put("nick_name", user.getString("nickName"));
        data.put("avatar", user.getString("headUrl"));
        data.put("id", user.getIntValue("id"));
        return data;
    }

    /** Checks and spends the code sent to the phone, then sets the password and ends old sessions. */
    private static void setPassword(Backend b, JSONObject user, Backend.Call call) throws Backend.Fail {
        String code = b.codes.get(call.param("phoneNum"));
        if (code == null || !code.equals(call.param("verificationCode"))) {
            throw new Backend.Fail(1, "验证码错误");
        }
        if (call.param("password").isEmpty()) {
            throw new Backend.Fail(1, "密码不能为空");
        }
        b.codes.remove(call.param("phoneNum"));
        user.put("password", call.param("password"));
        b.tokens.values().removeIf(id -> id == user.getIntValue("id"));
    }
}
