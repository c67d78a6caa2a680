/*
 * Enlarges an account row when it gains focus and shrinks it when it loses focus. The row's text
 * switches between 18 and 16 sp, and its height between the owner layout's focused and normal
 * pixel heights.
 */
package com.tencent.android.snscore.view;

import android.view.View;
import android.widget.TextView;

/**
 * QQ号焦点变化时层高度设置
 */
final class AccountItemFocusListener implements View.OnFocusChangeListener {

    AccountItemFocusListener(AccountListLayout layout, int id) {
        this.owner = layout;
        viewId = id;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            ((TextView) v.findViewById(viewId)).setTextSize(18F);
            v.getLayoutParams().height = owner.focusedItemHeight;
            // Changing the layout params does not remeasure by itself, so requestLayout on the
            // owner is needed for the new height to apply.
            owner.requestLayout();
        } else {
            ((TextView) v.findViewById(viewId)).setTextSize(16F);
            v.getLayoutParams().height = owner.itemHeight;
            owner.requestLayout();
        }
    }

    final AccountListLayout owner;
    final int viewId;
}
