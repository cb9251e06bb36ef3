/*
 * Runs each test in a Robolectric sandbox set up more like an app's own process.
 * createClassLoaderConfig decides which tests share a sandbox. beforeTest saves the crash handler,
 * applies the locale to the test's configuration and turns on content-provider installation before
 * Robolectric creates the Application. finallyAfterTest turns installation off again on the same
 * sandbox and puts the saved handler back. installContentProviders is the single switch both of
 * them use, reached by reflection.
 */
package com.briterio;

import java.lang.reflect.Method;
import java.util.Locale;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.plugins.HierarchicalConfigurationStrategy.ConfigurationImpl;

/**
 * Robolectric as the app's host: like Android it creates the manifest's content providers before the
 * Application's onCreate (Firebase initializes itself in one), which Robolectric leaves out unless
 * asked. The app also gets a sandbox of its own in each test class, as it would get its own process, so
 * the static state it leaves (DatabaseStorage, Api, Picasso) and its still running sync threads stay away
 * from other test classes; the JVM is shared, so the crash handler it installed (Crashlytics) is removed after the test.
 * With -Dapp.locale=&lt;tag&gt; (e.g. nl) the device runs in that language, from before the Application starts.
 */
public class AppHostRunner extends RobolectricTestRunner {

    /**
     * The default handler from before the app ran. It is saved in beforeTest and put back in
     * finallyAfterTest for each test.
     */
    private Thread.UncaughtExceptionHandler crashHandler;

    public AppHostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /**
     * Robolectric reuses a sandbox for equal configurations. The second name depends only on the
     * declaring class, so the methods of one test class still share a sandbox. The first name
     * keeps the runner class itself out of the sandbox's instrumentation.
     */
    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // A name of its own per test class (no such class is ever loaded) gives each its own sandbox
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass(AppHostRunner.class.getName())
                .doNotAcquireClass(AppHostRunner.class.getName() + "$" + method.getDeclaringClass().getName())
                .build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        // It is read before super.beforeTest creates the Application, so the saved handler is the
        // one from before the app installed its own.
        crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        // With the property unset, the tag is empty and has no language, so the configuration
        // stays as it is.
        Locale locale = Locale.forLanguageTag(System.getProperty("app.locale", ""));
        if (!locale.getLanguage().isEmpty()) {
            ConfigurationImpl configuration = (ConfigurationImpl) ((RobolectricFrameworkMethod) method).getConfiguration();
            Config config = configuration.get(Config.class);
            // nl-BE appends " +nl-rBE" to the test's qualifiers, and nl alone appends " +nl".
            configuration.put(Config.class, new Config.Builder(config).setQualifiers(config.qualifiers() + " +" + locale.getLanguage()
                    + (locale.getCountry().isEmpty() ? "" : "-r" + locale.getCountry())).build());
        }
        // This must run before super.beforeTest, which creates the Application; set later, it
        // would come too late for the providers.
        installContentProviders((AndroidSandbox) sandbox, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected void finallyAfterTest(FrameworkMethod method) {
        // super runs first, so the test's teardown is done before the flag is reset on the same
        // sandbox.
        super.finallyAfterTest(method);
        installContentProviders(getSandbox(method), false);
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    private static void installContentProviders(AndroidSandbox sandbox, boolean install) {
        // The test environment is loaded by the sandbox's class loader, so its setter is found and
        // called by reflection. Any reflection failure stops the run as an IllegalStateException.
        Object environment = sandbox.getTestEnvironment();
        try {
            environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, install);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
