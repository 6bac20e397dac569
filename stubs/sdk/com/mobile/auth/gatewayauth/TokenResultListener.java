// Stand-in for Aliyun phone-number auth (com.mobile.auth.gatewayauth): receives the SDK's results
// as TokenRet JSON strings.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
