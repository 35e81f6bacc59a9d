/*
 * bind looks up the two image views by id under the given root once, so later access needs no
 * further findViewById calls.
 */
package com.mp.phone.databinding;

import android.view.View;
import android.widget.ImageView;

import com.mp.phone.R;

/**
 * The binding of layout bind_pen_activity, as the data-binding tool would generate it: the views with ids.
 */
public class BindPenActivityBinding {
    public final ImageView backgroundImage;
    public final ImageView scanImage;

    private BindPenActivityBinding(View root) {
        // A missing id leaves the field null, and the cast fails if the view found is not an
        // ImageView.
        backgroundImage = (ImageView) root.findViewById(R.id.background_image);
        scanImage = (ImageView) root.findViewById(R.id.scan_image);
    }

    public static BindPenActivityBinding bind(View root) {
        return new BindPenActivityBinding(root);
    }
}
