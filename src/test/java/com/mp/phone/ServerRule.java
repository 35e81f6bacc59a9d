/*
 * Starts a StubServer before each test and stops it after, pointing the app's
 * NetworkSettings.baseUrl at it for that span. signIn seeds a session in the server's JSON state
 * and writes the matching login values to PrefsUtil, so screens behave as they would for a
 * logged-in user.
 */
package com.mp.phone;

import com.mp.sharedandroid.net.NetworkSettings;
import com.mp.sharedandroid.util.PrefsUtil;

import org.junit.rules.ExternalResource;

import stubserver.StubServer;

/** Runs the server stand-in for a test, with the app pointed at it. */
public class ServerRule extends ExternalResource {
    private StubServer server;

    @Override
    protected void before() throws Throwable {
        server = StubServer.start();
        NetworkSettings.baseUrl = server.url();
    }

    @Override
    protected void after() {
        server.stop();
        // Resets baseUrl so the address of the stopped server does not carry over into the next
        // test.
        NetworkSettings.baseUrl = null;
    }

    public StubServer server() {
        return server;
    }

    /** The app holds a session of that user, as after a login. */
    public void signIn(String loginId) {
        // The session is keyed by the same token the Authorization pref carries, e.g.
        // signIn("13800000000") stores "session-13800000000" under sessions and sends "Bearer
        // session-13800000000".
        server.state().getAsJsonObject("sessions").addProperty("session-" + loginId, loginId);
        PrefsUtil.put("Authorization", "Bearer session-" + loginId);
        PrefsUtil.put("loginId", loginId);
        // user_id and trueName are copied only when a user with that loginId is in the state;
        // otherwise those prefs keep whatever they held before.
        for (com.google.gson.JsonElement user : server.state().getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("loginId").getAsString().equals(loginId)) {
                PrefsUtil.put("user_id", user.getAsJsonObject().get("userId").getAsString());
                PrefsUtil.put("trueName", user.getAsJsonObject().get("trueName").getAsString());
            }
        }
    }
}
