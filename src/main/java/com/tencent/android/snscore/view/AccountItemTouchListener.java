/*
 * Gives an account row on touch the same enlarged look it gets on focus. On a down event, or while
 * the row is still pressed, the text becomes 18 sp and the row takes the focused height; any other
 * event restores 16 sp and the normal height.
 */
package com.tencent.android.snscore.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * QQ号点击时层高度设置
 */
final class AccountItemTouchListener implements View.OnTouchListener {

    AccountItemTouchListener(AccountListLayout layout, int id) {
        this.owner = layout;
        viewId = id;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_DOWN && !v.isPressed()) {
            ((TextView) v.findViewById(viewId)).setTextSize(16F);
            v.getLayoutParams().height = owner.itemHeight;
            owner.requestLayout();
        } else {
            ((TextView) v.findViewById(viewId)).setTextSize(18F);
            v.getLayoutParams().height = owner.focusedItemHeight;
            owner.requestLayout();
        }
        // Returning false leaves the event unconsumed, so the row's own press state and its click
        // listener still run.
        return false;
    }

    final AccountListLayout owner;
    final int viewId;
}
