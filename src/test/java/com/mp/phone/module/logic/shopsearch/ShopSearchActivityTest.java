/*
 * Robolectric tests of the shop search screen against ServerRule's stub. search builds the screen,
 * types a query and fires the keyboard's search action, as a user would. The tests then poll the
 * results list, which fills asynchronously, and check the result counts, the hidden searching
 * indicator, the book page a result opens, and the history a new screen instance shows.
 */
package com.mp.phone.module.logic.shopsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.mp.phone.R;
import com.mp.phone.ServerRule;
import com.mp.phone.Waits;
import com.mp.phone.module.logic.bookintroduction.BookIntroductionActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopSearchActivityTest {
    @Rule
    public final ServerRule stub = new ServerRule();

    private static ShopSearchActivity search(String text) {
        ShopSearchActivity search = Robolectric.buildActivity(ShopSearchActivity.class).setup().get();
        EditText query = (EditText) search.findViewById(R.id.et_search_content);
        query.setText(text);
        // onEditorAction with IME_ACTION_SEARCH sends the action to the field's editor listener as
        // the keyboard key would; no button is pressed.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return search;
    }

    @Test
    public void searchFindsBookKeepsHistoryAndOpensIt() throws Exception {
        ShopSearchActivity search = search("四年级");
        ListView results = (ListView) search.findViewById(R.id.lv_search_result);
        // Waits for any results first, then asserts the exact count, so a wrong count fails on the
        // number rather than with a timeout.
        Waits.until("results", () -> results.getAdapter().getCount() > 0);
        assertEquals(1, results.getAdapter().getCount());
        assertEquals(View.GONE, search.findViewById(R.id.lv_searching).getVisibility());

        results.performItemClick(null, 0, 0);
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(BookIntroductionActivity.class.getName(), open.getComponent().getClassName());
        // The clicked result passes its good's id as goodId to the book introduction screen.
        assertEquals("g203", open.getStringExtra("goodId"));

        // A fresh screen reads the stored history, so exactly one entry shows the query was saved
        // once.
        ShopSearchActivity again = Robolectric.buildActivity(ShopSearchActivity.class).setup().get();
        ListView history = (ListView) again.findViewById(R.id.lv_history);
        assertEquals(1, history.getAdapter().getCount());
    }

    @Test
    public void searchShowsEveryGoodTheServerFinds() throws Exception {
        ShopSearchActivity search = search("英语");
        ListView results = (ListView) search.findViewById(R.id.lv_search_result);
        Waits.until("results", () -> results.getAdapter().getCount() > 0);
        assertEquals(4, results.getAdapter().getCount());
    }

    @Test
    public void searchWithoutGoodsEndsOnAnEmptyResult() throws Exception {
        ShopSearchActivity search = search("数学");
        ListView results = (ListView) search.findViewById(R.id.lv_search_result);
        // With no results a count cannot be awaited, so the list turning visible marks the search
        // as done.
        Waits.until("empty result", () -> results.getVisibility() == View.VISIBLE);
        assertEquals(0, results.getAdapter().getCount());
        assertEquals(View.GONE, search.findViewById(R.id.lv_searching).getVisibility());
        // Every dialog shown during the search must be dismissed by the end.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing());
        }
    }

    @Test
    public void blankQueryIsNotSent() {
        ShopSearchActivity search = Robolectric.buildActivity(ShopSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_search_content)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("亲，搜索内容不能为空~", ShadowToast.getTextOfLatestToast());
    }
}
