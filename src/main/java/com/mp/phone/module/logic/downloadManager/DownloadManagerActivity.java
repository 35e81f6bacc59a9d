/*
 * Lists the books cached on the Bluetooth-connected device in a grid, shows storage use, lets the
 * user pause or resume a download and delete books in a multi-select edit mode. onCreate wires the
 * CacheBookDownloader presenter, registers a broadcast receiver, asks for all downloads and starts
 * a 15-second retry timer. A download-list broadcast cancels the timer and flows through
 * handleDownloadList, parseBookList and showBooks into the adapter. Progress broadcasts go to
 * updateProgress, or first send the next batch of pending deletes. The click handlers share
 * cacheBooks, selectCount, isEdited and isSelectAll, and each mode switch must reset them together
 * with the header views.
 */
package com.mp.phone.module.logic.downloadManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mp.phone.R;
import com.mp.phone.module.base.BaseActivity;
import com.mp.phone.module.base.BaseBindable;
import com.mp.phone.module.base.bluetooth.BluetoothManager;
import com.mp.phone.module.base.bluetooth.SendRequestToPen;
import com.mp.phone.module.base.ui.adapter.AdapterViewHolder;
import com.mp.phone.module.base.ui.adapter.LoadMoreAdapter;
import com.mp.phone.module.base.ui.view.ProgressHud;
import com.mp.phone.module.base.ui.view.toast.ToastUtil;
import com.mp.phone.module.logic.bean.CacheBookModel;
import com.mp.shared.common.bean.ShopGoodDetailsModel;
import com.mp.sharedandroid.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadManagerActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

  protected TextView cancelText;
  protected TextView selectAllText;
  protected TextView deleteText;
  protected TextView totalSpaceText;
  protected TextView surplusSpaceText;
  protected TextView deleteCancelText;
  protected TextView deleteConfirmText;
  protected GridView bookGrid;
  /**
   * Assigned only through setPresenter, which onCreate calls before anything else uses it.
   */
  private CacheBookDownloader dataManager;
  private ProgressBar spaceProgress;
  private LinearLayout leftBackLayout;
  private LinearLayout deleteLayout;
  private ImageView coverImage;
  private LoadMoreAdapter bookAdapter;
  private ImageView editImage;
  private RelativeLayout emptyLayout;
  private RelativeLayout disconnectLayout;
  private ProgressHud mLoading;

  /**
   * True while the grid is in selection mode; the adapter then draws check marks instead of
   * download state.
   */
  private boolean isEdited = false;
  /**
   * When true the adapter draws every item checked, whatever each book's isCheck says.
   */
  private boolean isSelectAll = false;
  /**
   * Number of checked books; compared with cacheBooks.size() to pick the select-all label and, on
   * confirm, whether to clear everything.
   */
  private int selectCount = 0;

  /**
   * The list bound to the adapter; showBooks replaces this reference rather than copying into it,
   * so click positions index the same list the grid shows.
   */
  private ArrayList<CacheBookModel> cacheBooks = new ArrayList<>();
  private ArrayList<String> bookIds = new ArrayList<>();
  private ArrayList<String> notAddList = new ArrayList<>();
  /**
   * Books still waiting to be sent in a delete request; deleteChecked drains it, possibly across
   * several update broadcasts.
   */
  private ArrayList<CacheBookModel> deleteCacheBooks = new ArrayList<>();
  private boolean isDeleting = false;
  private boolean isAddNewBook = false;
  private String newBookId;
  /**
   * Copy of the last parsed download list, handed to the presenter in handleDownloadList.
   */
  private ArrayList cacheBooksAll = new ArrayList();

  private Handler mHandler = new Handler();
  private boolean firstRequest = true;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ddbdownload_manager_activity);
    setPresenter(new CacheBookDownloader(this));
    initAdapter();
    registerReceivers();
    // The timer is started before initViews, but it first runs after 15 seconds, by which time
    // mLoading exists.
    dataManager.loadAllDownloads();
    mHandler.postDelayed(timerTask, 15 * 1000);
    initViews();
  }

  private void initViews() {

    leftBackLayout = (LinearLayout) findViewById(R.id.ll_leftBack);
    cancelText = (TextView) findViewById(R.id.tv_left_cancel);
    selectAllText = (TextView) findViewById(R.id.tv_right_all);
    editImage = (ImageView) findViewById(R.id.iv_right_edit);

    totalSpaceText = (TextView) findViewById(R.id.tv_totalSpace);
    surplusSpaceText = (TextView) findViewById(R.id.tv_surplusSpace);
    spaceProgress = (ProgressBar) findViewById(R.id.pb_cacheSpace);
    deleteText = (TextView) findViewById(R.id.tv_delete);
    bookGrid = (GridView) findViewById(R.id.gv_cacheBook);
    bookGrid.setAdapter(bookAdapter);

    deleteLayout = (LinearLayout) findViewById(R.id.ll_delete);
    deleteCancelText = (TextView) findViewById(R.id.tv_delete_cancel);
    deleteConfirmText = (TextView) findViewById(R.id.tv_delete_confirm);
    coverImage = (ImageView) findViewById(R.id.iv_cover);

    emptyLayout = (RelativeLayout) findViewById(R.id.rl_empty);
    disconnectLayout = (RelativeLayout) findViewById(R.id.rl_disconnect);
    // Initial banner state comes from the static connection flag; later changes arrive as connect
    // success and error broadcasts.
    if (BluetoothManager.isConnected) {
      disconnectLayout.setVisibility(View.GONE);
    } else {
      disconnectLayout.setVisibility(View.VISIBLE);
    }

    bookGrid.setOnItemLongClickListener(this);
    bookGrid.setOnItemClickListener(this);

    cancelText.setOnClickListener(this);
    leftBackLayout.setOnClickListener(this);
    selectAllText.setOnClickListener(this);
    editImage.setOnClickListener(this);
    deleteText.setOnClickListener(this);
    deleteCancelText.setOnClickListener(this);
    deleteConfirmText.setOnClickListener(this);
    disconnectLayout.setOnClickListener(this);
    updateSpaceInfo();

    // The HUD stays up until the receiver gets a connection or list broadcast, or the timer gives
    // up on its second timeout.
    mLoading = new ProgressHud(this, "", 0);
    mLoading.show();
  }

  /**
   * Fills the total and remaining labels and sets the bar to the used percentage, skipped when
   * either value is null or the unknown marker.
   */
  private void updateSpaceInfo() {
    String allSpace = dataManager.getAllSpace();
    String surplusSpace = dataManager.getSurplusSpace();
    totalSpaceText.setText("总空间：" + allSpace+"，");
    surplusSpaceText.setText("剩余：" + surplusSpace);
    if (!"未知".equals(allSpace) && !"未知".equals(surplusSpace) && allSpace != null && surplusSpace != null) {
      // Takes the number before the first "G"; for total "16.0G" and remaining "4.0G", use = (16 -
      // 4) / 16 * 100 = 75, so the bar shows 75.
      float totalSize = Float.valueOf(allSpace.substring(0, allSpace.indexOf("G")));
      float surplusSize = Float.valueOf(surplusSpace.substring(0, surplusSpace.indexOf("G")));
      float use = ((totalSize - surplusSize) / totalSize) * 100;
      spaceProgress.setProgress((int) use);
    }
  }

  private void registerReceivers() {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.jalnorio.app_connect_success_action");
    intentFilter.addAction("com.jalnorio.app_connect_error_action");
    intentFilter.addAction("com.jalnorio.get_download_list_action");
    intentFilter.addAction("com.jalnorio.update_download_list_action");
    intentFilter.addAction("com.jalnorio.app.connect_state_change_action");
    // API 33 added the export flag; RECEIVER_NOT_EXPORTED lets only broadcasts from this app reach
    // the receiver.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      this.registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      this.registerReceiver(mReceiver, intentFilter);
    }
  }

  private void initAdapter() {
    bookAdapter = new LoadMoreAdapter(this, R.layout.gv_cache_book_item) {
      @Override
      protected void bindViewHolder(AdapterViewHolder holder, Object item) {
        final CacheBookModel cacheBook = (CacheBookModel) item;
        final ImageView bookFaceImage = (ImageView) holder.findViewById(R.id.iv_bookFace);
        ImageView coverImage = (ImageView) holder.findViewById(R.id.iv_cover);
        ImageView downloadImage = (ImageView) holder.findViewById(R.id.iv_download);
        RelativeLayout downloadingLayout = (RelativeLayout) holder.findViewById(R.id.rl_downloading);
        ImageView checkImage = (ImageView) holder.findViewById(R.id.iv_check);
        ProgressBar progressBar = (ProgressBar) holder.findViewById(R.id.pb_download);
        final TextView bookNameText = (TextView) holder.findViewById(R.id.tv_bookName);
        TextView spaceText = (TextView) holder.findViewById(R.id.tv_size);

        Glide.with(DownloadManagerActivity.this).load(cacheBook.getPhoto())
            .listener(new RequestListener<String, GlideDrawable>() {
              // When the cover URL fails, the presenter fetches the goods details and the cover
              // and name are replaced from them; returning true marks the failure handled so Glide
              // does not apply its own error handling.
              @Override
              public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                dataManager.loadGoodDetails(cacheBook, new CacheBookDownloader.ShopDetailCallback() {
                  @Override
                  public void onSuccess(ShopGoodDetailsModel bean) {
                    Glide.with(DownloadManagerActivity.this).load(bean.photo).into(bookFaceImage);
                    bookNameText.setText(bean.name);
                  }

                  @Override
                  public void onFailure() {

                  }
                });
                return true;
              }

              @Override
              public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                               boolean isFromMemoryCache, boolean isFirstResource) {
                // Returning false lets Glide put the loaded image into the view as usual.
                return false;
              }
            }).into(bookFaceImage);
        bookNameText.setText(cacheBook.getName());
        String totalSize = FileUtils.formatSize(cacheBook.getTotalSize());
        String currentSize = FileUtils.formatSize(cacheBook.getDownloadSize());
        spaceText.setText(currentSize + "/" + totalSize);
        progressBar.setProgress(cacheBook.getProgress());

        if (isEdited) {
          downloadingLayout.setVisibility(View.GONE);
          downloadImage.setVisibility(View.GONE);
          progressBar.setVisibility(View.GONE);
          checkImage.setVisibility(View.VISIBLE);
          coverImage.setVisibility(View.VISIBLE);

          // Select-all overrides per-book flags so the whole grid turns checked at once without
          // waiting on each model.
          if (isSelectAll) {
            checkImage.setImageResource(R.drawable.cache_checked);
          } else {
            if (cacheBook.isCheck) {
              checkImage.setImageResource(R.drawable.cache_checked);
            } else {
              checkImage.setImageResource(R.drawable.cache_check);
            }
          }

        } else {
          checkImage.setVisibility(View.GONE);
          progressBar.setVisibility(View.VISIBLE);
          // Status "0" or finish "1" counts as complete: size shows total/total and every overlay
          // and the bar are hidden.
          if ("0".equals(cacheBook.getStatus()) || "1".equals(cacheBook.getFinish())) {
            spaceText.setText(totalSize + "/" + totalSize);
            downloadImage.setVisibility(View.GONE);
            downloadingLayout.setVisibility(View.GONE);
            coverImage.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
          } else if ("0".equals(cacheBook.getFinish())) {
            downloadImage.setVisibility(View.GONE);
            downloadingLayout.setVisibility(View.VISIBLE);
            coverImage.setVisibility(View.VISIBLE);
          } else {
            // Remaining cases map status to an overlay: "1" downloading, "2" pause icon, "3" wait
            // icon, "4" fail icon; any other status leaves the views as last set.
            if ("1".equals(cacheBook.getStatus())) {
              downloadImage.setVisibility(View.GONE);
              downloadingLayout.setVisibility(View.VISIBLE);
              coverImage.setVisibility(View.VISIBLE);
            } else if ("2".equals(cacheBook.getStatus())) {
              downloadingLayout.setVisibility(View.GONE);
              downloadImage.setVisibility(View.VISIBLE);
              downloadImage.setImageResource(R.drawable.cache_pause);
              coverImage.setVisibility(View.VISIBLE);
            } else if ("3".equals(cacheBook.getStatus())) {
              downloadingLayout.setVisibility(View.GONE);
              downloadImage.setVisibility(View.VISIBLE);
              downloadImage.setImageResource(R.drawable.cache_wait);
              coverImage.setVisibility(View.VISIBLE);
            } else if ("4".equals(cacheBook.getStatus())) {
              downloadingLayout.setVisibility(View.GONE);
              downloadImage.setVisibility(View.VISIBLE);
              downloadImage.setImageResource(R.drawable.cache_fail);
              coverImage.setVisibility(View.VISIBLE);
            }
          }
        }

      }
    };
  }

  @Override
  public void onClick(View v) {

    switch (v.getId()) {
      case R.id.ll_leftBack:
        finish();
        break;
      case R.id.iv_right_edit:
        //编辑
        editImage.setVisibility(View.GONE);
        leftBackLayout.setVisibility(View.GONE);
        cancelText.setVisibility(View.VISIBLE);
        selectAllText.setVisibility(View.VISIBLE);
        selectAllText.setText("全选");
        isSelectAll = false;
        // Toggled, not set; this branch runs from normal mode because the edit icon is hidden
        // while editing.
        isEdited = !isEdited;
        bookAdapter.notifyDataSetChanged();
        break;
      case R.id.tv_right_all:
        //全选
        if (!isSelectAll) {
          selectAllText.setText("取消全选");
          totalSpaceText.setVisibility(View.GONE);
          surplusSpaceText.setVisibility(View.GONE);
          spaceProgress.setVisibility(View.GONE);
          deleteText.setVisibility(View.VISIBLE);
          // Label counts all books, e.g. 4 books gives "删除（4）", matching selectCount set below.
          deleteText.setText("删除（" + cacheBooks.size() + "）");
          for (int i = 0; i < cacheBooks.size(); i++) {
            cacheBooks.get(i).isCheck = true;
          }
          selectCount = cacheBooks.size();
        } else {
          selectAllText.setText("全选");
          totalSpaceText.setVisibility(View.VISIBLE);
          surplusSpaceText.setVisibility(View.VISIBLE);
          spaceProgress.setVisibility(View.VISIBLE);
          deleteText.setVisibility(View.GONE);
          for (int i = 0; i < cacheBooks.size(); i++) {
            cacheBooks.get(i).isCheck = false;
          }
          selectCount = 0;
        }
        bookAdapter.notifyDataSetChanged();
        isSelectAll = !isSelectAll;
        break;
      case R.id.tv_left_cancel:
        //取消编辑
        editImage.setVisibility(View.VISIBLE);
        leftBackLayout.setVisibility(View.VISIBLE);
        cancelText.setVisibility(View.GONE);
        selectAllText.setVisibility(View.GONE);
        totalSpaceText.setVisibility(View.VISIBLE);
        surplusSpaceText.setVisibility(View.VISIBLE);
        spaceProgress.setVisibility(View.VISIBLE);
        deleteText.setVisibility(View.GONE);
        isEdited = !isEdited;
        isSelectAll = false;
        selectCount = 0;
        for (int i = 0; i < cacheBooks.size(); i++) {
          cacheBooks.get(i).isCheck = false;
        }
        bookAdapter.notifyDataSetChanged();
        break;
      case R.id.tv_delete:
        //展示删除页面
        deleteLayout.setVisibility(View.VISIBLE);
        coverImage.setVisibility(View.VISIBLE);
        // Header actions are disabled while the confirmation panel is open so selection cannot
        // change underneath it.
        cancelText.setClickable(false);
        selectAllText.setClickable(false);
        break;
      case R.id.tv_delete_cancel:
        deleteLayout.setVisibility(View.GONE);
        coverImage.setVisibility(View.GONE);
        cancelText.setClickable(true);
        selectAllText.setClickable(true);
        break;
      case R.id.tv_delete_confirm:

        // Equal counts take the clear-all path; e.g. 3 of 3 checked calls clearDownloads and
        // empties the local list without a per-book request.
        if (selectCount == cacheBooks.size()) {
          //已选中全部，则删除所有文件
          dataManager.clearDownloads();
          cacheBooks.clear();
        } else {
          //删除选中的
          for (int i = 0; i < cacheBooks.size(); i++) {
            if (cacheBooks.get(i).isCheck) {
              deleteCacheBooks.add(cacheBooks.get(i));
            }
          }
          // Books leave the grid at once; the HUD and isDeleting remain until an update broadcast
          // finds the pending list empty.
          cacheBooks.removeAll(deleteCacheBooks);
          mLoading.show();
          isDeleting = true;
          // The presenter gets the same list that deleteChecked later drains.
          dataManager.saveCacheBooks(deleteCacheBooks);
          deleteChecked();
        }
        selectCount = 0;
        deleteLayout.setVisibility(View.GONE);
        coverImage.setVisibility(View.GONE);
        editImage.setVisibility(View.VISIBLE);
        leftBackLayout.setVisibility(View.VISIBLE);
        cancelText.setVisibility(View.GONE);
        selectAllText.setVisibility(View.GONE);
        totalSpaceText.setVisibility(View.VISIBLE);
        surplusSpaceText.setVisibility(View.VISIBLE);
        spaceProgress.setVisibility(View.VISIBLE);
        deleteText.setVisibility(View.GONE);
        cancelText.setClickable(true);
        selectAllText.setClickable(true);
        // Confirm is only reachable from edit mode, so this toggle returns to normal mode.
        isEdited = !isEdited;
        isSelectAll = false;
        // Re-binds the reduced list and switches to the empty layout when nothing is left.
        showBooks(cacheBooks);
        break;
      case R.id.rl_disconnect:
        break;
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    // Position maps straight into cacheBooks because showBooks fills the adapter from that list in
    // order.
    CacheBookModel cacheBook = cacheBooks.get(position);

    if (!isEdited) {//正常模式
      if ("0".equals(cacheBook.getStatus())) {
        ToastUtil.show("下载已完成");
        return;
      } else if ("1".equals(cacheBook.getStatus())) {
        // Status is changed locally right away so the grid reflects the request before any
        // progress broadcast arrives.
        SendRequestToPen.pauseDownload(cacheBook.getId());
        cacheBook.setStatus("2");
      } else if ("2".equals(cacheBook.getStatus())) {
        SendRequestToPen.beginDownload(cacheBook.getId());
        cacheBook.setStatus("1");
      } else if ("3".equals(cacheBook.getStatus())) {
        SendRequestToPen.beginDownload(cacheBook.getId());
        cacheBook.setStatus("1");
      } else if ("4".equals(cacheBook.getStatus())) {
        ToastUtil.show("下载失败，请删除后重新下载");
        return;
      }
    } else {//编辑模式
      if (cacheBook.isCheck) {
        cacheBook.isCheck = false;
        selectCount--;
      } else {
        cacheBook.isCheck = true;
        selectCount++;
      }
    }

    // Runs after either mode and derives the header from selectCount; e.g. 2 of 3 checked shows
    // "全选" and "删除（2）", 3 of 3 shows "取消全选".
    if (selectCount > 0) {
      if (selectCount == cacheBooks.size()) {
        isSelectAll = true;
        selectAllText.setText("取消全选");
      } else {
        isSelectAll = false;
        selectAllText.setText("全选");
      }
      totalSpaceText.setVisibility(View.GONE);
      surplusSpaceText.setVisibility(View.GONE);
      spaceProgress.setVisibility(View.GONE);
      deleteText.setVisibility(View.VISIBLE);
      deleteText.setText("删除（" + selectCount + "）");
    } else {
      totalSpaceText.setVisibility(View.VISIBLE);
      surplusSpaceText.setVisibility(View.VISIBLE);
      spaceProgress.setVisibility(View.VISIBLE);
      deleteText.setVisibility(View.GONE);
    }

    bookAdapter.notifyDataSetChanged();
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

    // Long press enters edit mode with the pressed book checked and the count set to 1.
    isEdited = true;
    cacheBooks.get(position).isCheck = true;
    selectCount = 1;

    editImage.setVisibility(View.GONE);
    leftBackLayout.setVisibility(View.GONE);
    cancelText.setVisibility(View.VISIBLE);
    selectAllText.setVisibility(View.VISIBLE);
    selectAllText.setText("全选");
    totalSpaceText.setVisibility(View.GONE);
    surplusSpaceText.setVisibility(View.GONE);
    spaceProgress.setVisibility(View.GONE);
    deleteText.setVisibility(View.VISIBLE);
    deleteText.setText("删除（" + selectCount + "）");

    bookAdapter.notifyDataSetChanged();

    // Returning true consumes the press so onItemClick does not also fire.
    return true;
  }

  @Override
  public void onBackPressed() {
    // Back in edit mode leaves selection and clears all checks, the same reset as the cancel
    // button; otherwise it closes the screen.
    if (isEdited) {
      editImage.setVisibility(View.VISIBLE);
      leftBackLayout.setVisibility(View.VISIBLE);
      cancelText.setVisibility(View.GONE);
      selectAllText.setVisibility(View.GONE);
      totalSpaceText.setVisibility(View.VISIBLE);
      surplusSpaceText.setVisibility(View.VISIBLE);
      spaceProgress.setVisibility(View.VISIBLE);
      deleteText.setVisibility(View.GONE);
      isEdited = !isEdited;
      isSelectAll = false;
      selectCount = 0;
      for (int i = 0; i < cacheBooks.size(); i++) {
        cacheBooks.get(i).isCheck = false;
      }
      bookAdapter.notifyDataSetChanged();
    } else {
      finish();
    }
  }

  /**
   * Shows the empty layout for an empty list and rebinds the adapter; if the adapter were null it
   * is only created, not filled.
   */
  private void showBooks(List data) {
    if (bookAdapter == null) {
      initAdapter();
    } else {
      if (data.size() > 0) {
        emptyLayout.setVisibility(View.GONE);
        editImage.setVisibility(View.VISIBLE);
      } else {
        editImage.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
      }

      // The cast needs an ArrayList, which Gson builds for a List type.
      cacheBooks = (ArrayList<CacheBookModel>) data;
      bookAdapter.clear();
      bookAdapter.addItems(cacheBooks);
      bookAdapter.notifyDataSetChanged();
    }
  }


  /**
   * Shows the previously parsed list first, then parses the new message, which rebinds the grid,
   * and passes both lists to the presenter.
   */
  private void handleDownloadList(String downloadList) {
    showBooks(cacheBooksAll);
    parseBookList(downloadList);

    dataManager.loadBookList(downloadList, cacheBooksAll, bookIds, new CacheBookDownloader.CacheBookCallback() {
      @Override
      public void onBookLoaded(CacheBookModel bookModel) {
      }
    });
  }

  private void parseBookList(String downloadList) {
    try {
      JSONObject downloadListJson = new JSONObject(downloadList);
      // The books sit as a JSON array under "data"; any parse error is printed and leaves the grid
      // and cacheBooksAll as they were.
      String dataList = downloadListJson.getString("data");
      Gson gson = new Gson();
      java.lang.reflect.Type type = new TypeToken<List<CacheBookModel>>() {
      }.getType();

      List<CacheBookModel> data = gson.fromJson(dataList, type);
      cacheBooksAll.clear();
      cacheBooksAll.addAll(data);
      showBooks(data);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The progress message carries a "data" object with id, downloadSize, totalSize, progress and
   * status. Only the first book with a matching id is updated, absent numeric fields become 0 and
   * an absent status keeps the book's own. An unknown id changes no book.
   */
  private void updateProgress(String progressJson) {
    // The presenter reads the remaining space from the raw message before the book is matched.
    dataManager.updateSurplusSpace(progressJson);
    bookAdapter.notifyDataSetChanged();
    updateSpaceInfo();
    try {
      JSONObject progressJsonData = new JSONObject(progressJson);
      JSONObject progressBook = progressJsonData.optJSONObject("data");
      for (int i = 0; i < cacheBooks.size(); i++) {
        if (cacheBooks.get(i).getId().equals(progressBook.optString("id"))) {
          cacheBooks.get(i).setDownloadSize(progressBook.optInt("downloadSize"));
          cacheBooks.get(i).setTotalSize(progressBook.optInt("totalSize"));
          cacheBooks.get(i).setProgress(progressBook.optInt("progress"));
          // The book's current status is the fallback so a message without status does not blank
          // it.
          cacheBooks.get(i).setStatus(progressBook.optString("status", cacheBooks.get(i).getStatus()));
          break;
        }
      }
      bookAdapter.notifyDataSetChanged();
      updateSpaceInfo();
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Pending timer runs are dropped so no retry or toast fires after the activity is gone.
    mHandler.removeCallbacksAndMessages(null);
    // Pairs with registerReceivers in onCreate.
    this.unregisterReceiver(mReceiver);
  }

  /**
   * Casts the presenter; any other BaseBindable type throws ClassCastException here.
   */
  public void setPresenter(BaseBindable presenter) {
    dataManager = (CacheBookDownloader) presenter;
  }

  private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      if (action.equals("com.jalnorio.app_connect_success_action")) {
        disconnectLayout.setVisibility(View.GONE);
      } else if (action.equals("com.jalnorio.app_connect_error_action")) {
        disconnectLayout.setVisibility(View.VISIBLE);
      } else if (action.equals("com.jalnorio.get_download_list_action")) {
        // The list has arrived, so the retry timer is cancelled for good.
        mHandler.removeCallbacksAndMessages(null);
        String downloadList = intent.getStringExtra("downloadList");
        handleDownloadList(downloadList);
      } else if (action.equals("com.jalnorio.update_download_list_action")) {
        //还有待删除的书籍时，继续发送删除请求
        if (!deleteCacheBooks.isEmpty()) {
          deleteChecked();
          // Returning here postpones the progress refresh and HUD dismissal until the last batch
          // has gone out.
          return;
        }

        if (isAddNewBook) {
          dataManager.addDownload(newBookId);
        }

        // Clears the delete state set on confirm and hides the HUD shown for it.
        if (isDeleting) {
          isDeleting = false;
          mLoading.dismiss();
        }
        String updateDownloadList = intent.getStringExtra("updateList");
        updateProgress(updateDownloadList);
        return;
      }

      // Connection success, connection error and download-list broadcasts all end here and hide
      // the HUD.
      mLoading.dismiss();
    }
  };

  private Runnable timerTask = new Runnable() {
    @Override
    public void run() {
      // Retries every 15 seconds until a list broadcast cancels it; the second and later timeouts
      // also hide the HUD and show a failure toast.
      if (firstRequest) {//首次超时不提示，直接重新请求
        firstRequest = false;
      } else {
        mLoading.dismiss();
        ToastUtil.show("书籍列表获取失败！");
      }
      dataManager.loadAllDownloads();
      mHandler.postDelayed(timerTask, 15 * 1000);
    }
  };

  /**
   * Sends deletes for pending books; with more than two pending on a Linux device only two go per
   * call, e.g. 5 pending sends 2, then 2, then the last 1 and clears, each later call coming from
   * an update broadcast.
   */
  private void deleteChecked() {
    //Linux 蓝牙设备分批发送删除请求
    if (deleteCacheBooks.size() > 2
        && BluetoothManager.getInstance().getCurBtType() == BluetoothManager.deviceType.LINUX_BT_TYPE) {
      ArrayList<CacheBookModel> deleteBooks = new ArrayList<>();
      deleteBooks.add(deleteCacheBooks.remove(0));
      deleteBooks.add(deleteCacheBooks.remove(0));
      SendRequestToPen.delete(deleteBooks);
    } else {
      SendRequestToPen.delete(deleteCacheBooks);
      deleteCacheBooks.clear();
    }

  }
}
