/*
 * Shows the user's orders on two swipeable tabs, purchased at page index 0 and unpaid at index 1.
 * Each page is inflated from the same layout and gets its own ListView, empty view and
 * LoadMoreAdapter. onCreate runs four steps in order. bindViews creates the pages and initAdapters
 * builds the adapters, then setupViews wires adapters, listeners and the pager, and setupExtras
 * ends the sequence. Tabs change either by swiping, handled in onPageSelected, or by tapping an
 * indicator, handled in onClick, and both apply the same colour and underline styling. Tapping a
 * row in either list opens BookIntroductionActivity for that order's good id.
 */
package com.mp.phone.module.logic.myorder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mp.phone.R;
import com.mp.phone.module.base.BaseActivity;
import com.mp.phone.module.base.bluetooth.SendRequestToPen;
import com.mp.phone.module.base.ui.adapter.AdapterViewHolder;
import com.mp.phone.module.base.ui.adapter.LoadMoreAdapter;
import com.mp.phone.module.base.ui.adapter.OrderListAdapter;
import com.mp.phone.module.base.ui.view.BaseTitleView;
import com.mp.phone.module.base.ui.view.ProgressHud;
import com.mp.phone.module.base.ui.view.toast.ToastUtil;
import com.mp.phone.module.logic.bean.OrderModel;
import com.mp.phone.module.logic.bookintroduction.BookIntroductionActivity;

import java.util.ArrayList;

