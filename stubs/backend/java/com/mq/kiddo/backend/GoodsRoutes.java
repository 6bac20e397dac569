// Part of the backend stand-in: the endpoints of goods, goods lists, CMS pages and sharing;
// seed data in backend-seed-goods.json.
package com.mq.kiddo.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static com.mq.kiddo.backend.BackendStub.*;

/**
 * Registers handlers that answer goods, price, goods-group, brand, list, category, banner,
 * activity, page and share requests from the seed JSON held by BackendStub. Seed rows are looked
 * up by id through find. Goods answers pass through goods(), which copies the row, makes its paths
 * full URLs and sets the groupon and limited-time start and end times from the current clock plus
 * the seeded startIn and endIn offsets. List endpoints filter and sort in memory, then page the
 * result before expanding each goods row.
 */
final class GoodsRoutes {
    static void register(BackendStub b) {
        Map<String, String> shortLinks = new HashMap<>(); // short code -> page url
        b.on("api/item/queryItemById", (req, u) -> goods(b, str(req, "id")));
        b.on("api/item/queryItemPreHotRemindStatus", (req, u) -> {
            goods(b, str(req, "itemId"));
            return u != null && contains(u.getAsJsonArray("preHotReminds"), str(req, "itemId"));
        });
        b.on("api/item/queryPriceInfo", (req, u) -> {
            JsonObject g = goods(b, str(req, "itemId"));
            return priceInfo(num(g, "retailPrice"), num(g, "maxSubsidizePrice"));
        });
        b.on("api/item/querySkuPriceInfo", (req, u) -> {
            JsonObject g = goods(b, str(req, "itemId"));
            if (str(req, "skuId").isEmpty()) return priceInfo(num(g, "retailPrice"), num(g, "maxSubsidizePrice"));
            for (JsonElement s : g.getAsJsonArray("skuDTOS"))
                if (str(s.getAsJsonObject(), "id").equals(str(req, "skuId")))
                    return priceInfo(num(s.getAsJsonObject(), "salePrice"), num(s.getAsJsonObject(), "maxProfitSubsidizePrice"));
            throw new Fail(400, "规格不存在");
        });
        b.on("api/itemGroup/queryItemId", (req, u) -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : b.seed.getAsJsonArray("itemGroups")) {
                JsonObject grp = e.getAsJsonObject().deepCopy();
                JsonArray ids = (JsonArray) grp.remove("itemIds");
                if (!contains(ids, str(req, "id"))) continue;
                grp.add("itemDTOS", goods(b, ids));
                out.add(grp);
            }
            return out;
        });
        b.on("api/brand/queryById", (req, u) -> withUrls(b, find(b, "brands", str(req, "id"), "品牌不存在")));
        b.on("api/item/queryItemPage", (req, u) -> {
            Set<String> ids = strings(req.getAsJsonArray("itemIdOrList")), cats = strings(req.getAsJsonArray("categoryIdOrList"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : b.seed.getAsJsonArray("goods")) {
                JsonObject g = e.getAsJsonObject();
                if (!str(req, "brandId").isEmpty() && !str(req, "brandId").equals(str(g, "brandId"))) continue;
                if (!str(req, "categoryId").isEmpty() && !str(req, "categoryId").equals(str(g, "categoryId"))) continue;
                if (!str(req, "itemName").isEmpty() && !str(g, "itemName").contains(str(req, "itemName"))) continue;
                if ((!ids.isEmpty() || !cats.isEmpty()) && !ids.contains(str(g, "id")) && !cats.contains(str(g, "categoryId"))) continue;
                list.add(g);
            }
            JsonArray sorts = req.getAsJsonArray("sortDTOS");
            JsonObject sort = sorts == null || sorts.isEmpty() ? new JsonObject() : sorts.get(0).getAsJsonObject();
            Comparator<JsonObject> by = switch (str(sort, "sortBy")) {
                case "price" -> Comparator.comparingDouble(g -> num(g, "retailPrice"));
                case "upShelfTime" -> Comparator.comparing(g -> str(g, "upShelfTime"));
                default -> null;
            };
            if (by != null) list.sort("true".equals(str(sort, "isDesc")) || "upShelfTime".equals(str(sort, "sortBy")) ? by.reversed() : by);
            return goodsPage(b, list, req);
        });
        b.on("api/itemNewPool/queryItemNewPoolPage", (req, u) -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : b.seed.getAsJsonArray("itemNewPool"))
                if (str(e.getAsJsonObject(), "type").equals(or(str(req, "type"), "1").replace(".0", "")))
                    list.add(find(b, "goods", str(e.getAsJsonObject(), "itemId"), ""));
            return goodsPage(b, list, req);
        });
        b.on("api/itemHotRank/queryItemHotRankPage", (req, u) -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement id : b.seed.getAsJsonArray("itemHotRank")) {
                JsonObject g = find(b, "goods", id.getAsString(), "");
                if (str(req, "categoryId").isEmpty() || str(req, "categoryId").equals(str(g, "categoryId"))) list.add(g);
            }
            return goodsPage(b, list, req);
        });
        b.on("api/category/queryFrontCategoryTree", (req, u) -> {
            JsonArray out = new JsonArray();
            for (JsonElement c : b.seed.getAsJsonArray("categories"))
                if ("0".equals(str(c.getAsJsonObject(), "pid"))) out.add(c);
            return out;
        });
        b.on("api/banner/queryBanner", (req, u) -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : b.seed.getAsJsonArray("banners"))
                if (str(req, "type").isEmpty() || str(req, "type").equals(str(e.getAsJsonObject(), "type"))) out.add(withUrls(b, e.getAsJsonObject()));
            return out;
        });
        b.on("api/activity/pageQueryActivity", (req, u) -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : b.seed.getAsJsonArray("activities"))
                if (str(e.getAsJsonObject(), "type").equals(or(str(req, "type"), "2").replace(".0", ""))) list.add(withUrls(b, e.getAsJsonObject()));
            return page(list, req);
        });
        b.on("api/page/queryReleasePageById", (req, u) -> find(b, "releasePages", str(req, "id"), "页面不存在"));
        // The QR image of a share: a small PNG whose pixels are drawn from the requested id.
        b.on("api/share/getShareQRCode", (req, u) -> {
            if (str(req, "id").isEmpty()) throw new Fail(400, "分享参数错误");
            // The image is 8x8 pixels taken from a SHA-256 hash, which is smaller than the
            // smallest QR symbol of 21x21 modules, so no QR reader can decode it; the same type
            // and id always give the same picture.
            return "data:image/png;base64," + Base64.getEncoder().encodeToString(qrImage(str(req, "type") + ":" + str(req, "id")));
        });
        b.on("api/portal/user/wechat/generateShortLink", (req, u) -> {
            if (str(req, "pageUrl").isEmpty()) throw new Fail(400, "页面地址不能为空");
            String code = Integer.toString(Math.abs(str(req, "pageUrl").hashCode()), 36);
            shortLinks.put(code, str(req, "pageUrl"));
            return "#小程序://看朵/" + code;
        });
    }

    /** The goods rows of the ids, each as {@link #goods(BackendStub, String)} answers it. */
    static JsonArray goods(BackendStub b, JsonArray ids) {
        JsonArray out = new JsonArray();
        for (JsonElement id : ids) out.add(goods(b, id.getAsString()));
        return out;
    }

    /** A copy of the goods with server times filled in and its paths made full URLs; 400 if unknown. */
    static JsonObject goods(BackendStub b, String id) {
        JsonObject g = withUrls(b, find(b, "goods", id, "商品不存在"));
        long now = System.currentTimeMillis();
        for (String k : new String[]{"grouponTemplateDTO", "limitTimeBuyingDTO"}) {
            JsonObject t = g.getAsJsonObject(k);
            if (t == null) continue;
            t.addProperty("nowTime", now);
            t.addProperty("startTime", now + t.get("startIn").getAsLong());
            t.addProperty("endTime", now + t.get("endIn").getAsLong());
        }
        return g;
    }

    /** The page the request asks for, each goods as queryItemById answers it. */
    private static JsonArray goodsPage(BackendStub b, List<JsonObject> list, JsonObject req) {
        JsonArray out = new JsonArray();
        for (JsonElement g : page(list, req)) out.add(goods(b, str(g.getAsJsonObject(), "id")));
        return out;
    }

    static JsonObject find(BackendStub b, String kind, String id, String missing) {
        for (JsonElement e : b.seed.getAsJsonArray(kind))
            if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        throw new Fail(400, missing);
    }

    /** Deep copy in which every path of an object on this server is a full URL. */
    private static JsonObject withUrls(BackendStub b, JsonObject o) {
        return ObjectStore.withUrls(b, o).getAsJsonObject();
    }

    /** The price rows: 1 = price to pay, 2 = share profit (only when there is one). */
    private static JsonArray priceInfo(double price, double profit) {
        JsonArray out = new JsonArray();
        out.add(priceRow("1", "到手价¥", price));
        if (profit > 0) out.add(priceRow("2", "分享赚¥", profit));
        return out;
    }

    private static JsonObject priceRow(String index, String label, double cents) {
        JsonObject row = new JsonObject();
        row.addProperty("index", index);
        JsonArray table = new JsonArray();
        JsonObject text = new JsonObject(), value = new JsonObject();
        text.addProperty("type", "1");
        text.addProperty("value", label);
        value.addProperty("type", "2");
        value.addProperty("value", new java.math.BigDecimal(cents).movePointLeft(2).stripTrailingZeros().toPlainString());
        table.add(text);
        table.add(value);
        row.add("tableList", table);
        return row;
    }

    /** An 8x8 black-and-white PNG whose pixels are the bits of the SHA-256 of the text. */
    static byte[] qrImage(String text) throws Exception {
        byte[] bits = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 8; y++) {
            raw.write(0);
            for (int x = 0; x < 8; x++) raw.write((bits[y] >> x & 1) == 1 ? 0 : 255);
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) { raw.writeTo(z); }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(8).putInt(8).put((byte) 8).put((byte) 0).array());
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws java.io.IOException {
        byte[] head = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(head);
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(head);
        png.write(data);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private static double num(JsonObject o, String key) { return str(o, key).isEmpty() ? 0 : Double.parseDouble(str(o, key)); }

    private static Set<String> strings(JsonArray a) {
        Set<String> out = new HashSet<>();
        if (a != null) for (JsonElement e : a) out.add(e.getAsString());
        return out;
    }

    private static boolean contains(JsonArray a, String s) { return strings(a).contains(s); }
}
