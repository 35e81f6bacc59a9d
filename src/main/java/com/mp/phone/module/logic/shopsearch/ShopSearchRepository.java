/*
 * Supplies the search screen's data. Search history and the full list of shop names are each
 * stored as one preference string joined by "%%%", and goods results come from an HTTP GET.
 * Loading history and matching names run synchronously on the caller's thread and answer through
 * ResultCallback. search saves the query to history and reports the refreshed list through
 * HistoryCallback. It then starts the request, whose outcome arrives through ResultCallback.
 */
package com.mp.phone.module.logic.shopsearch;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.mp.phone.R;
import com.mp.phone.module.base.BaseBindable;
import com.mp.phone.module.logic.bean.ShopGoodsListModel;
import com.mp.phone.module.logic.bean.ShopSearchModel;
import com.mp.shared.common.NetworkResult;
import com.mp.sharedandroid.net.HttpClient;
import com.mp.sharedandroid.net.HttpRequest;
import com.mp.sharedandroid.net.RequestCallback;
import com.mp.sharedandroid.net.ResponseType;
import com.mp.sharedandroid.util.PrefsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShopSearchRepository extends BaseBindable {

    public ShopSearchRepository(Context context) {
        super(context);
    }

    /**
     * 保存搜素历史记录
     */
    private void saveSearchHistory(String query, HistoryCallback historyCallback) {
        // Empty queries are skipped; search has already rejected blank ones before calling here.
        if (query.length() < 1) {
            return;
        }
        try {
            String history = (String) PrefsUtil.get("search_history", "");
            //之前有没有搜索记录
            String[] array = history.split("%%%");
            // An empty store splits into one empty string, so the list starts with one blank
            // entry; for example, stored "a%%%b%%%" and query "b" give [b, a], stored as
            // "b%%%a%%%".
            ArrayList<String> list = new ArrayList<>(Arrays.asList(array));
            //判断有没有重复的搜索记录
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    if (query.equals(list.get(i))) {
                        list.remove(i);
                        break;
                    }
                }
                //把当前搜索的记录放在第一个
                list.add(0, query);
            }
            if (list.size() > 0) {
                //重新组合历史记录
                StringBuilder usefulData = new StringBuilder();
                for (int i = 0; i < list.size(); i++) {
                    // Each entry is followed by the separator, so the stored string ends with
                    // "%%%" and split drops the trailing empty piece when it is read back.
                    usefulData.append(list.get(i) + "%%%");
                }
                PrefsUtil.put("search_history", usefulData.toString());
            } else {//第一次搜索
                PrefsUtil.put("search_history", query + "%%%");
            }
            List<ShopSearchModel> histories = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                ShopSearchModel shopSearchModel = new ShopSearchModel();
                // Blank entries, such as the one from an empty store, are left out of the list
                // sent to the screen.
                if (!TextUtils.isEmpty(list.get(i))) {
                    shopSearchModel.setName(list.get(i));
                    histories.add(shopSearchModel);
                }
            }
            historyCallback.onLoaded(histories);
        } catch (Exception e) {
            // A failure while reading or writing preferences is reported through onStart instead
            // of onLoaded.
            historyCallback.onStart();
        }
    }

    /**
     * Receives the outcome of saveSearchHistory: onLoaded with the newest-first list, or onStart
     * when saving throws.
     */
    public interface HistoryCallback {

        void onStart();

        void onLoaded(List<ShopSearchModel> histories);

    }

    /**
     * 加载搜索的历史记录
     */
    public void loadSearchHistory(ResultCallback callback) {
        String history = (String) PrefsUtil.get("search_history", "");
        Log.e("test", "getSearchHistory history: " + history);
        String[] array = history.split("%%%");
        ArrayList<ShopSearchModel> historyList = new ArrayList<>();
        Log.e("test", "getSearchHistory historyList: " + historyList.size());
        // An empty store splits into [""], which counts as no history; stored entries are
        // otherwise passed on without filtering out blanks.
        if (TextUtils.isEmpty(array[0]) && array.length == 1) {
            callback.onFinish();
        } else {
            for (int i = 0; i < array.length; i++) {
                ShopSearchModel shopSearchModel = new ShopSearchModel();
                shopSearchModel.setName(array[i]);
                historyList.add(shopSearchModel);
            }

            callback.onSuccess(historyList);
        }

    }

    public void searchShopNames(String key, ResultCallback callback) {
        String allGoods = (String) PrefsUtil.get("all_shop_names", "");
        String[] goods = allGoods.split("%%%");
        ArrayList<ShopSearchModel> shopSearchModels = new ArrayList<>();
        for (int i = 0; i < goods.length; i++) {
            // A case-sensitive substring test; with nothing stored, the single empty name matches
            // no non-empty key.
            if (goods[i].contains(key)) {
                ShopSearchModel shopSearchModel = new ShopSearchModel();
                shopSearchModel.setName(goods[i]);
                shopSearchModels.add(shopSearchModel);
            }
        }

        // This method answers only through onSuccess, possibly with an empty list.
        callback.onSuccess(shopSearchModels);
    }

    public void search(String query, ResultCallback resultCallback, HistoryCallback historyCallback) {
        resultCallback.onStart();
        // onStart has already run, so this error follows it; onFinish is not called on this path.
        if (TextUtils.isEmpty(query.trim())) {
            resultCallback.onError("亲，搜索内容不能为空~");
            return;
        } else {
            //保存搜索历史记录
            saveSearchHistory(query, historyCallback);
            // Always asks for the first page of up to 100 goods, with no type or grade filter.
            requestShopGoods(1, 100, "", "", query, resultCallback);
        }

    }

    public void requestShopGoods(int pageNo, int pageSize, String bookType, String suitGrade,
                                 String bookName, final ResultCallback callback) {

        // The anonymous TypeToken subclass keeps the generic type so the body is parsed as
        // NetworkResult<ShopGoodsListModel>.
        Type type = new com.google.gson.reflect.TypeToken<NetworkResult<ShopGoodsListModel>>() {
        }.getType();
        ResponseType resultType = new ResponseType(type);
        // Parameters are joined into the query string as given, so an empty bookType or suitGrade
        // is sent as an empty value.
        String requestUrl = "https://api.shop.example/v1/shops/goods?action=getGoods&publisherID=RJS&pageNo=" + pageNo
                + "&pageSize=" + pageSize + "&bookType=" + bookType + "&suitGrade=" + suitGrade + "&bookName=" + bookName;
        HttpRequest request = HttpRequest.create(Request.Method.GET, HttpRequest.RequestFormat.JSON_FORMAT, requestUrl, null, resultType, null,
                new RequestCallback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(HttpRequest request, Object result, String notFormatContent) {
                        NetworkResult<ShopGoodsListModel> retResult = (NetworkResult<ShopGoodsListModel>) result;
                        ShopGoodsListModel data = retResult != null ? retResult.getData() : null;
                        // A good response without data is an empty result; one that is not good calls
                        // only onFinish.
                        if (retResult != null && retResult.isGood()) {
                            if (callback != null) {
                                callback.onSuccess(data != null ? data : new ShopGoodsListModel());
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpRequest request, String errMsg, ErrorType errorType, String notFormatContent) {

                        if (callback != null) {
                            // The user always sees the no-network string, whatever errMsg or
                            // errorType say.
                            callback.onError(context.getString(R.string.noNetwork));
                        }

                    }

                    @Override
                    public void onFinish(HttpRequest request) {
                        if (callback != null) {
                            callback.onFinish();
                        }
                    }
                });
        HttpClient.send(request);

    }

    /**
     * 清空历史记录
     */
    public void clearSearchHistory() {
        // Stores the empty string, which loadSearchHistory and saveSearchHistory both read as no
        // history.
        PrefsUtil.put("search_history", "");
    }

    /**
     * T is chosen per use: a list of ShopSearchModel for history and suggestions, and
     * ShopGoodsListModel for goods requests.
     */
    public interface ResultCallback<T> {

        void onStart();

        void onSuccess(T data);

        void onError(String errMsg);

        void onFinish();

    }

}
