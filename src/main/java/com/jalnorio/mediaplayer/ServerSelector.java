/*
 * Chooses the search server used to query server lists and keeps that choice in SharedPreferences
 * under "last_search_server". A new instance therefore starts on the last server used, or on index
 * 0 when the saved value is empty or not in the array.
 */
package com.jalnorio.mediaplayer;

import android.content.SharedPreferences;

class ServerSelector {
    SharedPreferences prefs;
    String[] servers;
    int selectedIndex = 0;

    ServerSelector(SharedPreferences sharedPreferences, String[] servers) {
        this.servers = servers;
        this.prefs = sharedPreferences;
        String lastSearchServerUrl = sharedPreferences.getString("last_search_server", "");
        if (!lastSearchServerUrl.isEmpty()) {
            // If the saved URL appears more than once, the last match wins.
            for (int i = 0; i < this.servers.length; ++i) {
                if (this.servers[i].equals(lastSearchServerUrl)) {
                    selectedIndex = i;
                }
            }
        }
    }

    synchronized String buildSearchUrl(String path) {
        return servers[selectedIndex] + "?path=" + path;
    }

    /**
     * This wraps around to index 0 and persists the new choice with apply(), which writes
     * asynchronously.
     */
    synchronized void selectNextServer() {
        selectedIndex = (selectedIndex + 1) % servers.length;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("last_search_server", servers[selectedIndex]);
        editor.apply();
    }
}
