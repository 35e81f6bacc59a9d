/*
 * A spinner adapter that shows one string from a fixed array per row, using the
 * module_spinner_item_shop layout.
 */
package com.mp.phone.module.base.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mp.phone.R;

/**
 * spinner的adpater，用来文本展示
 */
public class StringSpinnerAdapter extends BaseAdapter {

    /**
     * Must be non-null, since getCount reads its length and getView indexes into it by position.
     */
    private String[] items;
    private Context context;

    public StringSpinnerAdapter(Context context, String[] items ) {
        this.items	= items;
        this.context	= context;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView;
        // A fresh row is inflated on every call, ignoring convertView, and its tv_spinner_list
        // text is set to the string at this position.
        mView = inflater.inflate(R.layout.module_spinner_item_shop, null);
        SpinnerViewHolder holder = null;
        if(null == holder){
            holder = new SpinnerViewHolder();
            holder.textView = (TextView) mView.findViewById(R.id.tv_spinner_list);
            mView.setTag(holder);
        }else{
            holder = (SpinnerViewHolder) mView.getTag();
        }
        holder.textView.setText(items[position]);
        return mView;
    }

    public class SpinnerViewHolder {
        TextView textView;
    }
}
