/*
 * Keeps the phone's cached-book list in step with the pen. Requests go to the pen through
 * SendRequestToPen, and the pen's reply string is parsed by loadBookList, which rebuilds the
 * caller's book and id lists and replaces the CacheBookDao rows. When the first entry still
 * carries the placeholder name, each book's name is fetched from the shop-details service instead,
 * and each book is stored on its own as its reply arrives, with CacheBookCallback told once per
 * book. Storage figures live in shared preferences under allSpace and surplusSpace. Each method
 * that touches the database builds its own CacheBookDao from the bound context.
 */
package com.mp.phone.module.logic.downloadManager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mp.phone.module.base.BaseBindable;
import com.mp.phone.module.base.api.BookStudyApi;
import com.mp.phone.module.base.bluetooth.SendRequestToPen;
import com.mp.phone.module.base.cache.CacheBookDao;
import com.mp.phone.module.logic.bean.CacheBookModel;
import com.mp.shared.common.NetworkResult;
import com.mp.shared.common.bean.ShopGoodDetailsModel;
import com.mp.sharedandroid.net.HttpRequest;
import com.mp.sharedandroid.net.RequestCallback;
import com.mp.sharedandroid.util.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheBookDownloader extends BaseBindable {
    private static final String TAG = CacheBookDownloader.class.getName();

    /**
     * loadBookList compares the first parsed book's name with this value to choose the path that
     * fetches names from the shop service.
     */
    private final String loadingText = "Loading..."; // 书名尚未获取时的占位名称

    CacheBookDownloader(Context context) {
        super(context);
    }

    /**
     * 向笔发送获取下载列表的请求
     */
    void loadAllDownloads() {
        // Only sends the request; nothing here waits for or parses the pen's reply.
        SendRequestToPen.getAllDownLoads();
    }

    /**
     * 从 SharedPreferences 获取总空间
     * 
     * @return 保存的总空间，默认 "0"
     */
    String getAllSpace() {
        // The cast assumes the stored value is a String; nothing in this class writes allSpace, so
        // it stays "0" unless set elsewhere.
        return (String) PrefsUtil.get("allSpace", "0");
    }

    /**
     * 从 SharedPreferences 获取剩余空间
     * 
     * @return 保存的剩余空间，默认 "0"
     */
    String getSurplusSpace() {
        return (String) PrefsUtil.get("surplusSpace", "0");
    }

    /**
     * 从 JSON 响应更新剩余存储空间
     * 并将其保存到 SharedPreferences
     * 
     * @param response 包含存储空间信息的 JSON 字符串
     */
    void updateSurplusSpace(String response) {
        // Malformed JSON is only logged, leaving jsonObject null so the method returns without
        // touching the stored value.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject == null) {
            return;
        }
        // optString gives an empty string when surplusSpace is absent, and that empty string is
        // stored; e.g. {"data":{"surplusSpace":"512"}} stores "512", while {"data":{}} stores "".
        JSONObject dataObject = jsonObject.optJSONObject("data");
        if (dataObject != null) {
            PrefsUtil.put("surplusSpace", dataObject.optString("surplusSpace"));
        }
    }

    /**
     * Clears both sides: asks the pen to delete everything, then empties the local table at once,
     * without waiting for any answer from the pen.
     */
    public void clearDownloads() {
        SendRequestToPen.deleteAll();
        CacheBookDao cacheBookDao = new CacheBookDao(this.context);
        cacheBookDao.deleteAllBooks();
    }

    /**
     * Removes each given model from the local table through deleteBook; an empty list changes
     * nothing.
     */
    public void saveCacheBooks(ArrayList<CacheBookModel> dataList) {
        CacheBookDao cacheBookDao = new CacheBookDao(this.context);
        for (CacheBookModel model : dataList) {
            cacheBookDao.deleteBook(model);
        }
    }

    /**
     * 从云加载商品详情
     * 并通知回调结果
     * 
     * @param book 要获取详情的缓存书籍模型
     * @param callback 获取结果的回调
     */
    void loadGoodDetails(CacheBookModel book, ShopDetailCallback callback) {
        // Only the first element of the returned data list reaches the callback. A null result or
        // list gives no callback, and an exception while casting or indexing, such as an empty
        // list, is swallowed. In those cases the caller hears neither method; onFailure fires only
        // when the request itself fails.
        BookStudyApi.getInstance().getShopGoodDetails(
            book.getId(),
            new RequestCallback() {
                @Override
                public void onFinish(HttpRequest request) {
                }

                @Override
                public void onSuccess(HttpRequest request, Object result, String details) {
                    if (result != null) {
                        try {
                            List detailsModels = (List) ((NetworkResult) result).getData();
                            if (detailsModels != null) {
                                ShopGoodDetailsModel model = (ShopGoodDetailsModel) detailsModels.get(0);
                                if (callback != null) {
                                    callback.onSuccess(model);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                @Override
                public void onFailure(HttpRequest request, String rawResult, RequestCallback.ErrorType error, String details) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }
        );
    }

    /**
     * 解析从笔获取的下载列表数据并处理书籍信息
     * 
     * @param result 笔返回的原始字符串
     * @param bookList 包含缓存书籍的列表
     * @param ids 从获取的书籍中提取的 id 列表
     * @param callback 处理过程中调用的回调
     */
    void loadBookList(String result, ArrayList<CacheBookModel> bookList, ArrayList<String> ids,
            CacheBookCallback callback) {
        // Missing input ends the call with only a log line, and the caller's lists stay as they
        // were.
        if (TextUtils.isEmpty(result) || bookList == null || ids == null) {
            Log.d(TAG, "null");
            return;
        }

        try {
            JSONObject mainObject = new JSONObject(result);
            JSONArray dataArray = mainObject.optJSONArray("data");
            // A reply with no data array counts as an empty download list: the table is wiped and
            // the caller's lists are left as they were.
            if (dataArray == null) {
                CacheBookDao cacheBookDao = new CacheBookDao(this.context);
                cacheBookDao.deleteAllBooks();
                return;
            }

            CacheBookModel model = new CacheBookModel();
            // Only bookList is cleared; ids is only ever appended to, so it keeps whatever the
            // caller put in it.
            bookList.clear();

            CacheBookModel book;
            try {
                // The first entry alone decides the path. If its name equals the placeholder, the
                // whole array goes to parseBookArray and bookList stays empty.
                book = model.modelWithData(dataArray.optJSONObject(0));
                if (this.loadingText.equals(book.getName())) {
                    parseBookArray(dataArray, ids, callback);
                    return;
                }
            } catch (IndexOutOfBoundsException e) {
                return;
            }

            // Each entry becomes a model by calling modelWithData on the previously built one, the
            // same way index 0 was built. With three entries, bookList and ids each gain three
            // items in array order.
            for (int i = 0; i < dataArray.length(); i++) {
                book = book.modelWithData(dataArray.optJSONObject(i));
                bookList.add(book);
                ids.add(book.getId());
            }

            // The table is replaced as a whole, so it matches the list just parsed.
            CacheBookDao cacheBookDao = new CacheBookDao(this.context);
            cacheBookDao.deleteAllBooks();
            cacheBookDao.insertBooks(bookList);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析书籍 JSON 数组并处理每本书
     * 
     * @param books JSON 格式的书籍数组
     * @param ids 用于存储书籍 id 的列表
     * @param callback 处理过程中调用的回调
     */
    private void parseBookArray(JSONArray books, ArrayList<String> ids, CacheBookCallback callback) {
        CacheBookModel bookModel = new CacheBookModel();
        CacheBookDao cacheBookDao = new CacheBookDao(this.context);
        // The table is emptied before any name is known. It is refilled one book at a time as each
        // name request succeeds, so for a while it can hold fewer rows than the pen reported, and
        // a book whose request fails never comes back to it.
        cacheBookDao.deleteAllBooks();

        for (int i = 0; i < books.length(); i++) {
            bookModel = bookModel.modelWithData(books.optJSONObject(i));
            fillBookName(bookModel, cacheBookDao, callback);
            // Ids are added at once in array order, whenever the names arrive.
            ids.add(bookModel.getId());
        }
    }

    /**
     * 通过从云获取详情填充书籍名称
     * 
     * @param book 要为其填充名称的缓存书籍模型
     * @param cacheBookDao 用于持久化书籍的数据库访问对象
     * @param callback 名称填充完成后调用的回调
     */
    private void fillBookName(CacheBookModel book, CacheBookDao cacheBookDao, CacheBookCallback callback) {
        // On success the first details entry's name is set on the book, and the book is inserted
        // alone into the table and passed to onBookLoaded. Replies come in network order, not
        // array order. A failed request, a null result or list, or any exception leaves the book
        // out of the table and sends no callback.
        BookStudyApi.getInstance().getShopGoodDetails(book.getId(), new RequestCallback() {
            @Override
            public void onFinish(HttpRequest request) {
            }

            @Override
            public void onSuccess(HttpRequest request, Object result, String responseData) {
                if (result != null) {
                    try {
                        List detailsModels = (List) ((NetworkResult) result).getData();
                        if (detailsModels != null) {
                            String bookName = ((ShopGoodDetailsModel) detailsModels.get(0)).name;
                            book.setName(bookName);

                            ArrayList<CacheBookModel> singleBookList = new ArrayList<>();
                            singleBookList.add(book);
                            cacheBookDao.insertBooks(singleBookList);

                            if (callback != null) {
                                callback.onBookLoaded(book);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onFailure(HttpRequest request, String rawResult, RequestCallback.ErrorType error, String details) {
            }
        });
    }

    /**
     * Only asks the pen to add the book; the local table is not updated here.
     */
    public void addDownload(String bookId) {
        SendRequestToPen.addDownLoad(bookId);
    }

    /**
     * Called once for each book whose name was fetched, possibly out of array order.
     */
    public interface CacheBookCallback {
        void onBookLoaded(CacheBookModel book);
    }

    /**
     * onFailure covers only failed requests; a reply that cannot be read reaches neither method.
     */
    public interface ShopDetailCallback {
        void onFailure();

        void onSuccess(ShopGoodDetailsModel detailsModel);
    }
}
