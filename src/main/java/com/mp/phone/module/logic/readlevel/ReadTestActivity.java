/*
 * Runs a reading test with one question per pager page, in one of two modes chosen by the isFormal
 * extra. In practice mode the question set is loaded once, and each submit just moves the pager
 * forward. In formal mode each answer goes through ReadLevelService, and more questions are then
 * fetched and appended. The service's onEmpty result ends the test by opening ReadScoreActivity
 * with the exam id, start time and the chronometer's elapsed text. The shared subjects list backs
 * the pager's adapter throughout, and leaving a formal test goes through a confirmation dialog.
 */
package com.mp.phone.module.logic.readlevel;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;

import com.mp.phone.R;
import com.mp.phone.module.base.BasePresenter;
import com.mp.phone.module.base.ui.view.BaseTitleView;
import com.mp.phone.module.base.ui.view.HintPasswordDialog;
import com.mp.phone.module.base.ui.view.ProgressHud;
import com.mp.phone.module.base.ui.view.SuperViewPager;
import com.mp.phone.module.base.ui.view.toast.ToastUtil;
import com.mp.phone.module.logic.bean.Subject;
import com.mp.phone.module.logic.readlevel.adapter.SubjectAdapter;
import com.mp.sharedandroid.util.PrefsUtil;
import com.mp.sharedandroid.util.TimeUtil;

import java.util.ArrayList;

public class ReadTestActivity extends FragmentActivity {

    private BaseTitleView titleBar;
    private Chronometer timer;
    private SuperViewPager viewPager;
    private SubjectAdapter subjectAdapter;
    private ProgressHud progressHud;

    private ReadLevelService service;
    /**
     * Captured at the end of onCreate and passed on as the result's createTime.
     */
    private long startTime;
    private boolean isFormal;

