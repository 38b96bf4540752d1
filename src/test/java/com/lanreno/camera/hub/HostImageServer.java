/*
 * Picks one free port per JVM and stores it in a system property, so later calls, and any code
 * that reads that property, all get the same number.
 */
package com.lanreno.camera.hub;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Points the stand-in image server at a free port for this JVM instead of the hub's fixed 8080
 * (the stand-in reads the system property standin.imageserver.port), and returns it.
 */
public final class HostImageServer {
    private static final String PORT = "standin.imageserver.port";

    private HostImageServer() {
    }

    public static synchronized int port() throws IOException {
        // ServerSocket(0) lets the system pick a port. The socket closes at once and only the
        // number is kept. synchronized stops two first callers from storing different ports.
        if (System.getProperty(PORT) == null) {
            try (ServerSocket s = new ServerSocket(0)) {
                System.setProperty(PORT, String.valueOf(s.getLocalPort()));
            }
        }
        return Integer.parseInt(System.getProperty(PORT));
    }
}
