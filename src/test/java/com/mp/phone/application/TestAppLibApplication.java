/*
 * Mounts external storage before the app's own start-up runs. Through Robolectric's lifecycle
 * hooks it also lets the main looper run one more second after each test.
 */
package com.mp.phone.application;

import android.os.Environment;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

/**
 * The app under Robolectric, with its external storage mounted as a phone's is (Robolectric takes it for
 * AppLibApplication).
 */
public class TestAppLibApplication extends AppLibApplication implements TestLifecycleApplication {
    @Override
    public void onCreate() {
        // Set before super.onCreate() so the app's start-up code already sees the storage as
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    /** The main looper goes on a moment after a test, as a phone's does: the app's shared image loader posts its answers late. */
    @Override
    public void afterTest(Method method) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
