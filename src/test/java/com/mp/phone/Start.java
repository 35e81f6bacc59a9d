/*
 * Boots the app the way the launcher would and reports what its first screen shows; the test runs
 * under Robolectric and can also be started from main. Server, baseUrl, enabled adapter and a
 * StandInPen in range are all in place before any activity exists, so the first screen sees them
 * from its first lifecycle call. The launcher activity is then resolved from the package manager
 * and built. Its decor view is laid out at 480 by 800, rendered into a PNG, and walked to print
 * its visible texts and hints.
 */
package com.mp.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mp.sharedandroid.net.NetworkSettings;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import stubpen.StandInPen;
import stubserver.StubServer;

/**
 * Starts the app under Robolectric as Android would, from the manifest's launcher, with the server and pen
 * stand-ins running; prints the texts the first screen shows and writes it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Runs the test through JUnitCore without a build tool, printing each failure's trace; the
     * exit code is 0 only when every test passed.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // This must happen before buildActivity(...).setup(), which takes the activity through
        // create, start and resume at once.
        StubServer server = StubServer.start();
        NetworkSettings.baseUrl = server.url();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        new StandInPen("AA:BB:CC:11:22:33", "T917060000007").comeInRange();

        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent names the activity only by class name, so the class is loaded by
        // reflection; this unchecked cast is what the method's suppression covers.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs whatever the activity posted to the main looper during start-up, so the drawn
        // screen reflects it.
        ShadowLooper.idleMainLooper();

        View screen = activity.getWindow().getDecorView();
        // Measuring and laying out at exactly the bitmap's 480 by 800 makes the drawing fill the
        // bitmap with nothing clipped or scaled.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target/ must already exist; PNG is
        // lossless, so the quality value 100 does not change the output.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + launcher.getSimpleName());
        printTexts(screen);
        System.out.println("Screenshot: target/screen.png");
        server.stop();
    }

    /**
     * Depth-first walk of the view tree. A view that is not VISIBLE is skipped along with all its
     * children. A TextView with text prints that text, prefixed "[field]" for an EditText. An
     * empty one prints its hint in parentheses, and one with neither prints nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                System.out.println("  " + (view instanceof EditText ? "[field] " : "") + text.getText());
            } else if (text.getHint() != null) {
                System.out.println("  [field] (" + text.getHint() + ")");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
