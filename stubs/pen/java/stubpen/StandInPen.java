/*
 * Stand-in for the reading pen, a Bluetooth device that cannot be had here. Under Robolectric it shows up in
 * discovery (ShadowPenAdapter) and answers on the far end of the app's RFCOMM socket (ShadowPenDevice),
 * never through the app's classes. It keeps its own state and computes each reply from the command and that
 * state. Messages are JSON lines: commands {"cmd": ...}, replies {"type": ..., "data": ...}.
 */
package stubpen;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInPen {
    private static final Map<String, StandInPen> IN_RANGE = new ConcurrentHashMap<>();

    public final String mac;
    public final String name;
    public String penId;
    public int battery = 85;
    public long storageBytes = 16L << 30;
    public long usedBytes = 3L << 30;
    public String nickname = "我的点读笔";
    public int voice;
    public String wifiName = "";
    public int bindVoicesPlayed;
    /** The activation code its owner bound it with, or null while it has no owner. */
    public String activationCode;
    /** How long a scan of the networks around takes, in milliseconds. */
    private static final long WIFI_SCAN_MILLIS = 1000;
    /** The networks around the pen: name to {level (dBm), type ("1" open, "2" WEP, "3" WPA), password}. */
    public final Map<String, String[]> networksAround = new java.util.LinkedHashMap<>();
    /** The networks whose password the pen keeps. */
    public final Map<String, String> savedNetworks = new ConcurrentHashMap<>();
    public String systemVersion = "1.0";
    public String appVersion = "1.0";
    public String latestSystemVersion = "1.0";
    public String latestAppVersion = "1.1";
    /** Bluetooth boxes (speakers) the pen has paired: name to connected ("1") or not ("0"). */
    public final Map<String, String> boxesBonded = Collections.synchronizedMap(new java.util.LinkedHashMap<String, String>());
    /** Bluetooth boxes in the pen's range. */
    public final List<String> boxesAround = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The books the pen can fetch: id to {name, size in bytes, cover address}. */
    public final Map<String, Object[]> catalog = new ConcurrentHashMap<>();
    /** The pen's downloads by book id: {status ("0" done, "1" downloading, "2" paused, "3" waiting), downloaded bytes}. */
    public final Map<String, Object[]> downloads = Collections.synchronizedMap(new java.util.LinkedHashMap<String, Object[]>());

    private OutputStream toApp;
    /** The lines waiting for the current link's writer. */
    private volatile java.util.concurrent.LinkedBlockingQueue<String> outbox = new java.util.concurrent.LinkedBlockingQueue<>();

    /** An Android (V9) pen: its Bluetooth name is MPEN followed by its address. */
    public StandInPen(String mac, String penId) {
        this.mac = mac;
        this.name = "MPEN" + mac;
        this.penId = penId;
    }

    /** Switches the pen on next to the phone. */
    public StandInPen comeInRange() {
        IN_RANGE.put(mac, this);
        return this;
    }

    static StandInPen inRange(String mac) {
        return IN_RANGE.get(mac);
    }

    static List<StandInPen> allInRange() {
        return new ArrayList<>(IN_RANGE.values());
    }

    /** Switches the pen off: it leaves range and its link ends. */
    public void goAway() {
        IN_RANGE.remove(mac);
        try {
            if (toApp != null) {
                toApp.close();
            }
        } catch (IOException ignored) {
            // already closed
        }
    }

    public static void reset() {
        for (StandInPen pen : allInRange()) {
            pen.goAway();
        }
    }

    /** Serves the app's end of a new link on threads of its own, which end with that link. */
    void attach(ShadowBluetoothSocket socket) {
        final OutputStream out = socket.getInputStreamFeeder();
        final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getOutputStreamSink(), StandardCharsets.UTF_8));
        final java.util.concurrent.LinkedBlockingQueue<String> lines = new java.util.concurrent.LinkedBlockingQueue<>();
        toApp = out;
        outbox = lines;
        Thread thread = new Thread(() -> serve(in), "stand-in-pen " + mac);
        thread.setDaemon(true);
        thread.start();
        Thread writer = new Thread(() -> write(out, lines), "stand-in-pen writer " + mac);
        writer.setDaemon(true);
        writer.start();
    }

    private void write(OutputStream out, java.util.concurrent.BlockingQueue<String> lines) {
        try {
            while (true) {
                String line = lines.take();
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException | InterruptedException e) {
            // the link ended
        }
    }

    private void serve(BufferedReader fromApp) {
        try {
            for (String line; (line = fromApp.readLine()) != null; ) {
                JSONObject command = new JSONObject(line);
                JSONObject reply = handle(command);
                if (reply != null) {
                    sendLine(reply);
                }
            }
        } catch (IOException | JSONException e) {
            // the link ended
        }
    }

    private static String gigabytes(long bytes) {
        return String.format(java.util.Locale.US, "%.1fG", bytes / (double) (1L << 30));
    }

    private JSONObject wifiList() throws JSONException {
        org.json.JSONArray list = new org.json.JSONArray();
        for (Map.Entry<String, String[]> network : networksAround.entrySet()) {
            list.put(new JSONObject()
                    .put("name", network.getKey())
                    .put("level", network.getValue()[0])
                    .put("type", network.getValue()[1])
                    .put("save", savedNetworks.containsKey(network.getKey()) ? "1" : "0")
                    .put("connected", network.getKey().equals(wifiName) ? "1" : "0"));
        }
        return reply("wifiList", list);
    }

    /** Scans the networks around, which takes a while, then tells them. */
    private void scanWifi() {
        Thread scan = new Thread(() -> {
            try {
                Thread.sleep(WIFI_SCAN_MILLIS);
                sendLine(wifiList());
            } catch (InterruptedException | IOException | JSONException e) {
                // the pen went off
            }
        }, "stand-in-pen wifi scan " + mac);
        scan.setDaemon(true);
        scan.start();
    }

    /** Joins a network around it when it is open, or with its right (or kept) password. */
    private void joinWifi(JSONObject wifi) {
        String name = wifi.optString("name");
        String[] network = networksAround.get(name);
        if (network == null) {
            return;
        }
        String password = wifi.has("password") ? wifi.optString("password") : savedNetworks.get(name);
        if ("1".equals(network[1]) || network[2].equals(password)) {
            wifiName = name;
            savedNetworks.put(name, "1".equals(network[1]) ? "" : network[2]);
        }
    }

    /** Queues a reply; one thread of the link writes them all, as a pipe's writer must live on. */
    private void sendLine(JSONObject reply) throws IOException {
        outbox.add(reply.toString());
    }

    /** Installs the latest system or app, which takes a while, telling its progress on the way. */
    private void update(String part) throws JSONException, IOException, InterruptedException {
        for (int progress = 0; progress <= 100; progress += 25) {
            Thread.sleep(200);
            sendLine(reply("updateProgress", new JSONObject().put("progress", String.valueOf(progress))));
        }
        if ("app".equals(part)) {
            appVersion = latestAppVersion;
        } else {
            systemVersion = latestSystemVersion;
        }
        sendLine(new JSONObject().put("type", "updateFinish"));
    }

    private JSONObject download(String id) throws JSONException {
        Object[] book = catalog.get(id);
        Object[] state = downloads.get(id);
        long total = book == null ? 0 : (Long) book[1];
        long done = (Long) state[1];
        return new JSONObject()
                .put("id", id)
                .put("name", book == null ? "Loading..." : book[0])
                .put("photo", book == null || book.length < 3 ? "" : book[2])
                .put("status", state[0])
                .put("finish", "0".equals(state[0]) ? "1" : "0")
                .put("totalSize", total)
                .put("downloadSize", done)
                .put("progress", total == 0 ? 0 : (int) (done * 100 / total));
    }

    private JSONObject downloadUpdate(String id) throws JSONException {
        return reply("downloadUpdate", download(id).put("surplusSpace", gigabytes(storageBytes - usedBytes)));
    }

    /** Fetches a book a quarter at a time while it stays the one downloading, then marks it done. */
    private void fetch(final String id) {
        Thread thread = new Thread(() -> {
            try {
                boolean finished = false;
                while (!finished) {
                    Thread.sleep(200);
                    synchronized (downloads) {
                        Object[] state = downloads.get(id);
                        if (state == null || !"1".equals(state[0])) {
                            return;
                        }
                        long total = (Long) catalog.get(id)[1];
                        long step = Math.min(total / 4 + 1, total - (Long) state[1]);
                        state[1] = (Long) state[1] + step;
                        usedBytes += step;
                        if ((Long) state[1] >= total) {
                            state[0] = "0";
                            finished = true;
                        }
                    }
                    sendLine(downloadUpdate(id));
                }
            } catch (InterruptedException | IOException | JSONException e) {
                // the pen went off
            }
        }, "stand-in-pen download " + id);
        thread.setDaemon(true);
        thread.start();
    }

    private void begin(String id) {
        Object[] state = downloads.get(id);
        if (state != null && !"0".equals(state[0]) && catalog.containsKey(id)) {
            state[0] = "1";
            fetch(id);
        }
    }

    /** The paired boxes, or the ones in range that are not paired, as {name, connected}. */
    private JSONObject boxes(String type, boolean bonded) throws JSONException {
        org.json.JSONArray list = new org.json.JSONArray();
        for (String name : bonded ? new ArrayList<>(boxesBonded.keySet()) : boxesAround) {
            if (bonded || !boxesBonded.containsKey(name)) {
                list.put(new JSONObject().put("name", name).put("connected", bonded ? boxesBonded.get(name) : "0"));
            }
        }
        return reply(type, list);
    }

    /** The reply to a command, or null for one the pen does not answer. */
    JSONObject handle(JSONObject command) throws JSONException {
        switch (command.getString("cmd")) {
            case "getPenInfo":
                return reply("penInfo", new JSONObject()
                        .put("penId", penId)
                        .put("macAddress", mac)
                        .put("level", battery + "%")
                        .put("allSpace", gigabytes(storageBytes))
                        .put("surplusSpace", gigabytes(storageBytes - usedBytes))
                        .put("wifiName", wifiName)
                        .put("voice_type", String.valueOf(voice))
                        .put("nickname", nickname));
            case "playBindVoice":
                bindVoicesPlayed++;
                return null;
            case "getWifiList":
            case "refreshWifi":
                scanWifi();
                return null;
            case "sendActivationCode":
                activationCode = command.getString("code");
                return null;
            case "unbindPen":
                activationCode = null;
                return reply("unbindPen", new JSONObject().put("penId", penId));
            case "setWifi":
                joinWifi(command.getJSONObject("wifi"));
                return null;
            case "removeSavedNet":
                savedNetworks.remove(command.getString("name"));
                if (command.getString("name").equals(wifiName)) {
                    wifiName = "";
                }
                return wifiList();
            case "changeNickName":
                nickname = command.getString("nickname");
                return null;
            case "changeVoice":
                voice = command.getInt("voice");
                return null;
            case "addDownload":
                downloads.putIfAbsent(command.getString("id"), new Object[]{"3", 0L});
                begin(command.getString("id"));
                return downloadUpdate(command.getString("id"));
            case "getDownloads": {
                org.json.JSONArray list = new org.json.JSONArray();
                for (String id : new ArrayList<>(downloads.keySet())) {
                    list.put(download(id));
                }
                return reply("downloadList", list);
            }
            case "pauseDownload": {
                Object[] state = downloads.get(command.getString("id"));
                if (state == null) {
                    return null;
                }
                if ("1".equals(state[0])) {
                    state[0] = "2";
                }
                return downloadUpdate(command.getString("id"));
            }
            case "beginDownload":
                if (!downloads.containsKey(command.getString("id"))) {
                    return null;
                }
                begin(command.getString("id"));
                return downloadUpdate(command.getString("id"));
            case "deleteDownloads": {
                org.json.JSONArray ids = command.getJSONArray("ids");
                String last = null;
                for (int i = 0; i < ids.length(); i++) {
                    Object[] removed = downloads.remove(ids.getString(i));
                    if (removed != null) {
                        usedBytes -= (Long) removed[1];
                    }
                    last = ids.getString(i);
                }
                return reply("downloadUpdate", new JSONObject().put("id", last).put("surplusSpace", gigabytes(storageBytes - usedBytes)));
            }
            case "deleteAllDownloads":
                for (Object[] removed : downloads.values()) {
                    usedBytes -= (Long) removed[1];
                }
                downloads.clear();
                return null;
            case "getBondedList":
                return boxes("boxBonded", true);
            case "startBoxDiscovery":
                return boxes("boxFound", false);
            case "bondBox": {
                String name = command.getString("name");
                if (boxesAround.contains(name) || boxesBonded.containsKey(name)) {
                    for (String box : new ArrayList<>(boxesBonded.keySet())) {
                        boxesBonded.put(box, "0");
                    }
                    boxesBonded.put(name, "1");
                }
                return boxes("boxBonded", true);
            }
            case "removeBondBox":
                boxesBonded.remove(command.getString("name"));
                return boxes("boxBonded", true);
            case "checkUpdate":
                return reply("updateInfo", new JSONObject()
                        .put("system", systemVersion.equals(latestSystemVersion) ? "0" : "1")
                        .put("app", appVersion.equals(latestAppVersion) ? "0" : "1")
                        .put("updateContent", "系统 " + latestSystemVersion + "，应用 " + latestAppVersion));
            case "beginUpdate":
                try {
                    update(command.getString("part"));
                } catch (IOException | InterruptedException e) {
                    throw new JSONException(e.getMessage());
                }
                return null;
            default:
                return null;
        }
    }

    static JSONObject reply(String type, Object data) throws JSONException {
        return new JSONObject().put("type", type).put("data", data);
    }
}
