/*
 * An adapter base class that shows a growing list of rows plus an optional loading row at the end.
 * Callers append pages with addItems or reset with clear, and each call notifies the list to
 * redraw. Subclasses give a row layout and fill each row in bindViewHolder. Positions below
 * items.size() are data rows of view type 0. The position just past them is a footer of view type
 * 1 holding a centred ProgressBar.
 */
package com.mp.phone.module.base.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 包含加载更多功能的Adapter
 */
public abstract class LoadMoreAdapter extends BaseAdapter {
    private final Context context;
    private final int layoutRes;
    private boolean loadingVisible;
    /**
     * Holds the rows as the caller's own list object when one is passed, so outside changes to it
     * show up after the next notify.
     */
    private final List items;


    public LoadMoreAdapter(Context context , int layoutRes){
        this(context,layoutRes, null);
    }

    public LoadMoreAdapter(Context context, int layoutRes, List items) {
        super();
        this.loadingVisible = false;
        // A null list becomes an empty ArrayList, so addItems, clear and size checks never meet
        // null.
        this.items = items == null ? new ArrayList<Object>() : items;
        this.context = context;
        this.layoutRes = layoutRes;
    }

    public void addItems(List items) {
        if (items != null) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        if (this.items != null)
            this.items.clear();
        notifyDataSetChanged();
    }

    private View createFooterView(View convertView, ViewGroup parent) {
        FrameLayout layout = null;
        if (convertView == null) {
            layout = new FrameLayout(context);
            // 进度框居中显示
            layout.setForegroundGravity(Gravity.CENTER);
            ProgressBar progressBar = new ProgressBar(context);
            layout.addView(progressBar);
        }
        return layout;
    }

    public List getItems() {
        return items;
    }

    @Override
    public int getCount() {
        // The footer adds one row only while loadingVisible is true, e.g. 10 items give 11 rows
        // with it and 10 without.
        int size = loadingVisible ? 1 : 0;
        return items != null ? items.size() + size : 0;
    }

    @Override
    public Object getItem(int position) {
        // Any position at or past the item count is the footer, which has no data and yields null.
        return position >= items.size() ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the footer and type 0 a data row; getViewTypeCount returns 2 to match, so
        // the list recycles views per type.
        return position >= items.size() ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            // Data rows are built or reused through the holder with layoutRes, then handed with
            // their item to the subclass's bindViewHolder.
            AdapterViewHolder viewHolder = AdapterViewHolder.get(context, convertView, parent, layoutRes, position);
            bindViewHolder(viewHolder, getItem(position));
            return viewHolder.getConvertView();
        }
        return createFooterView(convertView, parent);
    }

    protected abstract void bindViewHolder(AdapterViewHolder holder, Object value);

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * This keeps the footer row from being clicked or selected.
     */
    @Override
    public boolean isEnabled(int position) {
        // 选项索引小于list的长度
        return position < items.size();
    }

}
