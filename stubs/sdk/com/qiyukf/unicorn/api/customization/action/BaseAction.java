// Stand-in for Qiyu customer service (com.qiyukf.unicorn.api.customization.action): one entry of
// the chat's action panel.
package com.qiyukf.unicorn.api.customization.action;

public abstract class BaseAction {
    protected final int iconResId;
    protected final String title;

    protected BaseAction(int iconResId, String title) {
        this.iconResId = iconResId;
        this.title = title;
    }
}
