// Part of the backend stand-in: the endpoints of the manage tab: dashboard, clients, intention users and orders;
// seed data in backend-seed-manage.json ("manage": orders with goods and commissions, after-sale orders; invitees
// are "users" with an "inviterId"; grade names from the one table, BackendStub.gradeName). Amounts are in cents;
// "daysAgo" dates seed items.
package com.mq.kiddo.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static com.mq.kiddo.backend.BackendStub.or;
import static com.mq.kiddo.backend.BackendStub.page;
import static com.mq.kiddo.backend.BackendStub.str;

/**
 * Answers the manage-tab requests from seed orders and after-sale orders, plus the users held by
 * BackendStub, all kept in memory for the life of the server. The constructor gives each user,
 * order and after-sale order that lacks gmtCreate a time counted back from server start by its
 * daysAgo, or 400 days when daysAgo is absent, so the "today" and "this month" figures move with
 * the start day. Ownership is worked out by source, which follows inviterId links at most two
 * steps up from the buyer. Every order, after-sale and sales query is limited to orders whose
 * source is non-zero for the user in question. Amounts stay in cents except in the sales figures,
 * which are formatted as yuan with two decimals.
 */
final class ManageRoutes {
    private final BackendStub b;
    private final List<JsonObject> orders = new ArrayList<>(), refunds = new ArrayList<>();

    private ManageRoutes(BackendStub b) {
        this.b = b;
        JsonObject data = b.seed.has("manage") ? b.seed.getAsJsonObject("manage") : new JsonObject();
        for (String list : new String[]{"orders", "refunds"})
            if (data.has(list)) for (JsonElement e : data.getAsJsonArray(list)) (list.equals("orders") ? orders : refunds).add(e.getAsJsonObject());
        List<JsonObject> all = new ArrayList<>(b.users.values());
        for (List<JsonObject> l : List.of(all, orders, refunds)) for (int i = 0; i < l.size(); i++) dated(l.get(i), i);
    }

