/*
 * Pages a ViewPager through a list of views built by the caller. Each page's view is added to the
 * container on demand and removed when the page is destroyed, and the view itself serves as the
 * page key.
 */
package com.mp.phone.module.base.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class OrderListAdapter extends PagerAdapter {

    private ArrayList<View> views;
    private Context context;

    /**
     * The raw list must hold only View objects, and each view may appear only once, since addView
     * rejects a view that already has a parent.
     */
    public OrderListAdapter(Context context, ArrayList views) {
        this.context = context;
        this.views = views;

    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        //container容器，就是ViewPager
        //注意：instantiateItem这个方法是用来实例化页卡,也就是你自己定义的那个View View
        container.addView(views.get(position));

        return views.get(position);

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object target) {
        //）object表示需要销毁的对象
        container.removeView((View) target);


    }
}
