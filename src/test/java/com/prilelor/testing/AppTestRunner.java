package com.prilelor.testing;

import java.io.File;
import java.lang.reflect.Method;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import rx.schedulers.Schedulers;
import stub.backend.StandInServer;

/**
 * Robolectric with the stand-in backend: before each test class it starts a fresh stub.backend.StandInServer on
 * this machine (seed stubs/stub/backend/seed.json), so no class sees another's orders, and sets the system
 * property prilelor.backend, which points the app's HTTP clients at it. The server's classes stay outside Robolectric's sandbox, so the tests and the app
 * share one server (Backend.server) and it runs on the real clock.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    public void run(org.junit.runner.notification.RunNotifier notifier) {
        Backend.restart();
        super.run(notifier);
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return ResetAfterTest.class;
    }

    /**
     * After each test the timers and requests of the screens it left open stop (they run on RxJava's schedulers, which
     * start again fresh; the home's 1 s location poll re-runs the app's init, which fetches the stored user's profile)
     * and the app's static state is reset, so that no late profile signs the next test's guest in.
     */
    public static class ResetAfterTest extends DefaultTestLifecycle {
        @Override
        public void afterTest(Method method) {
            Schedulers.shutdown();
            Fixtures.reset();
            Schedulers.start();
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stub.backend")
                .doNotAcquireClass(Backend.class)
                .build();
    }

    /** The stand-in server of the running test class. */
    public static final class Backend {
        public static StandInServer server;

        static synchronized void restart() {
            if ("off".equals(System.getProperty("launch.backend"))) return;
            if (server != null) server.stop();
            try {
                server = StandInServer.start(0, new File(System.getProperty("backend.seed", "stubs/stub/backend/seed.json")));
            } catch (java.io.IOException e) {
                throw new IllegalStateException("stand-in backend did not start", e);
            }
            System.setProperty("prilelor.backend", server.url());
        }
    }
}
