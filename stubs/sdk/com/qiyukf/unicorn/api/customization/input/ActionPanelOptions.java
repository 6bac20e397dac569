// Stand-in for Qiyu customer service (com.qiyukf.unicorn.api.customization.input): the "more"
// panel of the chat input bar. actionListProvider answers the actions it lists; the app assigns
// it a Kotlin lambda, so it is a Kotlin function type.
package com.qiyukf.unicorn.api.customization.input;

import com.qiyukf.unicorn.api.customization.action.BaseAction;

import java.util.List;

import kotlin.jvm.functions.Function0;

public class ActionPanelOptions {
    public Function0<List<BaseAction>> actionListProvider;
    public int backgroundColor;
}
