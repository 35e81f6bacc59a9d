/*
 * Shows one week's study report: a radar chart of four activity times, a column chart of study
 * time by hour, speaking statistics in donut rings, and the user's name and photo from
 * preferences. The screen first renders an empty model, then fills everything in showData when
 * loadData returns. Pull-to-refresh runs loadData again. Sharing captures the scroll view to an
 * image file through a two-step handler sequence and opens a share dialog with it. Pending handler
 * messages are dropped in onDestroy.
 */
package com.mp.phone.module.logic.studyweekdetails;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.bumptech.glide.Glide;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.mp.phone.R;
import com.mp.phone.module.base.BaseActivity;
import com.mp.phone.module.base.ui.view.MyScrollerView;
import com.mp.phone.module.base.ui.view.ProgressHud;
import com.mp.shared.common.NetworkResult;
import com.mp.shared.common.bean.StudyWeekDetailsModel;
import com.mp.sharedandroid.util.BitmapUtils;
import com.mp.sharedandroid.util.PrefsUtil;

import java.util.Collections;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.view.ColumnChartView;

public class StudyWeekDetailsActivity extends BaseActivity implements View.OnClickListener {
  private StudyWeekDetailsViewModel viewModel;
  private RadarChart radarChart;
  private ColumnChartView columnChart;
  private ColumnChartData columnData;
  private TextView nicknameText;
  private TextView studyTimeText;
  private ImageView photoImage;
  private DonutProgress firstProgress;
  private DonutProgress secondProgress;
  private DonutProgress thirdProgress;
  /**
   * Start and end dates of the week, read from the intent extras "start" and "end" and sent with
   * every load.
   */
  private String startDate;
  private String endDate;
  private StudyWeekDetailsModel studyWeekDetails;
  private TextView speechDataText;
  private TextView bookStudyTimeText;
  private TextView preferTimeText;
  private ProgressHud loadingDialog;
  private TextView titleText;
  private String title;
  private ImageView backButton;
  private SwipeRefreshLayout refreshLayout;
  private MyScrollerView scrollerView;
  /**
   * Empty until the first capture. Once set, later share taps reuse this image without capturing
   * again.
   */
  private String shareImagePath;
  private String shareText;
  private ImageView shareButton;
  private final String logTag = "StudyWeekDetailsActivity";
  /**
   * Radar axis labels, listed in the same order as the four time values passed to buildRadarChart.
   */
  private final String[] tabNames = new String[]{"课本学习", "口语评测", "课外阅读", "课后练习"};
  private boolean isLoaded = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTranslucentStatus();
    viewModel = new StudyWeekDetailsViewModel(this);
    setContentView(R.layout.activity_studynews_details);
    if (this.getIntent() != null) {
      startDate = this.getIntent().getStringExtra("start");
      endDate = this.getIntent().getStringExtra("end");
      title = this.getIntent().getStringExtra("title");
    }
    initViews();
    // Fills the views from a blank model so the screen has content before the network answers.
    showData(new StudyWeekDetailsModel());
    setListeners();
    loadData();
    initChart(tabNames, 4);
  }

  /**
   * MSG_CAPTURE is sent first and queues MSG_SHARE after it; both run on the main looper.
   */
  private final int MSG_SHARE = 2;
  private final int MSG_CAPTURE = 1;

  private Handler handler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case MSG_CAPTURE:
          // Renders the whole scroll content, compresses it and saves it under the report title.
          // The saved path is stored for the next step and for later taps.
          Bitmap bitmap = BitmapUtils.captureScrollView(scrollerView);
          bitmap = BitmapUtils.compressBitmap(bitmap);
          shareImagePath = BitmapUtils.saveBitmapToSdcard(bitmap, title);
          // open the share dialog after a one-second delay
          handler.sendEmptyMessageDelayed(MSG_SHARE, 1000);
          break;
        case MSG_SHARE:
          if (loadingDialog != null) {
            loadingDialog.dismiss();
          }
          showShareDialog(shareImagePath, shareText);
          break;
        default:
          break;
      }
      super.handleMessage(msg);

    }
  };

  /**
   * Styles the radar chart. max becomes the fixed top of the value axis, so the largest of the
   * four times reaches the outer web.
   */
  private void initChart(String[] tabs, float max) {
    radarChart.setBackgroundColor(Color.WHITE);
    radarChart.getDescription().setEnabled(false);
    radarChart.setWebLineWidth(2f);
    radarChart.setWebColor(Color.parseColor("#eaacd2"));
    radarChart.setWebLineWidthInner(1f);
    radarChart.setWebColorInner(Color.LTGRAY);
    radarChart.setWebAlpha(100);
    radarChart.animateXY(1400, 1400, Easing.EasingOption.EaseInOutQuad,
      Easing.EasingOption.EaseInOutQuad);
    XAxis xAxis = radarChart.getXAxis();
    xAxis.setTextSize(11f);
    xAxis.setYOffset(16f);
    xAxis.setXOffset(16f);
    xAxis.setValueFormatter(new IAxisValueFormatter() {
      private String[] labels = tabs;

      @Override
      public String getFormattedValue(float value, AxisBase axis) {
        // The modulo keeps any axis value inside the label array, so 5 maps to index 1. The
        // padding spaces pull labels away from the web.
        return "  " + labels[(int) value % labels.length] + "  ";
      }
    });
    xAxis.setTextColor(Color.GRAY);
    xAxis.setDrawLabels(true);
    xAxis.setAxisMinimum(0f);
    YAxis yAxis = radarChart.getYAxis();
    // Forcing five labels spaces them evenly from 0 to max, so a max of 4 gives 0, 1, 2, 3, 4.
    yAxis.setLabelCount(5, true);
    yAxis.setTextSize(9f);
    yAxis.setAxisMinimum(0f);
    yAxis.setAxisMaximum(max);
    yAxis.setDrawLabels(true);
    Legend legend = radarChart.getLegend();
    legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
    legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
    legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
    legend.setDrawInside(false);
    legend.setXEntrySpace(0f);
    legend.setYEntrySpace(20f);
    legend.setFormToTextSpace(20f);
    legend.setTextColor(Color.GRAY);


  }


  /**
   * Loads the week's details. The same callback handles both the first load and pull-to-refresh,
   * so it stops the refresh spinner as well as the loading dialog.
   */
  private void loadData() {
    viewModel.loadStudyWeekDetails(startDate, endDate, new StudyWeekDetailsViewModel.StudyWeekDetailsCallback() {
      @Override
      public void onResult(NetworkResult<StudyWeekDetailsModel> result) {
        if (refreshLayout.isRefreshing()) {
          refreshLayout.setRefreshing(false);
        }
        loadingDialog.dismiss();
        // When the result is null or marked failed, the screen keeps whatever it last showed.
        if (result != null && result.isGood()) {
          studyWeekDetails = result.getData();
          showData(studyWeekDetails);
        } else {
          Log.d("study", "error result");
        }
      }
    });
  }

  private void showData(StudyWeekDetailsModel studyWeekDetails) {
    // A null model only shows a toast; the previous content stays.
    if (studyWeekDetails == null) {
      Toast.makeText(this, "本周无数据", Toast.LENGTH_SHORT).show();
      return;
    }
    Glide.with(StudyWeekDetailsActivity.this)
      .load(PrefsUtil.get("photo", ""))
      .into(photoImage);
    nicknameText.setText(PrefsUtil.get("trueName", "") + "同学");
    // Dividing by 60f gives one decimal of hours, so 150 becomes "2.5h".
    studyTimeText.setText(String.format("本周学习时长%.1fh", studyWeekDetails.getTotalTime() / 60f));

    float bookTime = studyWeekDetails.getStudyTime();
    float speakTime = studyWeekDetails.getSpokenTime();
    float outReadingTime = studyWeekDetails.getReadTime();
    float afterReadingTime = studyWeekDetails.getTestTime();
    // The largest of the four values becomes the radar axis maximum. For example, 30, 90, 10, 0
    // gives 90.
    float value = Math.max(Math.max(bookTime, speakTime), Math.max(outReadingTime, afterReadingTime));
    if (bookTime != 0 || speakTime != 0 || outReadingTime != 0 || afterReadingTime != 0) {
      initChart(tabNames, value);
      viewModel.buildRadarChart(bookTime, speakTime, outReadingTime, afterReadingTime, value, new StudyWeekDetailsViewModel.RadarDataCallback() {
        @Override
        public void onRadarData(RadarData data) {
          setRadarData(data);
        }
      });
    } else {
      // With all four values zero, the axis keeps a maximum of 4 and the chart is built from
      // zeros, so the axis range is never zero.
      initChart(tabNames, 4);
      viewModel.buildRadarChart(0, 0, 0, 0, 0, new StudyWeekDetailsViewModel.RadarDataCallback() {
        @Override
        public void onRadarData(RadarData data) {
          setRadarData(data);
        }
      });
    }
    bookStudyTimeText.setText(String.format("课本学习超过%.1f小时，棒棒哒~~~", bookTime / 60));
    showTimeChart(studyWeekDetails.getTimeArray());
    speechDataText.setText(String.format("本周口语练习%.1f小时，发声%.1f次，平均得分%.1f分", studyWeekDetails.getSpokenTime() / 60, studyWeekDetails.getSpokenTimes(), studyWeekDetails.getSpokenScore()));
    if (studyWeekDetails.getTimeArray() != null) {
      // indexOf returns the first position holding the largest entry, which is shown as the hour.
      // For example, [0, 5, 12, 12] shows 2.
      preferTimeText.setText(String.format("您更喜欢在 %d :00 点学习", studyWeekDetails.getTimeArray().indexOf(Collections.max(studyWeekDetails.getTimeArray()))));
    }
    showProgress(studyWeekDetails);
  }


  /**
   * A null array leaves the column chart as it was. Otherwise a new chart data object replaces it,
   * with the Y axis labelled in minutes.
   */
  private void showTimeChart(List<Float> timeArray) {
    if (timeArray != null) {
      columnData = new ColumnChartData(viewModel.buildLineChartData(timeArray));
      Axis axisX = new Axis();
      Axis axisY = new Axis().setHasLines(true);
      axisY.setName("学习时长(Min)");
      columnData.setAxisXBottom(axisX);
      columnData.setAxisYLeft(axisY);
      columnChart.setColumnChartData(columnData);
    }
  }

  private void showProgress(StudyWeekDetailsModel studyWeekDetails) {

    // The cast applies before the integer division, so minutes become whole hours, and 150 shows
    // 2.
    firstProgress.setProgress((int) studyWeekDetails.getSpokenTime() / 60 < 1 && (int) studyWeekDetails.getSpokenTime() / 60 > 0 ? 1 : (int) studyWeekDetails.getSpokenTime() / 60);
    firstProgress.setSuffixText("");
    firstProgress.setInnerBottomTextSize(20f);

    secondProgress.setProgress((int) studyWeekDetails.getSpokenTimes());
    secondProgress.setSuffixText("");
    secondProgress.setInnerBottomTextSize(20f);

    thirdProgress.setProgress((int) studyWeekDetails.getSpokenScore());
    thirdProgress.setSuffixText("");
    thirdProgress.setInnerBottomTextSize(20f);
  }

  private void setListeners() {
    backButton.setOnClickListener(this);
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // Reloads the same date range; loadData's callback clears the spinner.
        loadData();
      }
    });

  }

  private void setRadarData(RadarData data) {
    radarChart.setData(data);
    radarChart.invalidate();
  }


  private void initViews() {
    radarChart = (RadarChart) findViewById(R.id.rc_states);
    columnChart = (ColumnChartView) findViewById(R.id.bc_study);
    nicknameText = (TextView) findViewById(R.id.tv_userNickName);
    studyTimeText = (TextView) findViewById(R.id.tv_week_study_time);
    bookStudyTimeText = (TextView) findViewById(R.id.tv_bookstudy_time);
    photoImage = (ImageView) findViewById(R.id.iv_photo);
    firstProgress = (DonutProgress) findViewById(R.id.ac_first);
    secondProgress = (DonutProgress) findViewById(R.id.ac_second);
    thirdProgress = (DonutProgress) findViewById(R.id.ac_third);
    speechDataText = (TextView) findViewById(R.id.tv_speechtdata);
    preferTimeText = (TextView) findViewById(R.id.tv_perfer_time);
    loadingDialog = new ProgressHud(this, "", 0);
    loadingDialog.show();
    titleText = (TextView) findViewById(R.id.tv_title);
    titleText.setText(title);
    backButton = (ImageView) findViewById(R.id.iv_back);
    refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_view);
    scrollerView = (MyScrollerView) findViewById(R.id.sc_rootview);
    shareButton = (ImageView) findViewById(R.id.iv_share);
    shareButton.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_back:
        finish();
        break;
      case R.id.iv_share:
        shareReport();
        break;
      default:
        break;
    }
  }


  /**
   * Prepares a one-key share with title, links and image path. The customize callback then strips
   * every platform's share down to the image alone.
   */
  private void showShareDialog(final String imagePath, String shareText) {
    OnekeyShare share = new OnekeyShare();
    share.disableSSOWhenAuthorize();
    share.setTitle("乐学学情周报");
    share.setTitleUrl("https://www.penapp.example/");
    share.setText(shareText);
    Log.d("share", "pp " + imagePath);
    share.setImagePath(imagePath);
    share.setUrl("https://www.penapp.example/");
    share.setComment("");
    share.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
      @Override
      public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
        // Clearing the text, title and title URL and setting SHARE_IMAGE sends only the captured
        // picture.
        paramsToShare.setText(null);
        paramsToShare.setTitle(null);
        paramsToShare.setTitleUrl(null);
        paramsToShare.setImagePath(imagePath);
        paramsToShare.setShareType(Platform.SHARE_IMAGE);
      }
    });

    // 启动分享GUI
    share.show(this);
  }

  /**
   * On the first tap, shows the loading dialog and starts the capture a second later; MSG_SHARE
   * later dismisses the dialog. Later taps open the dialog straight away with the saved image.
   */
  private void shareReport() {
    if (TextUtils.isEmpty(shareImagePath)) {
      loadingDialog.show();
      handler.sendEmptyMessageDelayed(MSG_CAPTURE, 1000);
    } else {
      showShareDialog(shareImagePath, shareText);
    }
  }

  @Override
  protected void onDestroy() {
    // Removes queued capture and share messages so neither runs after the activity is gone.
    handler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }
}
