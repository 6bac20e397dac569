// Stand-in for Aliyun mobile push (com.alibaba.sdk.android.push.noonesdk): entry point that
// hands out the one cloud push service of the process.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {
    private static CloudPushService service;

    public static synchronized void init(Context context) {
        if (service == null) {
            service = new CloudPushService();
        }
    }

    public static synchronized CloudPushService getCloudPushService() {
        if (service == null) {
            service = new CloudPushService();
        }
        return service;
    }
}
