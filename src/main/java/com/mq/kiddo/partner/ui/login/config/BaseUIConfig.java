/*
 * Holds the activity and auth helper shared by every one-key login page style, and subclasses
 * apply their settings to the helper in configAuthPage. configAuthPage must be called before the
 * helper requests a token for the style to show.
 */
package com.mq.kiddo.partner.ui.login.config;

import android.app.Activity;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

/**
 * A look of the one-key login page: subclasses register their layout and UI settings with the
 * auth helper in configAuthPage.
 */
public abstract class BaseUIConfig {

    protected Activity mActivity;
    protected PhoneNumberAuthHelper mAuthHelper;

    public BaseUIConfig(Activity activity, PhoneNumberAuthHelper authHelper) {
        mActivity = activity;
        mAuthHelper = authHelper;
    }

    public abstract void configAuthPage();
}
