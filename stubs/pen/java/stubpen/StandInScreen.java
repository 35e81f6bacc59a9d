/*
 * Stand-in for the phone's screen (a device the host lacks) where SurfaceViews draw: a Robolectric shadow of
 * SurfaceView whose holder has a Surface, as on a phone, and tells each callback that its surface was
 * created once the main thread runs again. The drawing itself goes nowhere.
 */
package stubpen;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class StandInScreen extends ShadowSurfaceView {
    private final Surface surface = new Surface(new SurfaceTexture(false));
    private final SurfaceHolder holder = new SurfaceHolder() {
        @Override
        public void addCallback(final Callback callback) {
            getFakeSurfaceHolder().addCallback(callback);
            // Only surfaceCreated is ever sent here, and only for a callback still registered when
            // the post runs; Android follows it with surfaceChanged, which this stub never calls.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (getFakeSurfaceHolder().getCallbacks().contains(callback)) {
                        callback.surfaceCreated(holder);
                    }
                }
            });
        }

        @Override
        public void removeCallback(Callback callback) {
            getFakeSurfaceHolder().removeCallback(callback);
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setType(int type) {
        }

        // The size is ignored here, unlike Android, where a fixed size resizes the surface and
        // reaches callbacks through surfaceChanged.
        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        @Override
        public Canvas lockCanvas() {
            return getFakeSurfaceHolder().lockCanvas();
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return getFakeSurfaceHolder().lockCanvas(dirty);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }

        @Override
        public Rect getSurfaceFrame() {
            return getFakeSurfaceHolder().getSurfaceFrame();
        }

        @Override
        public Surface getSurface() {
            return surface;
        }
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }
}
