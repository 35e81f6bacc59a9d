/*
 * Sends the book content request with the caller's flag through BookStudyApi and parses the raw
 * response string into a BookContentStudyDetailModel. The caller only ever hears back through
 * ContentCallback: onLoaded with the parsed model, or onError when the request fails or the
 * response string is null.
 */
package com.mp.phone.module.logic.booklearning;

import android.content.Context;

import com.mp.phone.module.base.BaseBindable;
import com.mp.phone.module.base.api.BookStudyApi;
import com.mp.shared.common.bean.BookContentStudyDetailModel;
import com.mp.sharedandroid.net.HttpRequest;
import com.mp.sharedandroid.net.RequestCallback;

/**
 * 课本学习的viewModel
 */

public class BookLearningViewModel extends BaseBindable {

    public BookLearningViewModel(Context context) {
        super(context);
    }

    /**
     * Results are delivered to the screen through this interface; onLoaded may receive a null
     * model if parsing produced none.
     */
    public interface ContentCallback {
        void onLoaded(BookContentStudyDetailModel model);

        void onError();
    }

    public void loadBookContent(final ContentCallback callback, String flag) {
        BookStudyApi.getInstance().getBookContentDetail(new RequestCallback() {
            @Override
            public void onFinish(HttpRequest request) {
            }

            @Override
            public void onSuccess(HttpRequest request, Object data, String responseString) {
                // A null response string is reported as an error instead of being parsed.
                if (responseString == null) {
                    callback.onError();
                    return;
                }
                // Whatever modelWithData returns, including null, is passed on unchanged.
                BookContentStudyDetailModel model = new BookContentStudyDetailModel().modelWithData
                        (responseString);
                callback.onLoaded(model);

            }

            @Override
            public void onFailure(HttpRequest request, String content, ErrorType errorType, String
                    message) {
                callback.onError();
            }
        }, flag);
    }


}
