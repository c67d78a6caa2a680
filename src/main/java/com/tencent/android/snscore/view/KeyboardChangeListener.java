/*
 * Declares the callback a keyboard-aware layout fires when its size may change.
 */
package com.tencent.android.snscore.view;

/**
 * Told each time KeyboardListenerRelativeLayout measures, lays out or changes size, as the soft
 * keyboard opens or closes.
 */
public interface KeyboardChangeListener {
    void onKeyboardChanged();
}
