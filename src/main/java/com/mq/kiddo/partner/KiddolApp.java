package com.mq.kiddo.partner;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mq.kiddo.partner.base.BaseApplication;
import com.mq.kiddo.partner.network.RetrofitHelper;
import com.mq.kiddo.partner.util.LauncherUtils;
import com.mq.kiddo.partner.util.MMKVUtil;
import com.mq.kiddo.partner.util.Setting;
import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.UnicornImageLoader;
import com.qiyukf.unicorn.api.YSFOptions;

/**
 * The application: key-value store, network and, once the user has agreed to the privacy terms,
 * the SDKs that SplashActivity starts at the first consent.
 */
public class KiddolApp extends BaseApplication {

    public static KiddolApp application;
    public static String appName = "";
    public static String appVersion = "";

    public static KiddolApp getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        appName = getString(R.string.app_name);
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        MMKVUtil.INSTANCE.initialize(this);
        RetrofitHelper.INSTANCE.init();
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
        return Setting.INSTANCE.getToken().isEmpty() || "-1".equals(Setting.INSTANCE.getGradeCode());
    }

    /**
     * Loads the customer-service chat's images through Glide.
     */
    public static class GlideImageLoader implements UnicornImageLoader {
        private final Context context;

        public GlideImageLoader(Context context) {
            this.context = context.getApplicationContext();
        }

        @Nullable
        @Override
        public Bitmap loadImageSync(String uri, int width, int height) {
            return null;
        }

        @Override
        public void loadImage(String uri, int width, int height, final ImageLoaderListener listener) {
            Glide.with(context).asBitmap().load(uri).into(new CustomTarget<Bitmap>(width <= 0 ? Integer.MIN_VALUE : width, height <= 0 ? Integer.MIN_VALUE : height) {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    if (listener != null) listener.onLoadComplete(resource);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    if (listener != null) listener.onLoadFailed(null);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
        }
    }
}
