/*
 * create must run first: it inflates the sheet, adds a hidden title view as the first child of the
 * content layout, and builds the dialog, whose cancel view dismisses it. Each addButton call then
 * appends one inflated row. Its index is computed from the children already present, so the title
 * is not counted. Every setter returns the builder for chaining, and show displays the dialog.
 */
package com.mp.phone.module.base.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mp.phone.R;

/**
 * A sheet of choices under a title or message; a choice closes it and tells its listener its index.
 */
public class ActionDialogBuilder {
    public enum ButtonColor {
        Blue(0xff07a9f1);

        final int color;

        ButtonColor(int color) {
            this.color = color;
        }
    }

    public interface ButtonClickListener {
        void onClick(int index);
    }

    private final Context context;
    private Dialog dialog;
    private TextView titleView;
    private LinearLayout buttons;

    public ActionDialogBuilder(Context context) {
        this.context = context;
    }

    public ActionDialogBuilder create() {
        View view = LayoutInflater.from(context).inflate(R.layout.module_view_dialog_normal, null);
        buttons = (LinearLayout) view.findViewById(R.id.ll_content);
        titleView = new TextView(context);
        titleView.setGravity(android.view.Gravity.CENTER);
        // Padding values are pixels, not dp.
        titleView.setPadding(24, 32, 24, 32);
        titleView.setTextColor(0xff999999);
        titleView.setVisibility(View.GONE);
        // The title is always child 0, which the index arithmetic in addButton relies on.
        buttons.addView(titleView);
        dialog = new Dialog(context, R.style.ActionSheet);
        dialog.setContentView(view);
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return this;
    }

    public ActionDialogBuilder setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public ActionDialogBuilder setMessage(String message) {
        // Uses the same single view as setTitle, so a message replaces any title set earlier.
        return setTitle(message);
    }

    public ActionDialogBuilder setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public ActionDialogBuilder addButton(String text, ButtonColor color, final ButtonClickListener listener) {
        View item = LayoutInflater.from(context).inflate(R.layout.module_view_item_dialog, buttons, false);
        TextView label = (TextView) item.findViewById(R.id.tv_content);
        label.setText(text);
        label.setTextColor(color.color);
        // Subtracts the title child: the first button sees 1 child and gets index 0, the second
        // sees 2 and gets 1, whether or not a title is shown.
        final int index = buttons.getChildCount() - 1;
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet closes before the listener runs, so the listener may open another
                // dialog.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(index);
                }
            }
        });
        buttons.addView(item);
        return this;
    }

    public ActionDialogBuilder addItem(String text, ButtonColor color, ButtonClickListener listener) {
        return addButton(text, color, listener);
    }

    public void show() {
        dialog.show();
    }
}
