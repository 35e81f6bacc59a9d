/*
 * Walks an activity's view tree and asserts that every shown clickable view shows text, a hint, an
 * image or a background. Each one outside a list must also scroll fully onto the display. Only a
 * ViewPager's current page is visited, and views in SERVERS_PICTURES are exempt from both checks.
 */
package com.mp.phone;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

/** What a user sees of a screen on the host's display (320×470 dp). */
public final class Screens {
    private Screens() {
    }

    /** The user's photo and a book's cover: pictures that show once the server's answer brings them. */
    private static final List<String> SERVERS_PICTURES = Arrays.asList("iv_head", "iv_bookFace");

    /** Every control shown shows a word or an image and, scrolled to, lies whole on the display. */
    public static void assertControlsShowAndReach(Activity activity) {
        check(activity.getWindow().getDecorView(), false);
    }

    private static void check(View view, boolean listRow) {
        if (!view.isShown()) {
            return;
        }
        // Views without an id are named by toString, so a failure still identifies the view.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.toString();
        if (view.hasOnClickListeners() && !SERVERS_PICTURES.contains(name)) {
            assertTrue(name + " shows nothing", shows(view));
            // a list scrolls its own rows into view
            if (!listRow) {
                // immediate is true, so ancestors scroll at once and the visible rectangle can be
                // read right after.
                view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
                Rect seen = new Rect();
                // The visible rectangle must match the view's full size, so a view that is only
                // partly on screen fails.
                assertTrue(name + " cannot be reached", view.getGlobalVisibleRect(seen)
                        && seen.width() == view.getWidth() && seen.height() == view.getHeight());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // a pager's other pages are reached by a swipe
                if (!(group instanceof ViewPager) || group.getChildAt(i).getLeft() == group.getScrollX()) {
                    // listRow stays true for every view below an AbsListView, so nested rows skip
                    // the reach check.
                    check(group.getChildAt(i), listRow || group instanceof AbsListView);
                }
            }
        }
    }

    private static boolean shows(View view) {
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            return false;
        }
        // A TextView counts with text, a hint or a background, but a Button's background does not
        // count, since buttons get one by default.
        if (view instanceof TextView) {
            return ((TextView) view).getText().length() > 0 || ((TextView) view).getHint() != null
                    || view.getBackground() != null && !(view instanceof android.widget.Button);
        }
        // An ImageView counts with a drawable or, like any leaf view, a background.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null || !(view instanceof ViewGroup) && view.getBackground() != null) {
            return true;
        }
        // A group counts when any of its children does, checked depth first.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
