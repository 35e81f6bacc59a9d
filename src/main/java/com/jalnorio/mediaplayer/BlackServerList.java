/*
 * Keeps a persisted blacklist that maps each server to the millisecond time it was added, stored
 * as a JSON object under the "black_server_list" preference. add, remove and each cleanup sweep
 * end in save, which first evicts the oldest times down to 100 entries and then writes the whole
 * map with apply. contains drops entries older than two hours, but only when ten minutes have
 * passed since the last sweep, so an expired server can still be reported for up to ten more
 * minutes. Its methods are synchronized on the instance.
 */
package com.jalnorio.mediaplayer;

import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

class BlackServerList
{
    long lastCleanupTime = 0L;
    /**
     * Keys are sorted by the TreeMap; values are the add times in milliseconds.
     */
    Map servers = new TreeMap();//Time
    SharedPreferences prefs;

    BlackServerList(SharedPreferences prefs)
    {
        this.prefs = prefs;

        try
        {
            JSONObject serverConfig = new JSONObject(prefs.getString("black_server_list", "{}"));
            for (Iterator iter = serverConfig.keys(); iter.hasNext(); )
            {
                String server = (String) iter.next();
                Long date = serverConfig.getLong(server);
                // Times in the future are clamped to now, so no loaded entry lasts more than two
                // hours past load.
                this.servers.put(server, (long) Math.min(System.currentTimeMillis(), date));
            }

            // Saving right after load rewrites the clamped times and trims the map to 100 entries.
            this.save();
        } catch (JSONException ex)
        {
            // A value that is not a number stops the load here: entries read before it stay in
            // memory, but save is skipped.
            ex.printStackTrace();
        }
    }

    synchronized void add(String server)
    {
        this.servers.put(server, System.currentTimeMillis());
        this.save();
    }

    synchronized void remove(String server)
    {
        // contains may run an expiry sweep first, so an expired server is removed and saved by
        // that sweep and this branch is skipped.
        if (this.contains(server))
        {
            this.servers.remove(server);
            this.save();
        }
    }

    synchronized void removeOldest()
    {
        Map.Entry lastEntry = null;

        for (Iterator iter = this.servers.entrySet().iterator(); iter.hasNext(); )
        {
            Map.Entry item = (Map.Entry) iter.next();
            // With >=, ties go to the later key in sorted order. This method does not save; save
            // calls it in its trim loop.
            if (lastEntry == null || (long) lastEntry.getValue() >= (long) item.getValue())
            {
                lastEntry = item;
            }
        }

        if (lastEntry != null)
        {
            this.servers.remove(lastEntry.getKey());
        }
    }

    synchronized void cleanExpired()
    {
        // 10分钟检查一次
        if (this.lastCleanupTime + 1000 * 60 * 10 < System.currentTimeMillis())
        {
            this.lastCleanupTime = System.currentTimeMillis();

            for (Iterator iter = this.servers.entrySet().iterator(); iter.hasNext(); )
            {
                // 过期2小时
                Map.Entry item = (Map.Entry) iter.next();
                // An entry added at time T is dropped by the first sweep after T + 7,200,000 ms.
                if ((long) item.getValue() + (long) (1000 * 60 * 60 * 2) < System.currentTimeMillis())
                {
                    iter.remove();
                }
            }
            this.save();
        }

    }

    synchronized boolean contains(String server)
    {
        this.cleanExpired();
        return this.servers.containsKey(server);
    }

    synchronized void save()
    {
        // 最多容纳100个记录
        while (this.servers.size() > 100)
        {
            this.removeOldest();
        }

        android.content.SharedPreferences.Editor prefParams = this.prefs.edit();
        prefParams.putString("black_server_list", (new JSONObject(this.servers)).toString());
        prefParams.apply();
    }

}
