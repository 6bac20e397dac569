// Part of the backend stand-in: the endpoints of the home tab, message centre and official documents;
// seed data in backend-seed-home.json.
package com.mq.kiddo.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import static com.mq.kiddo.backend.BackendStub.or;
import static com.mq.kiddo.backend.BackendStub.str;

final class HomeRoutes {
    /** The fields of the app's UserEntity that modifyInfo may change, and the user's key each is kept under. */
    static void register(BackendStub b) {
        // Recommendations are seeded by day offset from the day the server starts; a query names a
        // moment (ms) and gets the recommendations of its day.
        LocalDate today = LocalDate.now();
        for (JsonElement e : array(b, "homeRecommends")) {
            JsonObject r = e.getAsJsonObject();
            r.addProperty("recommendDate", today.plusDays(r.get("dayOffset").getAsLong()).toString());
        }
        b.on("api/recommendActivity/queryByDate", (req, u) -> {
            if (str(req, "recommendDate").isEmpty()) throw new BackendStub.Fail(400, "推荐日期不能为空");
            String day = Instant.ofEpochMilli((long) Double.parseDouble(str(req, "recommendDate")))
                    .atZone(ZoneId.systemDefault()).toLocalDate().toString();
            // Each as answered: its picture a URL, its goods rows those of the goods it names (itemIds).
            JsonArray out = new JsonArray();
            for (JsonElement e : filter(b, "homeRecommends", r -> day.equals(str(r, "recommendDate")))) {
                JsonObject r = ObjectStore.withUrls(b, e).getAsJsonObject();
                r.add("itemDTOS", GoodsRoutes.goods(b, r.getAsJsonArray("itemIds")));
                out.add(r);
            }
            return out;
        });
        // Banners are answered by GoodsRoutes; the user's own data and changes to it
        // (queryUserInfoById, modifyInfo) by MineRoutes.

        // Messages: each belongs to a user and has a type (3 交易动态, 5 账户通知, 6 系统公告) and a read flag.
        b.onUser("api/message/queryAllWaitReadNumByUserId", (req, me) -> messages(b, me, "").stream().filter(m -> !read(m)).count());
        b.onUser("api/message/queryMessageTypeListByUserId", (req, me) -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : array(b, "messageTypes")) {
                JsonObject t = e.getAsJsonObject().deepCopy();
                List<JsonObject> list = messages(b, me, str(t, "type"));
                t.addProperty("waitReadNum", list.stream().filter(m -> !read(m)).count());
                if (!list.isEmpty()) {
                    t.addProperty("gmtPushTime", list.get(0).get("gmtCreate").getAsLong());
                    t.add("messageNotifyDTO", list.get(0).get("messageNotifyDTO"));
                }
                out.add(t);
            }
            return out;
        });
        b.onUser("api/message/cleanWaitReadNum", (req, me) -> {
            for (JsonObject m : messages(b, me, type(req))) m.addProperty("read", true);
            return true;
        });
        b.onUser("api/message/queryMessageListByUserId", (req, me) -> BackendStub.page(messages(b, me, type(req)), req));
        b.onUser("api/message/queryPushSwitch", (req, me) -> {
            JsonObject s = new JsonObject();
            s.addProperty("profitPush", or(str(me, "profitPush"), "1"));
            s.addProperty("customDynamicPush", or(str(me, "customDynamicPush"), "1"));
            return s;
        });
        b.onUser("api/message/switchProfitPush", (req, me) -> pushSwitch(me, req, "profitPush"));
        b.onUser("api/message/switchCustomPush", (req, me) -> pushSwitch(me, req, "customDynamicPush"));

        // Official documents: a folder tree by path ("官方资料/品牌介绍"); files name their key in the object store.
        b.onUser("api/file/queryFileByPath", (req, me) -> filter(b, "documents", d -> str(req, "fileName").equals(str(d, "path"))));
    }

    private static JsonArray array(BackendStub b, String key) {
        JsonArray a = b.seed.getAsJsonArray(key);
        return a == null ? new JsonArray() : a;
    }

    private static JsonArray filter(BackendStub b, String key, java.util.function.Predicate<JsonObject> keep) {
        JsonArray out = new JsonArray();
        for (JsonElement e : array(b, key)) if (keep.test(e.getAsJsonObject())) out.add(e);
        return out;
    }

    /** The type of a request, "3" for 3 or 3.0; "" for none. */
    private static String type(JsonObject req) {
        return str(req, "type").replaceFirst("\\.0$", "");
    }

    private static boolean read(JsonObject m) {
        return m.has("read") && m.get("read").getAsBoolean();
    }

    /** The user's messages of the type ("" = all), newest first. */
    private static List<JsonObject> messages(BackendStub b, JsonObject me, String type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array(b, "messages")) {
            JsonObject m = e.getAsJsonObject();
            if (str(me, "userId").equals(str(m, "userId")) && (type.isEmpty() || type.equals(str(m, "type")))) out.add(m);
        }
        out.sort((x, y) -> Long.compare(y.get("gmtCreate").getAsLong(), x.get("gmtCreate").getAsLong()));
        return out;
    }

    private static boolean pushSwitch(JsonObject me, JsonObject req, String key) {
        String value = str(req, key);
        if (!value.equals("0") && !value.equals("1")) throw new BackendStub.Fail(400, "开关参数错误");
        me.addProperty(key, value);
        return true;
    }
}
