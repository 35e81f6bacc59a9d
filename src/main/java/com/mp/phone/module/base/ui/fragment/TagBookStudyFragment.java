/*
 * Shows a line chart of daily minutes for the current month, with radio buttons choosing between
 * book study and spoken test times. onCreateView inflates the layout once, wires the views and
 * draws an empty chart. loadStudyTimes then fetches the data asynchronously, refills the shared
 * label, value, point and axis lists and redraws. The four lists stay index-aligned: label i,
 * value i, point x = i and axis value x = i all describe day i + 1. When the only_v8 preference is
 * set, the test option is blocked and a tip dialog is shown instead.
 */
package com.mp.phone.module.base.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mp.phone.R;
import com.mp.phone.module.base.api.BookStudyApi;
import com.mp.phone.module.base.ui.view.HintPasswordDialog;
import com.mp.phone.module.logic.bean.DataStudyTimeOneDayModel;
import com.mp.phone.module.logic.bean.DataStudyTimesModel;
import com.mp.sharedandroid.net.HttpRequest;
import com.mp.sharedandroid.net.RequestCallback;
import com.mp.sharedandroid.util.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.formatter.SimpleLineChartValueFormatter;
import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.view.LineChartView;

import org.json.JSONException;
import org.json.JSONObject;

public class TagBookStudyFragment extends Fragment implements  View.OnClickListener,RadioGroup.OnCheckedChangeListener{
    private View rootView;

    private ArrayList<String> labels = new ArrayList<String>();
    private ArrayList<Float> values = new ArrayList<Float>();
    private List<PointValue> points = new ArrayList<PointValue>();
    private List<AxisValue> axisValues = new ArrayList<AxisValue>();

    private LineChartView lineChartView;

    private RadioButton bookStudyRadio;
    private RadioButton bookTestRadio;

    private RadioGroup timingGroup;

    private boolean onlyV8;
    private String penType;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // rootView is kept across view recreation, so the layout, listeners and initial load
        // happen only on the first call. Later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wyt_tj_bottom_timing, container, false);
            // findViews must run before initData, since initData reads onlyV8 and checks
            // bookStudyRadio, both set up in findViews.
            findViews();
            initData();
            // On this first pass the lists are normally still empty, because the request started
            // in initData answers later, so the chart starts with no points.
            buildLabels();
            buildPoints();

