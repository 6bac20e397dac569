// Stand-in for Qiyu customer service (com.qiyukf.unicorn.api.customization.action): the
// "take a photo" entry of the chat's action panel.
package com.qiyukf.unicorn.api.customization.action;

public class CameraAction extends BaseAction {
    public CameraAction(int iconResId, String title) {
        super(iconResId, title);
    }
}
