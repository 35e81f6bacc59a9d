/*
 * Shows a signed-in user's study statistics: profile details read from PrefsUtil, a pager of
 * recently read books, and a four-axis radar chart of one day's study time by category.
 * onCreateView builds the views once and calls populateUserData, which starts refreshData through
 * StatisticalViewModel. Its success callback refills readBooks, binds user totals, stores
 * studyTimes and redraws the chart for the selected day. The arrow buttons move dayOffset and call
 * loadStudyTimes, which replaces studyTimes and redraws through updateDayStats. A broadcast
 * receiver patches profile views in place, and a read-level update action reruns refreshData.
 */
package com.mp.phone.module.logic.statistical;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.bumptech.glide.Glide;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;
import com.mp.phone.R;
import com.mp.phone.module.base.ui.adapter.StatisticalviewpagerAdapter;
import com.mp.phone.module.base.ui.view.CircleImageView;
import com.mp.phone.module.base.ui.view.CustomViewPager;
import com.mp.phone.module.base.ui.view.DurationScroller;
import com.mp.phone.module.base.ui.view.HintPasswordDialog;
import com.mp.phone.module.base.ui.view.MyScrollerView;
import com.mp.phone.module.base.ui.view.ProgressHud;
import com.mp.phone.module.base.ui.view.UpdateDialog;
import com.mp.phone.module.base.ui.view.UserInfoDialog;
import com.mp.phone.module.base.ui.view.toast.ToastUtil;
import com.mp.phone.module.logic.bean.DataStudyTimeOneDayModel;
import com.mp.phone.module.logic.bean.DataStudyTimesModel;
import com.mp.phone.module.logic.bean.LocalReadBookModel;
import com.mp.phone.module.logic.bean.ReadTestSaveModule;
import com.mp.phone.module.logic.morelocalread.MoreLocalReadActivity;
import com.mp.phone.module.logic.readlevel.ReadLevelActivity;
import com.mp.phone.module.logic.readlevel.ReadScoreActivity;
import com.mp.phone.module.logic.study.StudyListsActivity;
import com.mp.phone.module.logic.userinfo.UserInfoActivity;
import com.mp.shared.common.UpdateResultModel;
import com.mp.shared.common.bean.BaseModel;
import com.mp.shared.common.bean.LocalReadModel;
import com.mp.shared.common.bean.WYTUserModel;
import com.mp.sharedandroid.net.RequestCallback;
import com.mp.sharedandroid.util.ImageLoader;
import com.mp.sharedandroid.util.PrefsUtil;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as the click listener for every button set up in initViews. The pager gets its own
 * anonymous page listener in initViewPager.
 */
