// Part of the backend stand-in: the endpoints of the marketing material tab;
// seed data in backend-seed-material.json.
package com.mq.kiddo.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.StreamSupport;

import static com.mq.kiddo.backend.BackendStub.str;

/**
 * Groups ("articleGroups", shown when isShow is "1", in orderSeq order) and articles ("articles",
 * newest first). An article names its groups in groupIds and the users who favour it in
 * favorUsers; its resources name an object-store key, answered as the object's URL on this server;
 * its goods (itemIds) are answered as the goods seed has them.
 */
final class MaterialRoutes {
    static void register(BackendStub b) {
        b.onUser("api/article/group/queryArticleGroupListIsShow", (req, me) -> StreamSupport
                .stream(b.seed.getAsJsonArray("articleGroups").spliterator(), false).map(JsonElement::getAsJsonObject)
                .filter(g -> "1".equals(str(g, "isShow")))
                .sorted(Comparator.comparingInt(g -> Integer.parseInt(str(g, "orderSeq")))).toList());
        // groupId "" = all groups; articleContent = the search text ("" matches every article).
        b.onUser("api/article/queryArticlePage", (req, me) -> {
            String text = str(req, "articleContent").trim().toLowerCase();
            return page(b, req, me, a -> (str(req, "groupId").isEmpty() || a.getAsJsonArray("groupIds").contains(req.get("groupId")))
                    && str(a, "articleContent").toLowerCase().contains(text));
        });
        b.onUser("api/article/queryFavorArticlePage", (req, me) -> page(b, req, me, a -> favoured(a, me)));
        b.onUser("api/article/favor", (req, me) -> {
            JsonObject a = article(b, str(req, "id"));
            if (!favoured(a, me)) a.getAsJsonArray("favorUsers").add(str(me, "userId"));
            return true;
        });
        b.onUser("api/article/cancelFavor", (req, me) -> {
            article(b, str(req, "id")).getAsJsonArray("favorUsers").remove(new JsonPrimitive(str(me, "userId")));
            return true;
        });
    }

    private static boolean favoured(JsonObject article, JsonObject me) {
        return article.getAsJsonArray("favorUsers").contains(new JsonPrimitive(str(me, "userId")));
    }

    private static JsonObject article(BackendStub b, String id) {
        for (JsonElement a : b.seed.getAsJsonArray("articles"))
            if (id.equals(str(a.getAsJsonObject(), "id"))) return a.getAsJsonObject();
        throw new BackendStub.Fail(400, "素材不存在");
    }

    /** The page of the articles that match, newest first, as the signed-in user sees them. */
    private static JsonArray page(BackendStub b, JsonObject req, JsonObject me, Predicate<JsonObject> match) {
        List<JsonObject> found = StreamSupport.stream(b.seed.getAsJsonArray("articles").spliterator(), false)
                .map(JsonElement::getAsJsonObject).filter(match)
                .sorted(Comparator.comparingLong((JsonObject a) -> a.get("publishTime").getAsLong()).reversed()).toList();
        JsonArray out = new JsonArray();
        for (JsonElement e : BackendStub.page(found, req)) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            a.addProperty("isFavor", favoured(a, me) ? "1" : "0");
            a.addProperty("favorNumber", String.valueOf(a.remove("favorUsers").getAsJsonArray().size()));
            withPaths(b, a.getAsJsonArray("resourceDTOS"));
            a.add("itemDTOS", GoodsRoutes.goods(b, a.getAsJsonArray("itemIds")));
            out.add(a);
        }
        return out;
    }

    /** Each resource's object-store key becomes its path: the object's URL on this server. */
    private static void withPaths(BackendStub b, JsonArray resources) {
        for (JsonElement r : resources)
            r.getAsJsonObject().addProperty("path", ObjectStore.url(b, str(r.getAsJsonObject(), "key")));
    }
}
