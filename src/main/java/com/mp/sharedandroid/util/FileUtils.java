/*
 * Static helpers for external storage: finding its root, writing text, measuring and deleting
 * folder trees, formatting sizes, and showing an image through Glide while keeping a copy on disk
 * so later calls load it locally. The methods are independent of each other, and loadImage is the
 * only one that finishes later, in Glide's callback.
 */
package com.mp.sharedandroid.util;

import android.os.Environment;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * File helpers on external storage.
 */
public class FileUtils {

    /** The external storage root, or null while it is not mounted. */
    public static String getExternalStoragePath() {
        // Any state other than mounted, read-only included, gives null, so callers must check
        // before building paths.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** Writes text to path as UTF-8, after what is there when append is true; creates its folder. */
    public static void writeText(String path, String text, boolean append) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        // mkdirs makes every missing folder above the file; a bare file name has no parent and
        // needs none.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // The try closes the writer, which flushes it, even when write fails; an IOException is
        // printed and swallowed, so the caller gets no signal.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8")) {
            writer.write(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** A size in bytes as text: "512B", "1.5KB", "20.3MB", "1.2GB". */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        // Example: 1536 bytes gives 1.5 and "1.5KB"; 5000000 gives 4882.8, then 4.77 after one
        // more division, and so "4.8MB". The loop stops at TB however large the size, and
        // Locale.US keeps the decimal point a dot.
        double size = bytes / 1024.0;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(java.util.Locale.US, "%.1f%s", size, units[unit]);
    }

    /** The bytes of all files under path; 0 when it does not exist. */
    public static long getFolderSize(String path) {
        File file = new File(path);
        // A plain file gives its length; File.length is 0 for a path that does not exist, which is
        // how the missing case gives 0, and an unreadable folder (null listFiles) also counts 0.
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child.getPath());
            }
        }
        return size;
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void deleteRecursive(File file) {
        // Children are deleted first because File.delete fails on a folder that is not empty; for
        // a plain file listFiles is null and only the final delete runs.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    /**
     * Shows an image kept as dir/fileName; one not kept yet is loaded from url, shown, and kept there.
     */
    public static void loadImage(RequestManager glide, String url, final String dir, final String fileName,
                                 ImageView view, int placeholder) {
        final File kept = new File(dir, fileName);
        if (kept.exists()) {
            glide.load(kept).placeholder(placeholder).into(view);
            return;
        }
        glide.load(url).placeholder(placeholder).into(view);
        // This download is a second Glide request beside the displayed one; its callback copies
        // Glide's file into dir so the next call takes the kept branch.
        glide.load(url).downloadOnly(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File resource, GlideAnimation<? super File> animation) {
                new File(dir).mkdirs();
                try (InputStream in = new FileInputStream(resource); OutputStream out = new FileOutputStream(kept)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    // A partly written copy is removed so it is never mistaken for a kept image.
                    kept.delete();
                }
            }
        });
    }
}
