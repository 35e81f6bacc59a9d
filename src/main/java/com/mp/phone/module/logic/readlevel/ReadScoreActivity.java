/*
 * Shows the outcome of a reading-level exam and what to read next. onCreate takes the exam id,
 * start time, duration text, test flag and level from the launching intent. It fetches the student
 * report through ReadLevelApi, writes the report's level and description to the screen, and
 * highlights that level's bar on a fixed 20-bar chart. Recommendation text and a grid of suggested
 * books follow from the level. When isTest is false they load right away from the intent's level;
 * when it is true they wait for the report, and the exam record is also saved and an update
 * broadcast is sent.
 */
package com.mp.phone.module.logic.readlevel;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.mp.phone.R;
import com.mp.phone.module.base.BaseActivity;
import com.mp.phone.module.base.BasePresenter;
import com.mp.phone.module.base.ui.adapter.AdapterViewHolder;
import com.mp.phone.module.base.ui.adapter.LoadMoreAdapter;
import com.mp.phone.module.base.ui.view.BaseTitleView;
import com.mp.phone.module.base.ui.view.GridViewForScrollView;
import com.mp.phone.module.base.ui.view.ProgressHud;
import com.mp.phone.module.base.ui.view.toast.ToastUtil;
import com.mp.phone.module.logic.bean.StudentReports;
import com.mp.phone.module.logic.readlevel.chart.XYMarkerView;
import com.mp.phone.module.logic.readlevel.chart.ZeroPadAxisFormatter;
import com.mp.shared.common.bean.ReadingRecommendation;
import com.mp.shared.common.bean.ShopGoodDetailsModel;
import com.mp.sharedandroid.util.SignUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReadScoreActivity extends BaseActivity implements View.OnClickListener {

    private BaseTitleView titleBar;
    private TextView durationText, descText, myLevelText, growText;
    private Button onceAgainButton;
    private BarChart barChart;
    private GridViewForScrollView interestGrid;
    private LoadMoreAdapter bookAdapter;
    private ProgressHud progressHud;
    private TextView canTitleText, canSubTitleText, bookFeaturesText;

    private ReadLevelApi api;
    /**
     * Set only by the report callback, and showReport and saveRecord both read it, so they can run
     * only after it has been assigned.
     */
    private StudentReports reports;
    private String examId, duration;
    private long createTime;
    /**
     * Level from the intent, defaulting to 1; it drives recommendations only when isTest is false,
     * since a fresh test takes its level from the report instead.
     */
    private int level;
    /**
     * True when arriving straight from a finished test: the report's level then replaces the
     * intent's level and the result gets saved.
     */
    private boolean isTest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_activity_read_score);
        setPresenter(new ReadLevelApi(this));
        examId = getIntent().getStringExtra("examId");
        createTime = getIntent().getLongExtra("createTime", 0);
        duration = getIntent().getStringExtra("duration");
        isTest = getIntent().getBooleanExtra("isTest", false);
        level = getIntent().getIntExtra("level", 1);
        initViews();
        loadReports();
        // A finished test has no known level yet, so its recommendation waits for the report
        // callback.
        if (!isTest) {
            loadRecommendation(level);
        }
        initAdapter();
        initData();
    }

    public void setPresenter(BasePresenter presenter) {
        api = (ReadLevelApi) presenter;
    }

    private void initViews() {
        progressHud = new ProgressHud(this, "", 0);
        titleBar = (BaseTitleView) findViewById(R.id.titleBar);
        barChart = (BarChart) findViewById(R.id.bar_chart_grow);
        growText = (TextView) findViewById(R.id.tv_grow);
        durationText = (TextView) findViewById(R.id.tv_duration);
        descText = (TextView) findViewById(R.id.tv_desc);
        myLevelText = (TextView) findViewById(R.id.tv_my_level);
        onceAgainButton = (Button) findViewById(R.id.btn_once_again);
        interestGrid = (GridViewForScrollView) findViewById(R.id.grid_will_interest);
        canTitleText = (TextView) findViewById(R.id.tv_can_title);
        canSubTitleText = (TextView) findViewById(R.id.tv_can_sub_title);
        bookFeaturesText = (TextView) findViewById(R.id.tv_book_features);
        growText.setOnClickListener(this);
        onceAgainButton.setOnClickListener(this);
    }

    private void loadReports() {
        // The hud stays up until one of the two callbacks dismisses it.
        progressHud.show();
        api.fetchReports(examId, new ReadLevelApi.ReportCallback() {
            @Override
            public void onReportsLoaded(StudentReports loaded) {
                progressHud.dismiss();
                // Stored before showReport, which reads the field rather than taking the loaded
                // report as an argument.
                reports = loaded;
                showReport();
                if (isTest) {
                    // Saving here, after the report, lets the record carry the level the report
                    // gives.
                    saveRecord();
                    loadRecommendation(loaded.getLevel());
                }
            }

            @Override
            public void onFailure(String message) {
                progressHud.dismiss();
                ToastUtil.show(message);
            }
        });
    }

    private void loadRecommendation(int level) {
        api.fetchReadingRecommendations(level, new ReadLevelApi.RecommendationCallback() {
            @Override
            public void onRecommendationLoaded(ReadingRecommendation recommendation) {
                // A null recommendation leaves the features text and book grid as they were, and a
                // failure is ignored the same way.
                if (recommendation != null) {
                    // Colour the 【...】 headings and turn escaped line breaks into HTML breaks
                    String text = recommendation.text.replace("【", "<font color='#333333'>【").replace("】", "】</font>").replace("\\n", "<br>");
                    bookFeaturesText.setText(Html.fromHtml(text));
                    // The book ids go on as a single string to the goods request.
                    loadBooks(recommendation.bookIds);
                }
            }

            @Override
            public void onFailure(String message) {
            }
        });
    }

    private void loadBooks(String bookIds) {
        api.fetchShopGoods(bookIds, new ReadLevelApi.GoodsCallback() {
            @Override
            public void onGoodsLoaded(List<ShopGoodDetailsModel> goods) {
                // Clearing first makes each load replace the grid's books rather than append to
                // them.
                bookAdapter.clear();
                bookAdapter.addItems(goods);
            }

            @Override
            public void onFailure(String message) {
            }
        });
    }

    private void initAdapter() {
        bookAdapter = new LoadMoreAdapter(this, R.layout.module_grid_item_will_interest_book) {
            @Override
            protected void bindViewHolder(AdapterViewHolder holder, Object item) {
                // Items come from loadBooks, so each is a ShopGoodDetailsModel; its photo goes to
                // the image through Glide and its name to the label.
                ShopGoodDetailsModel goods = (ShopGoodDetailsModel) item;
                ImageView bookImage = (ImageView) holder.findViewById(R.id.iv_book);
                TextView bookName = (TextView) holder.findViewById(R.id.tv_book_name);
                Glide.with(ReadScoreActivity.this).load(goods.photo).into(bookImage);
                bookName.setText(goods.name);
            }
        };
    }

    private void initData() {
        titleBar.setLeftText("");
        titleBar.setTitle(getString(R.string.readlevel));
        String time = new SimpleDateFormat("yyyy年MM-dd").format(new Date(createTime));
        // The formatted date and the minutes parsed from the duration string make up one line,
        // date first and minutes after.
        int minutes = SignUtils.parseMinutes(duration);
        durationText.setText(String.format(time + " 用时%d分钟", minutes));
        interestGrid.setAdapter(bookAdapter);
        initChart();
    }

    private void initChart() {
        barChart.setNoDataText("");
        // With touch off, the only highlighted bar is the one showReport sets from the report's
        // level.
        barChart.setTouchEnabled(false);
        barChart.getLegend().setEnabled(false);
        barChart.getAxisLeft().setEnabled(false);
        barChart.getAxisRight().setEnabled(false);
        // A limit of zero keeps value labels from being drawn above the bars.
        barChart.setMaxVisibleValueCount(0);

        Description desc = new Description();
        desc.setText("");
        barChart.setDescription(desc);

        ZeroPadAxisFormatter axisFormatter = new ZeroPadAxisFormatter();
        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        // Twenty labels with granularity 1 give one label per bar, matching the 20 entries set
        // below.
        xAxis.setLabelCount(20);
        xAxis.setGranularity(1.0F);
        xAxis.setTextSize(9.0F);
        xAxis.setTextColor(Color.parseColor("#999999"));
        xAxis.setValueFormatter(axisFormatter);

        // Keeps bars rising from zero although the left axis itself is hidden.
        barChart.getAxisLeft().setAxisMinimum(0.0F);

        // The marker draws at the highlighted bar, so it follows the level chosen in showReport.
        XYMarkerView markerView = new XYMarkerView(this, false);
        markerView.setChartView(barChart);
        barChart.setMarker(markerView);

        setChartData(20);
    }

    // Fills the chart with one bar per level, each a fixed height above its index
    private void setChartData(int count) {
        // With count 20, x runs 1 to 20 and heights run 21 to 40, so the bars rise from left to
        // right with level.
        ArrayList<BarEntry> values = new ArrayList<>();
        for (int i = 1; i <= count; ++i) {
            values.add(new BarEntry(i, i + 20));
        }

        BarDataSet dataSet;
        // When the chart already holds a data set, its values are swapped in place and both the
        // data and the chart are told to refresh; otherwise a styled set is built once.
        if (barChart.getData() != null && ((BarData) barChart.getData()).getDataSetCount() > 0) {
            dataSet = (BarDataSet) ((BarData) barChart.getData()).getDataSetByIndex(0);
            dataSet.setValues(values);
            ((BarData) barChart.getData()).notifyDataChanged();
            barChart.notifyDataSetChanged();
        } else {
            dataSet = new BarDataSet(values, "");
            dataSet.setColor(Color.parseColor("#a0d3ff"));
            dataSet.setHighLightColor(Color.parseColor("#008be9"));
            dataSet.setHighLightAlpha(255);
            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(dataSet);
            BarData data = new BarData(dataSets);
            // Bar width is in x units, and levels sit one unit apart, so each bar fills a fifth of
            // its slot.
            data.setBarWidth(0.2f);
            barChart.setData(data);
        }
    }

    private void showReport() {
        descText.setText(reports.getLevelDesc());
        myLevelText.setText(String.format("我的等级 LV%d", reports.getLevel()));

        // The highlight's x is the level itself, matching the entries' x values: level 5 picks the
        // fifth bar, in data set index 0.
        Highlight highlight = new Highlight(reports.getLevel(), 0, 0);
        barChart.highlightValues(new Highlight[]{highlight});
        canTitleText.setText("我能阅读" + reports.getLevel() + "级读物");
        canSubTitleText.setText(reports.getLevel() + "级读物特征如下");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retaking opens the level screen and finishes this one, so back does not return to an
            // old result.
            case R.id.btn_once_again:
                Intent intent = new Intent(this, ReadLevelActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.tv_grow:
                // The growth screen opens on top, leaving this result in place for back.
                Intent growIntent = new Intent(this, ReadGrowActivity.class);
                startActivity(growIntent);
                break;
        }
    }

    private void saveRecord() {
        // The saved record uses the report's level, not the intent's.
        int level = reports.getLevel();
        api.saveExamRecord(examId, createTime, duration, level);
        // Receivers registered for this action learn that a new level was saved.
        sendBroadcast(new Intent("com.jalnorio.mp.UPDATE_READ_LEVEL"));
    }
}
