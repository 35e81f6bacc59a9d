/*
 * A process-wide singleton list of weak references to activities; finishAll finishes every
 * activity still alive and not already finishing, then empties the list.
 */
package com.mp.phone.module.base;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The screens of one flow, so that they can be closed together. Destroyed screens are not held.
 */
public class ActivityStack {
    private static final ActivityStack instance = new ActivityStack();

    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        // Nothing is removed here, so the reference to a collected activity stays until finishAll
        // clears the list.
        activities.add(new WeakReference<>(activity));
    }

    public void finishAll() {
        for (WeakReference<Activity> reference : activities) {
            Activity activity = reference.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
