// Stand-in for Aliyun push's OPPO channel registrar (com.alibaba.sdk.android.push.register).
// No vendor push service exists on this machine, so the channel stays unregistered.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class OppoRegister {
    public static boolean register(Context context, String appKey, String appSecret) {
        return false;
    }
}
