/*
 * Stand-in for android-gif-drawable's GifDrawable: the library is served, but its decoder is a native Android
 * library that cannot load here. Only the members this app calls; it shows the GIF's first frame.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable {
    private int loopCount;

    public GifDrawable(Resources res, int id) throws IOException {
        super(res, decode(res, id));
    }

    private static Bitmap decode(Resources res, int id) throws IOException {
        Bitmap frame = BitmapFactory.decodeResource(res, id);
        if (frame == null) {
            throw new IOException("cannot decode resource " + id);
        }
        return frame;
    }

    /**
     * Only kept: the frame never moves, where the library repeats the animation that many times.
     */
    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }
}
