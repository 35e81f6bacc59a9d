/*
 * Opens the book introduction screen for one shop good and checks how free, unpaid, whole-priced,
 * ranged and bought goods render. ServerRule serves the goods and orders state, and some tests
 * edit that state before opening, so the screen fetches the changed values. PenRule records what
 * the pen is asked to download. Every check first waits on a field filled from the server, such as
 * the author, because details load asynchronously.
 */
package com.mp.phone.module.logic.bookintroduction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mp.phone.PenRule;
import com.mp.phone.R;
import com.mp.phone.ServerRule;
import com.mp.phone.Waits;
import com.mp.sharedandroid.util.PrefsUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookIntroductionActivityTest {
    @Rule
    public final ServerRule stub = new ServerRule();
    @Rule
    public final PenRule link = new PenRule();

    /**
     * Signing in and storing the pen MAC must come before setup, because the screen looks for a
     * session and a bound pen when it loads. The good travels as the "goodId" extra.
     */
    private BookIntroductionActivity open(String goodId) {
        stub.signIn("13800000000");
        PrefsUtil.put("macAddress", PenRule.MAC);
        Intent good = new Intent(RuntimeEnvironment.getApplication(), BookIntroductionActivity.class).putExtra("goodId", goodId);
        return Robolectric.buildActivity(BookIntroductionActivity.class, good).setup().get();
    }

    @Test
    public void freeBookDownloadsToThePen() throws Exception {
        BookIntroductionActivity book = open("g204");
        TextView author = (TextView) book.findViewById(R.id.tv_bookAuthor);
        Waits.until("book shown", () -> "示例出版社".equals(author.getText().toString()));
        assertEquals(View.VISIBLE, book.findViewById(R.id.rl_download).getVisibility());
        book.findViewById(R.id.tv_download).performClick();
        // Good g204 is opened, but the pen receives book b105. The download is therefore sent
        // under the book id that the server maps the good to, not under the good id.
        Waits.until("pen downloads it", () -> link.pen().downloads.containsKey("b105"));
        assertEquals(View.VISIBLE, book.findViewById(R.id.rl_has_download).getVisibility());
    }

    @Test
    public void unpaidBookOffersBuyingNotDownload() throws Exception {
        // g201 has a price and no order for this account, so the buy button shows and the download
        // row stays hidden.
        BookIntroductionActivity book = open("g201");
        TextView author = (TextView) book.findViewById(R.id.tv_bookAuthor);
        Waits.until("paid book shown", () -> "示例出版社".equals(author.getText().toString()));
        assertEquals(View.VISIBLE, book.findViewById(R.id.ll_price).getVisibility());
        assertEquals(View.VISIBLE, book.findViewById(R.id.btn_buy).getVisibility());
        assertEquals("购买", ((TextView) book.findViewById(R.id.btn_buy)).getText().toString());
        assertEquals(View.GONE, book.findViewById(R.id.rl_download).getVisibility());
    }

    @Test
    public void wholePricesShowWithoutCrashing() throws Exception {
        // The entry at index 1 is edited and then g202 is opened, so the checks only mean
        // something while that entry is g202.
        JsonObject good = stub.server().state().getAsJsonArray("goods").get(1).getAsJsonObject();
        // With a whole price and empty min and max, tv_price1 shows just "6", with no decimal part
        // split off.
        good.addProperty("price", "6");
        good.addProperty("minPrice", "");
        good.addProperty("maxPrice", "");
        BookIntroductionActivity book = open("g202");
        TextView whole = (TextView) book.findViewById(R.id.tv_price1);
        Waits.until("paid book shown", () -> "6".equals(whole.getText().toString()));

        // With a range, tv_price1 takes the integer part of the minimum, 5. tv_price4 takes the
        // decimal part of the maximum, ".50" from "6.50".
        good.addProperty("minPrice", "5");
        good.addProperty("maxPrice", "6.50");
        book = open("g202");
        TextView low = (TextView) book.findViewById(R.id.tv_price1);
        Waits.until("range shown", () -> "5".equals(low.getText().toString()));
        assertEquals(".50", ((TextView) book.findViewById(R.id.tv_price4)).getText().toString());
    }

    @Test
    public void boughtBookShowsCoverPurchasedMarksAndPriceRange() throws Exception {
        JsonArray bought = new JsonArray();
        bought.add("g201");
        // Adding g201 under this account in orders is what makes the server report the good as
        // bought.
        stub.server().state().getAsJsonObject("orders").add("13800000000", bought);
        BookIntroductionActivity book = open("g201");
        ImageView purchased = (ImageView) book.findViewById(R.id.iv_purchased);
        Waits.until("purchased marks", () -> purchased.getVisibility() == View.VISIBLE);
        assertNotNull(purchased.getDrawable());
        assertEquals("已购买", ((TextView) book.findViewById(R.id.tv_purchased)).getText().toString());
        assertEquals("~", ((TextView) book.findViewById(R.id.tv_connect)).getText().toString());
        // Bought but not on the pen, so the downloaded row stays hidden while the range separator
        // "~" still shows.
        assertEquals(View.GONE, book.findViewById(R.id.rl_has_download).getVisibility());
        ImageView cover = (ImageView) book.findViewById(R.id.iv_bookFace);
        // The cover is decoded in the background, so the test waits for a BitmapDrawable before
        // checking its 60-pixel width.
        Waits.until("cover", () -> cover.getDrawable() instanceof BitmapDrawable);
        assertEquals(60, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
    }
}
