/*
 * Lists the signed-in user's books on the local-read screen and checks that the change button on a
 * speaking book opens PaperListActivity for that book's id.
 */
package com.mp.phone.module.logic.morelocalread;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.mp.phone.R;
import com.mp.phone.ServerRule;
import com.mp.phone.Waits;
import com.mp.phone.module.logic.oralexam.PaperListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoreLocalReadActivityTest {
    @Rule
    public final ServerRule stub = new ServerRule();

    @Test
    public void listsMyBooksAndOpensSpeakingOnesAsExams() throws Exception {
        stub.signIn("13800000000");
        MoreLocalReadActivity more = Robolectric.buildActivity(MoreLocalReadActivity.class).setup().get();
        GridView books = (GridView) more.findViewById(R.id.gv_localBook);
        Waits.until("books", () -> books.getAdapter() != null && books.getAdapter().getCount() == 2);

        // The row is built straight from the adapter, so no grid layout is needed. The intent is
        // taken from the application's shadow rather than the activity's, where the test expects
        // the start to be recorded.
        View speaking = books.getAdapter().getView(1, null, books);
        speaking.findViewById(R.id.iv_book_change_item).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PaperListActivity.class.getName(), open.getComponent().getClassName());
        // Position 1 is b102, the speaking book among the two.
        assertEquals("b102", open.getStringExtra("bookid"));
    }
}
