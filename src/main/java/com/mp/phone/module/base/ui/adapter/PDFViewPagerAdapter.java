/*
 * Shows one ImageView page per drawable resource id. A fresh view is created each time a page is
 * instantiated and removed on destroy, with the view itself used as the page key.
 */
package com.mp.phone.module.base.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class PDFViewPagerAdapter extends PagerAdapter {
    private int[] imageResIds;
    private Context context;

    public PDFViewPagerAdapter(Context context, int[] imageResIds) {
        this.imageResIds = imageResIds;
        this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        //创建view对象
        ImageView image = new ImageView(context);
        // position indexes the array directly, and getCount keeps it below imageResIds.length.
        image.setImageResource(imageResIds[position]);
        (container).addView(image);
        return (image);

    }

    @Override
    public int getCount() {
        return imageResIds.length;

    }

    // 用来判断要显示的是不是我们创建的对象
    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        (container).removeView((View) object);

    }
}
