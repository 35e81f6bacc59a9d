/*
 * Turns weekly study data into chart input. loadStudyWeekDetails fetches a NetworkResult for a
 * date range through BookStudyApi and hands it to a StudyWeekDetailsCallback. buildRadarChart
 * packs four time values into a styled RadarData for an MPAndroidChart radar view, and
 * buildLineChartData wraps a list of floats into hellocharts Column objects. The methods share no
 * state; each returns its result through its own callback or return value, so they can be called
 * in any order.
 */
package com.mp.phone.module.logic.studyweekdetails;

import android.content.Context;
import android.graphics.Color;

import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;
import com.mp.phone.module.base.BaseBindable;
import com.mp.phone.module.base.api.BookStudyApi;
import com.mp.shared.common.NetworkResult;
import com.mp.shared.common.bean.StudyWeekDetailsModel;
import com.mp.sharedandroid.net.HttpRequest;
import com.mp.sharedandroid.net.RequestCallback;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.SubcolumnValue;

public class StudyWeekDetailsViewModel extends BaseBindable {


    private final String tag="StudyWeekDetailsVM";

    public StudyWeekDetailsViewModel(Context context) {
        super(context);
    }

    /**
     * Results reach the callback from onSuccess; a failure hands it null.
     */
    public void loadStudyWeekDetails(String from, String to, final StudyWeekDetailsCallback callback){
        // from and to are passed through unchanged. The answer arrives later on the request's
        // callback, so this method returns before onResult fires.
        BookStudyApi.getInstance().getWeeklyDetails(from, to, new RequestCallback() {
            // Nothing is done here, so onResult is called only from onFailure or onSuccess.
            @Override
            public void onFinish(HttpRequest httpRequest) {
            }

            @Override
            public void onFailure(HttpRequest httpRequest, String content, ErrorType errorType, String message) {
                callback.onResult(null);
            }

            @Override
            public void onSuccess(HttpRequest httpRequest, Object data, String body) {
                // The cast is unchecked: a data object that is not a NetworkResult throws
                // ClassCastException here, while the StudyWeekDetailsModel type argument is not
                // checked at all.
                NetworkResult<StudyWeekDetailsModel> result=(NetworkResult<StudyWeekDetailsModel>)data;
                callback.onResult(result);
            }
        });
    }

    public interface StudyWeekDetailsCallback{
        void onResult(NetworkResult<StudyWeekDetailsModel> result);
    }

    public void buildRadarChart(float bookTime,float speakTime,float readingTime,float exercisesTime,float max, final RadarDataCallback callback){
        //创建雷达数据
        ArrayList<RadarEntry> entries = new ArrayList<>();
        // The order of entries fixes the order of the axes: book, speak, reading, then exercises
        // time.
        entries.add(new RadarEntry(bookTime));
        entries.add(new RadarEntry(speakTime));
        entries.add(new RadarEntry(readingTime));
        entries.add(new RadarEntry(exercisesTime));

        RadarDataSet radarDataSet = new RadarDataSet(entries,"");
        radarDataSet.setColor(Color.parseColor("#66eaacd2"));
        radarDataSet.setFillColor(Color.parseColor("#45eaacd2"));

        radarDataSet.setDrawFilled(true);
        // A fill alpha of 180 out of 255 lets the chart behind show partly through the fill.
        radarDataSet.setFillAlpha(180);//透明度
        radarDataSet.setLineWidth(2f);//设置雷达线宽
        radarDataSet.setDrawHighlightCircleEnabled(true);
        radarDataSet.setDrawHighlightIndicators(false);

        //这里是专门存放RadarDataSet的集合,如果你想传入多组不同的数据来比较的话，那我们只需要new 多个RadarDataSet存入进来就好了
        ArrayList<IRadarDataSet> radarDatasetList = new ArrayList<>();
        radarDatasetList.add(radarDataSet);

        //最终数据
        RadarData radarData = new RadarData(radarDatasetList);
        radarData.setValueTextSize(8f);//这里设置字体大小
        // Value labels are switched off, so the text size and colour set on either side only show
        // if drawing is turned back on.
        radarData.setDrawValues(false);
        radarData.setValueTextColor(Color.WHITE);//设置字体颜色

        // The callback runs synchronously, on the caller's thread, before this method returns.
        callback.onRadarData(radarData);

    }

    public interface RadarDataCallback{
        void onRadarData(RadarData radarData);
    }

    /**
     * This makes one Column per element, each holding a single SubcolumnValue built from that element. For example,
     * [1.5f, 2f] gives two Column objects with one SubcolumnValue each. An empty list gives an empty result, and a
     * null element throws when it is unboxed.
     */
    public List<Column> buildLineChartData(List<Float> dataList){
        List<Column> columns = new ArrayList<>();
        for(int i=0;i<dataList.size();i++){
            List<SubcolumnValue> values = new ArrayList<>();
            // Each column takes its colour from ChartUtils.pickColor rather than from a fixed
            // value.
            SubcolumnValue value=new SubcolumnValue(dataList.get(i),lecho.lib.hellocharts.util.ChartUtils.pickColor());
            values.add(value);
            Column column = new Column(values);
            columns.add(column);
        }

        return columns;

    }


}
