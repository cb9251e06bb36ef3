package com.briterio;

import java.lang.reflect.Method;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric as the app's host: like Android it creates the manifest's content providers before the
 * Application's onCreate (Firebase initializes itself in one), which Robolectric leaves out unless
 * asked. The app's process ends with the test: other test classes share the sandbox and the JVM, so
 * the request is withdrawn and the crash handler the app installed (Crashlytics) is removed.
 */
public class AppHostRunner extends RobolectricTestRunner {

    private Thread.UncaughtExceptionHandler crashHandler;

    public AppHostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        installContentProviders((AndroidSandbox) sandbox, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected void finallyAfterTest(FrameworkMethod method) {
        super.finallyAfterTest(method);
        installContentProviders(getSandbox(method), false);
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    private static void installContentProviders(AndroidSandbox sandbox, boolean install) {
        Object environment = sandbox.getTestEnvironment();
        try {
            environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, install);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
