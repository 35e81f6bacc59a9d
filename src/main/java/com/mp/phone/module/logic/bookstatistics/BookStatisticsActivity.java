/*
 * Shows one book's study statistics, its cover and name, and the ways into its learning screens.
 * onCreate reads the name, id and cover extras first, because findViews checks the cache by book
 * id. initContent then builds a two-page ViewPager kept in step with a radio group, and
 * loadStatistics fills the duration, ranking and gold labels from BookStatisticsViewModel. onClick
 * routes taps. The two study areas open BookLearningActivity with a flag, the back button
 * finishes, and the cache area or cover queues a download on the pen over Bluetooth. That download
 * happens only when a pen address is stored and the pen is connected.
 */
package com.mp.phone.module.logic.bookstatistics;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mp.phone.R;
import com.mp.phone.module.base.bluetooth.BluetoothManager;
import com.mp.phone.module.base.bluetooth.SendRequestToPen;
import com.mp.phone.module.base.cache.CacheBookDao;
import com.mp.phone.module.base.ui.adapter.StudyFraagmentPagerAdapter;
import com.mp.phone.module.base.ui.fragment.TagBookStudyFragment;
import com.mp.phone.module.base.ui.fragment.TagBookTrajectorFragment;
import com.mp.phone.module.base.ui.view.ActionDialogBuilder;
import com.mp.phone.module.base.ui.view.HintPasswordDialog;
import com.mp.phone.module.base.ui.view.toast.ToastUtil;
import com.mp.phone.module.logic.bindpen.InitPenActivity;
import com.mp.phone.module.logic.booklearning.BookLearningActivity;
import com.mp.shared.common.bean.OneBookDetailModel;
import com.mp.sharedandroid.util.PrefsUtil;

import java.util.ArrayList;

