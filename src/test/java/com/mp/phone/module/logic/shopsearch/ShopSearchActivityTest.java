package com.mp.phone.module.logic.shopsearch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopSearchActivityTest {
    @Rule
    public final ServerRule stub = new ServerRule();

    @Test
    public void searchFindsBookKeepsHistoryAndOpensIt() throws Exception {
        ShopSearchActivity search = Robolectric.buildActivity(ShopSearchActivity.class).setup().get();
        EditText query = (EditText) search.findViewById(R.id.et_search_content);
        query.setText("四年级");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = (ListView) search.findViewById(R.id.lv_search_result);
        Waits.until("results", () -> results.getAdapter().getCount() > 0);
        assertEquals(1, results.getAdapter().getCount());

        results.performItemClick(null, 0, 0);
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(BookIntroductionActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("g203", open.getStringExtra("goodId"));

        ShopSearchActivity again = Robolectric.buildActivity(ShopSearchActivity.class).setup().get();
        ListView history = (ListView) again.findViewById(R.id.lv_history);
        assertEquals(1, history.getAdapter().getCount());
    }

    @Test
    public void blankQueryIsNotSent() {
        ShopSearchActivity search = Robolectric.buildActivity(ShopSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_search_content)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("亲，搜索内容不能为空~", ShadowToast.getTextOfLatestToast());
    }
}
