/*
 * Creates, the first time it is asked, the object that opens one private preferences file and
 * builds the server blacklist and server selector on it. getInstance hands out the same object,
 * and so the same preferences, to every caller after that.
 */
package com.jalnorio.mediaplayer;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide holder sharing one preferences file between the server blacklist and the search
 * server selector.
 */
class AppServices {
    /**
     * The list of search-server endpoints that the selector is constructed with.
     */
    final static String[] SEARCH_SERVERS = new String[]{
            "http://1.video-search.example/search_servers",
            "http://2.video-search.example/search_servers",
            "http://3.video-search.example/search_servers"
    };

    private static AppServices instance = null;

    private BlackServerList blackList;
    private ServerSelector selector;
    private SharedPreferences prefs;


    private AppServices(Context context) {
        // The application context keeps the singleton from holding an activity.
        prefs = context.getApplicationContext().getSharedPreferences("JalnorioMediaPlayerPrefsFile", Context.MODE_PRIVATE);
        blackList = new BlackServerList(prefs);
        selector = new ServerSelector(prefs, SEARCH_SERVERS);
    }

    public static AppServices getInstance(Context context) {
        // Only the first caller's context is used, and later contexts are ignored once the
        // instance exists.
        if (instance == null) {
            instance = new AppServices(context);
        }
        return instance;
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    public BlackServerList getBlackList() {
        return blackList;
    }

    public ServerSelector getSelector() {
        return selector;
    }
}
