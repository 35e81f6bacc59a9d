/*
 * Shows a paged list of shop books under a banner and lets the user filter it by book type and
 * grade. Filters, spinners, pull-to-refresh and load-more all call
 * DiscoveryPresenter.loadShopGoods with the shared pageNo, bookType and suitGrade. The single
 * goodsCallback then either replaces or appends the adapter's items, depending on loadingMore. A
 * broadcast receiver, registered once with the view and unregistered in onDestroy, hands
 * download-list broadcasts to the presenter for caching. Tapping a row opens the book's
 * introduction screen.
 */
package com.mp.phone.module.logic.discovery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mp.phone.R;
import com.mp.phone.module.base.BaseBindable;
import com.mp.phone.module.base.ui.adapter.AdapterViewHolder;
import com.mp.phone.module.base.ui.adapter.LoadMoreAdapter;
import com.mp.phone.module.base.ui.adapter.StringSpinnerAdapter;
import com.mp.phone.module.base.ui.view.CustomSinnper;
import com.mp.phone.module.base.ui.view.ProgressHud;
import com.mp.phone.module.base.ui.view.toast.ToastUtil;
import com.mp.phone.module.base.ui.view.topwheel.ImageCycleView;
import com.mp.phone.module.base.ui.view.xlistview.XListView;
import com.mp.phone.module.logic.bean.ShopGoodDetailsModel;
import com.mp.phone.module.logic.bean.ShopGoodsListModel;
import com.mp.phone.module.logic.bean.TopPosterModel;
import com.mp.phone.module.logic.bookintroduction.BookIntroductionActivity;
import com.mp.phone.module.logic.shopsearch.ShopSearchActivity;

import java.util.ArrayList;

public class DiscoveryFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		XListView.XListViewListener {
	private XListView listView;
	private ImageCycleView cycleView;
	private ImageView searchButton;

	private CustomSinnper goodSpinner;
	private CustomSinnper gradeSpinner;

	private LoadMoreAdapter goodAdapter;

	protected View rootView;
	private DiscoveryPresenter presenter;
	private ProgressHud loadingDialog;

	/**
	 * 书及类型
	 */
	private final String[] typeNames = new String[] { "全部分类", "课本学习", "课后练习", "课外阅读", "其他" };

	/**
	 * 辅导年级
	 */
	private final String[] gradeNames = new String[] { "全部年级", "幼儿园（小，中，大）", "小学（一，二，三）", "小学（四，五，六）",
			"初中（一，二，三）", "高中（一，二，三）", "大学" };

	/**
	 * Matches gradeNames by index; each entry's only element is sent as suitGrade, and index 0
	 * ("") means no grade filter.
	 */
	private final String[][] gradeSubjects = new String[][] { { "" }, { "幼小,幼中,幼大" },
			{ "小一,小二,小三" }, { "小四,小五,小六" }, { "初一,初二,初三" }, { "高一,高二,高三" },
			{ "大一,大二,大三,大四" } };

	/**
	 * The current filters; an empty string means no filter, and the same values are reused by
	 * every later page request.
	 */
	private String bookType;
	private String suitGrade;

