// Stand-in for Aliyun push's Huawei channel registrar (com.alibaba.sdk.android.push.huawei).
// No vendor push service exists on this machine, so the channel stays unregistered.
package com.alibaba.sdk.android.push.huawei;

import android.app.Application;

public class HuaWeiRegister {
    public static boolean register(Application application) {
        return false;
    }
}
