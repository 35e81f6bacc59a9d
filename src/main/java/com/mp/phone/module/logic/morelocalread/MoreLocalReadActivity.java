/*
 * Shows a grid of books fetched through MoreLocalReadViewModel. onCreate builds the views, shows a
 * loading spinner and attaches an adapter over an empty list, then starts the request. Both
 * callbacks close the spinner. Only a successful result replaces the list and the adapter, so a
 * failed load leaves the grid empty.
 */
package com.mp.phone.module.logic.morelocalread;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.mp.phone.R;
import com.mp.phone.module.base.BaseActivity;
import com.mp.phone.module.base.ui.adapter.ReadBookAdapter;
import com.mp.phone.module.base.ui.view.ProgressHud;
import com.mp.phone.module.logic.bean.LocalReadBookModel;
import com.mp.shared.common.bean.LocalReadModel;

import java.util.ArrayList;

public class MoreLocalReadActivity extends BaseActivity {

    private GridView gridView;
    private ReadBookAdapter adapter;
    /**
     * Starts empty so the first adapter has a list before any data arrives; on success it is
     * replaced, not filled.
     */
    private ArrayList<LocalReadBookModel> bookList = new ArrayList<>();
    private MoreLocalReadViewModel viewModel;
    private ImageView backButton;
    private ProgressHud loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTranslucentStatus();
        viewModel = new MoreLocalReadViewModel(this);
        setContentView(R.layout.ddb_local_read_more);
        // Must run before initGridView, which uses the gridView assigned here.
        initViews();
        initLoadingDialog();
        initGridView();
        // Runs last because both callbacks dismiss loadingDialog and update gridView, which must
        // already exist.
        loadBooks();
    }

    private void initLoadingDialog() {
        loadingDialog = new ProgressHud(this, "", R.drawable.uc_progressdialog_anim);
        loadingDialog.show();
    }

    private void initGridView() {
        adapter = new ReadBookAdapter(this, bookList);
        gridView.setAdapter(adapter);
    }

    private void initViews() {
        gridView = (GridView) findViewById(R.id.gv_localBook);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void loadBooks() {
        viewModel.loadLocalReadList(new MoreLocalReadViewModel.ResultCallback() {
            @Override
            public void onSuccess(LocalReadModel model) {
                // Dismisses only while the spinner is still showing, so this step is skipped if it
                // was already closed.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // The field now points to the model's list, but the adapter from initGridView
                // still holds the old empty list, so a new adapter is built and attached.
                bookList = model.getBooks();
                adapter = new ReadBookAdapter(MoreLocalReadActivity.this, bookList);
                gridView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure() {
                // On failure only the spinner closes; the grid keeps whatever adapter and list it
                // had.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

}
