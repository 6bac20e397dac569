// Stand-in for Aliyun phone-number auth (com.mobile.auth.gatewayauth.ui): the app's hook into the
// views of a layout it registers on the auth page. This stand-in shows no auth page (see
// PhoneNumberAuthHelper), so onViewCreated is never called and there are no views to find.
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {
    public abstract void onViewCreated(View view);

    public View findViewById(int id) {
        return null;
    }
}
