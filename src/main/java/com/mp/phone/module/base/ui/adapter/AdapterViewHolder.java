/*
 * Wraps one inflated list row so an adapter can recycle it. get either inflates a new row whose
 * tag points back at its holder, or takes that holder off a recycled row and updates its position.
 * Child views are looked up once by id and then served from a SparseArray, so later lookups on the
 * same row skip the view-tree search.
 */
package com.mp.phone.module.base.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AdapterViewHolder {
    private View convertView;
    private final SparseArray<View> views;
    private int position;

    private AdapterViewHolder(Context context, ViewGroup parent, int layoutId,
                              int position) {
        this.position = position;
        this.views = new SparseArray<View>();
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // get relies on this tag to recover the holder from a recycled row.
        convertView.setTag(this);
    }

    /**
     * A recycled row returns its existing holder, now at the position it is drawn for.
     */
    static AdapterViewHolder get(Context context, View convertView,
                                 ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new AdapterViewHolder(context, parent, layoutId, position);
        }
        // layoutId is ignored here, so a recycled row must come from the same layout and must have
        // been built by this class, or the cast fails.
        AdapterViewHolder holder = (AdapterViewHolder) convertView.getTag();
        holder.position = position;
        return holder;
    }

    public int getPosition() {
        if (position == -1) {
            throw new IllegalStateException(
                    "Use BaseAdapterHelper constructor "
                            + "with position if you need to retrieve the position.");
        }
        return position;
    }

    public View getConvertView() {
        return convertView;
    }

    public View getView(int viewId) {
        return findViewById(viewId);
    }

    public View findViewById(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }
}
