/*
 * Holds only the callback type; no other code lives in this class.
 */
package com.mp.phone.module.base.ui.view;

/**
 * What the activation code input does on backspace.
 */
public class BackspaceInputConnection {
    public interface OnBackspaceListener {
        /** True when the backspace was handled. */
        boolean onBackspace();
    }
}
