package com.mp.phone;

import com.mp.sharedandroid.net.NetworkSettings;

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
        NetworkSettings.baseUrl = null;
    }

    public StubServer server() {
        return server;
    }
}
