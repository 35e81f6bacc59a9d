/*
 * Opens the main screen with "isSkip" set, switches to the shop tab and checks the goods list. It
 * covers rows and covers, opening a good, paging with onLoadMore, and the goods-type and grade
 * drop-downs. openShop signs in and waits until exactly two goods are listed. goods unwraps the
 * header adapter so counts and positions refer to goods alone. choose taps a drop-down and then
 * picks a choice through its private popup, as a user's tap would.
 */
package com.mp.phone.module.logic.discovery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.app.Fragment;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.mp.phone.module.base.ui.view.CustomSinnper;
import com.mp.phone.module.logic.bean.ShopGoodDetailsModel;

import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowToast;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mp.phone.R;
import com.mp.phone.ServerRule;
import com.mp.phone.Waits;
import com.mp.phone.module.logic.bookintroduction.BookIntroductionActivity;
import com.mp.phone.module.logic.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryFragmentTest {
    @Rule
    public final ServerRule stub = new ServerRule();

    @Test
    public void shopListsBooksAndOpensOne() throws Exception {
        stub.signIn("13800000000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("isSkip", true)).setup().get();
        // The shop fragment is swapped in by this click, so its list may not exist yet; the wait
        // therefore checks for null first.
        main.findViewById(R.id.rb_shop).performClick();
        // the list's own header and the banner header come before the books
        Waits.until("shop list", () -> main.findViewById(R.id.xListView) != null
                && ((ListView) main.findViewById(R.id.xListView)).getAdapter().getCount() > 3);
        ListView list = (ListView) main.findViewById(R.id.xListView);
        // Position 2 is the first good, and the adapter returns the model object itself, whose
        // name the test reads.
        assertEquals("英语（精通）三年级上册", ((com.mp.phone.module.logic.bean.ShopGoodDetailsModel) list.getAdapter().getItem(2)).name);
        // The cover counts as loaded once Glide's TransitionDrawable has a GlideBitmapDrawable as
        // layer 1. getChildAt(2) matches adapter position 2 only because the list is not scrolled.
        Waits.until("row with its name and cover", () -> {
            View row = list.getChildAt(2);
            return row != null && "英语（精通）三年级上册".equals(((TextView) row.findViewById(R.id.tv_bookName)).getText().toString())
                    && ((ImageView) row.findViewById(R.id.iv_bookFace)).getDrawable() instanceof TransitionDrawable
                    && ((TransitionDrawable) ((ImageView) row.findViewById(R.id.iv_bookFace)).getDrawable()).getDrawable(1) instanceof GlideBitmapDrawable;
        });

        // Tapping the good only records an intent carrying its goodId, and the test builds the
        // introduction screen from it.
        list.performItemClick(null, 2, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("g201", open.getStringExtra("goodId"));

        BookIntroductionActivity book = Robolectric.buildActivity(BookIntroductionActivity.class, open).setup().get();
        TextView size = (TextView) book.findViewById(R.id.tv_bookSize);
        Waits.until("book details", () -> "大小：50.0MB".equals(size.getText().toString()));
        assertEquals("示例出版社", ((TextView) book.findViewById(R.id.tv_bookAuthor)).getText().toString());
        assertEquals(View.VISIBLE, book.findViewById(R.id.btn_buy).getVisibility());
    }

    private MainActivity openShop() throws Exception {
        stub.signIn("13800000000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isSkip", true)).setup().get();
        main.findViewById(R.id.rb_shop).performClick();
        Waits.until("shop list", () -> main.findViewById(R.id.xListView) != null && goods(main).getCount() == 2);
        return main;
    }

    private static ListAdapter goods(MainActivity main) {
        // getWrappedAdapter drops the header rows, so position 0 is the first good. The cast holds
        // only while the list has headers and so wraps its adapter.
        return ((HeaderViewListAdapter) ((ListView) main.findViewById(R.id.xListView)).getAdapter()).getWrappedAdapter();
    }

    /** Picks a choice in one of the shop's drop-downs, as a tap on the list it opens does. */
    private static void choose(MainActivity main, int spinner, int position) throws Exception {
        View choices = main.findViewById(spinner);
        choices.performClick();
        // The drop-down is clicked first, then its private popup field is read by reflection to
        // tap the choice at the given position.
        Field popup = CustomSinnper.class.getDeclaredField("popup");
        popup.setAccessible(true);
        ((ListPopupWindow) popup.get(choices)).performItemClick(position);
    }

    @Test
    public void filterAfterMoreStartsAtPageOne() throws Exception {
        MainActivity main = openShop();
        // onLoadMore is called directly on the shop fragment found among the support fragments, in
        // place of scrolling to the end.
        for (Fragment shown : main.getSupportFragmentManager().getFragments()) {
            if (shown instanceof DiscoveryFragment) {
                ((DiscoveryFragment) shown).onLoadMore();
            }
        }
        // The server has no further page, so the screen toasts and keeps its two goods.
        Waits.until("no more goods", () -> "暂无该类型书籍".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, goods(main).getCount());

        // Goods-type choice 1 must give only g201. Getting one result after the load-more shows
        // the filtered fetch starts again from page one.
        choose(main, R.id.sp_good, 1);
        Waits.until("textbooks only", () -> goods(main).getCount() == 1);
        assertEquals("g201", ((ShopGoodDetailsModel) goods(main).getItem(0)).id);
    }

    @Test
    public void filterWithoutGoodsEmptiesTheList() throws Exception {
        MainActivity main = openShop();
        // Grade choice 6 matches no goods, so the list must empty rather than keep the earlier
        // goods, and the same toast appears.
        choose(main, R.id.sp_grade, 6);
        Waits.until("empty list", () -> goods(main).getCount() == 0);
        assertEquals("暂无该类型书籍", ShadowToast.getTextOfLatestToast());
    }
}
