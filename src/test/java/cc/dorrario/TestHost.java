package cc.dorrario;

import backend.BackendServer;

import com.facebook.soloader.SoLoader;

/**
 * What the host does on a JVM before the app starts: Fresco's native loader in test mode (there are no
 * Android .so files here), and the backend stand-in, started once and named to the app through the
 * api.base.url setting.
 */
public class TestHost {
    public static BackendServer server;

    public static void prepare() throws Exception {
        SoLoader.setInTestMode();
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("api.base.url", server.url() + "/");
            System.setProperty("media.base.url", server.url() + "/");
        }
    }
}