    /**
     * This same list is handed to SubjectAdapter; loaders change it in place with clear or addAll
     * and then notify the adapter.
     */
    private ArrayList<Subject> subjects = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.module_activity_read_test);
        setPresenter(new ReadLevelService(this));
        initViews();
        initTitleAndPager();
        // Read after the back listener is set, which works because the listener checks the field
        // only when clicked.
        isFormal = getIntent().getBooleanExtra("isFormal", false);
        if (isFormal) {
            loadFormalSubjects();
        } else {
            loadMockSubjects();
        }
        startTime = System.currentTimeMillis();
    }

    public void setPresenter(BasePresenter presenter) {
        service = (ReadLevelService) presenter;
    }

    private void initViews() {
        titleBar = (BaseTitleView) findViewById(R.id.titleBar);
        viewPager = (SuperViewPager) findViewById(R.id.vp_subject);
        viewPager.setScanScroll(false);
        timer = (Chronometer) findViewById(R.id.timer);
        progressHud = new ProgressHud(this, "", 0);
    }

    private void initTitleAndPager() {
        titleBar.setTitle(getString(R.string.readtest));
        titleBar.setLeftText("");
        titleBar.setLeftTextListener(new BaseTitleView.LeftClickListener() {
            @Override
            public void onLeftClick() {
                if (isFormal) {
                    showExitDialog();
                } else {
                    finish();
                }
            }
        });

        subjectAdapter = new SubjectAdapter(getSupportFragmentManager(), subjects);
        viewPager.setAdapter(subjectAdapter);
    }

    private void loadMockSubjects() {
        progressHud.show();
        service.loadMockSubjects(new ReadLevelService.SubjectResultCallback() {
            @Override
            public void onSuccess(ArrayList<Subject> returnedSubjects) {
                progressHud.dismiss();
                // Clearing first replaces any earlier set rather than adding to it.
                subjects.clear();
                subjects.addAll(returnedSubjects);
                subjectAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String message) {
                progressHud.dismiss();
                ToastUtil.show(message);
            }
        });
    }

    private void loadFormalSubjects() {
        progressHud.show();
        service.loadFormalSubjects(new ReadLevelService.SubjectResultCallback() {
            @Override
            public void onSuccess(ArrayList<Subject> returnedSubjects) {
                progressHud.dismiss();
                subjects.clear();
                subjects.addAll(returnedSubjects);
                subjectAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String message) {
                progressHud.dismiss();
                ToastUtil.show(message);
            }
        });
    }

    /**
     * When loadNext is false the hud just closes; practice mode sends nothing, while formal mode
     * still submits the answer before closing it.
     */
    public void onSubmit(String answer, final boolean loadNext) {
        progressHud.show();
        if (!isFormal) {
            if (loadNext) {
                goNextQuestion();
            } else {
                progressHud.dismiss();
            }
        } else {
            // In formal mode the next questions are fetched only after the answer has been
            // accepted, and the hud stays shown across both requests.
            service.submitAnswers(answer, new ReadLevelService.SubjectResultCallback() {
                @Override
                public void onSuccess(ArrayList<Subject> subjectArrayList) {
                    if (loadNext) {
                        loadMoreSubjects();
                    } else {
                        progressHud.dismiss();
                    }
                }

                @Override
                public void onError(String message) {
                    progressHud.dismiss();
                    ToastUtil.show(message);
                }
            });
        }
    }

    private void goNextQuestion() {
        progressHud.dismiss();
        // With five pages and the pager on index 4, next is 5, the pager stays on 4 and the toast
        // shows.
        int next = viewPager.getCurrentItem() + 1;
        viewPager.setCurrentItem(next, true);
        // The pager stays put when there is no page left to move to
        if (next > viewPager.getCurrentItem()) {
            ToastUtil.show("无更多题目");
        }
    }

    public void loadMoreSubjects() {
        // There are three outcomes: a non-empty batch is appended and shown, an empty batch only
        // toasts, and onEmpty ends the test.
        service.loadExtractedSubjects(new ReadLevelService.SubjectFetchCallback() {
            @Override
            public void onSuccess(ArrayList<Subject> moreSubjects) {
                // An empty batch means nothing more to show right now; the end of the test comes
                // through onEmpty.
                if (moreSubjects.isEmpty()) {
                    progressHud.dismiss();
                    ToastUtil.show("无更多题目了");
                } else {
                    // Appended rather than replaced, so earlier pages keep their indexes and
                    // goNextQuestion steps onto the first new one.
                    subjects.addAll(moreSubjects);
                    subjectAdapter.notifyDataSetChanged();
                    goNextQuestion();
                }
            }

            @Override
            public void onError(String message) {
                progressHud.dismiss();
                ToastUtil.show(message);
            }

            @Override
            public void onEmpty() {
                progressHud.dismiss();
                Intent intent = new Intent(ReadTestActivity.this, ReadScoreActivity.class);
                intent.putExtra("examId", service.examId);
                // startTime becomes the record's creation time and the chronometer's text its
                // duration; isTest true makes the score screen save the record and take its level
                // from the report.
                intent.putExtra("createTime", startTime);
                intent.putExtra("duration", TimeUtil.getElapsedText(timer));
                intent.putExtra("isTest", true);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The chronometer ticks while the screen is resumed and is stopped again in onPause.
        timer.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        timer.stop();
    }

    @Override
    public void onBackPressed() {
        // Practice tests close on back as usual; formal ones need confirmation first.
        if (!isFormal) {
            super.onBackPressed();
        } else {
            showExitDialog();
        }
    }

    private void showExitDialog() {
        // The stored count defaults to 0, and the remaining chances shown are 2 minus it: with 1
        // stored, the message says 1 left.
        int times = (Integer) PrefsUtil.get("test_times", 0);
        final HintPasswordDialog dialog = new HintPasswordDialog(this).create();
        dialog.setTitle("确认退出本次测试？");
        dialog.setMessage("您今天还剩" + (2 - times) + "次测试机会，确认退出？");
        // The button labelled cancel is set as the positive one and does nothing here; confirming
        // is the negative one.
        dialog.setPositiveButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dialog.setNegativeButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving sends the user to the level screen and closes the test.
                Intent intent = new Intent(ReadTestActivity.this, ReadLevelActivity.class);
                startActivity(intent);
                finish();
            }
        });
        dialog.show();
    }
}