public class MyOrderActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ProgressHud loadingDialog;
    private BaseTitleView titleBar;
    private RelativeLayout haveBuyIndicator, noPayIndicator;
    private TextView haveBuyText, noPayText;
    private ImageView haveBuyLine, noPayLine;
    private ViewPager viewPager;
    /**
     * Insertion order fixes the page indices: purchased is 0 and unpaid is 1, which onPageSelected
     * and onClick depend on.
     */
    private ArrayList<View> pageViews = new ArrayList<>();

    private LoadMoreAdapter noPayAdapter;
    private LoadMoreAdapter haveBuyAdapter;

    private LinearLayout noPayEmptyView;
    private ListView noPayListView;
    private LinearLayout haveBuyEmptyView;
    private ListView haveBuyListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_activity_my_order);
        bindViews();
        initAdapters();
        // Needs both the list views from bindViews and the adapters from initAdapters, so it must
        // come after them.
        setupViews();
        setupExtras();
    }

    private void bindViews() {
        //动画菊花
        loadingDialog = new ProgressHud(this, "", R.drawable.uc_progressdialog_anim);
        //标题
        titleBar = (BaseTitleView) findViewById(R.id.titleBar);
        //已购买指示器
        haveBuyIndicator = (RelativeLayout) findViewById(R.id.indicator_haveBuy);
        //未支付指示器
        noPayIndicator = (RelativeLayout) findViewById(R.id.indicator_noBuy);
        //已购买文字
        haveBuyText = (TextView) findViewById(R.id.tv_haveBuy);
        //未支付文字
        noPayText = (TextView) findViewById(R.id.tv_noPay);
        //已购买底部线条
        haveBuyLine = (ImageView) findViewById(R.id.iv_bottomLine1);
        //未支付底部线条
        noPayLine = (ImageView) findViewById(R.id.iv_bottomLine2);
        //内容

        viewPager = (ViewPager) findViewById(R.id.viewpager_content);

        // Inflated with no parent, so the page is a standalone view that the pager adapter later
        // receives through pageViews.
        RelativeLayout haveBuyPage = (RelativeLayout) getLayoutInflater().inflate(R.layout.module_include_order_listview, null);
        haveBuyListView = (ListView) haveBuyPage.findViewById(R.id.lv_order);
        haveBuyEmptyView = (LinearLayout) haveBuyPage.findViewById(R.id.ll_empty);

        // The same layout is inflated a second time to give the unpaid tab its own view instances.
        // Lookups go through each page rather than the activity because both pages share the same
        // ids.
        RelativeLayout noPayPage = (RelativeLayout) getLayoutInflater().inflate(R.layout.module_include_order_listview, null);
        noPayListView = (ListView) noPayPage.findViewById(R.id.lv_order);
        noPayEmptyView = (LinearLayout) noPayPage.findViewById(R.id.ll_empty);


        pageViews.add(haveBuyPage);
        pageViews.add(noPayPage);
    }

    private void initAdapters() {
        // The purchased adapter differs from the unpaid one only in showing the download area and
        // making the cover clickable.
        haveBuyAdapter = new LoadMoreAdapter(this,R.layout.module_list_item_shop_order) {
            @Override
            protected void bindViewHolder(AdapterViewHolder holder, Object item) {
                final OrderModel model = (OrderModel) item;
                TextView name = (TextView) holder.findViewById(R.id.tv_bookName);
                TextView author = (TextView) holder.findViewById(R.id.tv_bookAuthor);
                TextView date = (TextView) holder.findViewById(R.id.tv_buyTime);
                TextView price = (TextView) holder.findViewById(R.id.tv_price);
                ImageView coverImg = (ImageView) holder.findViewById(R.id.iv_bookFace);
                FrameLayout coverLayout = (FrameLayout) holder.findViewById(R.id.fl_book_face);
                final RelativeLayout downloadLayout = (RelativeLayout) holder.findViewById(R.id.rl_download);
                // Set visible on every bind; the unpaid adapter never touches this view, so there
                // it keeps its layout default.
                downloadLayout.setVisibility(View.VISIBLE);
                // A new listener is set on every bind, so a recycled row always acts on the order
                // it currently shows.
                coverLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the order's book id, not its good id, to
                        // SendRequestToPen.addDownLoad, then confirms with a toast.
                        SendRequestToPen.addDownLoad(model.getBookId());
                        ToastUtil.show("已添加至缓存列表");
                    }
                });

                // Glide.with(this activity) ties the cover image load to the activity's lifecycle.
                Glide.with(MyOrderActivity.this).load(model.getPhoto()).into(coverImg);
                name.setText(model.getName());
                author.setText(model.getAuthor());
                price.setText(model.getPrice());
                // The buy time is shown exactly as the model returns it, with no date formatting.
                String dateStr = model.getBuyTime();
                date.setText(dateStr);

            }
        };
        // Binds the same fields as the purchased adapter but has no download area and no cover
        // click.
        noPayAdapter = new LoadMoreAdapter(this,R.layout.module_list_item_shop_order) {
            @Override
            protected void bindViewHolder(AdapterViewHolder holder, Object item) {
                final OrderModel model = (OrderModel) item;
                TextView name = (TextView) holder.findViewById(R.id.tv_bookName);
                TextView author = (TextView) holder.findViewById(R.id.tv_bookAuthor);
                TextView date = (TextView) holder.findViewById(R.id.tv_buyTime);
                TextView price = (TextView) holder.findViewById(R.id.tv_price);
                ImageView coverImg = (ImageView) holder.findViewById(R.id.iv_bookFace);
                Glide.with(MyOrderActivity.this).load(model.getPhoto()).into(coverImg);
                name.setText(model.getName());
                author.setText(model.getAuthor());
                price.setText(model.getPrice());
                String dateStr = model.getBuyTime();
                date.setText(dateStr);
            }
        };
    }

    private void setupViews() {
        titleBar.setTitle(getString(R.string.myOrder));
        haveBuyListView.setAdapter(haveBuyAdapter);
        noPayListView.setAdapter(noPayAdapter);
        //判空
        haveBuyListView.setEmptyView(haveBuyEmptyView);
        // ListView shows this empty view in place of the list whenever its adapter has no items.
        noPayListView.setEmptyView(noPayEmptyView);
        setListeners();
        viewPager.setAdapter(new OrderListAdapter(this, pageViews));
        viewPager.addOnPageChangeListener(this);
        haveBuyIndicator.setOnClickListener(this);
        noPayIndicator.setOnClickListener(this);
    }

    private void setListeners() {
        haveBuyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position is used directly as the index into getItems(). This is correct
                // only while the list has no header rows that shift positions.
                OrderModel model = (OrderModel) haveBuyAdapter.getItems().get(position);
                // The extra carries the good id; the row tap itself does not start any download.
                Intent intent = new Intent(MyOrderActivity.this, BookIntroductionActivity.class);
                intent.putExtra("goodId",model.getGoodId());
                MyOrderActivity.this.startActivity(intent);
            }
        });
        noPayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Indexes getItems() by position in the same way as the purchased list, so the
                // same no-header assumption applies.
                OrderModel model = (OrderModel) noPayAdapter.getItems().get(position);
                Intent intent = new Intent(MyOrderActivity.this, BookIntroductionActivity.class);
                intent.putExtra("goodId",model.getGoodId());
                MyOrderActivity.this.startActivity(intent);
            }
        });
    }

    private void setupExtras() {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only position 0 counts as purchased; every other position is styled as unpaid.
        if (position == 0) {
            viewPager.setCurrentItem(0);
            // The inactive tab's text uses alert_msg and the active tab's uses chooseTag. Only the
            // active tab's underline is visible.
            noPayText.setTextColor(getResources().getColor(R.color.alert_msg));
            haveBuyText.setTextColor(getResources().getColor(R.color.chooseTag));
            haveBuyLine.setVisibility(View.VISIBLE);
            noPayLine.setVisibility(View.GONE);
        } else {
            viewPager.setCurrentItem(1);
            haveBuyText.setTextColor(getResources().getColor(R.color.alert_msg));
            noPayText.setTextColor(getResources().getColor(R.color.chooseTag));
            haveBuyLine.setVisibility(View.GONE);
            noPayLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    public void onClick(View view) {
        // This styling repeats onPageSelected line for line, so any change to tab appearance must
        // be made in both places.
        int viewId = view.getId();
        // Clicks from any other view are ignored, since only the two indicators register this
        // listener.
        if (viewId == R.id.indicator_haveBuy) {
            viewPager.setCurrentItem(0);
            noPayText.setTextColor(getResources().getColor(R.color.alert_msg));
            haveBuyText.setTextColor(getResources().getColor(R.color.chooseTag));
            haveBuyLine.setVisibility(View.VISIBLE);
            noPayLine.setVisibility(View.GONE);
        } else if (viewId == R.id.indicator_noBuy) {
            viewPager.setCurrentItem(1);
            haveBuyText.setTextColor(getResources().getColor(R.color.alert_msg));
            noPayText.setTextColor(getResources().getColor(R.color.chooseTag));
            haveBuyLine.setVisibility(View.GONE);
            noPayLine.setVisibility(View.VISIBLE);
        }
    }
}
