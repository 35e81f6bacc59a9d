/*
 * Shows the details of one shop good, chosen by the "goodId" extra, and lets the user queue a free
 * book for download to the pen. onCreate builds the comment adapter, binds the views and calls
 * loadBookData. That asks the presenter for a ShopModel; on success it stores the model in shop
 * and runs bindBookData, which fills the texts and chooses between the price area and the download
 * area. onResume reloads on every resume after the first, and firstLoad skips the spinner on those
 * reloads. A tap on the cover or the download text checks for a bound pen, a live connection and
 * loaded data before queueing the book.
 */
package com.mp.phone.module.logic.bookintroduction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mp.phone.R;
import com.mp.phone.module.base.BaseActivity;
import com.mp.phone.module.base.BaseBindable;
import com.mp.phone.module.base.bluetooth.BluetoothManager;
import com.mp.phone.module.base.cache.CacheBookDao;
import com.mp.phone.module.base.ui.adapter.AdapterViewHolder;
import com.mp.phone.module.base.ui.adapter.LoadMoreAdapter;
import com.mp.phone.module.base.ui.view.ActionDialogBuilder;
import com.mp.phone.module.base.ui.view.BaseTitleView;
import com.mp.phone.module.base.ui.view.CircleImageView;
import com.mp.phone.module.base.ui.view.ListViewForScrollView;
import com.mp.phone.module.base.ui.view.ProgressHud;
import com.mp.phone.module.base.ui.view.toast.ToastUtil;
import com.mp.phone.module.logic.bean.CommentModel;
import com.mp.phone.module.logic.bean.ShopModel;
import com.mp.phone.module.logic.bindpen.InitPenActivity;
import com.mp.sharedandroid.util.FileUtils;
import com.mp.sharedandroid.util.ImageLoader;
import com.mp.sharedandroid.util.PrefsUtil;

public class BookIntroductionActivity extends BaseActivity implements View.OnClickListener {

    private BookIntroductionPresenter presenter;
    private ProgressHud loadingDialog;
    private LoadMoreAdapter commentAdapter;
    /**
     * True until the first onResume; it decides whether loadBookData shows the spinner and whether
     * onResume reloads.
     */
    private boolean firstLoad = true;
    /**
     * Read from the "canOral" extra, false when the extra is absent.
     */
    private boolean canOral;

    private ScrollView rootView;
    private BaseTitleView titleBar;
    private ImageView bookFace;
    private ImageView purchasedIcon;
    private TextView purchasedText;
    private TextView bookNameText;
    private TextView authorText;
    private TextView sizeText;
    private TextView price1Text;
    private TextView price2Text;
    private TextView connectText;
    private TextView price3Text;
    private TextView price4Text;
    private TextView introductionText;
    private TextView catalogText;
    private TextView commentTitleText;
    private TextView noCommentsText;
    private Button buyButton;
    private Button foreReadButton;
    private Button btnAllComments;
    private LinearLayout priceLayout;
    private LinearLayout freeLayout;
    private ListViewForScrollView commentList;
    private LinearLayout relateGoodLayout;
    private RecommendGoodView recommendView;
    private RelativeLayout downloadLayout;//下载布局
    private RelativeLayout hasDownloadLayout;//有下载内容的布局
    private TextView downloadText;//下载文字