            setupChart();
        }

        return rootView;
    }

    /**
     * Requests the study records and rebuilds the whole chart from them on success. Failure and
     * finish are ignored, so the chart keeps its previous data when a request fails.
     */
    private void loadStudyTimes(){
        BookStudyApi.getInstance().getBookStudyInfo(new RequestCallback() {
            @Override
            public void onSuccess(HttpRequest request, Object tag, String json) {
                if (json != null) {
                    JSONObject j;
                    try {
                        // All four lists are cleared before refilling, because buildLabels and
                        // buildPoints only append.
                        labels.clear();
                        values.clear();
                        points.clear();
                        axisValues.clear();
                        j = new JSONObject(json);
                        DataStudyTimesModel model = new DataStudyTimesModel().modelWithData(j.optJSONObject("data"));

                        ArrayList<DataStudyTimeOneDayModel> list = model.getList();

                        // one label per day of the current month
                        for (int i = 0; i < com.mp.sharedandroid.util.DateUtil.getDaysInMonth(com.mp.sharedandroid.util.DateUtil.getCurrentYear(), com.mp.sharedandroid.util.DateUtil.getCurrentMonth()); i++) {
                            labels.add("" + (i + 1));
                            values.add(Float.valueOf(0));
                        }

                        // Records are applied in list order, so if two share a date the later one
                        // wins.
                        for (int i = 0; i < list.size(); i++) {
                            DataStudyTimeOneDayModel timeModel = list.get(i);
                            // The series is picked by whichever radio button is checked when the
                            // response arrives, not when the request was sent.
                            final String minutes = bookStudyRadio.isChecked() ? timeModel.getBookStudyTime() : timeModel.getSpokenTestTime();

                            // The date is the day of month counted from 1, so day "5" goes to
                            // index 4. A day outside the month or a non-numeric value is skipped.
                            try {
                                values.set(Integer.valueOf(list.get(i).getDate()) - 1, Float.parseFloat(minutes));
                            } catch (NumberFormatException | IndexOutOfBoundsException ex) {
                                ex.printStackTrace();
                            }
                        }

                        buildLabels();
                        buildPoints();

                        // setupChart builds a fresh LineChartData from the rebuilt lists and
                        // replaces the chart's previous data.
                        setupChart();
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(HttpRequest request, String errorMsg, RequestCallback.ErrorType errorType, String response) {

            }

            @Override
            public void onFinish(HttpRequest request) {

            }
        });
    }

    /**
     * Wraps points and axisValues in one filled line made of straight segments, with a label on
     * each value. SimpleLineChartValueFormatter(1) prints labels with one decimal digit, e.g.
     * 12.5.
     */
    private void setupChart() {
        Line line = new Line(points).setColor(Color.parseColor("#07a9f1"));

        List<Line> lines = new ArrayList<Line>();

        line.setShape(ValueShape.CIRCLE);
        line.setCubic(false);
        line.setFilled(true);
        line.setFormatter(new SimpleLineChartValueFormatter(1));
        line.setHasLabels(true);
        line.setHasLines(true);
        line.setStrokeWidth(1);
        line.setHasPoints(true);

        lines.add(line);

        LineChartData lineData = new LineChartData();
        lineData.setLines(lines);

        Axis axisX = new Axis();
        axisX.setHasTiltedLabels(true);
        axisX.setTextColor(Color.BLACK);
        axisX.setTextSize(10);
        axisX.setMaxLabelChars(8);
        // The x positions of axisValues match the points' x values, so label "5" at x = 4 sits
        // under the point for day 5.
        axisX.setValues(axisValues);

        lineData.setAxisXBottom(axisX);

        axisX.setHasLines(true);

        Axis axisY = new Axis();
        axisY.setName("学习时长(min)");
        axisY.setTextSize(10);
        axisY.setTextColor(Color.BLACK);

        lineData.setAxisYLeft(axisY);

        lineChartView.setInteractive(true);
        // Only horizontal zoom (up to 2x) and horizontal scrolling are allowed, so the rest of the
        // month is reached by scrolling sideways.
        lineChartView.setZoomType(ZoomType.HORIZONTAL);
        lineChartView.setMaxZoom(2f);
        lineChartView.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);

        lineChartView.setLineChartData(lineData);
        lineChartView.setVisibility(View.VISIBLE);

        // The viewport is copied after setLineChartData so it takes its range from the new data.
        // Narrowing it to x 0 through 7 shows the first eight days at start.
        Viewport v = new Viewport(lineChartView.getMaximumViewport());
        v.left = 0;
        v.right = 7;
        lineChartView.setCurrentViewport(v);
    }

    private void findViews(){

        // Defaults to false when the preference is absent, which gives the normal two-option
        // behaviour.
        onlyV8 = (Boolean) PrefsUtil.get("only_v8", false);
        penType = ((String)PrefsUtil.get("pentype","")).toUpperCase();

        lineChartView = (LineChartView) rootView.findViewById(R.id.lineChart);

        bookStudyRadio = (RadioButton)rootView.findViewById(R.id.rb_book_study);
        bookTestRadio = (RadioButton)rootView.findViewById(R.id.rb_book_test);

        timingGroup = (RadioGroup)rootView.findViewById(R.id.rg_timming);

        // With only_v8 the group listener is never attached, so switching options does not reload,
        // and clicks on the test button are caught in onClick instead. Otherwise any change of
        // selection reloads the data.
        if(onlyV8){
            bookTestRadio.setOnClickListener(this);
        }else {
            timingGroup.setOnCheckedChangeListener(this);
        }
    }

    private void initData(){
        // Without only_v8 the group listener is already attached, so this check fires
        // onCheckedChanged and starts the first load if it changes the selection. With only_v8 the
        // load is started explicitly below.
        bookStudyRadio.setChecked(true);

        if(onlyV8) {
            labels.clear();
            values.clear();
            points.clear();
            axisValues.clear();
            loadStudyTimes();
        }
    }

    /**
     * Appends one axis value per label at x = index. axisValues is not cleared here, so callers
     * must clear it first or the labels are duplicated.
     */
    private void buildLabels(){
        for (int i = 0; i < labels.size(); i++) {
            axisValues.add(new AxisValue(i).setLabel(labels.get(i)));
        }
    }

    /**
     * Appends point (i, values[i]) for each value; for example, values[4] = 12.5 becomes point (4,
     * 12.5). Callers must clear points first.
     */
    private void buildPoints() {
        for (int i = 0; i < values.size(); i ++) {
            points.add(new PointValue(i, values.get(i)));
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Fires for either button and reloads the chart with the newly selected series.
        loadStudyTimes();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_book_test:
                // Undoes the click by re-checking the study button, so the chart keeps showing
                // study times.
                if(onlyV8) {
                    bookTestRadio.setChecked(false);
                    bookStudyRadio.setChecked(true);
                    showTestTip();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows a one-button notice whose button listener has no action of its own.
     */
    private void showTestTip(){
        HintPasswordDialog dialog = new HintPasswordDialog(getActivity());
        dialog.create().setTitle("仅VT-9云智笔支持口语评测").setPositiveButton("我知道了",
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
    }
}
