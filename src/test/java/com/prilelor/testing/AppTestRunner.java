package com.prilelor.testing;

import java.io.File;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import stub.backend.StandInServer;

/**
 * Robolectric with the stand-in backend: before the first test it starts stub.backend.StandInServer on this
 * machine (seed stubs/stub/backend/seed.json) and sets the system property prilelor.backend, which points the
 * app's HTTP clients at it. The server's classes stay outside Robolectric's sandbox, so the tests and the app
 * share one server (Backend.server) and it runs on the real clock.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        Backend.start();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stub.backend")
                .doNotAcquireClass(Backend.class)
                .build();
    }

    /** The one stand-in server of this JVM. */
    public static final class Backend {
        public static StandInServer server;

        static synchronized void start() {
            if (server != null || "off".equals(System.getProperty("launch.backend"))) return;
            try {
                server = StandInServer.start(0, new File(System.getProperty("backend.seed", "stubs/stub/backend/seed.json")));
            } catch (java.io.IOException e) {
                throw new IllegalStateException("stand-in backend did not start", e);
            }
            System.setProperty("prilelor.backend", server.url());
        }
    }
}
