/*
 * Shows the study content of one book in an expandable list, either as book study or as speech
 * evaluation, depending on the "flag" extra. onCreate reads the cover URL, book id, name and flag
 * from the intent and sets the title to match the flag. It then attaches an empty adapter and asks
 * BookLearningViewModel for content for that flag. The callback swaps in a filled adapter. A
 * loading dialog, shown inside initViews, stays up until either callback path dismisses it.
 */
package com.mp.phone.module.logic.booklearning;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mp.phone.R;
import com.mp.phone.module.base.BaseActivity;
import com.mp.phone.module.base.ui.adapter.StudyExpandableAdapter;
import com.mp.phone.module.base.ui.view.ProgressHud;
import com.mp.phone.module.base.ui.view.toast.ToastUtil;
import com.mp.shared.common.bean.BookContentStudyDetailModel;

/**
 * 课本学习的Activity类
 */

public class BookLearningActivity extends BaseActivity {
    private ImageView backButton;
    private TextView titleView;
    private ImageView bookFaceView;
    private TextView bookNameView;
    private ExpandableListView studyListView;
    private String bookFace;
    /**
     * Static, so all instances share one value; each onCreate overwrites it with the "bookid"
     * extra.
     */
    public static String bookId;
    private final String bookFlag = "book";
    private final String speechFlag = "speech";
    /**
     * Set only when the "flag" extra equals one of the two constants above; otherwise it stays
     * null, and null is what the view model and adapter receive.
     */
    private String flag;
    private BookLearningViewModel viewModel;
    private StudyExpandableAdapter adapter;
    private ProgressHud loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ddbbooklearning_activity);
        setTranslucentStatus();
        viewModel = new BookLearningViewModel(this);
        initViews();
        if (getIntent() != null) {
            bookFace = getIntent().getStringExtra("bookface");
            Glide.with(this).load(bookFace).placeholder(R.drawable.book_default).into(bookFaceView);
            bookId = getIntent().getStringExtra("bookid");
            // The extra is compared against the book constant first and then the speech constant.
            // Each match sets both the flag and its own title text; any other value gets a third
            // title and leaves the flag unset.
            if (getIntent().getStringExtra("flag").equals(bookFlag)) {
                flag = bookFlag;
                titleView.setText("\u8bfe\u672c\u5b66\u4e60");
            } else if (getIntent().getStringExtra("flag").equals(speechFlag)) {
                flag = speechFlag;
                titleView.setText("\u53e3\u8bed\u8bc4\u6d4b");
            } else {
                titleView.setText("\u5176\u4ed6");
            }
            bookNameView.setText(getIntent().getStringExtra("bookname"));
        }
        // An empty adapter is attached before the request starts, so the list has an adapter while
        // the response is pending.
        setupAdapter();
        loadBookContent();
    }

    /**
     * 设置数据
     */
    private void setupAdapter() {
        adapter = new StudyExpandableAdapter(this);
        studyListView.setAdapter(adapter);
    }

    /**
     * 加载书本内容学习
     */
    private void loadBookContent() {
        viewModel.loadBookContent(new BookLearningViewModel.ContentCallback() {
            @Override
            public void onLoaded(BookContentStudyDetailModel model) {
                // Dismissed in both callback methods, so the dialog opened in initViews closes
                // whether data arrives or not.
                loadingDialog.dismiss();
                // The parsed model can still be null here, even though the view model already
                // turned a null response into onError.
                if (model == null) {
                    ToastUtil.showToast(BookLearningActivity.this, "\u6ca1\u6709\u5b66\u4e60\u6570\u636e!");
                } else {
                    // A new adapter built from the model and flag replaces the empty one, and
                    // setAdapter rebinds the list to it.
                    adapter = new StudyExpandableAdapter(BookLearningActivity.this, model, flag);
                    adapter.notifyDataSetChanged();
                    studyListView.setAdapter(adapter);
                }

            }

            @Override
            public void onError() {
                loadingDialog.dismiss();
            }
        }, flag);

    }


    /**
     * 控件的初始化
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        bookNameView = (TextView) findViewById(R.id.tv_book_name);
        studyListView = (ExpandableListView) findViewById(R.id.el_study_info);
        // Group indicator and dividers are removed, so the list shows only what the adapter draws.
        studyListView.setGroupIndicator(null);
        studyListView.setDividerHeight(0);
        studyListView.setDivider(null);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bookFaceView = (ImageView) findViewById(R.id.iv_book_face);
        // Created and shown here, before loadBookContent runs; only the two callback methods
        // dismiss it.
        loadingDialog = new ProgressHud(this, "", 0);
        loadingDialog.show();
    }
}
