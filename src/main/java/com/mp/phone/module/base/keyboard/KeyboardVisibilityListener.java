/*
 * Detects the soft keyboard appearing or disappearing by comparing the root view's height with the
 * window's visible frame on each global layout. It tells every registered KeyboardListener of each
 * change. The instance registers itself on the view's tree observer when it is constructed, and
 * keyboardShown keeps the last state, so listeners fire only on transitions.
 */
package com.mp.phone.module.base.keyboard;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
	private final List<KeyboardListener> listeners = new LinkedList<>();

	private final View view;

	private boolean keyboardShown;

	private int keyboardHeight;

	public KeyboardVisibilityListener(final View view) {
		this(view, false);
	}

	/**
	 * Pass true when the keyboard is already up, so the first layout pass does not report it again
	 * as shown.
	 */
	public KeyboardVisibilityListener(final View view, final boolean keyboardShown) {
		this.view = view;
		this.keyboardShown = keyboardShown;

		view.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	public void addKeyboardListener(final KeyboardListener listener) {
		listeners.add(listener);
	}

	private void notifyKeyboardHidden() {
		// Null entries added through addKeyboardListener are skipped rather than called.
		for (final KeyboardListener listener : listeners) {
			if (listener != null) {
				listener.onKeyboardHidden();
			}
		}
	}

	private void notifyKeyboardShown(final int keyboardHeight) {
		this.keyboardHeight = keyboardHeight;
		for (final KeyboardListener listener : listeners) {
			if (listener != null) {
				listener.onKeyboardShown(keyboardHeight);
			}
		}
	}

	@Override
	public void onGlobalLayout() {
		final Rect r = new Rect();
		this.view.getWindowVisibleDisplayFrame(r);

		// Example: a root height of 1920 and a visible frame from 0 to 1100 give 820, which is
		// above 100, so listeners get onKeyboardShown(820); a difference of exactly 100 changes
		// neither state.
		final int heightDiff = view.getRootView().getHeight() - (r.bottom - r.top);
		if (!keyboardShown && (heightDiff > 100)) {
			keyboardShown = true;
			notifyKeyboardShown(heightDiff);
		} else if (keyboardShown && (heightDiff < 100)) {
			keyboardShown = false;
			notifyKeyboardHidden();
		}
	}

	public interface KeyboardListener {
		void onKeyboardShown(int keyboardHeight);

		void onKeyboardHidden();
	}
}
