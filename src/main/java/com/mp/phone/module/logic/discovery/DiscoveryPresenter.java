/*
 * Fetches pages of shop goods from a remote endpoint and reduces each response to one
 * ResultCallback outcome: success, empty or error. It also replaces the local cached-book table
 * with the entries of a JSON download list. Requests are sent asynchronously through HttpClient,
 * and the callback is invoked from the request's completion handlers.
 */
package com.mp.phone.module.logic.discovery;

import android.content.Context;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.mp.phone.R;
import com.mp.phone.module.base.BaseBindable;
import com.mp.phone.module.base.cache.CacheBookDao;
import com.mp.phone.module.logic.bean.CacheBookModel;
import com.mp.phone.module.logic.bean.ShopGoodsListModel;
import com.mp.shared.common.NetworkResult;
import com.mp.sharedandroid.net.HttpClient;
import com.mp.sharedandroid.net.RequestCallback;
import com.mp.sharedandroid.net.HttpRequest;
import com.mp.sharedandroid.net.ResponseType;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryPresenter extends BaseBindable {
	/**
	 * 每页展示5个商品
	 */
	private final int pageSize = 5;

	/**
	 * Sent as the bookName parameter on every goods request.
	 */
	private String bookName = "（精通）三年级上册";

	public DiscoveryPresenter(Context context) {
		super(context);
	}

	/**
	 * The filters are joined into the query as given, so page 2 with no type filter produces
	 * "...pageNo=2&pageSize=5&bookType=&suitGrade=...". The callback may be null; every outcome
	 * checks it first.
	 */
	public void loadShopGoods(int pageNo, String bookType, String suitgrade, final ResultCallback callback) {
		// The TypeToken keeps the generic type, so the response body is parsed into
		// NetworkResult<ShopGoodsListModel>.
		Type type = new TypeToken<NetworkResult<ShopGoodsListModel>>() {}.getType();
		ResponseType responseType = new ResponseType(type);

		String url = "https://api.shop.example/v1/shops/goods?action=getGoods&publisherID=RJS&pageNo=" + pageNo + "&pageSize=" + pageSize
				+ "&bookType=" + bookType + "&suitGrade=" + suitgrade + "&bookName=" + bookName;

		HttpRequest request = HttpRequest.create(Request.Method.GET, HttpRequest.RequestFormat.JSON_FORMAT, url, null, responseType, null, new RequestCallback() {
			@Override
			public void onSuccess(HttpRequest request, Object result, String body) {
				NetworkResult<ShopGoodsListModel> data = (NetworkResult<ShopGoodsListModel>) result;
				if (data == null) {
					if (callback != null) {
						callback.onEmpty();
					}
					return;
				}

				ShopGoodsListModel goodsList = data.getData();
				// Missing data is checked before isGood, so a failed response that carries no data
				// is reported as empty, not as an error.
				if (goodsList == null) {
					if (callback != null) {
						callback.onEmpty();
					}
				} else if (data.isGood()) {
					if (callback != null) {
						callback.onSuccess(goodsList);
					}
				} else {
					if (callback != null) {
						callback.onError("获取资源列表失败");
					}
				}
			}

			@Override
			public void onFailure(HttpRequest request, String content, RequestCallback.ErrorType errorType, String message) {
				if (callback != null) {
					// Every transport failure is reported with the localized noNetwork message,
					// whatever errorType or message holds.
					callback.onError(context.getString(R.string.noNetwork));
				}
			}

			@Override
			public void onFinish(HttpRequest request) {
			}
		});

		HttpClient.send(request);
	}

	/**
	 * Expects a JSON object whose "data" array holds the cached books. If the array is absent
	 * nothing changes. Otherwise all stored books are deleted and replaced by the parsed list. A
	 * JSON parse error is only logged and leaves the cache as it was.
	 */
	public void saveCachedBooks(String data) {
		try {
			JSONObject jsonData = new JSONObject(data);

			JSONArray booksArr = jsonData.optJSONArray("data");

			if (booksArr != null) {
				CacheBookModel cachedBook = new CacheBookModel();

				ArrayList<CacheBookModel> booksArrayList = new ArrayList<CacheBookModel>();

				for (int i = 0; i < booksArr.length(); i++) {
					cachedBook = cachedBook.modelWithData(booksArr.optJSONObject(i));
					booksArrayList.add(cachedBook);
				}

				CacheBookDao dao = new CacheBookDao(context);
				dao.deleteAllBooks();
				dao.insertBooks(booksArrayList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * loadShopGoods calls at most one of these methods for each request.
	 */
	public interface ResultCallback<T> {
		/**
		 * 获取列表成功
		 */
		public void onSuccess(T data);

		/**
		 * 获取列表为空
		 */
		public void onEmpty();

		/**
		 * 获取列表失败
		 */
		public void onError(String error);
	}
}
