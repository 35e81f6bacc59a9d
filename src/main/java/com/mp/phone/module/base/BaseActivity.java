/*
 * Shared base for the app's screens. It adds a translucent-status helper for KitKat and later, a
 * keyboard hider reachable under three names, and presenter hooks that are empty here for
 * subclasses to override. setPresenter with a BaseBindable routes to the BasePresenter overload.
 */
package com.mp.phone.module.base;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends Activity {

    /** Lets the content draw under a see-through status bar. */
    public void setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /** Hides the soft keyboard from the focused view. */
    protected void hideKeyboard() {
        View focused = getCurrentFocus();
        if (focused != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flags of 0 ask for no special hide behaviour; when no view has focus, nothing is
            // done.
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    public void hideSoftKeyboard() {
        hideKeyboard();
    }

    public void hideSoftInput() {
        hideKeyboard();
    }

    /** Hands the screen its presenter; a screen that declares setPresenter(BasePresenter) gets it there. */
    public void setPresenter(BaseBindable presenter) {
        // The cast selects the other overload, and because BaseBindable implements BasePresenter
        // it cannot fail.
        setPresenter((BasePresenter) presenter);
    }

    /**
     * Empty here; a subclass overrides it to receive the presenter.
     */
    public void setPresenter(BasePresenter presenter) {
    }

    public void bindPresenter(BaseBindable presenter) {
    }
}
