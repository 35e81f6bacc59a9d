/*
 * An Application subclass that stores the application context in a static field when created, then
 * initializes the network agent and the crash handler with itself.
 */
package com.mp.phone.application;

import android.app.Application;
import android.content.Context;

import com.mp.phone.module.base.crash.CrashHandler;
import com.mp.phone.module.logic.main.MainActivity;
import com.mp.sharedandroid.net.NetworkAgent;

/**
 * The app's Application: keeps the application context and starts the request queue and the crash log.
 */
public class AppLibApplication extends Application {
    private static Context appContext;

    /** The main screen while it exists. */
    public MainActivity mainActivity;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the two init calls, so code they run can already use getAppContext; before
        // onCreate it returns null.
        appContext = getApplicationContext();
        NetworkAgent.getInstance().init(this);
        CrashHandler.getInstance().init(this);
    }
}
