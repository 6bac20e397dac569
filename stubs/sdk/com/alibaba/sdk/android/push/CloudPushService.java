// Stand-in for Aliyun mobile push (com.alibaba.sdk.android.push): the cloud channel. There is no
// push server here; registering hands out a device id, and no account is ever bound.
package com.alibaba.sdk.android.push;

import android.content.Context;

import java.util.UUID;

public class CloudPushService {
    private String deviceId;

    public void register(Context context, CommonCallback callback) {
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
        }
        // Succeeds at once; Aliyun push answers after reaching its server.
        callback.onSuccess(deviceId);
    }

    public void unbindAccount(CommonCallback callback) {
        callback.onSuccess("");
    }
}
