/*
 * Shows short toasts from any thread. show(Context, String) ignores empty text. On the main looper
 * it shows a LENGTH_SHORT toast at once; on any other thread it posts itself to mainHandler, so
 * the same check runs again on the main thread and then passes. Every other method passes straight
 * to one of the two show overloads, and the ones without a context use the application context
 * from AppLibApplication, so all the variants behave exactly alike.
 */
package com.mp.phone.module.base.ui.view.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.mp.phone.application.AppLibApplication;

/**
 * Short messages at the bottom of the screen, shown on the main thread from any thread. The kinds of
 * message (success, error, tip …) all look the same.
 */
public class ToastUtil {
    /**
     * Bound to the main looper when the class loads, so a post from any thread runs on the UI
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void show(final Context context, final String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // Toasts are only created on the main thread; a call from another thread comes back here
        // through the handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // The application context is used, so the toast never refers to the caller's Activity.
            Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    show(context, message);
                }
            });
        }
    }

    public static void show(String message) {
        show(AppLibApplication.getAppContext(), message);
    }

    public static void showToast(Context context, String message) {
        show(context, message);
    }

    public static void showWithContext(Context context, String message) {
        show(context, message);
    }

    public static void showToast(String message) {
        show(message);
    }

    public static void showSuccess(String message) {
        show(message);
    }

    public static void success(String message) {
        show(message);
    }

    public static void showError(String message) {
        show(message);
    }

    public static void error(String message) {
        show(message);
    }

    public static void showInfo(String message) {
        show(message);
    }

    public static void showMessage(String message) {
        show(message);
    }

    public static void showTip(String message) {
        show(message);
    }

    public static void showWarning(String message) {
        show(message);
    }
}
