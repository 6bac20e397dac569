// Stand-in for Qiyu customer service (com.qiyukf.unicorn.api): options of the service and its chat screen.
package com.qiyukf.unicorn.api;

import com.qiyukf.nimlib.sdk.StatusBarNotificationConfig;
import com.qiyukf.unicorn.api.customization.input.InputPanelOptions;

public class YSFOptions {
    public StatusBarNotificationConfig statusBarNotificationConfig;
    public UICustomization uiCustomization;
    public InputPanelOptions inputPanelOptions;
}
