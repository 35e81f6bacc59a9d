/*
 * Loads the user's reading-test history and shows it as a summary line plus a bar chart with one
 * bar per test, the level giving the bar height. onCreate starts the fetch before setupTitle
 * builds the chart and its date formatter, and updateSummary uses that formatter, so the history
 * callback must arrive after onCreate finishes. On success the records are replaced, updateSummary
 * derives the axis labels and best level, and updateBarData pushes the bars into the chart and
 * highlights the latest one.
 */
package com.mp.phone.module.logic.readlevel;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.mp.phone.R;
import com.mp.phone.module.base.BaseActivity;
import com.mp.phone.module.base.BaseBindable;
import com.mp.phone.module.base.ui.view.BaseTitleView;
import com.mp.phone.module.base.ui.view.ProgressHud;
import com.mp.phone.module.base.ui.view.toast.ToastUtil;
import com.mp.phone.module.logic.bean.ReadTestSaveModule;
import com.mp.phone.module.logic.readlevel.chart.DateAxisFormatter;
import com.mp.phone.module.logic.readlevel.chart.XYMarkerView;

import java.util.ArrayList;

public class ReadGrowActivity extends BaseActivity {

    private BaseTitleView titleBar;
    private ProgressHud loadingDialog;
    private BarChart barChart;
    private DateAxisFormatter axisFormatter;
    private ReadTestHistoryApi presenter;

    private ArrayList<ReadTestSaveModule> records = new ArrayList<>();
    private int bestLevel = 0;

    private TextView bestText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_activity_read_grow);
        setPresenter(new ReadTestHistoryApi(this));
        initViews();
        loadData();
        setupTitle();
    }

    /**
     * The argument must be a ReadTestHistoryApi; any other BaseBindable makes the cast throw.
     */
    public void setPresenter(BaseBindable presenter) {
        this.presenter = (ReadTestHistoryApi) presenter;
    }

    private void initViews() {
        loadingDialog = new ProgressHud(this, "", 0);
        titleBar = (BaseTitleView) findViewById(R.id.titleBar);
        barChart = (BarChart) findViewById(R.id.bar_chart_grow);
        bestText = (TextView) findViewById(R.id.tv_best);
    }

    private void loadData() {
        loadingDialog.show();
        presenter.fetchExamHistory(new ReadTestHistoryApi.HistoryCallback() {
            @Override
            public void onHistoryLoaded(ArrayList<ReadTestSaveModule> result) {
                loadingDialog.dismiss();
                // Cleared before adding so that records holds exactly the latest result list.
                records.clear();
                records.addAll(result);
                // Runs only on success; on failure the chart keeps its empty setup and shows no
                // bars.
                updateSummary();
            }

            @Override
            public void onFailure(String msg) {
                loadingDialog.dismiss();
                ToastUtil.show(msg);
            }
        });
    }

    private void updateSummary() {
        ArrayList<String> dates = new ArrayList<>();
        for (int i = 0; i < records.size(); i++) {
            String createTime = records.get(i).getCreateTime();
            // Takes the text after the first '-' up to the first space, so a time shaped
            // 'YYYY-MM-DD hh:mm' yields 'MM-DD'; the string needs a '-' before a space, otherwise
            // substring throws.
            String date = createTime.substring(createTime.indexOf("-") + 1, createTime.indexOf(" "));
            dates.add(date);
            // bestLevel keeps the highest level seen; it starts at 0, so with no records the text
            // reads LV0.
            if (records.get(i).getLevel() > bestLevel) {
                bestLevel = records.get(i).getLevel();
            }
        }
        bestText.setText(String.format("共参加%d次测试，最佳成绩LV%d", records.size(), bestLevel));
        axisFormatter.setDates(dates);
        updateBarData();
    }

    private void setupTitle() {
        titleBar.setLeftText("");
        titleBar.setTitle(getString(R.string.readlevel));

        setupChart();
    }

    private void setupChart() {
        barChart.setNoDataText("");
        barChart.getLegend().setEnabled(false);

        barChart.getAxisLeft().setEnabled(false);
        barChart.getAxisRight().setEnabled(false);

        // With a maximum of 0 visible values, MPAndroidChart draws no value labels above the bars.
        barChart.setMaxVisibleValueCount(0);

        Description desc = new Description();
        desc.setText("");
        barChart.setDescription(desc);

        barChart.setHighlightFullBarEnabled(false);

        barChart.setDragEnabled(true);
        barChart.setScaleEnabled(true);

        barChart.setPinchZoom(true);
        barChart.setDrawGridBackground(false);

        // Created with no dates; updateSummary supplies them once the history loads.
        axisFormatter = new DateAxisFormatter(null);
        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGridColor(getResources().getColor(R.color.red_color));
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setLabelCount(10);
        // Granularity 1 keeps labels on whole x values, matching the one bar per index laid out in
        // updateBarData.
        xAxis.setGranularity(1f);
        xAxis.setTextSize(9f);
        xAxis.setTextColor(Color.parseColor("#999999"));
        xAxis.setValueFormatter(axisFormatter);

        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setAxisMinimum(0f);
        leftAxis.setGridColor(getResources().getColor(R.color.red_color));
        leftAxis.setAxisLineColor(Color.parseColor("#999999"));
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);

        XYMarkerView marker = new XYMarkerView(this, true);
        marker.setChartView(barChart);
        barChart.setMarker(marker);
    }

    private void updateBarData() {
        ArrayList<BarEntry> barEntries = new ArrayList<>();
        for (int i = 0; i < records.size(); i++) {
            // Bar x is the record index rather than a time value, so tests sit evenly spaced
            // whatever their dates.
            barEntries.add(new BarEntry(i, records.get(i).getLevel()));
        }

        // If a data set already exists, its entries are replaced in place and both the data and
        // the chart are told to refresh; otherwise a styled set is built.
        if (barChart.getData() != null && ((BarData) barChart.getData()).getDataSetCount() > 0) {
            ((BarDataSet)((BarData)barChart.getData()).getDataSetByIndex(0)).setValues(barEntries);
            ((BarData) barChart.getData()).notifyDataChanged();
            barChart.notifyDataSetChanged();
        } else {
            BarDataSet dataSet = new BarDataSet(barEntries, "");
            dataSet.setColor(Color.parseColor("#a0d3ff"));
            dataSet.setHighLightColor(Color.parseColor("#008be9"));
            dataSet.setHighLightAlpha(255);

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(dataSet);
            BarData barData = new BarData(dataSets);
            // Bars sit 1 unit apart on x, so a width of 0.1 gives thin bars with wide gaps.
            barData.setBarWidth(0.1f);
            barChart.setData(barData);
        }

        // Highlights the last bar, which is the most recent record, in data set 0.
        Highlight highlight = new Highlight(records.size()-1, 0, 0);
        barChart.highlightValues(new Highlight[]{highlight});
    }
}