    static void register(BackendStub b) {
        ManageRoutes m = new ManageRoutes(b);
        b.onUser("api/dist/data/queryDistUserInviteStatistics", (req, me) -> {
            JsonObject o = new JsonObject();
            List<JsonObject> direct = m.invitees(me);
            o.add("directDistUser", m.statistics(direct));
            o.add("indirectDistUser", m.statistics(direct.stream().flatMap(u -> m.invitees(u).stream()).toList()));
            return o;
        });
        b.onUser("api/dist/data/queryDistUserInviteDynamic", (req, me) -> m.invitees(me).stream().filter(ManageRoutes::upgraded)
                .max(Comparator.comparingLong(m::created)).map(u -> {
                    JsonObject o = new JsonObject();
                    o.addProperty("mobile", str(u, "username"));
                    o.addProperty("nickname", str(u, "nick"));
                    o.addProperty("agentName", m.agentName(u));
                    return o;
                }).orElse(null));
        b.onUser("api/dist/data/queryTradeDynamic", (req, me) -> m.ordersOf(me, o -> m.source(o, me) > 1 && m.paid(o)).stream().findFirst().map(o -> {
            JsonObject goods = o.getAsJsonArray("goods").get(0).getAsJsonObject(), t = new JsonObject();
            t.addProperty("distUserId", str(o, "buyerId"));
            t.addProperty("nickname", str(b.users.get(str(o, "buyerId")), "nick"));
            t.add("amount", goods.get("amount"));
            t.addProperty("itemName", str(goods, "itemName"));
            return t;
        }).orElse(null));
        b.onUser("api/dist/data/difOrderCountByStatus", (req, me) -> {
            JsonObject c = new JsonObject();
            c.addProperty("waitPayCount", m.ordersOf(me, o -> m.status(o) == 0).size());
            c.addProperty("waitShipCount", m.ordersOf(me, o -> m.status(o) == 1).size());
            c.addProperty("closeCount", m.ordersOf(me, o -> m.status(o) == 4).size());
            c.addProperty("refundCount", m.refundsOf(me, "1", "").size());
            return c;
        });
        b.onUser("api/dist/data/queryIntentionUserList", (req, me) -> {
            JsonObject owner = m.user(or(str(req, "pid"), m.distId(me)));
            List<JsonElement> out = new ArrayList<>();
            for (JsonObject u : m.invitees(owner))
                if (!upgraded(u) && m.matches(u, str(req, "keyWord"))) {
                    JsonObject e = new JsonObject();
                    e.addProperty("distUserId", m.distId(u));
                    e.addProperty("mobile", str(u, "username"));
                    e.addProperty("nickname", str(u, "nick"));
                    e.addProperty("headPicUrl", str(u, "headPicUrl"));
                    e.addProperty("realName", str(u, "realName"));
                    e.addProperty("gmtCreate", m.created(u));
                    e.addProperty("hadBuy", m.orders.stream().anyMatch(o -> str(o, "buyerId").equals(str(u, "userId"))));
                    out.add(e);
                }
            return page(out, req);
        });
        b.onUser("api/dist/data/salesPerformance", (req, me) -> {
            JsonObject owner = m.user(or(str(req, "distUserId"), m.distId(me)));
            int wanted = switch (str(req, "type")) { case "1" -> 0; case "3" -> 2; default -> 1; }; // 0 = the whole team
            return m.sales(owner, o -> str(o, "saleType").equals(or(str(req, "saleType"), "0"))
                    && (wanted == 0 || m.source(o, owner) == wanted), "销售额");
        });
        b.onUser("api/dist/data/cycleCardStatisticsNew", (req, me) -> {
            int wanted = switch (str(req, "type")) { case "1" -> 0; case "3" -> 2; default -> 1; };
            return m.sales(me, o -> o.has("cycleCommission") && (wanted == 0 || m.source(o, me) == wanted), "开卡金额");
        });
        b.onUser("api/dist/data/distGrouponPerformance", (req, me) -> m.sales(me, o -> "1".equals(str(o, "saleType")), "拼团销售额"));
        b.onUser("api/dist/data/queryDistUserEarningsData", (req, me) -> {
            List<JsonObject> done = m.ordersOf(me, o -> m.status(o) == 3), month = m.ordersOf(me, o -> m.paid(o) && m.thisMonth(o));
            long commission = sum(done, "promotionCommission"), team = sum(done, "kCommission");
            JsonObject e = new JsonObject();
            e.addProperty("show", true);
            e.addProperty("showData", true);
            e.addProperty("allAmount", commission + team);
            e.addProperty("allAmountName", "累计总收益");
            e.addProperty("allCommission", commission);
            e.addProperty("allCommissionName", "累计佣金");
            e.addProperty("teamServiceAmount", team);
            e.addProperty("teamServiceAmountName", "累计团队服务费");
            e.addProperty("currentMonthCommissionAmount", sum(month, "promotionCommission"));
            e.addProperty("currentMonthCommissionAmountName", "本月预估佣金");
            e.addProperty("currentMonthKAmount", sum(month, "kCommission"));
            e.addProperty("currentMonthKAmountName", "本月预估补贴");
            return e;
        });
        b.onUser("api/dist/user/myClients", (req, me) -> {
            JsonObject owner = str(req, "userId").isEmpty() ? me : m.user(str(req, "userId"));
            List<JsonObject> direct = m.invitees(owner), all = new ArrayList<>(direct);
            direct.forEach(u -> all.addAll(m.invitees(u)));
            List<JsonElement> out = new ArrayList<>();
            for (JsonObject u : all)
                if (upgraded(u) && (str(req, "gradeCode").isEmpty() || str(req, "gradeCode").equals(str(u, "gradeCode"))) && m.matches(u, str(req, "keyWord")))
                    out.add(m.client(u, direct.contains(u)));
            return page(out, req);
        });
        b.onUser("api/dist/user/queryNewDistOrders", (req, me) -> {
            String status = str(req, "orderStatus"), buyer = str(req, "buyerId"), key = str(req, "keyWord"), source = str(req, "sourceType");
            List<JsonElement> out = new ArrayList<>();
            for (JsonObject o : m.ordersOf(me, o -> (status.isEmpty() || m.status(o) == (int) Double.parseDouble(status))
                    && (buyer.isEmpty() || buyer.equals(str(o, "buyerId")))
                    && (source.isEmpty() || m.source(o, me) == (int) Double.parseDouble(source))
                    && (key.isEmpty() || str(o, "orderId").contains(key) || m.goodsNamed(o, key)
                        || str(b.users.get(str(o, "buyerId")), "nick").contains(key))))
                out.add(m.listOrder(o, me));
            return page(out, req);
        });
        BackendStub.Handler detail = (req, me) -> m.detail(m.order(me, str(req, "orderId")), me);
        b.onUser("api/dist/user/getDistOrderDetail", detail);
        b.onUser("api/dist/data/getFlowOrderDetail", detail);
        b.onUser("api/dist/user/queryRefundSubOrders", (req, me) -> {
            List<JsonElement> out = new ArrayList<>();
            for (JsonObject r : m.refundsOf(me, or(str(req, "refundStatus"), "1"), str(req, "buyerId"))) out.add(m.refundRow(r, me));
            return page(out, req);
        });
        b.onUser("api/refundOrder/queryDetails", (req, me) -> {
            JsonObject r = m.refundsOf(me, "", str(req, "buyerId")).stream().filter(x -> str(x, "refundOrderId").equals(str(req, "refundOrderId")))
                    .findFirst().orElseThrow(() -> new BackendStub.Fail(400, "售后单不存在"));
            JsonObject o = new JsonObject();
            for (String k : new String[]{"refundOrderId", "content", "refundExplain", "type", "refundStatus"}) o.add(k, r.get(k));
            o.add("status", r.get("refundStatus"));
            JsonArray pictures = new JsonArray();
            for (JsonElement p : r.getAsJsonArray("pictures")) {
                JsonObject res = new JsonObject();
                res.addProperty("path", ObjectStore.url(b, p.getAsString()));
                pictures.add(res);
            }
            o.add("resourceList", pictures);
            return o;
        });
    }

