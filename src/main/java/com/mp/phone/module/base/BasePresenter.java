package com.mp.phone.module.base;

/**
 * What a screen is handed as its presenter.
 */
public interface BasePresenter {
}