public class BookStatisticsActivity extends FragmentActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView bookNameView;
    private RelativeLayout bookStudyLayout;
    private RelativeLayout speechStudyLayout;
    private RadioButton timeRadio;
    private RadioButton trajectoryRadio;
    private RadioGroup tagGroup;
    private ViewPager viewPager;
    private StudyFraagmentPagerAdapter pagerAdapter;
    /**
     * Index 0 is the study-time fragment and index 1 the trajectory fragment; the radio and page
     * listeners rely on these positions.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private String bookName = "";
    /**
     * Static, so every instance shares it; it is an empty string until onCreate copies the
     * "bookid" extra into it.
     */
    public static String bookId = "";
    private String bookFace = "";
    private final String bookFlag = "book";
    private final String speechFlag = "speech";
    private TextView bookHourView;
    private TextView speechHourView;
    private TextView rankingRateView;
    private TextView rewardNumView;
    private TextView speechTimeView;
    private TextView bookStudyTimeView;
    private ImageView bookFaceView;
    private LinearLayout cacheLayout;
    private BookStatisticsViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The translucent status flag exists only from API 19, so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        }
        setContentView(R.layout.book_statics_activity);
        viewModel = new BookStatisticsViewModel(this);
        if (getIntent() != null) {
            bookName = getIntent().getStringExtra("bookname");
            bookId = getIntent().getStringExtra("bookid");
            bookFace = getIntent().getStringExtra("bookface");
        }
        // findViews reads bookId for its cache check, so the extras must already be loaded at this
        // point.
        findViews();
        initContent();
        loadStatistics();
    }

    /**
     * 获取书本统计数据
     */
    private void loadStatistics() {

        viewModel.loadBookDetail(new BookStatisticsViewModel.StatisticsCallback() {
            @Override
            public void onLoaded(OneBookDetailModel model) {
                // Durations arrive as strings and are parsed as floats, then shown with no
                // decimals; for example "12.6" is displayed as "13". The "min" unit label is set
                // only when a value is present.
                if (!TextUtils.isEmpty(model.getBookStudyInfo().getLearningDuration())) {
                    float learningDuration = Float.parseFloat(model.getBookStudyInfo().getLearningDuration());
                    bookHourView.setText(String.format("%.0f", learningDuration));
                    bookStudyTimeView.setText("min");
                }

                if (!TextUtils.isEmpty(model.getBookStudyInfo().getSpeakingDuration())) {
                    float speakingDuration = Float.parseFloat(model.getBookStudyInfo().getSpeakingDuration());
                    speechHourView.setText(String.format("%.0f", speakingDuration));
                    speechTimeView.setText("min");
                }

                // Ranking and gold are shown exactly as the model returns them, with no
                // formatting.
                rankingRateView.setText(model.getBookStudyInfo().getRanking());
                rewardNumView.setText(model.getBookStudyInfo().getGold());
                if ("STUDY".equals(model.getBookStudyInfo().getType())) {
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * 初始化内容
     */
    private void initContent() {
        Glide.with(this).load(bookFace).placeholder(R.drawable.book_default).error(R.drawable.book_default).into(bookFaceView);
        fragments.add(new TagBookStudyFragment());
        fragments.add(new TagBookTrajectorFragment());
        bookNameView.setText(bookName);
        // The time tab is checked before bindListeners attaches the group listener, so this
        // initial state triggers no page change.
        timeRadio.setChecked(true);
        pagerAdapter = new StudyFraagmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        bindListeners();
    }


    /**
     * 绑定事件监听
     */
    private void bindListeners() {
        tagGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the trajectory button shows page 0.
                if (checkedId == R.id.rb_study_trajectory) {
                    viewPager.setCurrentItem(1);
                } else {
                    viewPager.setCurrentItem(0);
                }

            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes are mirrored back to the radio buttons, with page 1 for trajectory and
                // any other page for time.
                if (position == 1) {
                    timeRadio.setChecked(false);
                    trajectoryRadio.setChecked(true);
                } else {
                    timeRadio.setChecked(true);
                    trajectoryRadio.setChecked(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 控件的绑定
     */
    private void findViews() {
        cacheLayout = (LinearLayout) findViewById(R.id.ll_cache_book);
        cacheLayout.setOnClickListener(this);
        bookNameView = (TextView) findViewById(R.id.tv_book_name);
        viewPager = (ViewPager) findViewById(R.id.vp_bottom_change);
        bookStudyLayout = (RelativeLayout) findViewById(R.id.rl_book_study);
        speechStudyLayout = (RelativeLayout) findViewById(R.id.rl_speech_study);
        bookStudyLayout.setOnClickListener(this);
        speechStudyLayout.setOnClickListener(this);
        timeRadio = (RadioButton) findViewById(R.id.rb_study_time);
        trajectoryRadio = (RadioButton) findViewById(R.id.rb_study_trajectory);
        tagGroup = (RadioGroup) findViewById(R.id.rg_study_tag);
        viewPager = (ViewPager) findViewById(R.id.vp_bottom_change);
        bookHourView = (TextView) findViewById(R.id.tv_book_hour);
        speechHourView = (TextView) findViewById(R.id.tv_speech_hour);
        rankingRateView = (TextView) findViewById(R.id.tv_ranking_rate);
        rewardNumView = (TextView) findViewById(R.id.tv_reward_num);
        bookFaceView = (ImageView) findViewById(R.id.iv_book_face);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        bookFaceView.setOnClickListener(this);
        speechTimeView = (TextView) findViewById(R.id.tv_book_speech_time);
        bookStudyTimeView = (TextView) findViewById(R.id.tv_book_study_time);

        // If the book is already cached, the cover stops accepting taps and the cache area shows
        // the cached background.
        CacheBookDao cacheBookDao = new CacheBookDao(this);

        if (cacheBookDao.existsBook(bookId)) {
            bookFaceView.setClickable(false);
            cacheLayout.setBackgroundResource(R.drawable.tjjc_cache);
        }

    }

    @Override
    public void onClick(View v) {
        // The cover, id and name extras are shared by every branch. BookLearningActivity reads the
        // lowercase "bookid" key and the flag, both added only in the two study branches below.
        Intent intent = new Intent(this, BookLearningActivity.class);
        intent.putExtra("bookface", bookFace);
        intent.putExtra("bookId", bookId);
        intent.putExtra("bookname", bookName);
        if (v.getId() == R.id.rl_book_study) {
            intent.putExtra("flag", bookFlag);
            intent.putExtra("bookid", bookId);
            startActivity(intent);
        } else if (v.getId() == R.id.rl_speech_study) {
            // The "only_v8" preference defaults to false; when it is true, speech evaluation is
            // not opened and a hint dialog is shown instead.
            final boolean onlyV8 = (Boolean) PrefsUtil.get("only_v8", false);
            if (onlyV8) {
                showSpeechUnsupportedDialog();
            } else {
                intent.putExtra("flag", speechFlag);
                intent.putExtra("bookid", bookId);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.ll_cache_book || v.getId() == R.id.iv_book_face) {
            // A non-empty stored "macAddress" counts as a bound pen. Without one, the bind dialog
            // appears. With one, the download is queued only while BluetoothManager reports a
            // connection; otherwise an error toast is shown.
            String mac = (String) PrefsUtil.get("macAddress", "");
            if (!TextUtils.isEmpty(mac)) {
                if (BluetoothManager.isConnected) {
                    SendRequestToPen.addDownLoad(bookId);
                    ToastUtil.showSuccess("\u5df2\u6dfb\u52a0\u81f3\u7f13\u5b58\u5217\u8868~");
                    // Uses the same background findViews applies to books already in the cache.
                    cacheLayout.setBackgroundResource(R.drawable.tjjc_cache);
                } else {
                    ToastUtil.showError("\u70b9\u8bfb\u7b14\u672a\u8fde\u63a5~");
                }
            } else {
                showBindPenDialog(this);
            }
        }
    }

    /**
     * Not cancelable, so one of the two buttons must be pressed. The first opens InitPenActivity;
     * the second's listener does nothing.
     */
    private void showBindPenDialog(final Context context) {
        new ActionDialogBuilder(context)
                .create()
                .setMessage("\u8bf7\u7ed1\u5b9a\u7b14\u540e\u518d\u67e5\u770b\u5427~")
                .setCancelable(false)
                .addButton("\u53bb\u7ed1\u5b9a",
                        ActionDialogBuilder.ButtonColor.Blue,
                        new ActionDialogBuilder.ButtonClickListener() {
                            @Override
                            public void onClick(int index) {
                                context.startActivity(new Intent(context, InitPenActivity.class));
                            }
                        })
                .addButton("\u6211\u5148\u770b\u770b",
                        ActionDialogBuilder.ButtonColor.Blue,
                        new ActionDialogBuilder.ButtonClickListener() {
                            @Override
                            public void onClick(int index) {
                            }
                        })
                .show();
    }

    /**
     * Single-button hint dialog whose button listener does nothing.
     */
    private void showSpeechUnsupportedDialog() {
        new HintPasswordDialog(this)
                .create()
                .setTitle("\u4ec5VT-9\u4e91\u667a\u7b14\u652f\u6301\u53e3\u8bed\u8bc4\u6d4b")
                .setPositiveButton("\u6211\u77e5\u9053\u4e86", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();
    }

}
