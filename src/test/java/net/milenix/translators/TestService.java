/*
 * Guards a single TranslateServer per JVM with a synchronized flag, so every test class can call
 * start and share one port and one system property.
 */
package net.milenix.translators;

import java.io.IOException;

import translate.TranslateServer;

/**
 * Starts the translation stand-in once and points translator.api.url at it. Call it before
 * Main is first used, since Main reads the setting once.
 */
final class TestService {

    private static boolean started;

    static synchronized void start() throws IOException {
        if ( !started ) {
            // Port 0 lets the system pick a free port, and the URL is built from the port actually
            // bound.
            int port = TranslateServer.start(0).getAddress().getPort();
            System.setProperty("translator.api.url", "http://127.0.0.1:" + port + TranslateServer.PATH);
            started = true;
        }
    }
}
