/*
 * Builds a NumberPicker whose values 0..size-1 show the given names and wraps it in an
 * AlertDialog. On 确定, the wheel's current value is used as the index into names, which is read at
 * click time.
 */
package com.mp.phone.module.base.ui.view.addresswheel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import java.util.List;

/**
 * A wheel to pick one name from a list; 确定 hands the picked name and its position to the listener, 取消
 * goes to the cancel listener (which may be null).
 */
public class AddressWheelDialog {
    public interface OnPositiveClickListener {
        void onPositiveClick(String str, int pos);
    }

    private final AlertDialog dialog;

    public AddressWheelDialog(Context context, final List<String> names, final OnPositiveClickListener listener,
                              DialogInterface.OnClickListener cancelListener) {
        final NumberPicker wheel = new NumberPicker(context);
        wheel.setMinValue(0);
        // An empty list still gets the range 0..0, since the maximum cannot fall below the
        // minimum; three names give 0..2.
        wheel.setMaxValue(Math.max(0, names.size() - 1));
        // With no names, the displayed values are cleared and the wheel shows plain numbers.
        wheel.setDisplayedValues(names.isEmpty() ? null : names.toArray(new String[0]));
        // Wrapping is off, so the wheel stops at the first and last names.
        wheel.setWrapSelectorWheel(false);
        dialog = new AlertDialog.Builder(context)
                .setView(wheel)
                .setNegativeButton("取消", cancelListener)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // With an empty list, 确定 just closes the dialog without calling the
                        // listener.
                        if (!names.isEmpty()) {
                            listener.onPositiveClick(names.get(wheel.getValue()), wheel.getValue());
                        }
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }
}
