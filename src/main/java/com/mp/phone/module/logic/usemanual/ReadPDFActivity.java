/*
 * Shows the manual as a pager of eleven drawable page images. onCreate binds the title bar and the
 * ViewPager, then sets the title and attaches a PDFViewPagerAdapter built from pageImages.
 */
package com.mp.phone.module.logic.usemanual;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.mp.phone.R;
import com.mp.phone.module.base.BaseActivity;
import com.mp.phone.module.base.ui.adapter.PDFViewPagerAdapter;
import com.mp.phone.module.base.ui.view.BaseTitleView;

/**
 * @Description: 阅读PDF
 */

public class ReadPDFActivity extends BaseActivity {
    private PDFViewPagerAdapter adapter;
    private ViewPager viewPager;
    private BaseTitleView titleBar;

    /**
     * Array order is the order handed to the adapter, from pep_1 to pep_11.
     */
    private int[] pageImages = new int[]{
            R.drawable.pep_1,
            R.drawable.pep_2,
            R.drawable.pep_3,
            R.drawable.pep_4,
            R.drawable.pep_5,
            R.drawable.pep_6,
            R.drawable.pep_7,
            R.drawable.pep_8,
            R.drawable.pep_9,
            R.drawable.pep_10,
            R.drawable.pep_11
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_activity_read_pdf);
        // bindViews has to come before initViews, which would otherwise work on null views.
        bindViews();
        initViews();
    }

    private void bindViews() {
        titleBar = (BaseTitleView) findViewById(R.id.titleBar);
        viewPager = (ViewPager) findViewById(R.id.vp_pdf);
    }

    private void initViews() {
        titleBar.setTitle(getString(R.string.use_manual));
        // The adapter receives this activity as its context, along with the image array.
        adapter = new PDFViewPagerAdapter(this, pageImages);
        viewPager.setAdapter(adapter);
    }
}
