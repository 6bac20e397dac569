// Stand-in for TransformersLayout (com.zaaach.transformerslayout.holder): makes the item holders
// from the item layout.
package com.zaaach.transformerslayout.holder;

import android.view.View;

public interface TransformersHolderCreator<T> {
    Holder<T> createHolder(View itemView);

    int getLayoutId();
}