    // ---- users ----

    private final long now = System.currentTimeMillis();

    /** When the item (user, order, after-sale order) was made. */
    private long created(JsonObject x) { return x.get("gmtCreate").getAsLong(); }

    /** Gives the item its gmtCreate from "daysAgo" (whole days back from now; the nth of a list n seconds earlier), once. */
    private void dated(JsonObject x, int nth) {
        if (!x.has("gmtCreate")) x.addProperty("gmtCreate", now - (x.has("daysAgo") ? x.get("daysAgo").getAsLong() : 400) * 86_400_000L - nth * 1000L);
    }

    private String distId(JsonObject u) { return or(str(u, "distUserId"), str(u, "userId")); }

    private JsonObject user(String id) {
        for (JsonObject u : b.users.values()) if (id.equals(distId(u))) return u;
        throw new BackendStub.Fail(400, "用户不存在");
    }

    /** The users who bound this user's invitation code, newest first. */
    private List<JsonObject> invitees(JsonObject u) {
        return b.users.values().stream().filter(x -> str(x, "inviterId").equals(str(u, "userId")))
                .sorted(Comparator.comparingLong((JsonObject x) -> created(x)).reversed()).collect(Collectors.toList());
    }

    private static boolean upgraded(JsonObject u) { return Set.of("1", "2", "3").contains(str(u, "gradeCode")); }

    private String agentName(JsonObject u) { return b.gradeName(str(u, "gradeCode")); }

    private boolean matches(JsonObject u, String key) {
        return key.isEmpty() || str(u, "nick").contains(key) || str(u, "realName").contains(key) || str(u, "username").contains(key);
    }

    private JsonObject statistics(List<JsonObject> users) {
        JsonObject s = new JsonObject();
        s.addProperty("seniorAgentName", b.gradeName("3"));
        s.addProperty("intermediateAgentName", b.gradeName("2"));
        s.addProperty("primaryAgentName", b.gradeName("1"));
        s.addProperty("commonAgentName", b.gradeName("-1"));
        String[] names = {"normal", "primary", "intermediate", "senior"};
        int total = 0, today = 0;
        for (int g = 0; g < 4; g++) {
            String grade = g == 0 ? "-1" : String.valueOf(g);
            List<JsonObject> of = users.stream().filter(u -> grade.equals(str(u, "gradeCode"))).toList();
            int joinedToday = (int) of.stream().filter(u -> isToday(u)).count();
            s.addProperty(names[g] + "Count", of.size());
            if (g > 0) {
                s.addProperty(names[g] + "TotalToday", joinedToday);
                total += of.size();
                today += joinedToday;
            }
        }
        s.addProperty("total", total);
        s.addProperty("totalToday", today);
        return s;
    }

