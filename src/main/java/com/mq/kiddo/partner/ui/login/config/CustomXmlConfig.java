/*
 * Sets up the one-tap phone-number login page on the auth helper inherited from BaseUIConfig.
 * configAuthPage first drops any custom layouts and views already registered on that helper. It
 * then registers a full-screen portrait layout whose switch control closes the page. Last, it
 * installs the UI config: three privacy links, colors, hidden default parts, the login button,
 * checkbox icons, open and close animations, and screen orientation.
 */
package com.mq.kiddo.partner.ui.login.config;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;

import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.mq.kiddo.partner.R;

public class CustomXmlConfig extends BaseUIConfig {

  public CustomXmlConfig(Activity activity, PhoneNumberAuthHelper authHelper) {
    super(activity, authHelper);
  }

  @Override
  public void configAuthPage() {
    // Clearing both registration kinds first means each call starts with no custom layout or views
    // left over from an earlier configuration.
    mAuthHelper.removeAuthRegisterXmlConfig();
    mAuthHelper.removeAuthRegisterViewConfig();
    int orientation;
    // Only API 26 itself takes this branch; every lower or higher level gets sensor portrait.
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
      // Android 8.0 上沿用下层界面的屏幕方向
      orientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
    } else {
      orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    }
    // The page body is custom_full_port, and the delegate adds listeners in onViewCreated, after
    // that layout has been created.
    AuthRegisterXmlConfig config = new AuthRegisterXmlConfig.Builder()
        .setLayout(R.layout.custom_full_port, new AbstractPnsViewDelegate() {

          @Override
          public void onViewCreated(View view) {
            findViewById(R.id.tv_switch).setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // Tapping tv_switch closes the auth page without going through one-tap login.
                mAuthHelper.quitLoginPage();
              }
            });
          }
        })
        .build();
    mAuthHelper.addAuthRegisterXmlConfig(config);

    // Sizes passed to the setters ending in Dp are in dp, and the button text is 14. Most images
    // and the background are named by resource-name strings, but the two checkbox icons are loaded
    // as drawables through the inherited mActivity.
    mAuthHelper.setAuthUIConfig(new AuthUIConfig.Builder()
        .setAppPrivacyOne("《平台服务协议》",
            "https://static.vendor.example/platform-agreement.html")
        .setAppPrivacyTwo("《隐私政策》", "https://oss.vendor.example/privacy.html")
        .setAppPrivacyThree("《平台推广协议》",
            "https://static.vendor.example/sale-agreement.html")
        .setAppPrivacyColor(Color.GRAY, Color.parseColor("#002E00"))
        .setNavHidden(true)
        .setLogoHidden(true)
        .setSloganHidden(true)
        .setSwitchAccHidden(true)
        .setPrivacyState(false)
        .setCheckboxHidden(true)
        .setLightColor(true)
        .setStatusBarHidden(false)
        .setWebNavColor(Color.WHITE)
        .setStatusBarColor(0)
        .setWebNavTextColor(Color.BLACK)
        .setWebNavReturnImgPath("ic_back")
        .setWebNavTextSizeDp(20)
        .setNumberSizeDp(25)
        .setNumberColor(Color.parseColor("#141414"))
        .setAuthPageActIn("in_activity", "out_activity")
        .setAuthPageActOut("in_activity", "out_activity")
        .setVendorPrivacyPrefix("《")
        .setVendorPrivacySuffix("》")
        .setPageBackgroundPath("page_background_color")
        .setLogBtnText("本机号一键登录")
        .setLogBtnTextColor(Color.WHITE)
        .setLogBtnTextSizeDp(14)
        .setLogBtnHeight(45)
        .setLogBtnOffsetY(300)
        .setLogBtnMarginLeftAndRight(48)
        .setLogoImgPath("mytel_app_launcher")
        .setLogBtnBackgroundPath("shape_round_corner_32")
        .setCheckboxHidden(false)
        .setProtocolGravity(Gravity.START)
        .setUncheckedImgDrawable(mActivity.getDrawable(R.drawable.ic_unselected))
        .setCheckedImgDrawable(mActivity.getDrawable(R.drawable.ic_selected))
        .setScreenOrientation(orientation)
        .create());
  }
}
