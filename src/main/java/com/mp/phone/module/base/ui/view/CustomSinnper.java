/*
 * The popup is anchored to this view and shown modally on every tap. Picking a row updates the
 * shown text through select, closes the popup and then notifies the listener. setAdapter shows
 * item 0 without calling the listener, so a preselection never looks like a user choice.
 */
package com.mp.phone.module.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

/**
 * A drop-down choice: it shows the chosen item's text, and a tap lists the items to choose from. Only a
 * choice the user makes reaches the listener.
 */
public class CustomSinnper extends TextView {
    public interface OnItemSelectedListener {
        void onItemSelected(AdapterView<?> parent, View view, int position, long id);
    }

    private final ListPopupWindow popup;
    private BaseAdapter adapter;
    private OnItemSelectedListener listener;

    public CustomSinnper(Context context, AttributeSet attrs) {
        super(context, attrs);
        popup = new ListPopupWindow(context);
        popup.setAnchorView(this);
        popup.setModal(true);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(position);
                popup.dismiss();
                if (listener != null) {
                    listener.onItemSelected(parent, view, position, id);
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.show();
            }
        });
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        popup.setAdapter(adapter);
        select(0);
    }

    private void select(int position) {
        // Guards against positions past the end, so with an empty adapter the text stays
        // unchanged; the item's String.valueOf form becomes the text.
        if (adapter != null && position < adapter.getCount()) {
            setText(String.valueOf(adapter.getItem(position)));
        }
    }

    public void setOnItemSeletedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }
}
