/*
 * Builds bottom-anchored action-sheet dialogs from inflated layouts, with one tappable row per
 * option plus a cancel row. Tapping an option dismisses the dialog and then reports the option's
 * index and shown text to the caller's listener; cancel and outside touches only dismiss. The
 * dialog is returned without being shown, so callers call show() themselves.
 */
package com.mp.sharedandroid.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mp.phone.R;

public class ActionSheetDialog {

    private static ActionSheetDialog instance;

    private ActionSheetDialog() {

    }

    /**
     * Lazily creates the one shared instance on first call.
     */
    public static ActionSheetDialog getInstance() {
        if (instance == null) instance = new ActionSheetDialog();
        return instance;
    }

    public interface OptionSelectListener {
        public void onOptionSelected(int position, String label, Dialog dialog);
    }

    public Dialog createActionSheet(Activity context, String[] options, int textColor,
                                    OptionSelectListener listener) {

        final Dialog dialog = new Dialog(context, R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.module_view_dialog_normal, null);
        LinearLayout ll_content = (LinearLayout) layout.findViewById(R.id.ll_content);
        TextView tv_cancel = (TextView) layout.findViewById(R.id.tv_cancel);
        // Clears any placeholder rows from the inflated layout so only the given options appear;
        // with an empty options array the sheet shows just the cancel row.
        ll_content.removeAllViews();

        for (int i = 0; i < options.length; i++) {
            View itemLayout = inflater.inflate(R.layout.module_view_item_dialog, null);
            TextView text_item = (TextView) itemLayout.findViewById(R.id.tv_content);
            // A textColor of 0 keeps the row layout's own colour.
            if (textColor != 0) text_item.setTextColor(textColor);
            View view = itemLayout.findViewById(R.id.view);
            text_item.setText(options[i]);
            // The label is read back from the TextView, so the listener receives exactly the text
            // that was displayed.
            itemLayout.setOnClickListener(new OptionClickListener(i, text_item.getText()
                    .toString(), dialog, listener));
            // Hides the divider under the last option, so with three options only rows 0 and 1
            // keep their separators.
            if (i == options.length - 1) {
                view.setVisibility(View.GONE);
            }
            ll_content.addView(itemLayout);
        }
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // An oversized minimum width makes the sheet stretch as wide as the window lets it.
        layout.setMinimumWidth(10000);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.x = 0;
        lp.y = -1000;
        // BOTTOM gravity pins the dialog window to the lower edge; onWindowAttributesChanged
        // applies these attributes.
        lp.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(lp);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);

        return dialog;
    }

    class OptionClickListener implements View.OnClickListener {

        private int position;
        private String label;
        private OptionSelectListener listener;
        private Dialog dialog;

        private OptionClickListener(int position, String label, Dialog dialog, OptionSelectListener listener) {
            this.position = position;
            this.label = label;
            this.dialog = dialog;
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // Dismisses before notifying, so the listener receives a dialog that is already
            // dismissed.
            dialog.dismiss();
            listener.onOptionSelected(position, label, dialog);
        }

    }

}
