/*
 * Each pen command is built as a JSONObject holding a "cmd" key and parameter pairs, then passed
 * to BluetoothManager.send, which writes it as one line over the current link. The boolean result
 * is ignored everywhere except playBindVoice, which records the voice as sent only when the write
 * succeeded.
 */
package com.mp.phone.module.base.bluetooth;

import com.mp.phone.module.logic.bean.CacheBookModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * The commands the app sends the pen, each as one JSON line {"cmd": ..., parameters}. Replies come back
 * as the broadcasts BluetoothManager sends. Without a linked pen a command is dropped.
 */
public class SendRequestToPen {

    /**
     * params are read as alternating key/value pairs, so send("bondBox", "name", n) yields
     * {"cmd":"bondBox","name":n}; an odd trailing element is ignored, and a non-String key throws
     * ClassCastException.
     */
    private static boolean send(String cmd, Object... params) {
        JSONObject command = new JSONObject();
        try {
            command.put("cmd", cmd);
            for (int i = 0; i + 1 < params.length; i += 2) {
                command.put((String) params[i], params[i + 1]);
            }
        } catch (JSONException e) {
            // JSONObject.put throws only for a null key or a non-finite number, so this surfaces a
            // caller error as an unchecked exception.
            throw new IllegalArgumentException(e);
        }
        return BluetoothManager.getInstance().send(command);
    }

    public static void getPenInfo() {
        send("getPenInfo");
    }

    /** The pen plays its "connected" voice, once a link. */
    public static void playBindVoice() {
        // The flag is set only after a successful write, so a dropped command leaves it false and
        // the voice can be requested again.
        if (send("playBindVoice")) {
            BluetoothManager.isBindVoiceSent = true;
        }
    }

    public static void sendActivationCode(String code) {
        send("sendActivationCode", "code", code);
    }

    public static void unbindPen() {
        send("unbindPen");
    }

    public static void changeNickName(String nickname) {
        send("changeNickName", "nickname", nickname);
    }

    /** voice: the position in the voice list. */
    public static void changeVoice(int voice) {
        send("changeVoice", "voice", voice);
    }

    public static void getWIFIList() {
        send("getWifiList");
    }

    public static void refreshWIFI() {
        send("refreshWifi");
    }

    /** Joins a network: "name", "password" and "type" ("1" open, "2" WEP, "3" WPA). */
    public static void setWIFI(Map<String, Object> wifi) {
        // Wrapping the map makes it nest as a JSON object rather than a string.
        send("setWifi", "wifi", new JSONObject(wifi));
    }

    public static void removeSavedNet(String name) {
        send("removeSavedNet", "name", name);
    }

    public static void checkUpdate() {
        send("checkUpdate");
    }

    public static void beginUpdateApp() {
        send("beginUpdate", "part", "app");
    }

    public static void beginUpdateSystem() {
        send("beginUpdate", "part", "system");
    }

    public static void getBondedList() {
        send("getBondedList");
    }

    /** The pen looks for boxes. */
    public static void startDiscovery() {
        send("startBoxDiscovery");
    }

    public static void sendBoxName(String name) {
        send("bondBox", "name", name);
    }

    public static void removeBondDevice(String name) {
        send("removeBondBox", "name", name);
    }

    public static void addDownLoad(String bookId) {
        send("addDownload", "id", bookId);
    }

    public static void getAllDownLoads() {
        send("getDownloads");
    }

    public static void pauseDownload(String id) {
        send("pauseDownload", "id", id);
    }

    public static void beginDownload(String id) {
        send("beginDownload", "id", id);
    }

    public static void delete(List<CacheBookModel> books) {
        // Only the books' ids are sent, in list order, as a JSON array under "ids".
        JSONArray ids = new JSONArray();
        for (CacheBookModel book : books) {
            ids.put(book.getId());
        }
        send("deleteDownloads", "ids", ids);
    }

    public static void deleteAll() {
        send("deleteAllDownloads");
    }
}
