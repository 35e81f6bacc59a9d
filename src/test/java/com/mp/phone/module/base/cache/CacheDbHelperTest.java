/*
 * Checks that each new CacheDbHelper names its database after the loginId pref, so a second user
 * gets a separate file, e.g. 13800000000 gives 13800000000.db.
 */
package com.mp.phone.module.base.cache;

import static org.junit.Assert.assertEquals;

import com.mp.sharedandroid.util.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheDbHelperTest {
    @Test
    public void nextUserGetsTheirOwnCacheFile() {
        PrefsUtil.put("loginId", "13800000000");
        assertEquals("13800000000.db", new CacheDbHelper(RuntimeEnvironment.getApplication()).getDatabaseName());
        PrefsUtil.put("loginId", "13900000001");
        assertEquals("13900000001.db", new CacheDbHelper(RuntimeEnvironment.getApplication()).getDatabaseName());
    }
}
