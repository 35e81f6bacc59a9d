/*
 * Drives a shop search screen where one text field controls three lists: saved history when the
 * field is empty, live name suggestions while typing, and server results after a search is
 * submitted. Every text change switches which list is visible and, for non-empty text, asks the
 * repository for matching names. A search can be submitted from the keyboard action, the label
 * button, a history row or a suggestion row, and every one of these calls repository.search. That
 * call's callbacks run the loading dialog, fill the result list and refresh the history. Tapping a
 * result opens the book introduction screen for that item.
 */
package com.mp.phone.module.logic.shopsearch;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mp.phone.R;
import com.mp.phone.module.base.BaseActivity;
import com.mp.phone.module.base.BaseBindable;
import com.mp.phone.module.base.ui.adapter.AdapterViewHolder;
import com.mp.phone.module.base.ui.adapter.LoadMoreAdapter;
import com.mp.phone.module.base.ui.view.ProgressHud;
import com.mp.phone.module.base.ui.view.toast.ToastUtil;
import com.mp.phone.module.logic.baseview.deledit.EditTextWithDelete;
import com.mp.phone.module.logic.bean.ShopGoodDetailsModel;
import com.mp.phone.module.logic.bean.ShopGoodsListModel;
import com.mp.phone.module.logic.bean.ShopSearchModel;
import com.mp.phone.module.logic.bookintroduction.BookIntroductionActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both listener interfaces itself, so onClick and onItemClick tell the registered views
 * apart by view id.
 */
