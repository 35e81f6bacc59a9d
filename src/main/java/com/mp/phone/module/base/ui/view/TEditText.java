/*
 * An EditText with no behaviour of its own, built only from XML with attributes.
 */
package com.mp.phone.module.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * One box of the activation code input.
 */
public class TEditText extends EditText {
    public TEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
