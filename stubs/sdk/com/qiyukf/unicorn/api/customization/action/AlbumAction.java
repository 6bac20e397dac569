// Stand-in for Qiyu customer service (com.qiyukf.unicorn.api.customization.action): the
// "pick from the album" entry of the chat's action panel.
package com.qiyukf.unicorn.api.customization.action;

public class AlbumAction extends BaseAction {
    public AlbumAction(int iconResId, String title) {
        super(iconResId, title);
    }
}
