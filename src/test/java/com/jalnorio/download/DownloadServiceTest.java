/*
 * Runs DownloadService under Robolectric against local HTTP servers, seeding what a previous run
 * leaves: a ZlibUtil-packed task list in DownloadRoot/resume and, for file tasks, a partial file
 * with its ResumeData. Each test sets the network type on the shadow ConnectivityManager, starts
 * the service and waits for the task to appear in tasksById. It then polls syncFromWorker and
 * getState until Completed, and compares what is on disk.
 */
package com.jalnorio.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalnorio.ZlibUtil;
import com.mp.phone.ServerRule;
import com.mp.phone.Waits;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    @Rule
    public final ServerRule stub = new ServerRule();

    private final Context app = RuntimeEnvironment.getApplication();
    private final File root = new File(app.getFilesDir(), "DownloadRoot");

    /** The service's saved task list, as an earlier run leaves it, holding one waiting task. */
    private void saveTask(String id, String type, String url, File dir) throws Exception {
        JSONObject task = new JSONObject().put("id", id).put("downloadTaskType", type).put("url", url)
                .put("dir", dir.getPath()).put("state", "Waiting");
        root.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(root, "resume"))) {
            // The task list goes into the file ZlibUtil-compressed; ZlibUtilTest shows that
            // ZlibUtil.decompress round-trips such bytes.
            out.write(ZlibUtil.compress(new JSONObject().put("tasks", new JSONArray().put(task)).toString().getBytes()));
        }
    }

    private void network(int type) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the active network the service sees with a connected one of the given type,
        // mobile or Wi-Fi.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private DownloadService start() {
        // create() then startCommand(0, 1) drive onCreate and onStartCommand, as a real start
        // would.
        return Robolectric.buildService(DownloadService.class, new Intent(app, DownloadService.class)).create().startCommand(0, 1).get();
    }

    /** An app file task whose first 100 bytes an earlier run wrote. */
    private File leftAfter100Bytes(String id, String url, byte[] whole) throws Exception {
        File dir = new File(root, id);
        dir.mkdirs();
        // The 100 bytes on disk and downloadSize = 100 agree, so a resume asks only for the rest,
        // starting at byte 100.
        Files.write(new File(dir, "file.apk").toPath(), Arrays.copyOf(whole, 100));
        ResumeData left = new ResumeData(dir.getPath());
        left.url = url;
        left.downloadSize = 100;
        left.totalSize = whole.length;
        left.extension = "apk";
        left.save();
        saveTask(id, "HTTP", url, dir);
        return dir;
    }

    @Test
    public void interruptedFileResumesByRangeAndWaitsOnMobileData() throws Exception {
        byte[] whole = Files.readAllBytes(new File("stubs/server/files/RJCD-1.1.apk").toPath());
        File dir = leftAfter100Bytes("apk", stub.server().url() + "/files/RJCD-1.1.apk", whole);

        network(ConnectivityManager.TYPE_MOBILE);
        DownloadService service = start();
        Waits.until("task loaded", () -> service.tasksById.containsKey("apk"));
        DownloadTask task = (DownloadTask) service.tasksById.get("apk");
        // The pause gives the service time to start the download if it wrongly would; on mobile
        // data the task must still be Waiting.
        Thread.sleep(300);
        assertEquals(DownloadState.Waiting, task.getState());

        network(ConnectivityManager.TYPE_WIFI);
        // This broadcast makes the service look at the network again, and on Wi-Fi it releases the
        // waiting task.
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        Waits.until("downloaded", () -> {
            task.syncFromWorker();
            return task.getState() == DownloadState.Completed;
        });
        // Equality with the whole file shows the remaining bytes were appended after the first 100
        // and none were written twice.
        assertArrayEquals(whole, Files.readAllBytes(new File(dir, "file.apk").toPath()));
    }

    @Test
    public void resumeFromAServerWithoutRangeStartsOver() throws Exception {
        byte[] whole = Files.readAllBytes(new File("stubs/server/files/RJCD-1.1.apk").toPath());
        // Port 0 lets the system pick a free port; this server ignores Range and always answers
        // 200 with the full body.
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        plain.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, whole.length);
            exchange.getResponseBody().write(whole);
            exchange.close();
        });
        plain.start();
        try {
            File dir = leftAfter100Bytes("whole", "http://127.0.0.1:" + plain.getAddress().getPort() + "/RJCD-1.1.apk", whole);
            network(ConnectivityManager.TYPE_WIFI);
            DownloadService service = start();
            Waits.until("task loaded", () -> service.tasksById.containsKey("whole"));
            DownloadTask task = (DownloadTask) service.tasksById.get("whole");
            Waits.until("downloaded", () -> {
                task.syncFromWorker();
                return task.getState() == DownloadState.Completed;
            });
            // The full body arrives while 100 bytes are already kept, so only starting the file
            // over yields an exact copy.
            assertArrayEquals(whole, Files.readAllBytes(new File(dir, "file.apk").toPath()));
        } finally {
            plain.stop(0);
        }
    }

    @Test
    public void videoTaskFetchesItsSegments() throws Exception {
        File dir = new File(root, "u1");
        // The url is a path on the stub server rather than a full address, and the u1 folder is
        // not created beforehand.
        saveTask("u1", "VIDEOSEG", "videos/u1/meta.json", dir);
        network(ConnectivityManager.TYPE_WIFI);
        DownloadService service = start();
        Waits.until("task loaded", () -> service.tasksById.containsKey("u1"));
        DownloadTask task = (DownloadTask) service.tasksById.get("u1");
        Waits.until("video downloaded", () -> {
            task.syncFromWorker();
            return task.getState() == DownloadState.Completed;
        });
        // The same meta.json plays as "00:25" in VideoPlayerTest, which fits a duration of 25000
        // ms.
        assertEquals(25000, task.duration);
        assertTrue(task.downloadedSize > 3 * 10000);
    }
}
