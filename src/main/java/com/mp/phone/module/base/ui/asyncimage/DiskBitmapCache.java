/*
 * A disk image cache for Volley's ImageLoader, built on DiskLruCache in a subfolder of
 * PathConfig.imageDir. Each URL maps to a key, and each entry holds one value: the bitmap
 * compressed in the configured format and quality. Reads decode that value back into a Bitmap.
 * Errors are printed and swallowed, so a failed read looks like a miss and a failed write leaves
 * nothing stored.
 */
package com.mp.phone.module.base.ui.asyncimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.toolbox.ImageLoader;
import com.jakewharton.disklrucache.DiskLruCache;
import com.mp.sharedandroid.util.PathConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DiskBitmapCache implements ImageLoader.ImageCache {
    private DiskLruCache diskCache;

    /**
     * 8 KB buffer shared by the read and write streams.
     */
    private static int bufferSize = 8 * 1024;

    private Bitmap.CompressFormat compressFormat  = Bitmap.CompressFormat.JPEG;

    private int quality = 70;

    public DiskBitmapCache(Context context, String uniqueName, int diskCacheSize, Bitmap.CompressFormat compressFormat, int quality) {
        try {
            // App version 1 and one value per entry; diskCacheSize caps the total bytes on disk.
            // If open throws, diskCache stays null and the JPEG/70 defaults stay in place.
            diskCache = DiskLruCache.open(getCacheDirectory(context, uniqueName), 1, 1, diskCacheSize); //设置使磁盘缓存不会超过某一值
            this.compressFormat = compressFormat;
            this.quality = quality;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Bitmap getBitmap(String url) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            // A null snapshot means the URL has no entry, so the null bitmap is returned as a
            // miss.
            DiskLruCache.Snapshot snapshot = diskCache.get(hashKeyForDisk(url));
            if (snapshot == null) {
                return bitmap;
            }
            in = snapshot.getInputStream(0);
            if (snapshot != null) {
                bitmap = BitmapFactory.decodeStream(new BufferedInputStream(in, bufferSize));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Builds PathConfig.imageDir/uniqueName and creates it and its parents if missing. It returns
     * null only if building the File throws.
     */
    private File getCacheDirectory(Context context, String uniqueName) {
        File cacheDir = null;
        try {
            String sdCardDir = PathConfig.imageDir;
            cacheDir = new File(sdCardDir + File.separator + uniqueName);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheDir;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        DiskLruCache.Editor editor = null;
        try {
            // DiskLruCache hands back a null editor while another edit of the same key is open,
            // and then nothing is written.
            editor = diskCache.edit(hashKeyForDisk(url));
            if (editor != null) {
                // The entry is committed when the write reports success and aborted otherwise. An
                // exception also aborts any open editor.
                if (writeBitmap(bitmap, editor)) {
                    diskCache.flush();
                    editor.commit();
                } else {
                    editor.abort();
                }
            }
        } catch (Exception e) {
            try {
                if (editor != null) {
                    editor.abort();
                }
            } catch (Exception ex) {

            }
        }
    }

    private boolean writeBitmap(Bitmap bitmap, DiskLruCache.Editor editor) throws IOException {
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(editor.newOutputStream(0), bufferSize);
            // Compresses into value slot 0 with the format and quality given to the constructor.
            bitmap.compress(compressFormat, quality, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                out.close();
            }
        }
        return true;
    }

    private String hashKeyForDisk(String key) {
        // The key is the decimal text of String.hashCode, so it may begin with a minus sign, e.g.
        // "-1234".
        return String.valueOf(key.hashCode());
    }

}
