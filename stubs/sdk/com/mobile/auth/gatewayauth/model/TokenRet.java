// Stand-in for Aliyun phone-number auth (com.mobile.auth.gatewayauth.model): the result the SDK
// hands its TokenResultListener, as JSON {"code","msg","token"}.
package com.mobile.auth.gatewayauth.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenRet {
    private String code;
    private String msg;
    private String token;

    public static TokenRet fromJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            TokenRet ret = new TokenRet();
            ret.code = o.optString("code", null);
            ret.msg = o.optString("msg", null);
            ret.token = o.optString("token", null);
            return ret;
        } catch (JSONException e) {
            return null;
        }
    }

    public String toJsonString() {
        try {
            return new JSONObject().put("code", code).put("msg", msg).put("token", token).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
