/*
 * Gathers static helpers for pixel conversion, screen width, app label and version, and muting the
 * music stream. The sp2px and dip2px variants use the system metrics, so they need no context.
 * Muting goes through a single private helper that does nothing when the context or audio service
 * is missing.
 */
package com.mq.kiddo.partner.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;

/**
 * Screen size and unit conversion, app name and version, and muting of the feed videos.
 */
public class AppUtils {

    /** sp to px with the system metrics, for callers without a context. */
    public static int sp2px(float sp) {
        // Adds 0.5 before truncating to round to the nearest pixel. For example, 14 sp at a scale
        // of 2.75 gives 38.5 + 0.5 = 39.
        return (int) (sp * Resources.getSystem().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /** dp to px with the system metrics, for callers without a context. */
    public static int dip2px(float dp) {
        // For example, 10 dp at a density of 2.75 gives 27.5 + 0.5 = 28, cast to 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        // A null context falls back to the system metrics instead of failing.
        Resources res = context != null ? context.getResources() : Resources.getSystem();
        return (int) (dp * res.getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Same value as getScreenWidth.
     */
    public static int getPhoneWidthPixels(Context context) {
        return getScreenWidth(context);
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Returns an empty string when the package is not found or has no version name, never null.
     */
    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Mutes the music stream the feed videos play on. */
    public static void closeVolume(Context context) {
        setMusicMute(context, true);
    }

    public static void openVolume(Context context) {
        setMusicMute(context, false);
    }

    /**
     * A flags value of 0 changes the stream without showing the volume UI. A null context or a
     * missing service leaves the volume unchanged.
     */
    private static void setMusicMute(Context context, boolean mute) {
        if (context == null) return;
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    mute ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
        }
    }
}