    private JsonObject client(JsonObject u, boolean direct) {
        JsonObject c = new JsonObject();
        c.addProperty("distUserId", distId(u));
        c.addProperty("headUrl", str(u, "headPicUrl"));
        c.addProperty("isDirectly", direct ? "1" : "0");
        c.addProperty("nickname", str(u, "nick"));
        c.addProperty("realName", str(u, "realName"));
        c.addProperty("gradeCode", str(u, "gradeCode"));
        c.addProperty("agentName", agentName(u));
        c.addProperty("mobile", str(u, "username"));
        List<JsonObject> bought = orders.stream().filter(o -> str(o, "buyerId").equals(str(u, "userId")) && paid(o)).toList();
        c.addProperty("orderCount", bought.size());
        c.addProperty("allQuantity", bought.stream().flatMap(o -> goods(o).stream()).mapToLong(g -> g.get("amount").getAsLong()).sum());
        long consumed = bought.stream().mapToLong(this::payPrice).sum();
        c.addProperty("allConsumeAmount", consumed);
        c.addProperty("totalConsume", consumed);
        c.addProperty("lastConsumeTime", bought.stream().mapToLong(o -> created(o)).max().stream()
                .mapToObj(t -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t))).findFirst().orElse(""));
        List<JsonObject> invited = invitees(u);
        JsonObject info = statistics(invited);
        c.add("inviteInfo", info);
        c.addProperty("inviteCount", invited.size());
        return c;
    }

    /** The user as order rows show it (UserInfo: gradeCode a number). */
    private JsonObject userInfo(JsonObject u) {
        JsonObject i = new JsonObject();
        i.addProperty("mobile", str(u, "username"));
        i.addProperty("nickName", str(u, "nick"));
        i.addProperty("agentName", agentName(u));
        i.addProperty("gradeCode", (int) Double.parseDouble(or(str(u, "gradeCode"), "-1")));
        i.addProperty("distUserId", distId(u));
        return i;
    }

    // ---- orders ----

    private int status(JsonObject o) { return o.get("orderStatus").getAsInt(); }

    private boolean paid(JsonObject o) { return status(o) != 0 && status(o) != 4; }

    private boolean isToday(JsonObject x) { return day(x).equals(LocalDate.now()); }

    private boolean thisMonth(JsonObject x) { LocalDate d = day(x), now = LocalDate.now(); return d.getYear() == now.getYear() && d.getMonth() == now.getMonth(); }

    private LocalDate day(JsonObject x) { return Instant.ofEpochMilli(created(x)).atZone(ZoneId.systemDefault()).toLocalDate(); }

    /** 1: the user's own order, 2: by a direct invitee, 3: by an indirect invitee, 0: none of the user's. */
    private int source(JsonObject o, JsonObject me) {
        JsonObject buyer = b.users.get(str(o, "buyerId"));
        if (buyer == null) return 0;
        if (buyer == me) return 1;
        if (str(buyer, "inviterId").equals(str(me, "userId"))) return 2;
        JsonObject inviter = b.users.get(str(buyer, "inviterId"));
        return inviter != null && str(inviter, "inviterId").equals(str(me, "userId")) ? 3 : 0;
    }

    /** The user's orders (own, direct and indirect) that pass the filter, newest first. */
    private List<JsonObject> ordersOf(JsonObject me, Predicate<JsonObject> filter) {
        return orders.stream().filter(o -> source(o, me) > 0 && filter.test(o))
                .sorted(Comparator.comparingLong((JsonObject o) -> created(o)).reversed()).collect(Collectors.toList());
    }

    private JsonObject order(JsonObject me, String orderId) {
        return ordersOf(me, o -> str(o, "orderId").equals(orderId)).stream().findFirst().orElseThrow(() -> new BackendStub.Fail(400, "订单不存在"));
    }

    private List<JsonObject> goods(JsonObject o) {
        List<JsonObject> l = new ArrayList<>();
        o.getAsJsonArray("goods").forEach(g -> l.add(g.getAsJsonObject()));
        return l;
    }

    private boolean goodsNamed(JsonObject o, String key) { return goods(o).stream().anyMatch(g -> str(g, "itemName").contains(key)); }

    private long itemPrice(JsonObject o) { return goods(o).stream().mapToLong(g -> g.get("price").getAsLong() * g.get("amount").getAsLong()).sum(); }

    private long payPrice(JsonObject o) { return itemPrice(o) + num(o, "deliveryFee") + num(o, "taxPrice") - num(o, "discount"); }

    private static long num(JsonObject o, String key) { return o.has(key) ? o.get(key).getAsLong() : 0; }

    private static long sum(List<JsonObject> l, String key) { return l.stream().mapToLong(o -> num(o, key)).sum(); }

    private JsonObject listOrder(JsonObject o, JsonObject me) {
        JsonObject row = new JsonObject(), ext = new JsonObject();
        for (String k : new String[]{"orderId", "buyerId", "orderStatus", "gmtCreate", "promotionCommission", "kCommission", "doubleCommission", "cycleCommission"})
            if (o.has(k)) row.add(k, o.get(k));
        row.addProperty("status", status(o));
        row.addProperty("sourceType", source(o, me));
        row.addProperty("commission", num(o, "promotionCommission") + num(o, "kCommission"));
        row.addProperty("payTime", "");
        refunds.stream().filter(r -> str(r, "orderId").equals(str(o, "orderId"))).findFirst().ifPresent(r -> row.add("refundOrderId", r.get("refundOrderId")));
        ext.addProperty("payPrice", payPrice(o));
        ext.addProperty("price", itemPrice(o));
        for (String k : new String[]{"deliveryFee", "taxPrice"}) if (o.has(k)) ext.add(k, o.get(k));
        ext.addProperty("tradeCompleteTime", "");
        row.add("distOrderExtension", ext);
        JsonArray list = new JsonArray();
        for (JsonObject g : goods(o)) {
            JsonObject s = new JsonObject(), price = new JsonObject();
            s.add("amount", g.get("amount"));
            s.addProperty("itemName", str(g, "itemName"));
            s.addProperty("resources", ObjectStore.url(b, str(g, "resources")));
            if (g.has("specification")) s.add("specification", g.get("specification"));
            price.add("price", g.get("price"));
            s.add("distSubOrderExtension", price);
            list.add(s);
        }
        row.add("distSubOrderList", list);
        row.add("userInfo", userInfo(b.users.get(str(o, "buyerId"))));
        return row;
    }

    private JsonObject detail(JsonObject o, JsonObject me) {
        JsonObject d = listOrder(o, me), ext = d.getAsJsonObject("distOrderExtension"), buyer = b.users.get(str(o, "buyerId"));
        ext.addProperty("itemPrice", itemPrice(o));
        ext.addProperty("discount", num(o, "discount"));
        ext.addProperty("totalDiscount", num(o, "discount"));
        refunds.stream().filter(r -> str(r, "orderId").equals(str(o, "orderId"))).findFirst()
                .ifPresent(r -> ext.addProperty("refundAmount", goods(o).get(r.get("goodsIndex").getAsInt()).get("price").getAsLong()));
        JsonObject user = userInfo(buyer);
        user.addProperty("gradeCode", str(buyer, "gradeCode"));
        user.addProperty("promotionUserName", "下单用户");
        d.add("userInfo", user);
        JsonArray list = new JsonArray();
        for (JsonObject g : goods(o)) {
            JsonObject s = new JsonObject(), price = new JsonObject();
            s.addProperty("amount", str(g, "amount"));
            s.addProperty("itemName", str(g, "itemName"));
            s.addProperty("resources", ObjectStore.url(b, str(g, "resources")));
            if (g.has("specification")) s.add("specification", g.get("specification"));
            price.addProperty("price", g.get("price").getAsLong() * g.get("amount").getAsLong());
            price.add("payPrice", price.get("price"));
            if (g.has("salePrice")) price.addProperty("salePrice", g.get("salePrice").getAsLong() * g.get("amount").getAsLong());
            s.add("distSubOrderExtension", price);
            String[][] kinds = {{"promotionCommission", "promotionCommissionInfo", "推广佣金"}, {"kCommission", "kCommissionInfo", "佣金补贴"}, {"doubleCommission", "doubleCommissionInfo", "翻倍佣金"}};
            for (String[] k : kinds) if (g.has(k[0])) {
                JsonObject info = new JsonObject();
                info.add("commission", g.get(k[0]));
                info.addProperty("commissionName", k[2]);
                s.add(k[1], info);
            }
            list.add(s);
        }
        d.add("distSubOrderList", list);
        if (o.has("promotionCommission")) {
            JsonObject p = new JsonObject();
            p.addProperty("promotionName", "推广奖励");
            p.addProperty("promotionCommissionName", "预估佣金");
            p.add("promotionCommission", o.get("promotionCommission"));
            JsonArray people = new JsonArray();
            people.add(user);
            p.add("promotionUserList", people);
            JsonArray details = new JsonArray();
            details.add(p);
            d.add("promotionDetailList", details);
        }
        return d;
    }

    /** The sales card of the user over the orders that pass the filter: today (left) and this month (right). */
    private JsonObject sales(JsonObject owner, Predicate<JsonObject> filter, String amountName) {
        List<JsonObject> all = orders.stream().filter(o -> source(o, owner) > 0 && paid(o) && filter.test(o)).toList();
        JsonArray today = figures(all.stream().filter(this::isToday).toList(), amountName),
                month = figures(all.stream().filter(this::thisMonth).toList(), amountName);
        JsonObject s = new JsonObject();
        s.addProperty("show", upgraded(owner));
        s.addProperty("showDetail", true);
        s.add("salesDataToday", today);
        s.add("salesDataMonth", month);
        s.add("leftList", today);
        s.add("rightList", month);
        return s;
    }

    private JsonArray figures(List<JsonObject> l, String amountName) {
        JsonArray out = new JsonArray();
        out.add(figure(amountName, String.format("%.2f", l.stream().mapToLong(this::payPrice).sum() / 100.0), "元", false));
        out.add(figure("订单数", String.valueOf(l.size()), "单", false));
        out.add(figure("预估佣金", String.format("%.2f", (sum(l, "promotionCommission") + sum(l, "kCommission")) / 100.0), "元", true));
        return out;
    }

    private static JsonObject figure(String name, String value, String unit, boolean hide) {
        JsonObject f = new JsonObject();
        f.addProperty("name", name);
        f.addProperty("value", value);
        f.addProperty("unit", unit);
        f.addProperty("needHide", hide);
        return f;
    }

    // ---- after-sale ----

    /** The after-sale orders of the user's orders, with the status ("" any) and buyer ("" any), newest first. */
    private List<JsonObject> refundsOf(JsonObject me, String refundStatus, String buyerId) {
        return refunds.stream().filter(r -> (refundStatus.isEmpty() || str(r, "refundStatus").equals(refundStatus))
                        && orders.stream().anyMatch(o -> str(o, "orderId").equals(str(r, "orderId")) && source(o, me) > 0
                        && (buyerId.isEmpty() || buyerId.equals(str(o, "buyerId")))))
                .sorted(Comparator.comparingLong((JsonObject r) -> created(r)).reversed()).collect(Collectors.toList());
    }

    private JsonObject refundRow(JsonObject r, JsonObject me) {
        JsonObject o = order(me, str(r, "orderId")), g = goods(o).get(r.get("goodsIndex").getAsInt()), row = new JsonObject(), ext = new JsonObject();
        row.add("refundOrderId", r.get("refundOrderId"));
        row.add("orderId", o.get("orderId"));
        row.addProperty("gmtCreate", created(r));
        row.addProperty("resources", ObjectStore.url(b, str(g, "resources")));
        row.addProperty("itemName", str(g, "itemName"));
        row.addProperty("amount", str(g, "amount"));
        for (String k : new String[]{"promotionCommission", "kCommission"}) row.add(k, g.has(k) ? g.get(k) : JsonNull.INSTANCE);
        ext.addProperty("payPrice", g.get("price").getAsLong() * g.get("amount").getAsLong());
        ext.add("price", g.get("price"));
        ext.addProperty("tradeCompleteTime", "");
        row.add("distSubOrderExtension", ext);
        row.add("userInfo", userInfo(b.users.get(str(o, "buyerId"))));
        return row;
    }
}
