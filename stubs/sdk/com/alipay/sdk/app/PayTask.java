// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), billing. There is no Alipay app
// here: every payment answers unpaid (resultStatus "6001", the user left the cashier). Only a
// test's own call to setNextResultStatusForTest can make the next payment answer otherwise.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile String nextResultStatus;
    private static volatile String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    /** Answers at once with the cashier's result map (resultStatus, result, memo). */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        // Opens no cashier and ignores showPayLoading; the Alipay SDK starts its cashier and shows
        // a loading view when that flag is true.
        String status;
        synchronized (PayTask.class) {
            lastOrderInfo = orderInfo;
            status = nextResultStatus != null ? nextResultStatus : "6001";
            nextResultStatus = null;
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "");
        return result;
    }

    /** Test hook: the next payV2 answers this status (e.g. "9000", paid); later ones answer "6001" again. */
    public static void setNextResultStatusForTest(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    /** Test hook: the order string the app last handed to payV2. */
    public static String getLastOrderInfoForTest() {
        return lastOrderInfo;
    }
}
