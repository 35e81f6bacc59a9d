/*
 * A focusable popup sized to its content. On Android, a touch outside dismisses a popup only when
 * outside-touchable is set together with a background drawable, so both are set here.
 */
package com.jalnorio.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A menu that drops down from a button and closes on a touch outside it.
 */
public class MenuPopupWindow extends PopupWindow {
    public MenuPopupWindow(View content, Activity activity) {
        super(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xcc000000));
    }
}
