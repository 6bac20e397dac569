// Part of the backend stand-in: the endpoints of member centre, upgrade payment, offline transfer and invitations;
// seed data in backend-seed-member.json. Billing: an upgrade order stays unpaid and a transfer record pending
// until a test's own call on the stand-in (BackendStub.markOrderPaid / auditTransfer) says otherwise.
package com.mq.kiddo.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static com.mq.kiddo.backend.BackendStub.or;
import static com.mq.kiddo.backend.BackendStub.str;

final class MemberRoutes {
    static void register(BackendStub b) {
        JsonObject grades = b.seed.getAsJsonObject("grades");
        JsonObject orders = new JsonObject();   // orderId -> upgrade order
        JsonArray records = new JsonArray();    // offline transfer records, oldest first
        b.seed.add("gradeOrders", orders);
        b.seed.add("remitRecords", records);

        // An upgrade order of gradeType (the upgrade page sends none: the top grade), unpaid.
        b.onUser("api/dist/user/commitSeniorGradeOrder", (req, me) -> {
            String gradeType = or(str(req, "gradeType"), "3");
            JsonObject grade = grades.getAsJsonObject(gradeType);
            if (grade == null || !grade.has("price")) throw new BackendStub.Fail(400, "升级等级不存在");
            JsonObject order = new JsonObject();
            order.addProperty("orderId", "SG" + (1001 + orders.size()));
            order.addProperty("price", grade.get("price").getAsDouble());
            order.addProperty("gradeType", gradeType);
            order.addProperty("userId", str(me, "userId"));
            order.addProperty("paid", false);
            orders.add(str(order, "orderId"), order);
            JsonObject out = new JsonObject();
            out.addProperty("orderId", str(order, "orderId"));
            out.add("price", order.get("price"));
            return out;
        });
        // Sign data for the channel (0 = Alipay, 1 = WeChat); the order stays unpaid.
        b.onUser("api/dist/user/paySeniorGrade", (req, me) -> {
            JsonObject order = orders.getAsJsonObject(str(req, "orderId"));
            if (order == null || !str(order, "userId").equals(str(me, "userId"))) throw new BackendStub.Fail(400, "订单不存在");
            if (order.get("paid").getAsBoolean()) throw new BackendStub.Fail(400, "订单已支付");
            // The nonce and the sign are random hex here, unlike a real payment backend, which
            // computes the sign over the order's fields with the merchant key, so neither Alipay
            // nor WeChat Pay would accept this sign data.
            String nonce = Long.toHexString(b.random.nextLong()), sign = Long.toHexString(b.random.nextLong());
            JsonObject out = new JsonObject(), dto = new JsonObject();
            if ("1".equals(str(req, "payChannelType"))) {
                dto.addProperty("appId", "YOUR_WX_APP_ID");
                dto.addProperty("partnerId", "1600000000");
                dto.addProperty("prepayId", "wx" + str(order, "orderId") + nonce);
                dto.addProperty("packageStr", "Sign=WXPay");
                dto.addProperty("nonceStr", nonce);
                dto.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
                dto.addProperty("signType", "MD5");
                dto.addProperty("paySign", sign);
                out.add("wxPaySignResultDTO", dto);
            } else {
                dto.addProperty("aliPayResponseBody", String.format("out_trade_no=%s&total_amount=%.2f&subject=%s&sign=%s",
                        str(order, "orderId"), order.get("price").getAsDouble() / 100, "会员升级", sign));
                out.add("aliPaySignResultDTO", dto);
            }
            return out;
        });
        // The user's distributor info (getDistUserInfo) is answered by MineRoutes from the user's grade.
        // The company account and amount to transfer for the payType.
        b.onUser("api/offlineRemit/queryArrivalInfoConfig", (req, me) -> {
            JsonElement config = b.seed.getAsJsonObject("arrivalInfo").get(str(req, "payType"));
            if (config == null) throw new BackendStub.Fail(400, "到账信息未配置");
            return config;
        });
        // The user's latest record (of the payType, when one is sent); null when there is none.
        b.onUser("api/offlineRemit/queryOfflineRemitRecord", (req, me) -> latest(records, me, str(req, "payType")));
        // A transfer with its receipt: a new pending record.
        b.onUser("api/offlineRemit/manualTransferRequest", (req, me) -> {
            long now = System.currentTimeMillis();
            JsonObject r = new JsonObject();
            r.addProperty("id", records.size() + 1);
            r.addProperty("userId", Long.parseLong(str(me, "userId")));
            for (String k : new String[]{"accountName", "cardNumber", "bankName", "resources"}) r.addProperty(k, str(req, k));
            r.addProperty("amount", Double.parseDouble(or(str(req, "amount"), "0")));
            r.addProperty("payType", Integer.parseInt(or(str(req, "payType"), "1")));
            r.addProperty("type", Integer.parseInt(or(str(req, "type"), "0")));
            r.addProperty("status", 0);
            r.addProperty("processEndFlag", 0);
            r.addProperty("remark", "");
            r.addProperty("gmtCreate", now);
            r.addProperty("gmtModified", now);
            records.add(r);
            return true;
        });
        // Closes the user's audited record of the payType (processEndFlag), e.g. before transferring again.
        b.onUser("api/offlineRemit/updateOfflineRemitRecord", (req, me) -> {
            JsonObject r = latest(records, me, str(req, "payType"));
            if (r == null || "0".equals(str(r, "status"))) throw new BackendStub.Fail(400, "没有已审核的汇款记录");
            r.addProperty("processEndFlag", Integer.parseInt(or(str(req, "processEndFlag"), "1")));
            r.addProperty("gmtModified", System.currentTimeMillis());
            return true;
        });
    }

    private static JsonObject latest(JsonArray records, JsonObject me, String payType) {
        JsonObject last = null;
        for (JsonElement e : records) {
            JsonObject r = e.getAsJsonObject();
            if (str(r, "userId").equals(str(me, "userId")) && (payType.isEmpty() || payType.equals(str(r, "payType")))) last = r;
        }
        return last;
    }

    /** Test hook: the order is paid; its user rises to the order's grade. */
    static void markPaid(BackendStub b, String orderId) {
        JsonObject order = b.seed.getAsJsonObject("gradeOrders").getAsJsonObject(orderId);
        order.addProperty("paid", true);
        b.users.get(str(order, "userId")).addProperty("gradeCode", str(order, "gradeType"));
    }

    /** Test hook: the user's pending record of the payType is approved (the user rises to its grade) or rejected with the remark. */
    static void audit(BackendStub b, String userId, int payType, boolean approved, String remark) {
        JsonObject me = b.users.get(userId), r = latest(b.seed.getAsJsonArray("remitRecords"), me, String.valueOf(payType));
        r.addProperty("status", approved ? 1 : 2);
        r.addProperty("remark", remark);
        r.addProperty("gmtModified", System.currentTimeMillis());
        if (approved) me.addProperty("gradeCode", str(b.seed.getAsJsonObject("arrivalInfo").getAsJsonObject(String.valueOf(payType)), "gradeCode"));
    }
}
