// Stand-in for Qiyu customer service (com.qiyukf.unicorn.api.customization.input): the chat input bar.
package com.qiyukf.unicorn.api.customization.input;

public class InputPanelOptions {
    public boolean showActionPanel;
    public int moreIconResId;
    public int emojiIconResId;
    public ActionPanelOptions actionPanelOptions;
}
