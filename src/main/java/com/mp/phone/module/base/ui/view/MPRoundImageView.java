/*
 * Adds nothing to CircleImageView; it loads and draws pictures in the same circular way.
 */
package com.mp.phone.module.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round picture of the user.
 */
public class MPRoundImageView extends CircleImageView {
    public MPRoundImageView(Context context) {
        super(context);
    }

    public MPRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
