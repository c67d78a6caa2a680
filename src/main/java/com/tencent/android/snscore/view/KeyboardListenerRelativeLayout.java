/*
 * RelativeLayout that calls one optional listener after every measure, layout and size-change
 * pass, once the superclass has finished, so the listener can read the updated geometry. A single
 * layout cycle runs several of these hooks, so the listener can fire more than once for one
 * change.
 */
package com.tencent.android.snscore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class KeyboardListenerRelativeLayout extends RelativeLayout {
    /**
     * Null until set, and every hook checks for null; setting a new listener replaces the old one.
     */
    private KeyboardChangeListener keyboardListener;

    public KeyboardListenerRelativeLayout(Context context) {
        super(context);
    }

    public KeyboardListenerRelativeLayout(Context context, AttributeSet attribute) {
        super(context, attribute);
    }

    public KeyboardListenerRelativeLayout(Context context, AttributeSet attribute,
            int defStyle) {
        super(context, attribute, defStyle);
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (keyboardListener != null) {
            keyboardListener.onKeyboardChanged();
        }
    }

    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (keyboardListener != null) {
            keyboardListener.onKeyboardChanged();
        }
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (keyboardListener != null) {
            keyboardListener.onKeyboardChanged();
        }
    }

    public void setOnKeyboardChangeListener(KeyboardChangeListener l) {
        this.keyboardListener = l;
    }
}
