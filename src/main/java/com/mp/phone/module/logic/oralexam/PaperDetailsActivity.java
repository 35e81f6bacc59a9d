/*
 * Shows one graded oral-exam paper. It reads the book id, paper number and score from the
 * launching intent, asks PaperDetailLoader for the paper, and shows it as a header plus an
 * always-expanded ExpandableListView of big problems and their sub-problems. The bigProblems list
 * is shared by reference with ProblemListAdapter, so the load callback refills that list and
 * notifies the adapter instead of building a new one. A progress HUD covers the load and is
 * dismissed on both success and failure.
 */
package com.mp.phone.module.logic.oralexam;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.mp.phone.R;
import com.mp.phone.module.base.BaseActivity;
import com.mp.phone.module.base.BaseBindable;
import com.mp.phone.module.base.ui.view.BaseTitleView;
import com.mp.phone.module.base.ui.view.ProgressHud;
import com.mp.phone.module.base.ui.view.toast.ToastUtil;
import com.mp.phone.module.logic.bean.BigProblemModule;
import com.mp.phone.module.logic.bean.PaperDetailModule;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PaperDetailsActivity extends BaseActivity {
	private BaseTitleView titleBar;
	private ExpandableListView paperList;

	private ProblemListAdapter adapter;

	private View headerView;
	private TextView titleText;
	private TextView nicknameText;
	private TextView scoreText;
	private TextView timeText;

	private PaperDetailLoader presenter;
	private ProgressHud loadingDialog;

	private String bookId;
	private String paperNum;
	private String score;

	private PaperDetailModule paperDetail;
	/**
	 * The same instance is handed to ProblemListAdapter. It must be changed in place with clear
	 * and addAll, not reassigned, or the adapter keeps showing the old list.
	 */
	private ArrayList<BigProblemModule> bigProblems = new ArrayList<BigProblemModule>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.module_activity_paper_detail);

		// The presenter must be set before loadPaperDetail runs, because that method calls it.
		setPresenter(new PaperDetailLoader(this));

		// These extras come from a row click in PaperListActivity. The score arrives as a string
		// and the header shows it as-is.
		bookId = getIntent().getStringExtra("bookid");
		paperNum = getIntent().getStringExtra("num");
		score = getIntent().getStringExtra("score");

		// initViews must run first, because initTitleAndList uses titleBar and paperList, which
		// are assigned there.
		initViews();
		initTitleAndList();
		loadPaperDetail();
	}

	@Override
	public void setPresenter(BaseBindable bindable) {
		// The cast means any BaseBindable other than a PaperDetailLoader throws ClassCastException
		// here.
		presenter = (PaperDetailLoader) bindable;
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		titleBar = (BaseTitleView) findViewById(R.id.titleBar);
		paperList = (ExpandableListView) findViewById(R.id.ex_paper_list);
		loadingDialog = new ProgressHud(this, "", 0);
	}

	/**
	 * 初始化标题和题目列表
	 */
	private void initTitleAndList() {
		titleBar.setLeftText("");
		titleBar.setTitle(getString(R.string.oralexam_detail_title));

		// 初始化列表
		adapter = new ProblemListAdapter(this, bigProblems);
		paperList.setGroupIndicator(null);
		paperList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// 拦截分组点击，使分组无法折叠
				return true;
			}
		});
		paperList.setAdapter(adapter);

		// 填充标题
		headerView = View.inflate(this, R.layout.module_list_group_paper_title, null);
		titleText = (TextView) headerView.findViewById(R.id.tv_paper_title);
		nicknameText = (TextView) headerView.findViewById(R.id.tv_nickname);
		scoreText = (TextView) headerView.findViewById(R.id.tv_score);
		timeText = (TextView) headerView.findViewById(R.id.tv_time);
		// The header stays hidden until fillHeader has data, so a failed load never shows an empty
		// header.
		headerView.setVisibility(View.GONE);
		paperList.addHeaderView(headerView);

		// 展开所有子项
		expandAllGroups();
	}

	/**
	 * 载入试卷信息
	 */
	private void loadPaperDetail() {
		loadingDialog.show();
		presenter.loadPaperDetail(bookId, paperNum, new PaperDetailLoader.PaperDetailCallback() {
			@Override
			public void onDetailLoaded(PaperDetailModule detailModule) {
				loadingDialog.dismiss();
				paperDetail = detailModule;
				fillHeader();

				// 注入列表
				bigProblems.clear();
				// The adapter's own list is refilled, then the adapter is notified. Groups are
				// expanded again afterwards because the new groups are not yet expanded.
				bigProblems.addAll(paperDetail.getTopic());
				adapter.notifyDataSetChanged();

				// 展开所有子项
				expandAllGroups();

			}

			@Override
			public void onDetailFailed(String msg) {
				loadingDialog.dismiss();
				// The loader's failure message is shown directly. The header stays hidden and the
				// list stays empty.
				ToastUtil.show(msg);
			}
		});
	}

	/**
	 * 展开所有子项
	 */
	private void expandAllGroups() {
		// The count comes from the list's adapter. On the first call from initTitleAndList the
		// list is still empty, so the count is 0 and nothing expands; the call after loading
		// expands every group.
		int count = paperList.getExpandableListAdapter().getGroupCount();
		for (int i = 0; i < count; i++) {
			paperList.expandGroup(i);
		}
	}

	/**
	 * 填充标题
	 */
	private void fillHeader() {
		if (paperDetail != null) {
			titleText.setText(paperDetail.getExamName());
			nicknameText.setText(paperDetail.getUserName());
			scoreText.setText(score);
			// getUserDate is used as milliseconds since the epoch and formatted as month, day and
			// 24-hour time. For example, 5 March at 14:07 local time becomes 03月05日 14:07.
			String date = new SimpleDateFormat("MM月dd日 HH:mm").format(new Date(paperDetail.getUserDate()));
			timeText.setText(date);
			headerView.setVisibility(View.VISIBLE);
		}
	}
}
