/*
 * Fetches one shop good over HTTP and forwards pen commands. loadShop builds a GET request with
 * the id in the query, has the client parse the body as NetworkResult<ShopModel>, and reports the
 * result through ShopCallback. addDownload passes a book id straight to SendRequestToPen.
 */
package com.mp.phone.module.logic.bookintroduction;

import android.content.Context;

import com.android.volley.Request;
import com.mp.phone.R;
import com.mp.phone.module.base.BaseBindable;
import com.mp.phone.module.base.bluetooth.SendRequestToPen;
import com.mp.phone.module.logic.bean.ShopModel;
import com.mp.shared.common.NetworkResult;
import com.mp.sharedandroid.net.HttpClient;
import com.mp.sharedandroid.net.HttpRequest;
import com.mp.sharedandroid.net.RequestCallback;
import com.mp.sharedandroid.net.ResponseType;

import java.lang.reflect.Type;

public class BookIntroductionPresenter extends BaseBindable {

    public BookIntroductionPresenter(Context context) {
        super(context);
    }

    public void loadShop(String id, final ShopCallback callback) {
        // The anonymous TypeToken subclass keeps the generic argument that erasure would drop from
        // NetworkResult.class, so the parsed data can be cast to ShopModel.
        Type shopType = new com.google.gson.reflect.TypeToken<NetworkResult<ShopModel>>() {
        }.getType();
        ResponseType type = new ResponseType(shopType);
        HttpRequest request = HttpRequest.create(Request.Method.GET, HttpRequest.RequestFormat.JSON_FORMAT,
                "https://api.shop.example/v1/shops/goods?action=getGoodsByGoodId&id=" + id, null, type, null, new RequestCallback() {
                    @Override
                    public void onFinish(HttpRequest request) {

                    }

                    @Override
                    public void onSuccess(HttpRequest request, Object obj, String rawData) {
                        NetworkResult networkResult = (NetworkResult) obj;
                        // With a null parsed result neither callback method runs; otherwise the
                        // data is passed on as it is, even if it is null.
                        if (networkResult != null && callback != null) {
                            callback.onShopLoaded((ShopModel) networkResult.getData());
                        }
                    }

                    @Override
                    public void onFailure(HttpRequest request, String url, RequestCallback.ErrorType errorType, String message) {
                        if (callback != null) {
                            // Every failure type is reported with the same noNetwork string, and
                            // the error type and message are not passed on.
                            callback.onLoadFailed(context.getString(R.string.noNetwork));
                        }
                    }
                });
        HttpClient.send(request);
    }

    public void addDownload(String book){
        SendRequestToPen.addDownLoad(book);
    }

    /**
     * Callback for loadShop: one of the two methods runs per request, except when the parsed
     * result is null, where neither does.
     */
    public interface ShopCallback {
        void onShopLoaded(ShopModel shop);

        void onLoadFailed(String err);
    }
}
