package com.dalviria.swcindore;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalviria.swcindore.data.SavedData;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/**
 * Runs each test against a fresh stand-in server from stubs/, on a free loopback port that Urls
 * is pointed at before it is first read.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected static final String VOLUNTEER = "{\"id\":7,\"myID\":\"VOL7\",\"role\":3}";
    protected static final String DONOR = "{\"id\":8,\"myID\":\"DON8\",\"role\":4}";
    protected static final int PORT = freePort();
    private StandInServer server;

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("swc.base_url", "http://localhost:" + socket.getLocalPort() + "/");
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void startServer() throws IOException {
        server = new StandInServer(PORT, "stubs/seed.json");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void signIn(String userJson) {
        SavedData.setUserData(userJson);
    }

    /** Runs the main looper as a device would until the condition holds; fails after 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
