/*
 * Keeps a rotating list of server base URLs and the index of the one in use. Success or failure is
 * reported against the current URL in a blacklist tracker that many groups can share.
 */
package com.jalnorio.mediaplayer;

import java.util.Vector;

class ServerGroup {
    String[] urls;
    int index = 0;
    BlackServerList tracker;

    ServerGroup(BlackServerList tracker, String[] urls, int startIndex) {
        this.tracker = tracker;
        // startIndex indexes the reordered array, not the order given by the caller.
        index = startIndex;

        // Reorder urls, place blacklisted urls to tailing positions
        this.urls = new String[urls.length];
        int idx = 0;
        Vector<String> blacklisted = new Vector<>();
        for (String url : urls) {
            if (!this.tracker.contains(url)) {
                this.urls[idx++] = url;
            } else {
                blacklisted.add(url);
            }
        }
        for (String url : blacklisted) {
            this.urls[idx++] = url;
        }
    }

    ServerGroup(BlackServerList tracker, String[] urls) {
        this(tracker, urls, 0);
    }

    public String buildUrl(String path) {
        return urls[index] + path;
    }

    public void advance() {
        // The index wraps to 0 after the last URL. StreamLoader.switchServer checks isLastUrl()
        // first, so it can refetch the list instead of wrapping.
        index = (index + 1) % urls.length;
    }

    public void reportSuccess() {
        tracker.remove(urls[index]);
    }

    public void reportFailure() {
        tracker.add(urls[index]);
    }

    public boolean isLastUrl() {
        return (index + 1) == urls.length;
    }
}
