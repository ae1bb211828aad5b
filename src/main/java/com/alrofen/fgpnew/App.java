/*
 * Keeps one local file server for the whole process in a static field. The first successful
 * tryAcquire starts it, later calls see it and return false, and release stops it so it can be
 * started again.
 */
package com.alrofen.fgpnew;

import android.app.Application;

import com.alrofen.fgpnew.util.Logger;

import java.io.File;
import java.io.IOException;

import fi.iki.elonen.SimpleWebServer;

public class App extends Application {

    private static final int LOCAL_SERVER_PORT = 7001;
    // Static, so that a second App in the same process finds the running server
    private static SimpleWebServer localServer;
    public boolean adsRemoved;

    // Starts the local file server unless it runs already; true when this call started it
    public boolean tryAcquire() {
        if (localServer != null) {
            return false;
        }
        SimpleWebServer server = new SimpleWebServer("localhost", LOCAL_SERVER_PORT, new File("/"), true);
        try {
            server.start();
        } catch (IOException e) {
            // A start failure is logged and leaves localServer null, so a later call tries again.
            Logger.log("App", "local server: " + e);
            return false;
        }
        localServer = server;
        return true;
    }

    public void release() {
        // Only a started server is stopped, and the field is cleared so tryAcquire may start a new
        // one.
        if (localServer != null) {
            localServer.stop();
            localServer = null;
        }
    }

    public boolean isLocalServerEnabled() {
        return localServer != null && localServer.isAlive();
    }
}
