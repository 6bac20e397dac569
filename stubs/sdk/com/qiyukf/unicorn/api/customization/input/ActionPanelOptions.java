// Stand-in for Qiyu customer service (com.qiyukf.unicorn.api.customization.input): the "more"
// panel of the chat input bar and the actions it lists.
package com.qiyukf.unicorn.api.customization.input;

import com.qiyukf.unicorn.api.customization.action.BaseAction;

import java.util.List;

public class ActionPanelOptions {
    public ActionListProvider actionListProvider;
    public int backgroundColor;

    public interface ActionListProvider {
        List<BaseAction> getActionList();
    }
}
