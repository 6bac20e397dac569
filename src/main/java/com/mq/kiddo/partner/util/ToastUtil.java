/*
 * Shows short toasts from the application context and cancels the previous one, so rapid calls
 * replace each other instead of queueing.
 */
package com.mq.kiddo.partner.util;

import android.widget.Toast;

import com.mq.kiddo.partner.KiddolApp;

public class ToastUtil{

    private static Toast mToast;
    public static void showShortToast(final String toast) {
        if (mToast != null) {
            mToast.cancel();
        }

        mToast = Toast.makeText(KiddolApp.application, toast, Toast.LENGTH_SHORT);
        mToast.show();
    }


}