    /**
     * From the "goodId" extra; passed unchanged into the presenter's request.
     */
    private String goodId;
    /**
     * Optional "title" extra. RecommendGoodView launches this screen without one, so the title
     * then falls back to a fixed text.
     */
    private String bookTitle;
    /**
     * Null until the first successful load; of the click paths, only the download path checks it.
     */
    private ShopModel shop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_activity_book_introduction);
        setPresenter(new BookIntroductionPresenter(this));
        goodId = getIntent().getStringExtra("goodId");
        bookTitle = getIntent().getStringExtra("title");
        canOral = getIntent().getBooleanExtra("canOral",false);

        // The comment adapter must exist before initViews attaches it to commentList.
        initCommentAdapter();
        initViews();
        loadBookData();
    }

    @Override
    public void setPresenter(BaseBindable presenter) {
        this.presenter = (BookIntroductionPresenter) presenter;
    }

    private void initViews() {
        rootView = (ScrollView) findViewById(R.id.base_rootView);
        titleBar = (BaseTitleView) findViewById(R.id.titleBar);
        bookFace = (ImageView) findViewById(R.id.iv_bookFace);
        purchasedIcon = (ImageView) findViewById(R.id.iv_purchased);
        purchasedText = (TextView) findViewById(R.id.tv_purchased);
        bookNameText = (TextView) findViewById(R.id.tv_bookName);
        authorText = (TextView) findViewById(R.id.tv_bookAuthor);
        sizeText = (TextView) findViewById(R.id.tv_bookSize);
        price1Text = (TextView) findViewById(R.id.tv_price1);
        price2Text = (TextView) findViewById(R.id.tv_price2);
        connectText = (TextView) findViewById(R.id.tv_connect);
        price3Text = (TextView) findViewById(R.id.tv_price3);
        price4Text = (TextView) findViewById(R.id.tv_price4);
        introductionText = (TextView) findViewById(R.id.tv_introduction);
        catalogText = (TextView) findViewById(R.id.tv_catalog);
        commentTitleText = (TextView) findViewById(R.id.tv_comment_title);
        noCommentsText = (TextView) findViewById(R.id.tv_noComments);
        buyButton = (Button) findViewById(R.id.btn_buy);
        foreReadButton = (Button) findViewById(R.id.btn_fore_read);
        btnAllComments = (Button) findViewById(R.id.btn_allComments);
        priceLayout = (LinearLayout) findViewById(R.id.ll_price);
        freeLayout = (LinearLayout) findViewById(R.id.ll_free);
        commentList = (ListViewForScrollView) findViewById(R.id.lv_comment);
        relateGoodLayout = (LinearLayout) findViewById(R.id.ll_relate_good);
        recommendView = (RecommendGoodView) findViewById(R.id.gv_recommend);
        downloadLayout = (RelativeLayout) findViewById(R.id.rl_download);//下载布局
        hasDownloadLayout = (RelativeLayout) findViewById(R.id.rl_has_download);//有下载内容的布局
        downloadText = (TextView) findViewById(R.id.tv_download);//下载文字

        loadingDialog = new ProgressHud(this, "", R.drawable.uc_progressdialog_anim);
        commentList.setAdapter(commentAdapter);
        // Keeping the embedded list from taking focus, together with the scroll to the origin
        // below, keeps the page opening at its top.
        commentList.setFocusable(false);
        rootView.smoothScrollTo(0, 0);

        btnAllComments.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        foreReadButton.setOnClickListener(this);
        downloadText.setOnClickListener(this);
    }

    private void initCommentAdapter() {
        // Each row binds a CommentModel: the avatar through ImageLoader, then the login id,
        // content and time as text. Any other item type fails the cast.
        commentAdapter = new LoadMoreAdapter(this, R.layout.module_list_itme_shop_comment) {
            @Override
            protected void bindViewHolder(AdapterViewHolder holder, Object item) {
                CommentModel comment = (CommentModel) item;
                CircleImageView headIcon = (CircleImageView) holder.findViewById(R.id.iv_head);
                TextView nameText = (TextView) holder.findViewById(R.id.tv_userName);
                TextView contentText = (TextView) holder.findViewById(R.id.tv_comment);
                TextView timeText = (TextView) holder.findViewById(R.id.tv_time);
                ImageLoader.getInstance().displayImage(BookIntroductionActivity.this, comment.getPhoto(), headIcon);
                nameText.setText(comment.getLoginId());
                contentText.setText(comment.getContent());
                timeText.setText(comment.getTime());
            }

        };
    }

    public void loadBookData() {
        // Only the first load shows the spinner; later reloads from onResume refresh silently.
        if (firstLoad) {
            loadingDialog.show();
        }
        presenter.loadShop(goodId, new BookIntroductionPresenter.ShopCallback() {
            @Override
            public void onShopLoaded(ShopModel shopModel) {
                // Both outcomes dismiss the dialog so the spinner does not stay up.
                loadingDialog.dismiss();
                // shop must be assigned before bindBookData reads it.
                shop = shopModel;
                bindBookData();
            }

            @Override
            public void onLoadFailed(String errorMsg) {
                loadingDialog.dismiss();
                ToastUtil.show(errorMsg);
            }
        });
    }

    private void bindBookData() {
        if (!TextUtils.isEmpty(bookTitle)) {
            titleBar.setTitle(bookTitle);
        } else {
            titleBar.setTitle("图书详情");
        }
        Log.d("test", "test403 " + shop.getPhoto());
        ImageLoader.getInstance().displayImage(this, shop.getPhoto(), bookFace);
        // setOnClickListener makes the view clickable, so the branches below that set clickable to
        // false must run after it. The cover stays tappable only for a free book that is not
        // cached.
        bookFace.setOnClickListener(this);
        // A good counts as priced when price is non-null and at least one of min and max price is
        // non-null. Otherwise it is treated as free, and the download area replaces the price
        // area.
        if (shop.getPrice() != null &&
                (shop.getMaxPrice() != null || shop.getMinPrice() != null)) {
            bookFace.setClickable(false);
            downloadLayout.setVisibility(View.GONE);
            priceLayout.setVisibility(View.VISIBLE);
            // Status 2 hides the buy and preview buttons and shows the purchased mark instead.
            if (2 == shop.getStatus()) {
                buyButton.setVisibility(View.GONE);
                foreReadButton.setVisibility(View.GONE);
                purchasedIcon.setVisibility(View.VISIBLE);
                purchasedText.setVisibility(View.VISIBLE);
            } else {
                buyButton.setVisibility(View.VISIBLE);
                foreReadButton.setVisibility(View.VISIBLE);
                purchasedIcon.setVisibility(View.GONE);
                purchasedText.setVisibility(View.GONE);
            }
            // Both bounds present but empty shows the single price; both bounds with text show a
            // range. For example, min "9.9" and max "19" give "9", ".9", "19" and "". If only one
            // bound is non-null, neither branch runs and the price texts keep their layout values.
            if (shop.getMinPrice() != null && shop.getMaxPrice() != null
                    && TextUtils.isEmpty(shop.getMinPrice()) && TextUtils.isEmpty(shop.getMaxPrice())) {
                // "12.50" splits into "12" and ".50"; a whole "12" has no second part.
                String[] price = shop.getPrice().split("\\.");
                connectText.setVisibility(View.GONE);
                price3Text.setVisibility(View.GONE);
                price4Text.setVisibility(View.GONE);
                price1Text.setText(price[0]);
                price2Text.setText(price.length > 1 ? "." + price[1] : "");
            } else if(shop.getMinPrice() != null && shop.getMaxPrice() != null){
                String[] price1 = shop.getMinPrice().split("\\.");
                String[] price2 = shop.getMaxPrice().split("\\.");
                connectText.setVisibility(View.VISIBLE);
                price3Text.setVisibility(View.VISIBLE);
                price4Text.setVisibility(View.VISIBLE);
                price1Text.setText(price1[0]);
                price2Text.setText(price1.length > 1 ? "." + price1[1] : "");
                price3Text.setText(price2[0]);
                price4Text.setText(price2.length > 1 ? "." + price2[1] : "");
            }
        } else {
            purchasedIcon.setVisibility(View.GONE);
            purchasedText.setVisibility(View.GONE);
            buyButton.setVisibility(View.GONE);
            foreReadButton.setVisibility(View.GONE);
            priceLayout.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.VISIBLE);
            bookFace.setClickable(true);
        }
        if (TextUtils.isEmpty(shop.getAuthor())) {
            authorText.setText("暂无");
        } else {
            authorText.setText(shop.getAuthor());
        }
        if (TextUtils.isEmpty(shop.getResSize())) {
            sizeText.setText("暂无");
        } else {
            // resSize must parse as a decimal long, since Long.valueOf throws on anything else.
            sizeText.setText("大小：" + FileUtils.formatSize(Long.valueOf(shop.getResSize())) );
        }
        if (TextUtils.isEmpty(shop.getIntroduction())) {
            introductionText.setText("暂无");
        } else {
            introductionText.setText(shop.getIntroduction());
        }
        if (TextUtils.isEmpty(shop.getCatalog())) {
            catalogText.setText("暂无");
        } else {
            catalogText.setText(shop.getCatalog());
        }
        // A book already in the local cache overrides the branch above: the cached area appears,
        // the cover stops taking taps and the download area is hidden, even for a free book.
        if(new CacheBookDao(this).existsBook(shop.getBookId())){
            hasDownloadLayout.setVisibility(View.VISIBLE);
            bookFace.setClickable(false);
            if(downloadLayout.getVisibility() == View.VISIBLE){
                downloadLayout.setVisibility(View.GONE);
            }
        }

        freeLayout.setVisibility(canOral? View.GONE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_buy:
                break;
            case R.id.btn_fore_read:
                // Only "0" blocks the preview with a message; other values do nothing here.
                if ("0".equals(shop.getCanProbation())) {
                    ToastUtil.showError("很抱歉，该资源暂时不支持试读~");
                }
                break;
            case R.id.btn_allComments:
                break;
            case R.id.iv_bookFace://图书封面
            case R.id.tv_download://下载文字
                // A non-empty saved "macAddress" counts as a bound pen, and without one the bind
                // dialog opens. Next the static connection flag is checked, then whether a load
                // has succeeded.
                if (!TextUtils.isEmpty((String) PrefsUtil.get("macAddress", ""))) {
                    if (BluetoothManager.isConnected) {
                        if (shop == null) {
                            ToastUtil.showError("请检查网络后重试");
                        } else {
                            // After queueing, the screen switches to the cached state right away,
                            // as bindBookData does for a cached book: the cover stops taking
                            // clicks and the download area is hidden.
                            presenter.addDownload(shop.getBookId());
                            ToastUtil.showInfo("已添加至缓存列表~");

                            hasDownloadLayout.setVisibility(View.VISIBLE);
                            bookFace.setClickable(false);
                            downloadLayout.setVisibility(View.GONE);
                        }
                    } else {
                        ToastUtil.showError("没有连接到点读笔...");
                    }
                } else {
                    showBindPenDialog(this);
                }

                break;
        }
    }

    /**
     * The dialog cannot be cancelled. "去绑定" opens InitPenActivity, and the other button has an
     * empty handler.
     */
    private void showBindPenDialog(final Context context) {
        ActionDialogBuilder actionDialogBuilder = new ActionDialogBuilder(context);
        actionDialogBuilder.create()
                .setTitle("请绑定笔后再查看吧~")
                .setCancelable(false)
                .addButton("去绑定", ActionDialogBuilder.ButtonColor.Blue, new ActionDialogBuilder.ButtonClickListener() {
                    @Override
                    public void onClick(int buttonIndex) {
                        Intent intent =  new Intent(context, InitPenActivity.class);
                        context.startActivity(intent);///跳转到新页面
                    }
                })
                .addButton("我先看看", ActionDialogBuilder.ButtonColor.Blue, new ActionDialogBuilder.ButtonClickListener() {
                    @Override
                    public void onClick(int buttonIndex) {

                    }
                }).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume follows onCreate, which already loaded the data, so only later resumes
        // reload, for example on returning from the pen binding screen.
        if (!firstLoad) {
            loadBookData();
        }
        firstLoad = false;
    }

}
