// Stand-in for Aliyun phone-number auth (com.mobile.auth.gatewayauth), the carrier one-key sign-in.
// There is no carrier network here: the "SIM" is a phone number a test or the start driver sets
// with setSimPhoneNumber. getLoginToken shows no page; it answers on the main looper, through the
// TokenResultListener, "600001" (page shown) and then "600000" with a fresh random token. The
// backend stand-in (same JVM) turns that token back into the phone number with phoneForToken, as
// the carrier gateway would. With no SIM number set, the calls answer "600007" (no SIM).
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mobile.auth.gatewayauth.model.TokenRet;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PhoneNumberAuthHelper {
    public static final int SERVICE_TYPE_AUTH = 1;
    public static final int SERVICE_TYPE_LOGIN = 2;

    private static PhoneNumberAuthHelper instance;
    private static volatile String simPhoneNumber;
    private static final Map<String, String> issuedTokens = new ConcurrentHashMap<>();

    private volatile TokenResultListener listener;
    private String authSdkInfo;
    private AuthRegisterXmlConfig xmlConfig;
    private AuthUIConfig uiConfig;

    private PhoneNumberAuthHelper() {
    }

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.listener = listener;
        return instance;
    }

    /** Test / start-driver hook: the phone number of the SIM in this "device"; null means no SIM. */
    public static void setSimPhoneNumber(String phoneNumber) {
        simPhoneNumber = phoneNumber;
    }

    /** For the backend stand-in: the phone number a token was issued for, or null if it never was. */
    public static String phoneForToken(String token) {
        return token == null ? null : issuedTokens.get(token);
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void setAuthSDKInfo(String info) {
        this.authSdkInfo = info;
    }

    /** Answers "600024" (environment supports sign-in) or "600007" (no SIM) through the listener. */
    public void checkEnvAvailable(int serviceType) {
        if (simPhoneNumber == null) {
            deliver(false, ResultCode.CODE_ERROR_NO_SIM_FAIL, null);
        } else {
            deliver(true, ResultCode.CODE_ERROR_ENV_CHECK_SUCCESS, null);
        }
    }

    /**
     * The timeout is ignored here; in the SDK it bounds how long the token request may take.
     */
    public void getLoginToken(Context context, int timeout) {
        String phone = simPhoneNumber;
        if (phone == null) {
            deliver(false, ResultCode.CODE_ERROR_NO_SIM_FAIL, null);
            return;
        }
        deliver(true, ResultCode.CODE_START_AUTHPAGE_SUCCESS, null);
        String token = UUID.randomUUID().toString().replace("-", "");
        issuedTokens.put(token, phone);
        deliver(true, ResultCode.CODE_SUCCESS, token);
    }

    /** No page is ever shown, so there is nothing to close. */
    public void quitLoginPage() {
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        this.xmlConfig = config;
    }

    public void removeAuthRegisterXmlConfig() {
        this.xmlConfig = null;
    }

    /**
     * Empty in this stub; in the SDK it removes the custom views added with
     * addAuthRegisterViewConfig.
     */
    public void removeAuthRegisterViewConfig() {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        this.uiConfig = config;
    }

    private void deliver(boolean success, String code, String token) {
        TokenRet ret = new TokenRet();
        ret.setCode(code);
        ret.setMsg("");
        ret.setToken(token);
        String json = ret.toJsonString();
        new Handler(Looper.getMainLooper()).post(() -> {
            TokenResultListener l = listener;
            if (l == null) {
                return;
            }
            if (success) {
                l.onTokenSuccess(json);
            } else {
                l.onTokenFailed(json);
            }
        });
    }
}
