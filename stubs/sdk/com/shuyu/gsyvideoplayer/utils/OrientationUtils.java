// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.utils): turns the activity between
// portrait and landscape for a player. There is no orientation sensor here, so only the explicit
// calls turn it; isEnable and rotateWithSystem are kept as set.
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class OrientationUtils {
    private final Activity activity;
    private boolean enable = true;
    private boolean rotateWithSystem = true;
    private int isLand;

    public OrientationUtils(Activity activity, StandardGSYVideoPlayer player) {
        this.activity = activity;
    }

    /** Turns to landscape, or back to portrait when already landscape. */
    public void resolveByClick() {
        // Only 0 and 1 occur here; the library also sets 2, for reverse landscape, from its
        // sensor.
        isLand = isLand == 1 ? 0 : 1;
        orient();
    }

    /** Back to portrait; answers the delay before the player may leave full screen (none here). */
    public int backToProtVideo() {
        if (isLand > 0) {
            isLand = 0;
            orient();
        }
        return 0;
    }

    private void orient() {
        if (activity != null) {
            activity.setRequestedOrientation(isLand == 1
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /** 1 while landscape, 0 while portrait. */
    public int getIsLand() {
        return isLand;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setRotateWithSystem(boolean rotateWithSystem) {
        this.rotateWithSystem = rotateWithSystem;
    }

    /** Lets go of the orientation listener: from now on the helper no longer turns by itself. */
    public void releaseListener() {
        enable = false;
    }
}
