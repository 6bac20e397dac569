// Stand-in for Qiyu customer service (com.qiyukf.unicorn.api). There is no Qiyu server here: the
// service keeps the key, options and user the app gives it, and a consultation the app opens is
// recorded (no chat screen is shown).
package com.qiyukf.unicorn.api;

import android.content.Context;

public class Unicorn {
    private static String appKey;
    private static YSFOptions options;
    private static YSFUserInfo userInfo;
    private static ConsultSource openedSource;

    public static void init(Context context, String appKey, YSFOptions options, UnicornImageLoader imageLoader) {
        Unicorn.appKey = appKey;
        Unicorn.options = options;
    }

    public static void setUserInfo(YSFUserInfo userInfo) {
        Unicorn.userInfo = userInfo;
    }

    public static void updateOptions(YSFOptions options) {
        Unicorn.options = options;
    }

    public static void logout() {
        userInfo = null;
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        openedSource = source;
    }

    /** Test hook: the user the service currently knows (null after logout). */
    public static YSFUserInfo getUserInfoForTest() {
        return userInfo;
    }

    /** Test hook: where the last consultation was opened from. */
    public static ConsultSource getOpenedSourceForTest() {
        return openedSource;
    }
}
