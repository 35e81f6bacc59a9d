/*
 * Base class that holds a context for its subclasses and implements BasePresenter, so any instance
 * can be passed where a presenter is expected.
 */
package com.mp.phone.module.base;

import android.content.Context;

/**
 * Base of the presenters and view models: they keep the context they work for (which may be null).
 */
public class BaseBindable implements BasePresenter {
    protected Context context;

    public BaseBindable(Context context) {
        this.context = context;
    }
}
