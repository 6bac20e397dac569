// Part of the backend stand-in: the endpoints of the mine tab and the account;
// seed data in backend-seed-mine.json.
package com.mq.kiddo.backend;

import com.google.gson.JsonObject;

import java.math.BigInteger;

import static com.mq.kiddo.backend.BackendStub.or;
import static com.mq.kiddo.backend.BackendStub.str;

final class MineRoutes {
    /** The app's fields modifyInfo may change, and the user's key each is kept under. */
    private static final String[][] EDITABLE = {
            {"nickName", "nick"}, {"realName", "realName"}, {"gender", "gender"},
            {"birthday", "birthday"}, {"headPicUrl", "headPicUrl"}, {"weChatNum", "weChatNum"}};

    static void register(BackendStub b) {
        b.onUser("api/dist/user/getDistUserInfo", (req, me) -> userInfo(b, me));
        b.onUser("api/user/info/queryUserInfoById", (req, me) -> userInfo(b, me));
        // The superior who invited the user serves as the service manager; none answers null.
        b.onUser("api/dist/user/querySuperUserInfo", (req, me) -> {
            JsonObject superior = b.users.get(str(me, "inviterId"));
            return superior == null ? null : userInfo(b, superior);
        });
        // The app sends a whole UserEntity with "" in every field it leaves alone: those are kept.
        b.onUser("api/user/info/modifyInfo", (req, me) -> {
            for (String[] field : EDITABLE) {
                if (!str(req, field[0]).isEmpty()) me.addProperty(field[1], str(req, field[0]));
            }
            return "修改成功";
        });
        b.onUser("api/user/verify/sendModifyVerifyCode", (req, me) -> {
            String mobile = str(req, "mobile");
            String time = new BigInteger(or(str(req, "currentTime"), "0").replaceFirst("\\.0$", "")).toString();
            if (!BackendStub.md5(mobile + "YOUR_SIGN_SALT" + time).equals(str(req, "sign"))) throw new BackendStub.Fail(400, "签名错误");
            requireFree(b, me, mobile);
            return b.sendSms(mobile);
        });
        // The code must be the one last sent to the new phone.
        b.onUser("api/user/info/modifyMobile", (req, me) -> {
            String mobile = str(req, "mobile");
            requireFree(b, me, mobile);
            b.useSms(mobile, str(req, "captcha"));
            me.addProperty("username", mobile);
            me.addProperty("mobileCode", or(str(req, "mobileCode"), "86"));
            return "更换成功";
        });
    }

    private static void requireFree(BackendStub b, JsonObject me, String mobile) {
        if (mobile.isEmpty()) throw new BackendStub.Fail(400, "请输入手机号");
        for (JsonObject u : b.users.values()) {
            if (mobile.equals(str(u, "username")) && u != me) throw new BackendStub.Fail(400, "该手机号已被注册");
        }
    }

    /** The user as the app's UserEntity (and DistUserInfoBean: grade, id and gender as numbers). */
    private static JsonObject userInfo(BackendStub b, JsonObject u) {
        JsonObject e = new JsonObject();
        String grade = or(str(u, "gradeCode"), "-1");
        e.addProperty("userId", str(u, "userId"));
        e.addProperty("distUserId", Long.parseLong(str(u, "userId")));
        e.addProperty("nickName", str(u, "nick"));
        e.addProperty("realName", str(u, "realName"));
        e.addProperty("mobile", str(u, "username"));
        e.addProperty("mobileCode", or(str(u, "mobileCode"), "86"));
        e.addProperty("headPicUrl", str(u, "headPicUrl"));
        e.addProperty("invitationCode", str(u, "invitationCode"));
        e.addProperty("weChatNum", str(u, "weChatNum"));
        e.addProperty("birthday", str(u, "birthday"));
        if (!str(u, "gender").isEmpty()) e.addProperty("gender", Integer.parseInt(str(u, "gender")));
        e.addProperty("gradeCode", Integer.parseInt(grade));
        e.addProperty("agentName", b.gradeName(grade));
        e.addProperty("qiYuVipLevel", Math.max(0, Integer.parseInt(grade)));
        return e;
    }
}
