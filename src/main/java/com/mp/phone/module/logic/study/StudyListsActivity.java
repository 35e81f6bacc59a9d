/*
 * Lists weekly study reports grouped by month in an expandable list, with a loading indicator
 * shown until the request answers. Tapping a week opens the week-details screen, passing a title
 * plus that week's start and end dates. When data arrives, the list field is replaced and a new
 * adapter is attached to it.
 */
package com.mp.phone.module.logic.study;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.mp.phone.R;
import com.mp.phone.module.base.BaseActivity;
import com.mp.phone.module.base.ui.adapter.StudyWeekAdapter;
import com.mp.phone.module.base.ui.view.ProgressHud;
import com.mp.phone.module.logic.studyweekdetails.StudyWeekDetailsActivity;
import com.mp.shared.common.NetworkResult;
import com.mp.shared.common.bean.StudyNewsListModel;

import java.util.ArrayList;

public class StudyListsActivity extends BaseActivity implements View.OnClickListener {

  /**
   * Starts empty so the first adapter has a list to bind to. It is later replaced by the list from
   * the response, and the child click listener reads this field at click time.
   */
  private ArrayList<StudyNewsListModel> studyNewsList = new ArrayList<>();
  private StudyWeekAdapter adapter;
  private StudyListsViewModel viewModel;
  private ExpandableListView.OnChildClickListener childClickListener;
  private ProgressHud loadingDialog;
  private ExpandableListView listView;
  private ImageView backButton;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Created before the views because loadStudyNews, the last step below, needs it.
    viewModel = new StudyListsViewModel(this);
    setTranslucentStatus();
    setContentView(R.layout.activity_studynews);
    // Must run first, because the listener and adapter steps use the views it looks up, and it
    // shows the loading dialog that the callbacks dismiss.
    initViews();
    setListeners();
    initAdapter();
    loadStudyNews();
  }

  private void setListeners() {
    backButton.setOnClickListener(this);
  }

  private void initAdapter() {
    adapter = new StudyWeekAdapter(this, studyNewsList);
    listView.setAdapter(adapter);
    // A null group indicator hides the expandable list's default arrow.
    listView.setGroupIndicator(null);
  }


  private void loadStudyNews() {
    viewModel.loadStudyNews(new StudyListsViewModel.StudyListsCallback() {
      @Override
      public void onSuccess(NetworkResult<ArrayList<StudyNewsListModel>> result) {
        loadingDialog.dismiss();
        if (result != null && result.isGood()) {
          // The old list is emptied before the reference moves to the response data. The adapter
          // is rebuilt because the previous one still points at the old list.
          studyNewsList.clear();
          studyNewsList = result.getData();
          adapter = new StudyWeekAdapter(StudyListsActivity.this, studyNewsList);
          listView.setAdapter(adapter);
        } else {
          Log.d("study", "error result");
        }
      }

      @Override
      public void onError() {
        loadingDialog.dismiss();
      }
    });


    childClickListener = new ExpandableListView.OnChildClickListener() {
      @Override
      public boolean onChildClick(ExpandableListView parent, View
        v, int groupPosition, int childPosition,
                                  long id) {
        Intent intent = new Intent(StudyListsActivity.this, StudyWeekDetailsActivity.class);
        // The title combines the group's month with a Chinese numeral for the child position,
        // converted by StudyWeekAdapter.
        intent.putExtra("title", String.format("%2d 月份第%s次学情周报", studyNewsList.get(groupPosition).getMonth(),
          StudyWeekAdapter.toChineseNumeral(childPosition)));
        intent.putExtra("start", studyNewsList.get(groupPosition).getWeeklyList().get(childPosition).getStartDate());
        intent.putExtra("end", studyNewsList.get(groupPosition).getWeeklyList().get(childPosition).getEndDate());
        startActivity(intent);
        // Returning false reports the click as unhandled to the list view.
        return false;
      }
    };
    listView.setOnChildClickListener(childClickListener);

  }

  private void initViews() {
    listView = (ExpandableListView) findViewById(R.id.ex_times);
    loadingDialog = new ProgressHud(this, "", 0);
    loadingDialog.show();
    backButton = (ImageView) findViewById(R.id.iv_back);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_back:
        finish();
        break;
    }
  }
}
