/*
 * Tests AppUpdater.checkUpdate against ServerRule's StubServer, and against a local port where
 * nothing listens. Callbacks store their results in AtomicReferences, which waitFor polls until
 * they are no longer null. The success test also records the callback's thread to show the answer
 * is delivered on the main looper's thread.
 */
package com.mp.phone.module.base.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.mp.phone.ServerRule;
import com.mp.phone.Waits;
import com.mp.phone.application.AppLibApplication;
import com.mp.shared.common.NetworkResult;
import com.mp.shared.common.UpdateResultModel;
import com.mp.sharedandroid.net.HttpRequest;
import com.mp.sharedandroid.net.NetworkSettings;
import com.mp.sharedandroid.net.RequestCallback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {
    @Rule
    public final ServerRule stub = new ServerRule();

    /**
     * Accepts any reference type, so both the update model and the error types use the same wait.
     */
    static void waitFor(AtomicReference<?> result) throws InterruptedException {
        Waits.until("an answer", () -> result.get() != null);
    }

    @Test
    public void checkUpdateGetsNewestVersionOnMainThread() throws Exception {
        final AtomicReference<UpdateResultModel> update = new AtomicReference<>();
        final AtomicReference<Thread> thread = new AtomicReference<>();
        AppUpdater.getInstance().checkUpdate(AppLibApplication.getAppContext(), new RequestCallback() {
            @Override
            public void onSuccess(HttpRequest request, Object data, String body) {
                thread.set(Thread.currentThread());
                update.set((UpdateResultModel) ((NetworkResult) data).getData());
            }
        });
        waitFor(update);
        assertSame(Looper.getMainLooper().getThread(), thread.get());
        // The server's newest version is expected as code 2, name "1.1", with a file URL ending in
        // .apk.
        assertEquals(2, update.get().getVersionCode());
        assertEquals("1.1", update.get().getVersionName());
        assertTrue(update.get().getFileUrl().endsWith(".apk"));
    }

    @Test
    public void failedRequestReachesEitherFailureHandler() throws Exception {
        // Binds a free port and closes it at once, so baseUrl names a local port with nothing
        // listening and the request fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            NetworkSettings.baseUrl = "http://127.0.0.1:" + closed.getLocalPort();
        }
        final AtomicReference<RequestCallback.ErrorType> onFailure = new AtomicReference<>();
        final AtomicReference<RequestCallback.ErrorType> onError = new AtomicReference<>();
        AppUpdater.getInstance().checkUpdate(null, new RequestCallback() {
            @Override
            public void onSuccess(HttpRequest request, Object data, String body) {
            }

            @Override
            public void onFailure(HttpRequest request, String url, ErrorType errorType, String message) {
                onFailure.set(errorType);
            }
        });
        // A second request whose callback overrides only onError, while the first overrides only
        // onFailure. Both references must be set, so a connection failure reaches whichever
        // handler a caller overrides.
        AppUpdater.getInstance().checkUpdate(null, new RequestCallback() {
            @Override
            public void onSuccess(HttpRequest request, Object data, String body) {
            }

            @Override
            public void onError(HttpRequest request, String url, ErrorType errorType, String message) {
                onError.set(errorType);
            }
        });
        waitFor(onFailure);
        waitFor(onError);
        // Only the onFailure type is pinned down, as NO_CONNECTION_ERROR; for onError the test
        // only needs it to be called.
        assertEquals(RequestCallback.ErrorType.NO_CONNECTION_ERROR, onFailure.get());
    }
}
