/*
 * A full-size SuperViewPager shows one ImageView per entry in posters. The adapter builds each
 * page when it is needed, asks the listener to load its picture and sends taps back to that
 * listener. setImageResources replaces the list and the listener and refreshes the adapter, and it
 * must run before any page is built, because the adapter calls the listener. startCycle schedules
 * next on the main handler; next turns one page and reposts itself every CYCLE_MS until stopCycle
 * removes it.
 */
package com.mp.phone.module.base.ui.view.topwheel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mp.phone.module.base.ui.view.SuperViewPager;
import com.mp.phone.module.logic.bean.TopPosterModel;

import java.util.ArrayList;

/**
 * A banner of posters, one page each; the listener loads each poster's picture and hears taps. With
 * auto cycle on, it turns to the next poster every few seconds while cycling is started.
 */
public class ImageCycleView extends FrameLayout {
    public interface ImageCycleListener {
        void onImageLoad(String imageURL, ImageView imageView);

        void onPosterClick(TopPosterModel poster, int position, View view);
    }

    /**
     * Delay in milliseconds both before the first turn and between later turns.
     */
    private static final long CYCLE_MS = 3000;

    private final SuperViewPager pager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<TopPosterModel> posters = new ArrayList<>();
    private ImageCycleListener listener;
    private boolean autoCycle = true;
    /**
     * Wraps round to the first page after the last: with 4 posters, page 3 goes to (3+1)%4 = 0. It
     * reposts itself even when the list is empty, so it keeps running until stopCycle.
     */
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (!posters.isEmpty()) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % posters.size(), true);
            }
            handler.postDelayed(this, CYCLE_MS);
        }
    };

    public ImageCycleView(Context context) {
        super(context);
        pager = new SuperViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return posters.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured when the page is built, so a tap reports the poster
                        // that sat at that index at that moment.
                        listener.onPosterClick(posters.get(position), position, v);
                    }
                });
                listener.onImageLoad(posters.get(position).photo, image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    public void setScanScroll(boolean scanScroll) {
        pager.setScanScroll(scanScroll);
    }

    public void setAutoCycle(boolean autoCycle) {
        this.autoCycle = autoCycle;
    }

    public void setImageResources(ArrayList<TopPosterModel> posters, ImageCycleListener listener) {
        this.listener = listener;
        this.posters.clear();
        this.posters.addAll(posters);
        pager.getAdapter().notifyDataSetChanged();
    }

    public void startCycle() {
        // Removing first means repeated calls never stack two runnables, which would turn the
        // pages twice as often.
        handler.removeCallbacks(next);
        // autoCycle is read only here, so a change takes effect at the next startCycle.
        if (autoCycle) {
            handler.postDelayed(next, CYCLE_MS);
        }
    }

    public void stopCycle() {
        handler.removeCallbacks(next);
    }
}
