/*
 * Lists the papers of one book. The book id and name come from the launching intent,
 * PaperListLoader fetches the papers, and tapping a row opens PaperDetailsActivity for that paper.
 * The activity keeps its own papers list alongside the adapter so a tapped position can be mapped
 * back to its Paper. The load callback fills that list before handing it to the adapter.
 */
package com.mp.phone.module.logic.oralexam;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mp.phone.R;
import com.mp.phone.module.base.BaseActivity;
import com.mp.phone.module.base.BaseBindable;
import com.mp.phone.module.base.ui.view.ProgressHud;
import com.mp.phone.module.base.ui.view.toast.ToastUtil;
import com.mp.shared.common.bean.Paper;
import com.mp.shared.common.bean.PaperListModel;
import com.mp.sharedandroid.util.DecimalUtils;

import java.util.ArrayList;

/**
 * 试卷列表
 */
public class PaperListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * 预设控件
	 */
	protected TextView titleText;
	protected TextView bookNameText;
	protected TextView timesText;
	protected TextView scoreText;
	protected TextView rankText;
	protected ImageView bookImage;
	protected ListView bookList;

	private PaperListLoader presenter;
	private PaperListAdapter adapter;
	private String bookId;
	private String bookName;
	private ProgressHud loadingDialog;

	/**
	 * onItemClick indexes this list by list position, so it must hold the same items, in the same
	 * order, as the adapter.
	 */
	private ArrayList<Paper> papers = new ArrayList<Paper>();

	@Override
	public void setPresenter(BaseBindable bindable) {
		presenter = (PaperListLoader) bindable;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paper_list);

		// The presenter is set before loadPapers, which uses it.
		setPresenter(new PaperListLoader(this));

		bookId = getIntent().getStringExtra("bookid");
		bookName = getIntent().getStringExtra("bookname");
		initViews();

		// 载入数据
		loadPapers();
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		titleText = (TextView) findViewById(R.id.tv_title);
		bookNameText = (TextView) findViewById(R.id.tv_book_name);
		timesText = (TextView) findViewById(R.id.tv_book_times_num);
		scoreText = (TextView) findViewById(R.id.tv_book_score_num);
		rankText = (TextView) findViewById(R.id.tv_book_rank_num);
		bookImage = (ImageView) findViewById(R.id.iv_exam_book);
		bookList = (ListView) findViewById(R.id.lv_book_list);
		adapter = new PaperListAdapter(this);
		bookList.setAdapter(adapter);
		bookList.setOnItemClickListener(this);
		loadingDialog = new ProgressHud(this, "", 0);

		// 填充预设数据
		titleText.setText(bookName);
		// The book name from the intent is used both as the screen title and as the book label.
		bookNameText.setText(bookName);
	}

	/**
	 * 获得指定书本的试卷列表
	 */
	private void loadPapers() {
		loadingDialog.show();
		presenter.loadPaperList(bookId, new PaperListLoader.PaperListCallback() {
			@Override
			public void onListLoaded(PaperListModel listModel) {
				// The list is cleared first so that a repeated load replaces the papers instead of
				// appending to them.
				papers.clear();
				papers.addAll(listModel.getPapers());

				// 加载完毕，显示界面
				loadingDialog.dismiss();
				Log.v("PaperListActivity", "onSuccess");
				adapter.replaceData(papers);
			}

			@Override
			public void onListFailed(String msg) {
				loadingDialog.dismiss();
				Log.v("PaperListActivity", "onFailed");
				// A fixed resource message is shown; the loader's msg is not displayed.
				ToastUtil.show(getText(R.string.oralexam_get_paper_failed).toString());
			}
		});
	}

	public void onBack(View v) {
		Log.d("PaperListActivity", "onBack");
		// Closes only this screen, which returns to whatever started it.
		this.finish();
	}

	public void onShare(View v) {
		Log.d("PaperListActivity", "onShare");
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Intent intent = new Intent(this, PaperDetailsActivity.class);
		intent.putExtra("bookid", bookId);
		// Both extras are sent as strings. The score goes through DecimalUtils.roundFloat with 2
		// before concatenation, and PaperDetailsActivity displays that string unchanged.
		intent.putExtra("num", "" + papers.get(position).getNum());
		intent.putExtra("score", "" + DecimalUtils.roundFloat(papers.get(position).getScore(), 2));
		startActivity(intent);
	}
}