	private DiscoveryPresenter.ResultCallback posterCallback;
	private DiscoveryPresenter.ResultCallback goodsCallback;
	private ArrayList<TopPosterModel> posterList = new ArrayList<TopPosterModel>();
	/**
	 * The 1-based page to request; it is reset to 1 whenever the list is rebuilt from scratch.
	 */
	private int pageNo = 1;
	/**
	 * Tells goodsCallback whether to append the next page to the adapter (true) or clear the
	 * adapter first (false).
	 */
	private boolean loadingMore;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new presenter is set on every call, so later requests from the cached view's listeners
		// go through the latest one.
		setPresenter(new DiscoveryPresenter(getActivity()));
		// The view is built only once and kept across view recreation. The order matters: the
		// adapter must exist before initViews attaches it, loadingDialog and the callbacks must
		// exist before loadData, and initData must run before it so the first request sends empty
		// filters, not nulls.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.module_fragment_discovery, container, false);
			initGoodAdapter();
			initViews();
			initData();
			initCallbacks();
			loadData();
			registerDownloadReceiver();
		} else {
			// A cached rootView may still be attached to its old container, and it must be
			// detached before it can be returned and added again.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeAllViewsInLayout();
			}
		}
		return rootView;
	}

	public void setPresenter(BaseBindable presenter) {
		this.presenter = (DiscoveryPresenter) presenter;
	}

	private void initGoodAdapter() {
		goodAdapter = new LoadMoreAdapter(getActivity(), R.layout.module_list_item_shop) {
			@Override
			protected void bindViewHolder(AdapterViewHolder holder, Object item) {
				ShopGoodDetailsModel model = (ShopGoodDetailsModel) item;

				ImageView bookFace = (ImageView) holder.getView(R.id.iv_bookFace);
				TextView bookName = (TextView) holder.getView(R.id.tv_bookName);
				TextView author = (TextView) holder.getView(R.id.tv_bookAuthor);
				TextView introduction = (TextView) holder.getView(R.id.tv_bookIntroduction);
				TextView readNum = (TextView) holder.getView(R.id.tv_bookReadNum);

				// Shows book_default until the cover at model.photo has loaded.
				Glide.with(DiscoveryFragment.this).load(model.photo).placeholder(R.drawable.book_default).into(bookFace);
				bookName.setText(model.name);
				author.setText(model.author);
				introduction.setText(model.introduction);
				// With readnum 12 this shows "12人点读".
				readNum.setText(model.readnum + "人点读");
			}
		};
	}

	private void initViews() {
		loadingDialog = new ProgressHud(getActivity(), "", R.drawable.uc_progressdialog_anim); // 加载提示圈

		cycleView = new ImageCycleView(getActivity());
		cycleView.setScanScroll(false);
		cycleView.setAutoCycle(false); // 设置轮播
		
		View headerView = View.inflate(getActivity(), R.layout.header_discovery_banner, null);
		
		listView = (XListView) rootView.findViewById(R.id.xListView);
		// Load-more is enabled, so scrolling to the end calls onLoadMore.
		listView.setPullLoadEnable(true);
		// The banner header holds the two filter spinners, so they scroll with the list and are
		// looked up in headerView, not in rootView.
		listView.addHeaderView(headerView);
		listView.setAdapter(goodAdapter);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);

		goodSpinner = (CustomSinnper) headerView.findViewById(R.id.sp_good);
		gradeSpinner = (CustomSinnper) headerView.findViewById(R.id.sp_grade);

		searchButton = (ImageView) rootView.findViewById(R.id.iv_search);
		searchButton.setOnClickListener(this);

		initSpinners();
	}

	private void initSpinners() {
		StringSpinnerAdapter typeAdapter = new StringSpinnerAdapter(getActivity(), typeNames);
		StringSpinnerAdapter gradeAdapter = new StringSpinnerAdapter(getActivity(), gradeNames);
		goodSpinner.setAdapter(typeAdapter);
		gradeSpinner.setAdapter(gradeAdapter);

		goodSpinner.setOnItemSeletedListener(new CustomSinnper.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				loadingDialog.show();
				// The first entry, "全部分类", is turned into "" so that no type filter is sent.
				bookType = typeNames[position];
				if ("全部分类".equals(bookType)) {
					bookType = "";
				}
				// A new filter starts again at page 1 and replaces the list instead of appending
				// to it.
				pageNo = 1;
				loadingMore = false;
				presenter.loadShopGoods(pageNo, bookType, suitGrade, goodsCallback);
			}
		});

		gradeSpinner.setOnItemSeletedListener(new CustomSinnper.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				loadingDialog.show();
				// Picking position 2 sends "小一,小二,小三", a comma-joined list of grades, as the
				// single suitGrade value.
				suitGrade = gradeSubjects[position][0];
				pageNo = 1;
				loadingMore = false;
				presenter.loadShopGoods(pageNo, bookType, suitGrade, goodsCallback);
			}
		});
	}

	private void initData() {
		bookType = "";
		suitGrade = "";
	}

	private void initCallbacks() {
		posterCallback = new DiscoveryPresenter.ResultCallback<ArrayList<TopPosterModel>>() {
			@Override
			public void onSuccess(ArrayList<TopPosterModel> data) {
				posterList.clear();
				posterList.addAll(data);
				// posterList is refilled in place and then passed to the banner together with
				// posterListener.
				cycleView.setImageResources(posterList, posterListener);
			}

			@Override
			public void onEmpty() {
				posterList.clear();
			}

			@Override
			public void onError(String error) {
				posterList.clear();
				ToastUtil.show(error);
			}
		};

		goodsCallback = new DiscoveryPresenter.ResultCallback<ShopGoodsListModel>() {
			@Override
			public void onSuccess(ShopGoodsListModel data) {
				// Refresh and load-more indicators are stopped on every outcome, whichever gesture
				// started the request.
				listView.updateRefreshTime();
				listView.stopRefresh();
				listView.stopLoadMore();
				loadingDialog.dismiss();

				// When loadingMore is true the new page is appended: after page 1 (5 items) and
				// then page 2, the list holds 10 items.
				if (!loadingMore) {
					goodAdapter.clear();
				}

				goodAdapter.addItems(data.items);
				goodAdapter.notifyDataSetChanged();
			}

			@Override
			public void onEmpty() {
				listView.updateRefreshTime();
				listView.stopRefresh();
				listView.stopLoadMore();
				loadingDialog.dismiss();
				// An empty result during load-more keeps the items already shown; an empty first
				// page clears the list.
				if (!loadingMore) {
					goodAdapter.clear();
					goodAdapter.notifyDataSetChanged();
				}
				ToastUtil.show("暂无该类型书籍");
			}

			@Override
			public void onError(String error) {
				ToastUtil.show(error);
				listView.stopRefresh();
				listView.stopLoadMore();
				loadingDialog.dismiss();
				ToastUtil.show(error);
			}
		};
	}

	/**
	 * Requests the current page with the current filters and shows the progress dialog, which
	 * goodsCallback dismisses.
	 */
	public void loadData() {
		loadingDialog.show();
		presenter.loadShopGoods(pageNo, bookType, suitGrade, goodsCallback);
	}

	private ImageCycleView.ImageCycleListener posterListener = new ImageCycleView.ImageCycleListener() {
		@Override
		public void onImageLoad(String imageURL, ImageView imageView) {
			// Every banner slot gets the bundled weidian_people drawable, whatever imageURL holds.
			Glide.with(getActivity()).load(R.drawable.weidian_people).crossFade(10).into(imageView);
		}

		@Override
		public void onPosterClick(TopPosterModel poster, int position, View view) {
		}
	};

	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is checked again here, and only then is the "downloadList" string extra
			// passed on for caching.
			if (intent.getAction().equals("com.jalnorio.get_download_list_action")) {
				presenter.saveCachedBooks(intent.getStringExtra("downloadList"));
			}
		}
	};

	private void registerDownloadReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalnorio.get_download_list_action");
		// On API 33 and above the receiver is registered as not exported, so broadcasts from other
		// apps are not delivered to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(downloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(downloadReceiver, filter);
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh goes back to page 1 and clears loadingMore, so the result replaces the
		// list.
		pageNo = 1;
		presenter.loadShopGoods(pageNo, bookType, suitGrade, goodsCallback);
		loadingMore = false;
	}

	@Override
	public void onLoadMore() {
		// Asks for the next page with the same filters; loadingMore makes the result append.
		pageNo += 1;
		presenter.loadShopGoods(pageNo, bookType, suitGrade, goodsCallback);
		loadingMore = true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list has two rows above the first good, so position 2 maps to item 0. Positions
		// outside the adapter's range, such as the header rows, are ignored.
		int index = position - 2;
		if (index >= 0 && index < goodAdapter.getItems().size()) {
			ShopGoodDetailsModel model = (ShopGoodDetailsModel) goodAdapter.getItems().get(index);
			Intent intent = new Intent(getActivity(), BookIntroductionActivity.class);
			intent.putExtra("canOral", model.hasSpeakingEvaluation);
			intent.putExtra("goodId", model.id);
			intent.putExtra("title", model.displayName);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.iv_search) {
			startActivity(new Intent(getActivity(), ShopSearchActivity.class));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The banner cycles only while the fragment is resumed, and is stopped again in onPause
		// and onDestroy.
		cycleView.startCycle();
	}

	@Override
	public void onPause() {
		super.onPause();
		cycleView.stopCycle();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cycleView.stopCycle();
		// Pairs with registerDownloadReceiver, which ran once when rootView was first built.
		getActivity().unregisterReceiver(downloadReceiver);
	}
}