public class StatisticalFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private TextView ageText;
    private TextView gradeText;
    private RelativeLayout userInfoLayout;
    private ViewSwitcher titleSwitcher;
    private ImageView leftArrowImage;
    private ImageView rightArrowImage;
    private CircleImageView headImage;
    private ImageView rightHeadImage;
    private TextView levelText;
    private TextView usernameText;
    private MyScrollerView rootScrollView;
    private TextView nicknameText;
    private TextView moreReadText;
    private LinearLayout readLevelLayout;
    private TextView studyHourText;
    private TextView joinedBooksText;
    private TextView totalDaysText;
    private TextView studyTimeText;
    private TextView todayStudyTimeText;
    private ImageView editImage;
    private RadarChart radarChart;
    private CustomViewPager viewPager;
    private RelativeLayout booksLayout;
    private StatisticalviewpagerAdapter pagerAdapter;
    /**
     * The same list object is handed to every StatisticalviewpagerAdapter this fragment creates.
     * refreshData clears and refills it in place, keeping at most five books plus one trailing
     * empty model.
     */
    private ArrayList<LocalReadBookModel> readBooks;
    private int year;
    /**
     * Creation-day label in monthDayFormat. populateUserData sets it once and it is not refreshed
     * when the user moves between days.
     */
    private String todayDate;
    private ImageView leftIconImage;
    private DurationScroller pageScroller;
    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Holds the most recently loaded per-day study times. It starts non-null because refreshData
     * calls modelWithData on the existing instance. It is then replaced by that parse or by
     * loadStudyTimes' result.
     */
    private DataStudyTimesModel studyTimes;
    private UserInfoDialog userInfoDialog;
    private ImageView sexImage;
    private ImageView v8ShowImage;
    private ProgressHud loadingDialog;
    private StatisticalViewModel viewModel;
    /**
     * Days relative to today: 0 is today, -1 the day before, and so on. The left arrow lowers it.
     * The right arrow raises it only while it is below 0, so clicks never push it past 0. For
     * example, two left clicks and one right click leave it at -1.
     */
    private int dayOffset;
    /**
     * Re-read from preferences on every onResume, so a change made on another screen shows up when
     * the user returns.
     */
    private boolean isV8Only;

    private final String TAG="StatisticalFragment";
    /**
     * Uses the default locale and time zone; today formats to a two-digit month and day around the
     * Chinese month and day characters.
     */
    private final SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM月dd日");
    private final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private final SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
    /**
     * Index order matches the argument order of setRadarData, which is book study, spoken test,
     * reading and exercises. The x-axis formatter maps each radar entry index to one of these
     * titles.
     */
    private final String[] tabTitles = {"课本学习", "口语评测", "课外阅读", "课后练习"};

    public StatisticalFragment() {
        // Both collections are created here so refreshData and initViewPager can use them before
        // any data has arrived.
        studyTimes = new DataStudyTimesModel();
        readBooks = new ArrayList<>();
        dayOffset = 0;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must be assigned before populateUserData, which starts refreshData through
        // viewModel.
        viewModel = new StatisticalViewModel(getActivity());
        // Views, listeners and the broadcast receiver are set up only on the first call; later
        // calls return the cached rootView as it is. viewModel is still rebuilt on every
        // call.
        if (rootView == null) {
            // Order matters. initViews must bind every view before populateUserData writes to
            // them. The chart's axes and pager adapter are set up after the first data request has
            // been started.
            rootView = inflater.inflate(R.layout.statictical_fragment, container, false);
            initViews();
            populateUserData();
            setupRadarChart(tabTitles, 6.0f);
            initViewPager();
            registerUpdateReceiver();
            initUserInfo();
            checkUpdate();
        }
        return rootView;
    }

    /**
     * Shows an UpdateDialog only when the view model reports an available update. The dialog shows
     * the result's version name and item text. The positive button starts the download with that
     * same result object. The negative button and request errors add no behaviour of their own.
     */
    private void checkUpdate() {
        viewModel.checkUpdate(new StatisticalViewModel.UpdateCallback() {
            @Override
            public void onUpdateAvailable(final UpdateResultModel result) {
                Log.d(TAG, "onSuccess: "+result.getFileSize());
                UpdateDialog
                        alertDialog = new UpdateDialog
                        (getActivity());
                alertDialog
                        .create()
                        .setTitle(result.getVersionName())
                        .setMessage(result.getItem())
                        .setPositiveButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(getActivity(), "开始下载!", Toast.LENGTH_SHORT).show();
                                viewModel.downloadUpdate(result);
                            }
                        })
                        .setNegativeButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        })
                        .show();
            }

            @Override
            public void onError(RequestCallback.ErrorType error) {
            }
        });
    }

    private void initUserInfo() {
        // Prefers "trueName" and falls back to whatever is stored under "loginId". If both are
        // empty, the layout's own text is left in place.
        String username = (String) PrefsUtil.get(
                "trueName",
                PrefsUtil.get("loginId", ""));
        if (!TextUtils.isEmpty(username)) {
            nicknameText.setText(username);
        }

        rootScrollView.setOnScrollListener(new MyScrollerView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                // The compact title bar appears only once the scroll offset passes the bottom edge
                // of the user info block. For example, with the block ending at 300 px, a scroll
                // of 301 shows it and 300 hides it.
                if (scrollY > userInfoLayout.getBottom()) {
                    titleSwitcher.setVisibility(View.VISIBLE);
                } else {
                    titleSwitcher.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Registers on the host activity rather than the fragment, for the six actions that
     * updateReceiver handles. It is therefore paired with unregisterReceiver in onDestroy.
     */
    private void registerUpdateReceiver() {
        IntentFilter updateFilter = new IntentFilter();
        updateFilter.addAction("com.jalnorio.uc.ALTER_USER_HEADPHOTO");
        updateFilter.addAction("com.jalnorio.ddb.update_grade_action");
        updateFilter.addAction("com.jalnorio.uc.ALTER_USER_NICKNAME");
        updateFilter.addAction("com.jalnorio.uc.ALTER_USER_AGE");
        updateFilter.addAction("com.jalnorio.uc.ALTER_USER_SEX");
        updateFilter.addAction("com.jalnorio.mp.UPDATE_READ_LEVEL");
        getActivity().registerReceiver(updateReceiver, updateFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // rootView is set only in the same branch that registers the receiver. Checking it means
        // the receiver is unregistered only if it was actually registered.
        if (rootView != null) {
            getActivity().unregisterReceiver(updateReceiver);
        }
    }

    private int currentPage;


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
    }

    @Override
    public void onPageSelected(int position) {
        if (viewPager.getSpeed() < -1800) {
            viewPager.setCurrentItem(currentPage + 2);
            viewPager.setSpeed(0);
        } else if (viewPager.getSpeed()> 1800) {
            if(currentPage>0) {
                viewPager.setCurrentItem(currentPage - 1);
                viewPager.setSpeed(0);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Binds every view field and wires click handling to this fragment's onClick. All later
     * methods assume these fields are non-null, so this must run first.
     */
    private void initViews() {
        loadingDialog = new ProgressHud(getActivity(), "", 0);
        sexImage = (ImageView) rootView.findViewById(R.id.iv_sex);
        v8ShowImage = (ImageView) rootView.findViewById(R.id.iv_v8_show);
        leftIconImage = (ImageView) rootView.findViewById(R.id.iv_lefticon);
        leftIconImage.setOnClickListener(this);
        titleSwitcher = (ViewSwitcher) rootView.findViewById(R.id.viewswitch);
        rootScrollView = (MyScrollerView) rootView.findViewById(R.id.sc_rootview);
        userInfoLayout = (RelativeLayout) rootView.findViewById(R.id.rl_userinfo);
        nicknameText = (TextView) rootView.findViewById(R.id.tv_status_nickname);
        moreReadText = (TextView) rootView.findViewById(R.id.tv_moreread);
        moreReadText.setOnClickListener(this);
        leftArrowImage = (ImageView) rootView.findViewById(R.id.iv_left_arrow);
        leftArrowImage.setOnClickListener(this);
        rightArrowImage = (ImageView) rootView.findViewById(R.id.iv_right_arrow);
        rightArrowImage.setOnClickListener(this);
        rightHeadImage=(ImageView)rootView.findViewById(R.id.iv_right_head);
        rightHeadImage.setOnClickListener(this);
        readLevelLayout = (LinearLayout) rootView.findViewById(R.id.ll_read_level);
        readLevelLayout.setOnClickListener(this);
        studyHourText = (TextView) rootView.findViewById(R.id.tv_studyhour);
        joinedBooksText = (TextView) rootView.findViewById(R.id.tv_user_state_joinbook);
        totalDaysText = (TextView) rootView.findViewById(R.id.tv_user_state_totalday);
        studyTimeText = (TextView) rootView.findViewById(R.id.tv_user_state_study_time);
        levelText = (TextView) rootView.findViewById(R.id.tv_user_level);
        todayStudyTimeText = (TextView) rootView.findViewById(R.id.tv_today_study_time);
        editImage = (ImageView) rootView.findViewById(R.id.iv_edit);
        editImage.setOnClickListener(this);
        radarChart = (RadarChart) rootView.findViewById(R.id.rc_states);
        viewPager = (CustomViewPager) rootView.findViewById(R.id.cvp_books);
        booksLayout = (RelativeLayout) rootView.findViewById(R.id.rl_books);
        // Forwards touches on the surrounding books area to the pager, so a swipe that starts
        // beside the visible page still turns it.
        booksLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewPager.dispatchTouchEvent(event);
            }
        });
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_view);
        // Pull-to-refresh reloads everything through refreshData. Both its success and failure
        // callbacks stop the spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ToastUtil.show(getActivity(), "正在刷新");
                refreshData();
            }
        });
        headImage = (CircleImageView) rootView.findViewById(R.id.iv_head);
        headImage.setOnClickListener(this);
        userInfoDialog = new UserInfoDialog(getActivity());
        userInfoDialog.create();
        usernameText=(TextView)rootView.findViewById(R.id.tv_username);
        ageText=(TextView)rootView.findViewById(R.id.tv_user_age);
        gradeText=(TextView)rootView.findViewById(R.id.tv_user_grade);
    }

    private void populateUserData() {
        // A missing or empty "age" preference shows as "0" followed by the years character.
        String ageString=TextUtils.isEmpty(PrefsUtil.get("age","0").toString())?"0":(PrefsUtil.get("age","0").toString());
        ageText.setText(ageString + "岁");
        Date date = new Date(System.currentTimeMillis());
        todayDate = monthDayFormat.format(date);
        todayStudyTimeText.setText(todayDate + " 学习时长");
        // The parse cannot fail because yearFormat always yields four digits for the current date.
        year= Integer.valueOf(yearFormat.format(date));
        Glide.with(this).load(PrefsUtil.get("photo", "")).into(headImage);
        // Starts the remote load, then draws an all-zero chart so the chart has data before any
        // response arrives.
        refreshData();
        setRadarData(0, 0, 0, 0, 0);
        radarChart.refreshDrawableState();
        String gradeString=PrefsUtil.get("grade","0").toString();
        gradeText.setText(gradeString);
        // Only the exact stored value for male selects sex_1. Any other value, including a missing
        // one, shows sex_2.
        if("男".equals((String)PrefsUtil.get("sex",""))) {
            sexImage.setImageResource(R.drawable.sex_1);
        }else{
            sexImage.setImageResource(R.drawable.sex_2);
        }
        v8ShowImage.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        isV8Only = (boolean) PrefsUtil.get("only_v8", false);
        v8ShowImage.setVisibility(isV8Only ? View.VISIBLE : View.GONE);
    }

    /**
     * Each value is raised by max/6 so a zero category still shows a small spoke rather than
     * collapsing to the centre. For example, with values 3, 0, 1.5, 0 and max 3, the entries
     * become 3.5, 0.5, 2 and 0.5. The largest entry, max plus max/6, stays below the axis maximum
     * of max*1.2 that updateDayStats sets.
     */
    public void setRadarData(float read, float spoken, float extra, float exercise, float max) {
        ArrayList<RadarEntry> entries = new ArrayList<>();
        entries.add(new RadarEntry(read+max/6));
        entries.add(new RadarEntry(spoken+max/6));
        entries.add(new RadarEntry(extra+max/6));
        entries.add(new RadarEntry(exercise+max/6));
        RadarDataSet dataSet = new RadarDataSet(entries, "");
        // The colours are ARGB hex, so the first byte after the hash is the alpha of the outline
        // and fill.
        dataSet.setColor(Color.parseColor("#66009fec"));
        dataSet.setFillColor(Color.parseColor("#45009fec"));
        dataSet.setDrawFilled(true);
        dataSet.setFillAlpha(180);
        dataSet.setLineWidth(2f);
        dataSet.setDrawHighlightCircleEnabled(true);
        dataSet.setDrawHighlightIndicators(false);

        ArrayList<IRadarDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);
        RadarData radarData = new RadarData(dataSets);
        radarData.setValueTextSize(8f);
        radarData.setDrawValues(false);
        radarData.setValueTextColor(Color.WHITE);
        radarChart.setData(radarData);
        radarChart.invalidate();
    }

    /**
     * Configures the web, x-axis labels, y-axis range and legend. updateDayStats calls it again
     * for every matching day to resize the y-axis, which also restarts the 1.4-second animation.
     */
    private void setupRadarChart(final String[] labels, float max) {
        // A zero maximum comes from a day where all four times are 0, since 0*1.2 is 0. It falls
        // back to the same 6.0 used at startup, so the axis always has a positive range.
        if(max<=0)max=6.0f;
        radarChart.setBackgroundColor(Color.WHITE);
        radarChart.getDescription().setEnabled(false);
        radarChart.setWebLineWidth(2f);
        radarChart.setWebColor(Color.parseColor("#009fec"));
        radarChart.setWebLineWidthInner(1f);
        radarChart.setWebColorInner(Color.LTGRAY);
        radarChart.setWebAlpha(100);
        radarChart.animateXY(1400, 1400,
                com.github.mikephil.charting.animation.Easing.EasingOption.EaseInOutQuad,
                com.github.mikephil.charting.animation.Easing.EasingOption.EaseInOutQuad);
        XAxis xAxis = radarChart.getXAxis();
        xAxis.setTextSize(11f);
        xAxis.setYOffset(16f);
        xAxis.setXOffset(16f);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            private String[] titles = labels;

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Wraps the entry index onto the titles. Indices 0 to 3 map directly, and an index
                // of 5 would wrap to the second title.
                return titles[(int) value % titles.length];
            }
        });
        xAxis.setTextColor(Color.BLACK);
        xAxis.setDrawLabels(true);
        xAxis.setAxisMinimum(0f);

        YAxis yAxis = radarChart.getYAxis();
        // Forcing exactly four labels spreads them evenly from 0 to max, whatever max is.
        yAxis.setLabelCount(4, true);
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
        legend.setTextColor(Color.BLACK);
    }


    /**
     * Builds the first adapter over the still-empty readBooks list. refreshData later replaces
     * this adapter on every successful load.
     */
    private void initViewPager() { pagerAdapter = new StatisticalviewpagerAdapter(readBooks, getActivity());
        viewPager.setAdapter(pagerAdapter);
        // Keeping three pages alive on each side lets the zoom transformer draw the neighbouring
        // pages that show beside the current one.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        setScrollDuration(200);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    // Replaces ViewPager's private scroller so page changes use the given duration
    private void setScrollDuration(int duration) {
        try {
            // If the field lookup or the write fails, the exception is only printed and the pager
            // keeps its own scroller and speed.
            Field field=ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            pageScroller=new DurationScroller(getActivity(),new AccelerateInterpolator());
            field.set(viewPager,pageScroller);
            // The new scroller is installed first and the 200 ms duration is then applied to that
            // same instance.
            pageScroller.setDuration(duration);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests all study info through the view model. Success and failure both stop a
     * pull-to-refresh spinner first. When the response has no data JSON, nothing else on screen
     * changes.
     */
    private void refreshData() {
        viewModel.loadCompleteStudyInfo(new StatisticalViewModel.StudyInfoCallback() {
            @Override
            public void onSuccess(BaseModel result) {
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                LocalReadModel localReadParser = new LocalReadModel();
                if (result.getDataJson() != null) {
                    ImageLoader.getInstance().displayImage(getActivity(), (String) PrefsUtil.get("photo", ""), headImage);
                    LocalReadModel localReadModel = localReadParser.modelWithData(result.getDataJson());
                    readBooks.clear();
                    readBooks.addAll(localReadModel.getBooks());
                    // With no books, the shortcut icon that jumps to the second page is hidden.
                    if (readBooks.size() == 0) {
                        leftIconImage.setVisibility(View.INVISIBLE);
                    }

                    if (readBooks.size() > 5) {
                        // Trims to the first five books by clearing the tail in place. For
                        // example, eight books lose indexes 5 to 7.
                        readBooks.subList(5, readBooks.size()).clear();
                    }

                    // A blank model is always appended as the final page, so the pager has between
                    // one and six items.
                    LocalReadBookModel lastBook = new LocalReadBookModel();
                    readBooks.add(lastBook);

                    // A fresh adapter is set rather than notifying the old one. Setting it resets
                    // the pager to its first page on every successful refresh.
                    pagerAdapter = new StatisticalviewpagerAdapter(readBooks, getActivity());
                    viewPager.setAdapter(pagerAdapter);
                    pagerAdapter.notifyDataSetChanged();

                    // Overwrites any name set earlier by a nickname broadcast with the stored
                    // "trueName" value.
                    usernameText.setText((String)PrefsUtil.get("trueName",""));
                    WYTUserModel userModel = new WYTUserModel().modelWithData(result.getDataJson());
                    if (userModel != null) {
                        bindUserInfo(userModel);
                    }

                    studyTimes = studyTimes.modelWithData(result.getDataJson());
                    // Day entries are matched by the day of month alone, such as "07", against
                    // each entry's getDate. These are this month's days, so another day shown is
                    // asked for anew by its full date.
                    if (dayOffset == 0) {
                        // Produces the two-digit day of month, such as "07", in the same form as
                        // the entries' getDate values.
                        String todayProtoDate = new SimpleDateFormat("dd").format(new Date(System.currentTimeMillis()));
                        updateDayStats(studyTimes, todayProtoDate);
                    } else {
                        loadStudyTimes(viewModel.formatMonthDay(isoDateFormat.format(new Date()), dayOffset));
                    }
                }
            }

            @Override
            public void onFailure() {
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_edit:
                startActivity(new Intent(getActivity(), StudyListsActivity.class));
                break;

            case R.id.iv_right_head:
                startActivity(new Intent(getActivity(), UserInfoActivity.class));
                break;

            case R.id.iv_left_arrow:
                Log.d(TAG, "onClick: ");
                // Going back has no lower bound. The date is always derived from today plus
                // dayOffset, and loadStudyTimes asks for that day's full date.
                dayOffset -= 1;
                // This is today's date in yyyy-MM-dd, despite the variable name; the day change
                // comes from the dayOffset passed alongside it.
                String yesterdayIso = isoDateFormat.format(new Date());
                String yesterdayProto = viewModel.formatMonthDay(yesterdayIso, dayOffset);
                loadStudyTimes(yesterdayProto);
                break;

            case R.id.iv_right_arrow:
                // At today's date (offset 0) the right arrow does nothing, so the user cannot move
                // into future days.
                if (dayOffset < 0) {
                    dayOffset += 1;
                    String tomorrowIso = isoDateFormat.format(new Date());
                    String tomorrowProto = viewModel.formatMonthDay(tomorrowIso, dayOffset);
                    loadStudyTimes(tomorrowProto);
                }
                break;

            case R.id.tv_moreread:
                startActivity(new Intent(getActivity(), MoreLocalReadActivity.class));
                break;

            case R.id.iv_lefticon:
                // Jumps to the second page and hides the shortcut, which is not shown again until
                // the view is rebuilt.
                viewPager.setCurrentItem(1);
                leftIconImage.setVisibility(View.INVISIBLE);
                break;

            case R.id.ll_read_level:
                // The loading dialog is dismissed in both callbacks before any navigation, so it
                // never stays on screen after the request ends.
                loadingDialog.show();
                viewModel.loadExamHistory(new StatisticalViewModel.ExamHistoryCallback() {
                    @Override
                    public void onSuccess(ArrayList<ReadTestSaveModule> modules) {
                        loadingDialog.dismiss();
                        // Only the last record in the returned list is opened in the score screen.
                        // An empty list, and any request error, open the level test screen
                        // instead.
                        if (!modules.isEmpty()) {
                            Intent scoreIntent = new Intent(getActivity(), ReadScoreActivity.class);
                            ReadTestSaveModule last = modules.get(modules.size() - 1);
                            String createTime = last.getCreateTime();
                            // Drops everything from the last dot onward, so a timestamp whose
                            // seconds end in a fraction keeps only its whole-second part for the
                            // pattern below.
                            createTime = createTime.substring(0, createTime.lastIndexOf("."));
                            Calendar calendar = Calendar.getInstance();
                            try {
                                calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createTime));
                            } catch (ParseException e) {
                                // On a parse failure the calendar keeps the current time, so the
                                // score screen receives the current moment as createTime.
                                e.printStackTrace();
                            }
                            scoreIntent.putExtra("examId", last.getExamId());
                            scoreIntent.putExtra("createTime", calendar.getTimeInMillis());
                            scoreIntent.putExtra("duration", last.getDuration());
                            scoreIntent.putExtra("level", last.getLevel());
                            // The isTest flag set to false marks this launch as viewing a saved
                            // result rather than taking a new test.
                            scoreIntent.putExtra("isTest", false);
                            startActivity(scoreIntent);
                        } else {
                            Intent levelIntent = new Intent(getActivity(), ReadLevelActivity.class);
                            startActivity(levelIntent);
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        loadingDialog.dismiss();
                        Intent levelIntent = new Intent(getActivity(), ReadLevelActivity.class);
                        startActivity(levelIntent);
                    }
                });
                break;

            case R.id.iv_v8_show:
                showV8Dialog();
                break;
        }
    }

    /**
     * Shows an informational dialog whose only button does nothing beyond what the dialog itself
     * does on click.
     */
    private void showV8Dialog() {
        new HintPasswordDialog(getActivity())
                .create()
                .setTitle("仅VT-9云智笔支持口语评测")
                .setPositiveButton("我知道了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    private void loadStudyTimes(String date) {
        // The requested day is built from the current time plus whole days in milliseconds. The
        // 24L keeps the arithmetic in long. For example, at an offset of -25 days an int product
        // of -2,160,000,000 would fall below the int range.
        viewModel.loadStudyTimes(isoDateFormat.format(new Date(System.currentTimeMillis() + dayOffset * 24L * 60L * 60L * 1000L)), new StatisticalViewModel.StudyTimeCallback() {
            @Override
            public void onSuccess(DataStudyTimesModel data) {
                studyTimes = data;
                // The lookup key and the label are rebuilt from today and dayOffset at response
                // time, so they match the offset the user has reached. On error nothing is
                // changed, and the label and chart keep the previous day.
                String protoDate = viewModel.formatDay(isoDateFormat.format(new Date()), dayOffset);
                String chineseDate = StatisticalViewModel.formatChineseDate(isoDateFormat.format(new Date()), dayOffset);
                showDayStudyTime(protoDate, chineseDate);
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * The label must be set before updateDayStats, which writes only the hours text and the chart.
     */
    private void showDayStudyTime(String date, String displayDate) {
        todayStudyTimeText.setText(displayDate + " 学习时长");
        updateDayStats(studyTimes, date);
    }

    private void updateDayStats(DataStudyTimesModel timesModel, String date) {
        // A null list leaves the hours text and chart exactly as they were.
        if(timesModel.getList()!=null) {
            ArrayList<DataStudyTimeOneDayModel> list = timesModel.getList();
            // Resets to zero first, so a day with no matching entry shows "0.0" and an empty
            // chart.
            studyHourText.setText("0.0");
            setRadarData(0, 0, 0, 0, 0);
            for (int i = 0; i < list.size(); i++) {
                // If several entries share the date, each overwrites the one before and the last
                // one wins. The time strings must parse as floats, or Float.parseFloat throws
                // NumberFormatException.
                if (date.equals(list.get(i).getDate())) {
                    float bookTime = Float.parseFloat(list.get(i).getBookStudyTime());
                    float spokenTime = Float.parseFloat(list.get(i).getSpokenTestTime());
                    float readingTime = Float.parseFloat(list.get(i).getReadingTime());
                    float exercisesTime = Float.parseFloat(list.get(i).getExercisesTime());
                    // Rounds to one decimal in the default locale. For example, "3.14" shows as
                    // "3.1".
                    String time = String.format("%.1f", Float.parseFloat((list.get(i).getCountTime())));
                    studyHourText.setText(time);
                    // The largest category sets the axis. For example, times of 2.5, 1, 0.5 and 0
                    // give max 2.5 and an axis top of 3.0. The plotted entries become about 2.92,
                    // 1.42, 0.92 and 0.42.
                    float max = Math.max(Math.max(bookTime, spokenTime), Math.max(readingTime, exercisesTime));
                    setupRadarChart(tabTitles, max * 1.2f);
                    setRadarData(bookTime, spokenTime, readingTime, exercisesTime, max);
                    radarChart.refreshDrawableState();
                }
            }
        }
    }

    private void bindUserInfo(WYTUserModel userModel) {
        joinedBooksText.setText(userModel.getLearnedBooks() + "本");
        totalDaysText.setText(userModel.getLearnedDays() + "天");
        // The duration string is parsed and divided by 60 before display. For example, "150"
        // becomes "2.5". A non-numeric value throws NumberFormatException.
        String hours = String.format("%.1f", Float.parseFloat(userModel.getLearnedDurations()) / 60);
        studyTimeText.setText(hours + "h");
        String grade=null;
        if(TextUtils.isEmpty(userModel.getGrade())){
            grade="未设置年级";
        }else{
            grade=userModel.getGrade();
        }
        gradeText.setText(grade);
        // The placeholder text is saved too when the grade is empty, so populateUserData shows
        // that placeholder on the next start.
        PrefsUtil.put("grade", grade);

        // An empty age falls back to "0", matching populateUserData's handling of the stored age.
        String age=new StringBuilder().append(TextUtils.isEmpty(userModel.getAge())?"0":userModel.getAge()).append("岁").toString();
        ageText.setText(age);
    }

    /**
     * Shrinks and fades pages as they move away from the centre. position is 0 for the centred
     * page and ±1 for a full page away. Beyond ±1, pages are fixed at 0.7 scale and 0.5 alpha.
     */
    public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            int pageWidth = page.getWidth();
            int pageHeight = page.getHeight();

            if (position < -1) {
                page.setAlpha(0.5f);
                page.setScaleX(0.7f);
                page.setScaleY(0.7f);
            } else if (position <= 1) {
                // scaleFactor drives only the margins and alpha, while the scale itself is 1 -
                // 0.3*|position|. For example, at position 0.2 the scale is 0.94, scaleFactor is
                // 0.8 and alpha is about 0.67. At 0.5 the scale is 0.85 and scaleFactor is floored
                // at 0.7, giving alpha 0.5.
                float scaleFactor = Math.max(0.7f, 1 - Math.abs(position));
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                if (position < 0) {
                    // Pulls side pages toward the centre by the horizontal margin, less half the
                    // vertical one. The sign flips for pages on the right.
                    page.setTranslationX(horzMargin - vertMargin / 2);
                    page.setScaleX(1 + 0.3f * (position));
                    page.setScaleY(1 + 0.3f * (position));
                } else {
                    page.setTranslationX(-horzMargin + vertMargin / 2);
                    page.setScaleX(1 - 0.3f * position);
                    page.setScaleY(1 - 0.3f * position);
                }
                page.setAlpha(0.5f + (((scaleFactor - 0.7f) / 0.3f) * 0.5f));
            } else {
                page.setScaleX(0.7f);
                page.setScaleY(0.7f);
                page.setAlpha(0.5f);
            }
        }
    }
    /**
     * Applies profile edits made elsewhere straight to the matching views, reading each value from
     * the intent extra named after the field. A read-level update instead reloads all data through
     * refreshData.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.jalnorio.uc.ALTER_USER_HEADPHOTO")) {
                headImage.setImageUrl(intent.getStringExtra("photo"));
            } else if (intent.getAction().equals("com.jalnorio.ddb.update_grade_action")) {
                gradeText.setText(intent.getStringExtra("grade"));
            } else if (intent.getAction().equals("com.jalnorio.uc.ALTER_USER_NICKNAME")) {
                usernameText.setText(intent.getStringExtra("nickname"));
            } else if (intent.getAction().equals("com.jalnorio.uc.ALTER_USER_AGE")) {
                ageText.setText(intent.getStringExtra("age")+"岁");
            } else if (intent.getAction().equals("com.jalnorio.uc.ALTER_USER_SEX")) {
                if("男".equals(intent.getStringExtra("sex"))){
                    sexImage.setImageResource(R.drawable.sex_1);
                }else{
                    sexImage.setImageResource(R.drawable.sex_2);
                }
            } else if (intent.getAction().equals("com.jalnorio.mp.UPDATE_READ_LEVEL")) {
                refreshData();
            }
        }
    };
}
