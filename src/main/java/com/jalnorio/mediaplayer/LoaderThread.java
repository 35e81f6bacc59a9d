/*
 * Base thread that owns a StreamLoader. cancel() and setPaused() copy their flag into the loader
 * and interrupt the thread, so a retry sleep inside the loader wakes at once and rechecks the
 * flags.
 */
package com.jalnorio.mediaplayer;

class LoaderThread extends Thread {
    StreamLoader loader;
    boolean stopped = false;
    boolean paused = false;

    LoaderThread(ServerSelector serverSelector, ServerGroup sharedServers, BlackServerList tracker, boolean paused) {
        loader = new StreamLoader(serverSelector, sharedServers, tracker, paused);
        this.paused = paused;
    }

    public void cancel() {
        stopped = true;
        loader.cancel();
        this.interrupt();
    }

    public void setPaused(boolean b) {
        paused = b;
        loader.setPaused(b);
        this.interrupt();
    }
}
