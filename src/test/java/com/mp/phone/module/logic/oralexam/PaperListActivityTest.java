/*
 * Robolectric tests of the oral-exam paper list and its detail screen, run against ServerRule's
 * stub. openBook signs in, opens the list for book b102 and waits until both papers have loaded.
 * Each test then clicks a paper, builds PaperDetailsActivity from the intent the click fired, and
 * polls until the detail data arrives. The tests cover the scores shown, playing the user's
 * recording through ShadowMediaPlayer, and the toast for a paper that was not taken.
 */
package com.mp.phone.module.logic.oralexam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.mp.phone.R;
import com.mp.phone.ServerRule;
import com.mp.phone.Waits;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaperListActivityTest {
    @Rule
    public final ServerRule stub = new ServerRule();

    private PaperListActivity openBook() throws Exception {
        stub.signIn("13800000000");
        Intent book = new Intent(RuntimeEnvironment.getApplication(), PaperListActivity.class)
                .putExtra("bookid", "b102").putExtra("bookname", "口语测评（三上）");
        PaperListActivity list = Robolectric.buildActivity(PaperListActivity.class, book).setup().get();
        ListView papers = (ListView) list.findViewById(R.id.lv_book_list);
        // Waiting for exactly two entries ties the helper to the stub's data for this book; any
        // other count makes every test time out here.
        Waits.until("papers", () -> papers.getAdapter().getCount() == 2);
        return list;
    }

    @Test
    public void showsPapersAndMyScoredAnswers() throws Exception {
        PaperListActivity list = openBook();
        ListView papers = (ListView) list.findViewById(R.id.lv_book_list);
        // Takes the row straight from the adapter rather than from the laid-out list, so no layout
        // pass is needed to read it.
        View first = papers.getAdapter().getView(0, null, papers);
        assertEquals("Unit 1 口语测评", ((TextView) first.findViewById(R.id.paper_name)).getText().toString());
        assertEquals("24.8", ((TextView) first.findViewById(R.id.paper_read_score)).getText().toString());

        papers.performItemClick(first, 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        PaperDetailsActivity details = Robolectric.buildActivity(PaperDetailsActivity.class, open).setup().get();
        TextView name = (TextView) details.findViewById(R.id.tv_nickname);
        Waits.until("paper detail", () -> "小明".equals(name.getText().toString()));
        assertEquals("三上 Unit 1 口语测评", ((TextView) details.findViewById(R.id.tv_paper_title)).getText().toString());
        // The list row and the detail header show the score at different precision: one decimal in
        // the list, two here.
        assertEquals("24.75", ((TextView) details.findViewById(R.id.tv_score)).getText().toString());
        ExpandableListView problems = (ExpandableListView) details.findViewById(R.id.ex_paper_list);
        assertEquals(2, problems.getExpandableListAdapter().getGroupCount());
        assertEquals(2, problems.getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void myRecordingPlaysAndASecondTapStopsIt() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer created, so the test can see which one plays and that a second
        // tap creates no new player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        String recording = stub.server().url() + "/recordings/u1001-b102-1-1.wav";
        // Fetches the recording from the stub first and checks its RIFF header, so a failure here
        // points at the served file rather than at the player.
        try (InputStream in = new URL(recording).openStream()) {
            assertEquals("RIFF", new String(in.readAllBytes(), 0, 4, "US-ASCII"));
        }
        // ShadowMediaPlayer needs media info for a source before it can prepare it; registering
        // the URL with 1000 ms duration and no preparation delay lets playback start at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording), new ShadowMediaPlayer.MediaInfo(1000, 0));
        PaperListActivity list = openBook();
        ListView papers = (ListView) list.findViewById(R.id.lv_book_list);
        papers.performItemClick(null, 0, 0);
        PaperDetailsActivity details = Robolectric.buildActivity(PaperDetailsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ExpandableListView problems = (ExpandableListView) details.findViewById(R.id.ex_paper_list);
        Waits.until("paper detail", () -> problems.getExpandableListAdapter() != null && problems.getExpandableListAdapter().getGroupCount() == 2);
        // Gets the child view for group 0, child 0 straight from the adapter, so the play button
        // carries the listeners the adapter wires into it.
        View play = problems.getExpandableListAdapter().getChildView(0, 0, false, null, problems).findViewById(R.id.imb_play);

        play.performClick();
        Waits.until("playing", () -> players.size() == 1 && players.get(0).isPlaying());
        play.performClick();
        // The same player must stop on the second tap, and a size of one shows the tap did not
        // create another player.
        assertFalse(players.get(0).isPlaying());
        assertEquals(1, players.size());
    }

    @Test
    public void paperNotTakenShowsServersReason() throws Exception {
        PaperListActivity list = openBook();
        ListView papers = (ListView) list.findViewById(R.id.lv_book_list);
        // Position 1 is the paper the stub holds no result for; the detail screen must show the
        // server's reason as a toast.
        papers.performItemClick(null, 1, 1);
        Intent open = shadowOf(list).getNextStartedActivity();
        Robolectric.buildActivity(PaperDetailsActivity.class, open).setup();
        Waits.until("failure toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("尚未参加该考试", ShadowToast.getTextOfLatestToast());
    }
}
