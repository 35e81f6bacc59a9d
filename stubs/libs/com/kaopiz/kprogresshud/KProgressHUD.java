/*
 * Stand-in for KProgressHUD (com.kaopiz:kprogresshud, not served by the registries here): only the members
 * this app calls, under the library's real names. A dialog with a spinner and an optional label.
 */
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {
    public enum Style { SPIN_INDETERMINATE }

    private final Dialog dialog;
    private final LinearLayout container;
    private final TextView label;

    private KProgressHUD(Context context) {
        dialog = new Dialog(context);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER);
        container.setPadding(40, 40, 40, 40);
        container.addView(new ProgressBar(context));
        label = new TextView(context);
        label.setTextColor(0xffffffff);
        container.addView(label);
        container.setBackgroundColor(0xcc000000);
        dialog.setContentView(container);
        setLabel(null);
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        return this;
    }

    public KProgressHUD setLabel(String text) {
        label.setText(text);
        label.setVisibility(text == null ? TextView.GONE : TextView.VISIBLE);
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        dialog.setCancelable(cancellable);
        return this;
    }

    /**
     * Fills a plain rectangle, where the library paints this color into a rounded frame.
     */
    public KProgressHUD setWindowColor(int color) {
        container.setBackgroundColor(color);
        return this;
    }

    /**
     * Ignored: the spinner keeps its usual speed, where the library scales its animation by this
     * factor.
     */
    public KProgressHUD setAnimationSpeed(int scale) {
        return this;
    }

    public KProgressHUD setDimAmount(float dimAmount) {
        if (dialog.getWindow() != null) {
            dialog.getWindow().setDimAmount(dimAmount);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        return this;
    }

    public KProgressHUD show() {
        dialog.show();
        return this;
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
