package com.jalnorio.mediaplayer;

class CallbackLoaderThread extends LoaderThread {
    interface LoadCallback {
        void onResult(CallbackLoaderThread thread, StreamLoader.LoadResult result);
    }

    LoadCallback callback;
    String url;

    public CallbackLoaderThread(ServerSelector serverSelector, ServerGroup sharedServers, BlackServerList tracker, boolean paused, String url, LoadCallback callback) {
        super(serverSelector, sharedServers, tracker, paused);
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        StreamLoader.LoadResult result;

        result = loader.loadUntilDone(url);
        // The result is delivered on this thread, and only when cancel() was not called before
        // the callback is read.
        LoadCallback callback = this.callback;
        if (!stopped && callback != null) {
            callback.onResult(this, result);
        }
    }

    @Override
    public void cancel() {
        callback = null;
        super.cancel();
    }
}
