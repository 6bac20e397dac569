// Part of the backend stand-in: the endpoints of funds, withdrawal, bank cards and rewards;
// seed data in backend-seed-funds.json. Amounts are in cents; each user's account (balances,
// flows, cards, reward card, sign state, cycle cards) lives under funds.accounts.<userId>.
package com.mq.kiddo.backend;

import static com.mq.kiddo.backend.BackendStub.or;
import static com.mq.kiddo.backend.BackendStub.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

final class FundsRoutes {
    /** Not signed: initiateWithdraw answers this until the partner has signed the agreement. */
    static final int NOT_SIGNED = 300;

    static void register(BackendStub b) {
        JsonObject funds = b.seed.getAsJsonObject("funds");

        // ---- balance and payment accounts ----
        b.onUser("api/dist/data/queryDistAccountByDistUserId", (req, me) -> {
            JsonObject a = account(funds, me), out = new JsonObject();
            out.addProperty("distUserId", Integer.parseInt(str(me, "userId")));
            for (String k : new String[]{"settledAmount", "unsettlementAmount", "freedPaymentAmount", "freezePaymentAmount"})
                out.add(k, a.get(k));
            return out;
        });
        // accountType 1 = balance, 2 = payment; typeList (optional) filters by flow type; newest first.
        b.onUser("api/dist/data/queryDisAccountFlowCondition", (req, me) -> {
            Set<String> types = new HashSet<>();
            if (req.has("typeList")) for (JsonElement t : req.getAsJsonArray("typeList")) types.add(t.getAsString());
            List<JsonObject> out = new ArrayList<>();
            for (JsonElement f : account(funds, me).getAsJsonArray("flows")) {
                JsonObject o = f.getAsJsonObject();
                if (str(o, "accountType").equals(str(req, "accountType")) && (types.isEmpty() || types.contains(str(o, "type")))) out.add(o);
            }
            return newestFirst(out, req);
        });
        b.onUser("api/dist/data/cycleCardFlowList", (req, me) -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonElement c : account(funds, me).getAsJsonArray("cycleCards"))
                if (str(c.getAsJsonObject(), "cardNo").equals(str(req, "cardNo")))
                    for (JsonElement f : c.getAsJsonObject().getAsJsonArray("flows")) out.add(f.getAsJsonObject());
            return newestFirst(out, req);
        });

        // ---- withdrawal ----
        b.onUser("api/withdraw/queryWithdrawBasisConfig", (req, me) -> funds.get("withdrawConfig"));
        b.onUser("api/withdraw/computeTaxAndHandlingFee", (req, me) -> fees(funds, cents(req, "amount")));
        // The app signs mobile + salt + time; the code is kept per phone as the login codes are.
        b.onUser("api/user/verify/sendWithdrawVerifyCode", (req, me) -> {
            if (!BackendStub.md5(str(req, "mobile") + "SIGN_SALT_PLACEHOLDER" + str(req, "currentTime")).equalsIgnoreCase(str(req, "sign")))
                throw new BackendStub.Fail(400, "签名错误");
            return b.sendSms(str(req, "mobile"));
        });
        b.onUser("api/withdraw/initiateWithdraw", (req, me) -> {
            JsonObject a = account(funds, me);
            b.useSms(str(req, "accountMobile"), str(req, "captcha"));
            if (!a.get("signed").getAsBoolean()) throw new BackendStub.Fail(NOT_SIGNED, "请先完成签约");
            long amount = cents(req, "amount");
            long minimum = new BigDecimal(str(funds.getAsJsonObject("withdrawConfig"), "miniWithdrawAmount")).movePointRight(2).longValue();
            String type = str(req, "withdrawType"), field = "1".equals(type) ? "freedPaymentAmount" : "settledAmount";
            if (amount < minimum) throw new BackendStub.Fail(400, "最小提现金额为" + str(funds.getAsJsonObject("withdrawConfig"), "miniWithdrawAmount"));
            if (amount > a.get(field).getAsLong()) throw new BackendStub.Fail(400, "余额不足");
            if (card(a, str(req, "cardNumber")) == null) throw new BackendStub.Fail(400, "银行卡不存在");
            a.addProperty(field, a.get(field).getAsLong() - amount);
            JsonObject flow = new JsonObject();
            flow.addProperty("flowId", "W" + System.currentTimeMillis() % 100000000 + b.random.nextInt(100));
            flow.addProperty("orderId", "");
            flow.addProperty("gmtCreate", System.currentTimeMillis());
            flow.addProperty("title", "提现");
            flow.addProperty("amountStr", "-" + BigDecimal.valueOf(amount).movePointLeft(2).setScale(2, RoundingMode.UNNECESSARY));
            flow.addProperty("accountType", "1".equals(type) ? "2" : "1");
            flow.addProperty("type", "2");
            a.getAsJsonArray("flows").add(flow);
            return str(flow, "flowId");
        });

        // ---- signing (e-sign): bind the real name, then sign on the page that `signed` names ----
        b.onUser("api/user/verify/sendSignBindingVerifyCode", (req, me) -> b.sendSms(str(req, "mobile")));
        b.onUser("api/dist/sign/binding", (req, me) -> {
            b.useSms(str(req, "accountMobile"), str(req, "code"));
            JsonObject binding = new JsonObject();
            for (String k : new String[]{"realName", "idCard", "accountMobile"}) binding.addProperty(k, str(req, k));
            account(funds, me).add("signBinding", binding);
            return true;
        });
        b.onUser("api/dist/sign/signed", (req, me) -> {
            JsonObject a = account(funds, me);
            if (a.get("signBinding") == null || a.get("signBinding").isJsonNull()) throw new BackendStub.Fail(400, "请先绑定签约信息");
            String token = UUID.randomUUID().toString().replace("-", "");
            a.addProperty("signToken", token);
            return b.url() + "esign/sign?signToken=" + token;
        });
        // The e-sign page: opening it (the partner signing there) marks the account signed.
        b.on("esign/sign", (req, u) -> {
            for (var e : funds.getAsJsonObject("accounts").entrySet())
                if (!str(req, "signToken").isEmpty() && str(e.getValue().getAsJsonObject(), "signToken").equals(str(req, "signToken"))) {
                    e.getValue().getAsJsonObject().addProperty("signed", true);
                    return "签约成功";
                }
            throw new BackendStub.Fail(400, "签约链接无效");
        });
        b.onUser("api/dist/sign/isSignLocal", (req, me) -> {
            if (!account(funds, me).get("signed").getAsBoolean()) throw new BackendStub.Fail(NOT_SIGNED, "未签约");
            return true;
        });

        // ---- bank cards ----
        b.onUser("api/bankcard/queryBankCardList", (req, me) -> account(funds, me).getAsJsonArray("cards"));
        b.onUser("api/bankcard/unboundBankCard", (req, me) -> {
            JsonObject a = account(funds, me), c = card(a, str(req, "cardNumber"));
            if (c == null) throw new BackendStub.Fail(400, "银行卡不存在");
            a.getAsJsonArray("cards").remove(c);
            return true;
        });
        b.onUser("api/bankcard/bindingBankCard", (req, me) -> {
            JsonObject a = account(funds, me);
            if (!str(req, "cardNumber").matches("\\d{12,19}")) throw new BackendStub.Fail(400, "银行卡号有误");
            if (card(a, str(req, "cardNumber")) != null) throw new BackendStub.Fail(400, "该银行卡已绑定");
            JsonObject c = new JsonObject();
            c.addProperty("id", String.valueOf(1000 + b.random.nextInt(900000)));
            c.addProperty("userId", str(me, "userId"));
            for (String k : new String[]{"accountName", "idCard", "cardNumber", "mobile"}) c.addProperty(k, str(req, k));
            a.getAsJsonArray("cards").add(branchInfo(funds, c, req));
            return true;
        });
        b.onUser("api/bankcard/updateBankInfo", (req, me) -> {
            JsonObject c = card(account(funds, me), str(req, "cardNumber"));
            if (c == null) throw new BackendStub.Fail(400, "银行卡不存在");
            c.addProperty("mobile", str(req, "mobile"));
            branchInfo(funds, c, req);
            return true;
        });
        // Branches of the bank (bankName) whose name holds the key; 10 a page, page from 1.
        b.onUser("api/bankcard/queryBankInfoByCard", (req, me) -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : funds.getAsJsonArray("bankBranches")) {
                JsonObject o = e.getAsJsonObject();
                if ((str(req, "bankName").isEmpty() || str(o, "bankName").equals(str(req, "bankName"))) && str(o, "subBankName").contains(str(req, "key")))
                    found.add(o);
            }
            JsonObject q = new JsonObject();
            q.addProperty("currentPage", or(str(req, "page"), "1"));
            q.addProperty("pageSize", 10);
            JsonObject out = new JsonObject();
            out.addProperty("bankCard", str(req, "cardNumber"));
            out.addProperty("bankName", str(req, "bankName"));
            out.add("bankSubBranchDTOS", BackendStub.page(found, q));
            out.addProperty("page", str(q, "currentPage"));
            out.addProperty("totalCount", found.size());
            out.addProperty("totalPage", (found.size() + 9) / 10);
            return out;
        });

        // ---- rewards ----
        b.onUser("api/teamReward/queryTeamRewardDetailByUserId", (req, me) -> account(funds, me).getAsJsonArray("rewards"));
        b.onUser("api/bankcard/queryTeamRewardBankCardByUserId", (req, me) -> account(funds, me).get("rewardCard"));
        // The reward card must be one of the user's own cards.
        b.onUser("api/teamReward/updateTeamRewardUserBankCard", (req, me) -> {
            JsonObject a = account(funds, me), c = card(a, str(req, "cardNumber"));
            if (c == null || !str(c, "bankName").equals(str(req, "bankName"))) throw new BackendStub.Fail(400, "银行卡不存在");
            a.add("rewardCard", c.deepCopy());
            return true;
        });
    }

    /** The user's account; a user with no funds yet gets an empty one. */
    private static JsonObject account(JsonObject funds, JsonObject me) {
        JsonObject accounts = funds.getAsJsonObject("accounts");
        if (!accounts.has(str(me, "userId"))) accounts.add(str(me, "userId"), JsonParser.parseString(
                "{settledAmount:0,unsettlementAmount:0,freedPaymentAmount:0,freezePaymentAmount:0,signed:false,signBinding:null,"
                        + "cards:[],rewardCard:null,rewards:[],flows:[],cycleCards:[]}"));
        return accounts.getAsJsonObject(str(me, "userId"));
    }

    private static JsonObject card(JsonObject account, String cardNumber) {
        for (JsonElement c : account.getAsJsonArray("cards"))
            if (!cardNumber.isEmpty() && str(c.getAsJsonObject(), "cardNumber").equals(cardNumber)) return c.getAsJsonObject();
        return null;
    }

    /** Sets the card's bank (with its code) and branch from the request; the branch code only when sent. */
    private static JsonObject branchInfo(JsonObject funds, JsonObject card, JsonObject req) {
        card.addProperty("bankName", str(req, "bankName"));
        card.addProperty("bankCode", "");
        for (JsonElement bank : funds.getAsJsonArray("banks"))
            if (str(bank.getAsJsonObject(), "bankName").equals(str(req, "bankName"))) card.add("bankCode", bank.getAsJsonObject().get("bankCode"));
        card.addProperty("subBankName", str(req, "subBankName"));
        card.addProperty("subBankCode", str(req, "subBankCode"));
        return card;
    }

    /** Handling fee and taxes at the configured rates, and what reaches the card; all in cents, as strings. */
    private static JsonObject fees(JsonObject funds, long amount) {
        JsonObject config = funds.getAsJsonObject("withdrawConfig"), out = new JsonObject();
        BigDecimal fee = new BigDecimal(amount).multiply(new BigDecimal(str(config, "handlingFee"))).setScale(0, RoundingMode.HALF_UP);
        BigDecimal taxes = new BigDecimal(amount).multiply(new BigDecimal(str(config, "taxes"))).setScale(0, RoundingMode.HALF_UP);
        out.addProperty("handlingFee", fee.toPlainString());
        out.addProperty("taxes", taxes.toPlainString());
        out.addProperty("amount", new BigDecimal(amount).subtract(fee).subtract(taxes).toPlainString());
        return out;
    }

    private static long cents(JsonObject req, String key) {
        if (str(req, key).isEmpty()) throw new BackendStub.Fail(400, "请输入提现金额");
        return new BigDecimal(str(req, key)).longValue();
    }

    private static JsonArray newestFirst(List<JsonObject> flows, JsonObject req) {
        flows.sort(Comparator.comparingLong((JsonObject f) -> f.get("gmtCreate").getAsLong()).reversed());
        return BackendStub.page(flows, req);
    }

}
