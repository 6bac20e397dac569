/*
 * Starts the app process: it publishes itself in a static field, opens the MMKV store and the
 * network client, and runs the LauncherUtils set-ups only once a value is stored under IS_FIRST.
 * It also answers member-grade questions from the grade and token that Setting holds for the
 * signed-in user.
 */
package com.mq.kiddo.partner;

import android.content.Context;

import com.mq.kiddo.partner.base.BaseApplication;
import com.mq.kiddo.partner.network.RetrofitHelper;
import com.mq.kiddo.partner.util.LauncherUtils;
import com.mq.kiddo.partner.util.MMKVUtil;
import com.mq.kiddo.partner.util.Setting;
import com.qiyukf.unicorn.api.UnicornImageLoader;
import com.qiyukf.unicorn.api.YSFOptions;

/**
 * The application: key-value store, network and, once the user has agreed to the privacy terms,
 * the SDKs that SplashActivity starts at the first consent.
 */
public class KiddolApp extends BaseApplication {

    public static KiddolApp application;
    public static String appName = "";
    public static String appVersion = BuildConfig.VERSION_NAME;

    public static KiddolApp getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        appName = getString(R.string.app_name);
        // MMKV must be initialized before the IS_FIRST value below, or anything else in the store,
        // can be read.
        MMKVUtil.INSTANCE.initialize(this);
        RetrofitHelper.INSTANCE.init();
        // "-1" is only the default, so it stands for no value ever stored under IS_FIRST; any
        // stored value starts the set-ups.
        if (!"-1".equals(MMKVUtil.INSTANCE.decodeString("IS_FIRST", "-1"))) {
            LauncherUtils.INSTANCE.initCloudChannel(this);
            LauncherUtils.INSTANCE.initNotifyChannel(this);
            LauncherUtils.INSTANCE.initUnicorn(this);
            LauncherUtils.INSTANCE.initX5(this);
            LauncherUtils.INSTANCE.initBugly(this);
        }
    }

    public YSFOptions options() {
        return LauncherUtils.INSTANCE.options();
    }

    /** Grades: "1", "2", "3" are member grades, "3" the KA grade; "-1" has none. */
    public static boolean isMemberUser() {
        String grade = Setting.INSTANCE.getGradeCode();
        return "1".equals(grade) || "2".equals(grade) || "3".equals(grade);
    }

    public static boolean isKaMember() {
        return "3".equals(Setting.INSTANCE.getGradeCode());
    }

    /** Not signed in, or signed in without a member grade. */
    public static boolean isGuest() {
        // The grade is compared only with "-1": a signed-in user whose grade is neither "-1" nor
        // "1" to "3" is neither a guest nor a member.
        return Setting.INSTANCE.getToken().isEmpty() || "-1".equals(Setting.INSTANCE.getGradeCode());
    }

    /**
     * The image loader the customer-service chat is started with.
     */
    public static class GlideImageLoader implements UnicornImageLoader {
        public GlideImageLoader(Context context) {
        }
    }
}
