/*
 * Wraps a cancellable KProgressHUD spinner that dims the screen behind it, and tracks whether this
 * wrapper has shown it. An empty or null message gives a bare spinner on an explicitly set window
 * color. Otherwise the spinner carries the message as its label on the library's default window.
 */
package com.mp.phone.module.base.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.kaopiz.kprogresshud.KProgressHUD;

public class ProgressHud {
    private KProgressHUD hud;
    /**
     * Set only by show and dismiss here, so a HUD closed any other way still reads as shown.
     */
    private boolean shown;

    public ProgressHud(Context context, String message, int fprogress) {
        if (TextUtils.isEmpty(message)) {
            hud = KProgressHUD.create(context)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(true)
                    .setWindowColor(Color.parseColor("#96000000"))
                    .setAnimationSpeed(2)
                    .setDimAmount(0.4f);
        } else {
            hud = KProgressHUD.create(context)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(message)
                    .setCancellable(true)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.4f);
        }

    }

    public void show() {
        try {

            hud.show();
            shown = true;
        } catch (Exception e) {
            Log.e("hud", e.toString());
        }
    }

    public void dismiss() {
        // Clears the flag even if the HUD was never shown.
        hud.dismiss();
        shown = false;
    }


    public boolean isShowing() {
        return shown;
    }
}
