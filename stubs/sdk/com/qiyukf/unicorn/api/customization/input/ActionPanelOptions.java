// Stand-in for Qiyu customer service (com.qiyukf.unicorn.api.customization.input): the "more"
// panel of the chat input bar and the actions it lists.
package com.qiyukf.unicorn.api.customization.input;

import com.qiyukf.unicorn.api.customization.action.BaseAction;

import java.util.List;

public class ActionPanelOptions {
    /** Gives the panel's actions when it opens (the app assigns a Kotlin lambda). */
    public kotlin.jvm.functions.Function0<? extends List<BaseAction>> actionListProvider;
    public int backgroundColor;
}
