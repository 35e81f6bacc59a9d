/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer, a decoder and renderer that cannot run here):
 * only the members this app calls, under the library's real names. It decodes nothing: its renderers take
 * the samples their sources give, and the player reports states and positions from them.
 */
package com.google.android.exoplayer.upstream;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/** Reads a file path or file: URI from disk and anything else over its URL. */
public class DefaultUriDataSource implements DataSource {
    private final String userAgent;
    private InputStream stream;

    /**
     * The context is ignored here; ExoPlayer's source uses it to read asset and content URIs.
     */
    public DefaultUriDataSource(Context context, String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        String scheme = dataSpec.uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            stream = new FileInputStream(dataSpec.uri.getPath());
            // A file gives -1 here, where ExoPlayer returns its length.
            return -1;
        }
        URLConnection connection = new URL(dataSpec.uri.toString()).openConnection();
        connection.setRequestProperty("User-Agent", userAgent);
        stream = connection.getInputStream();
        return connection.getContentLength();
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        return stream.read(buffer, offset, readLength);
    }

    @Override
    public void close() throws IOException {
        if (stream != null) {
            stream.close();
            stream = null;
        }
    }
}
