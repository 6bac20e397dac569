// Stand-in for Aliyun push's vivo channel registrar (com.alibaba.sdk.android.push.register).
// No vendor push service exists on this machine, so the channel stays unregistered.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class VivoRegister {
    public static boolean register(Context context) {
        return false;
    }
}