public class ShopSearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private EditTextWithDelete searchEdit;
    private TextView cancelView;
    private LinearLayout historyLayout;
    private ListView historyList;
    private RelativeLayout clearHistoryLayout;
    private ListView searchingList;
    private ListView resultList;
    private ProgressHud loadingDialog;

    /**
     * historyAdapter holds stored queries, searchAdapter holds name suggestions and resultAdapter
     * holds goods from the server; the text watcher reads historyAdapter's size to decide whether
     * the history section may be shown.
     */
    private LoadMoreAdapter historyAdapter;
    private LoadMoreAdapter searchAdapter;
    private LoadMoreAdapter resultAdapter;

    /**
     * Built in initCallbacks; the listeners read these fields only when they fire, so the fields
     * are null only until onCreate has finished.
     */
    private ShopSearchRepository.ResultCallback searchCallback;
    private ShopSearchRepository.ResultCallback resultCallback;
    private ShopSearchRepository.HistoryCallback historyCallback;

    /**
     * Set by setPresenter before any other setup, because the listeners and callbacks below all
     * call it.
     */
    private ShopSearchRepository repository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the keyboard opens with the screen; resultCallback later
        // switches the mode to hidden once a search runs.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_activity_shop_search);
        // The repository must exist before initViews registers listeners that call it and before
        // initHistoryCallback loads history through it.
        setPresenter(new ShopSearchRepository(this));
        initAdapters();
        initViews();
        // Runs after initViews because its onFinish hides history views that must already have
        // been found.
        initHistoryCallback();
        initCallbacks();
    }

    public void setPresenter(BaseBindable baseBindable) {
        // Any BaseBindable other than a ShopSearchRepository makes this cast throw
        // ClassCastException.
        repository = (ShopSearchRepository) baseBindable;
    }

    private void initAdapters() {
        // History rows and suggestion rows share one item layout; each adapter shows its own icon
        // and hides the other, so a recycled row never keeps the wrong icon.
        historyAdapter = new LoadMoreAdapter(this, R.layout.module_list_item_shop_history) {
            @Override
            protected void bindViewHolder(AdapterViewHolder holder, Object model) {
                ShopSearchModel shopSearchModel = (ShopSearchModel) model;
                ImageView iconSearch = (ImageView) holder.findViewById(R.id.iv_search);
                iconSearch.setVisibility(View.GONE);
                ImageView iconHistory = (ImageView) holder.findViewById(R.id.iv_history);
                iconHistory.setVisibility(View.VISIBLE);
                TextView textView = (TextView) holder.findViewById(R.id.tv_search);
                textView.setText(shopSearchModel.getName());
            }
        };

        searchAdapter = new LoadMoreAdapter(this, R.layout.module_list_item_shop_history) {
            @Override
            protected void bindViewHolder(AdapterViewHolder holder, Object model) {
                ShopSearchModel shopSearchModel = (ShopSearchModel) model;
                ImageView iconHistory = (ImageView) holder.findViewById(R.id.iv_history);
                iconHistory.setVisibility(View.GONE);
                ImageView iconSearch = (ImageView) holder.findViewById(R.id.iv_search);
                iconSearch.setVisibility(View.VISIBLE);
                TextView textView = (TextView) holder.findViewById(R.id.tv_search);
                // Reads the field at bind time, so rows that are rebound after more typing are
                // highlighted against the newest text.
                char[] chars = searchEdit.getText().toString().toCharArray();
                char[] tempChar = shopSearchModel.getName().toCharArray();
                SpannableString spannableString = new SpannableString(shopSearchModel.getName());

                // highlight every character of the name that also occurs in the typed text
                for (int i = 0; i < chars.length; i++) {
                    // For typed text "ab" and the name "cab", positions 1 and 2 each get a
                    // one-character span; a character typed twice adds a second span over the same
                    // positions.
                    for (int j = 0; j < tempChar.length; j++) {
                        if (chars[i] == tempChar[j]) {
                            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.rgb(243, 59, 34));
                            spannableString.setSpan(foregroundColorSpan, j, j + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
                textView.setText(spannableString);
            }
        };

        // Result rows use a separate layout and are filled from the goods model's photo, name,
        // author, introduction and read count.
        resultAdapter = new LoadMoreAdapter(this, R.layout.module_list_item_shop) {
            @Override
            protected void bindViewHolder(AdapterViewHolder holder, Object model) {
                ShopGoodDetailsModel shopGoodDetailsModel = (ShopGoodDetailsModel) model;
                ImageView bookFace = (ImageView) holder.findViewById(R.id.iv_bookFace);
                TextView bookName = (TextView) holder.findViewById(R.id.tv_bookName);
                TextView bookAuthor = (TextView) holder.findViewById(R.id.tv_bookAuthor);
                TextView bookIntroduction = (TextView) holder.findViewById(R.id.tv_bookIntroduction);
                TextView bookReadCount = (TextView) holder.findViewById(R.id.tv_bookReadNum);
                // Glide shows the default book drawable in place of the cover until the photo has
                // loaded.
                Glide.with(ShopSearchActivity.this).load(shopGoodDetailsModel.photo).placeholder(R.drawable.book_default).into(bookFace);
                bookName.setText(shopGoodDetailsModel.name);
                bookAuthor.setText(shopGoodDetailsModel.author);
                bookIntroduction.setText(shopGoodDetailsModel.introduction);
                bookReadCount.setText(shopGoodDetailsModel.readnum);
            }
        };
    }

    private void initViews() {
        searchEdit = findViewById(R.id.et_search_content);
        cancelView = findViewById(R.id.tv_cancel);
        historyLayout = findViewById(R.id.ll_history);
        historyList = findViewById(R.id.lv_history);
        clearHistoryLayout = findViewById(R.id.rl_clearHistory);
        searchingList = findViewById(R.id.lv_searching);
        resultList = findViewById(R.id.lv_search_result);
        historyList.setAdapter(historyAdapter);
        searchingList.setAdapter(searchAdapter);
        resultList.setAdapter(resultAdapter);
        cancelView.setOnClickListener(this);
        clearHistoryLayout.setOnClickListener(this);

        // Focus plus the always-visible input mode from onCreate lets the user type as soon as the
        // screen opens.
        searchEdit.requestFocus();
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // With empty text the history section reappears only if there is stored history,
                // so an empty history never leaves a bare header on screen.
                if (charSequence.length() == 0) {
                    if (historyAdapter.getItems().size() != 0) {
                        historyLayout.setVisibility(View.VISIBLE);
                        historyList.setVisibility(View.VISIBLE);
                        clearHistoryLayout.setVisibility(View.VISIBLE);
                    }
                    // The label text also serves as state: onClick compares it to decide between
                    // closing the screen and running a search.
                    cancelView.setText("取消");
                    searchingList.setVisibility(View.GONE);
                } else {
                    historyLayout.setVisibility(View.GONE);
                    historyList.setVisibility(View.GONE);
                    clearHistoryLayout.setVisibility(View.GONE);
                    searchingList.setVisibility(View.VISIBLE);
                    cancelView.setText("搜索");
                    // Suggestions come back synchronously through searchCallback, which replaces
                    // the whole suggestion list.
                    repository.searchShopNames(charSequence.toString(), searchCallback);
                }
                // Any edit, including setText from a tapped row, hides earlier results until the
                // next successful search shows the list again.
                resultList.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Fires for any editor action id, even when keyEvent is null; returning true
                // consumes the action.
                repository.search(searchEdit.getText().toString(), resultCallback, historyCallback);
                return true;
            }
        });
        historyList.setOnItemClickListener(this);
        searchingList.setOnItemClickListener(this);
        resultList.setOnItemClickListener(this);

        // One dialog shared by resultCallback's methods, and each method that ends a search
        // dismisses it.
        loadingDialog = new ProgressHud(this, "", 0);
    }

    private void initHistoryCallback() {
        // Reads stored history synchronously. An empty store reaches only onFinish, which hides
        // the history section. A non-empty store reaches only onSuccess, which fills the adapter
        // and leaves visibility unchanged.
        repository.loadSearchHistory(new ShopSearchRepository.ResultCallback<ArrayList<ShopSearchModel>>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ArrayList<ShopSearchModel> shopSearchModels) {
                historyAdapter.clear();
                historyAdapter.addItems(shopSearchModels);
                historyAdapter.notifyDataSetChanged();
            }


            @Override
            public void onError(String s) {

            }

            @Override
            public void onFinish() {
                historyLayout.setVisibility(View.GONE);
                historyList.setVisibility(View.GONE);
                clearHistoryLayout.setVisibility(View.GONE);
            }
        });
    }

    private void initCallbacks() {


        searchCallback = new ShopSearchRepository.ResultCallback<ArrayList<ShopSearchModel>>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ArrayList<ShopSearchModel> shopSearchModels) {
                searchAdapter.clear();
                searchAdapter.addItems(shopSearchModels);
                searchAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String s) {

            }

            @Override
            public void onFinish() {

            }

        };

        resultCallback = new ShopSearchRepository.ResultCallback<ShopGoodsListModel>() {
            @Override
            public void onStart() {
                // Runs first on every search, before the blank-query check, so the dialog also
                // appears for a blank query and onError closes it again.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                loadingDialog.show();
            }

            @Override
            public void onSuccess(ShopGoodsListModel shopGoodsListModel) {
                loadingDialog.dismiss();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                // Made visible before it is filled, so a search with no matches shows an empty
                // list instead of keeping the list hidden.
                resultList.setVisibility(View.VISIBLE);
                resultAdapter.clear();
                // Copies the items into a new list so a null items field becomes an empty list,
                // and addItems then gets a real list instead of null.
                ArrayList<ShopGoodDetailsModel> temp = new ArrayList<>();
                if (shopGoodsListModel.items != null) {
                    for (ShopGoodDetailsModel goodDetailsModel : shopGoodsListModel.items) {
                        temp.add(goodDetailsModel);
                    }
                }
                shopGoodsListModel.items = temp;
                resultAdapter.addItems(shopGoodsListModel.items);
                resultAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String s) {
                loadingDialog.dismiss();
                ToastUtil.show(s);
            }

            @Override
            public void onFinish() {
                // Reached after each network reply or failure but not after a blank-query error;
                // it closes the suggestions that setText from a tapped row had reopened.
                loadingDialog.dismiss();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                searchingList.setVisibility(View.GONE);
                searchAdapter.clear();
                searchAdapter.notifyDataSetChanged();
            }

        };

        // Called synchronously from saveSearchHistory with the newest-first list before the
        // network request is sent; visibility stays with the text watcher, which hides history
        // while text is present.
        historyCallback = new ShopSearchRepository.HistoryCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoaded(List<ShopSearchModel> histories) {
                historyAdapter.clear();
                historyAdapter.addItems(histories);
                historyAdapter.notifyDataSetChanged();
            }
        };

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_clearHistory:
                // Clears stored history and the adapter together; once the adapter is empty, the
                // watcher's empty-text branch no longer shows the section again.
                repository.clearSearchHistory();
                historyAdapter.clear();
                historyAdapter.notifyDataSetChanged();
                historyLayout.setVisibility(View.GONE);
                historyList.setVisibility(View.GONE);
                clearHistoryLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_cancel:
                // The text watcher set this label: the cancel label closes the screen and the
                // search label runs a search on the current text.
                if ("取消".equals(cancelView.getText())) {
                    finish();
                } else if ("搜索".equals(cancelView.getText())) {
                    repository.search(searchEdit.getText().toString(), resultCallback, historyCallback);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        switch (adapterView.getId()) {
            case R.id.lv_history:
                ShopSearchModel shopSearchModel = (ShopSearchModel) historyAdapter.getItems().get(position);
                // setText runs the text watcher first, which hides results and reopens suggestions
                // for this name; resultCallback.onFinish then closes the suggestions.
                searchEdit.setText(shopSearchModel.getName());
                repository.search(shopSearchModel.getName(), resultCallback, historyCallback);
                break;
            case R.id.lv_searching:
                ShopSearchModel shopSearchModel1 = (ShopSearchModel) searchAdapter.getItems().get(position);
                searchEdit.setText(shopSearchModel1.getName());
                repository.search(shopSearchModel1.getName(), resultCallback, historyCallback);
                break;
            case R.id.lv_search_result:
                // position indexes resultAdapter's items, the same list that
                // resultCallback.onSuccess filled.
                openDetails(position);
                break;
        }
    }

    /**
     * Opens the details of the item at this position in resultList.
     */
    private void openDetails(int position) {
        ShopGoodDetailsModel shopGoodDetailsModel = (ShopGoodDetailsModel) resultAdapter.getItems().get(position);
        Intent intent = new Intent(this, BookIntroductionActivity.class);
        intent.putExtra("canOral", shopGoodDetailsModel.hasSpeakingEvaluation);
        intent.putExtra("goodId", shopGoodDetailsModel.id);
        intent.putExtra("title", shopGoodDetailsModel.displayName);
        startActivity(intent);
    }
}
