/*
 * Robolectric tests for the Application base class. TestApplication records each lifecycle
 * callback as a string in a thread-safe Vector. Each test drives activities or the package
 * version, then compares the recorded list with the expected order. One test covers foreground
 * changes as activities start and stop. The other changes the version code between onCreate calls
 * to check which upgrades fire.
 */
package co.selrania.android.application;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Vector;

import co.selrania.android.application.core.Application;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationTest.TestApplication.class)
public class ApplicationTest {

    /**
     * Configured as the test application, so ApplicationProvider returns this instance and its
     * events list fills from the real lifecycle.
     */
    public static class TestApplication extends Application {
        final List<String> events = new Vector<>();

        @Override
        public void onCreateWithUi() {
            events.add("ui");
        }

        @Override
        public void onAppEnterForeground() {
            events.add("enter");
        }

        @Override
        public void onAppLeaveForeground() {
            events.add("leave");
        }

        @Override
        public void onUpgrade(int oldVersion, int newVersion) {
            events.add("upgrade " + oldVersion + "->" + newVersion);
        }
    }

    private final TestApplication app = ApplicationProvider.getApplicationContext();

    /**
     * Traced by the expected list: the first activity gives ui and enter, and the second adds
     * nothing. Stopping the first while the second is recreated adds no leave. Stopping the second
     * gives leave, and one more activity gives enter.
     */
    @Test
    public void foregroundFollowsTheVisibleActivities() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.pause().stop();
        second.recreate();
        second.pause().stop();
        Robolectric.buildActivity(Activity.class).setup();

        // Drops upgrade events from the application's own start so that only the foreground order
        // is compared.
        app.events.removeIf(event -> event.startsWith("upgrade"));
        assertEquals(List.of("ui", "enter", "leave", "enter"), app.events);
    }

    @Test
    public void upgradeRunsWhenTheVersionCodeChanges() {
        // Version 6 on the first onCreate gives 0->6. The second call, with the same code, adds
        // nothing. Raising the code to 7 then gives 6->7.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 6;
        app.onCreate();
        app.onCreate();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 7;
        app.onCreate();

        assertEquals(List.of("upgrade 0->6", "upgrade 6->7"), app.events);
    }
}
