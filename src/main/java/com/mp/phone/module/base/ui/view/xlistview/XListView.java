/*
 * A ListView whose first header row is a TextView that appears while the user drags down from the
 * top. onTouchEvent adds up the drag in pulled; a release beyond PULL_TO_REFRESH sets refreshing
 * and calls onRefresh. A footer row, present only while pull-load is enabled, starts loading more
 * when it is tapped or when scrolling stops on the last row. refreshing and loadingMore each block
 * a load of the other kind, and the flags stay set until the caller calls stopRefresh or
 * stopLoadMore.
 */
package com.mp.phone.module.base.ui.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A list with pull-down refresh and a "load more" footer. Its own refresh header is its first row, so
 * the caller's headers and rows come after it.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Drag distance, in raw pixels, that a release must exceed to start a refresh.
     */
    private static final int PULL_TO_REFRESH = 120;

    private final TextView header;
    private final TextView footer;
    private XListViewListener listener;
    private boolean pullLoadEnabled;
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * -1 means no gesture is under way; ACTION_DOWN sets it and any ending action resets it.
     */
    private float lastY = -1;
    private int pulled;
    private String refreshTime = "";

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = row(context);
        setHeaderText("下拉刷新");
        header.setVisibility(GONE);
        // Added before any header from the caller, so it is always row 0, and it cannot be
        // selected.
        addHeaderView(header, null, false);
        footer = row(context);
        footer.setText("查看更多");
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        setOnScrollListener(this);
    }

    private static TextView row(Context context) {
        TextView row = new TextView(context);
        row.setGravity(Gravity.CENTER);
        row.setPadding(0, 24, 0, 24);
        row.setTextColor(0xff999999);
        return row;
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        // The flag guards the change, so the footer is never added or removed twice.
        if (enable && !pullLoadEnabled) {
            addFooterView(footer, null, false);
        } else if (!enable && pullLoadEnabled) {
            removeFooterView(footer);
        }
        pullLoadEnabled = enable;
    }

    /** Marks now as the time of the last refresh. */
    public void updateRefreshTime() {
        // Only stores the time. The header shows it from the next setHeaderText call; at 09:05,
        // for example, "  最近更新：09:05" is appended to the prompt.
        refreshTime = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date());
    }

    public void stopRefresh() {
        refreshing = false;
        header.setVisibility(GONE);
        setHeaderText("下拉刷新");
    }

    public void stopLoadMore() {
        loadingMore = false;
        footer.setText("查看更多");
    }

    private void setHeaderText(String text) {
        header.setText(refreshTime.isEmpty() ? text : text + "  最近更新：" + refreshTime);
    }

    private void startLoadMore() {
        // Only one load runs at a time, and none starts during a refresh or without a listener.
        // loadingMore stays set until stopLoadMore.
        if (pullLoadEnabled && !loadingMore && !refreshing && listener != null) {
            loadingMore = true;
            footer.setText("正在加载...");
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getRawY();
                pulled = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY >= 0 && getFirstVisiblePosition() == 0 && !refreshing) {
                    // Adds the movement since the last event. A drag of 50 px and then 80 px gives
                    // pulled = 130, which is past 120, so the header switches to the release
                    // prompt. A move while the list is not at its top still updates lastY but adds
                    // nothing to pulled.
                    pulled += (int) (event.getRawY() - lastY);
                    if (pulled > 0) {
                        header.setVisibility(VISIBLE);
                        setHeaderText(pulled > PULL_TO_REFRESH ? "松开刷新数据" : "下拉刷新");
                    }
                }
                lastY = event.getRawY();
                break;
            default:
                // UP, CANCEL and every other action end the gesture.
                lastY = -1;
                if (pulled > PULL_TO_REFRESH && !refreshing && listener != null) {
                    refreshing = true;
                    setHeaderText("正在刷新...");
                    listener.onRefresh();
                } else if (!refreshing) {
                    // A short pull hides the header again; during a refresh the header stays shown
                    // until stopRefresh.
                    header.setVisibility(GONE);
                }
                pulled = 0;
                break;
        }
        // The list still scrolls as usual; the pull only drives the header.
        return super.onTouchEvent(event);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires only when scrolling stops on the very last row, which is the footer when it is
        // shown. It also needs data rows beyond the headers and footers, so an empty list never
        // loads more.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1 && getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
