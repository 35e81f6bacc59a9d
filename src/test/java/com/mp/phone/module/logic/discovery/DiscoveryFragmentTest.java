package com.mp.phone.module.logic.discovery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
        main.findViewById(R.id.rb_shop).performClick();
        // the list's own header and the banner header come before the books
        Waits.until("shop list", () -> main.findViewById(R.id.xListView) != null
                && ((ListView) main.findViewById(R.id.xListView)).getAdapter().getCount() > 3);
        ListView list = (ListView) main.findViewById(R.id.xListView);
        assertEquals("英语（精通）三年级上册", ((com.mp.phone.module.logic.bean.ShopGoodDetailsModel) list.getAdapter().getItem(2)).name);

        list.performItemClick(null, 2, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("g201", open.getStringExtra("goodId"));

        BookIntroductionActivity book = Robolectric.buildActivity(BookIntroductionActivity.class, open).setup().get();
        TextView size = (TextView) book.findViewById(R.id.tv_bookSize);
        Waits.until("book details", () -> "大小：50.0MB".equals(size.getText().toString()));
        assertEquals("示例出版社", ((TextView) book.findViewById(R.id.tv_bookAuthor)).getText().toString());
        assertEquals(View.VISIBLE, book.findViewById(R.id.btn_buy).getVisibility());
    }
}
