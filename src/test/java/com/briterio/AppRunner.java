package com.briterio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app with Robolectric as its host, the way Android starts it: the Application and the launcher
 * activity from the manifest (or the activity that takes the deep link in -Dapp.link), then runs the main
 * looper, follows each activity that gets started, and for each screen saves a PNG and prints its visible
 * texts. At the end it selects a tab of the screen's bottom bar (-Dapp.tab, the last one by default:
 * "More" when the bar overflows) and shows that screen too. Not part of the test run:
 * `mvn test -Dtest=AppRunner` (see README).
 */
@RunWith(AppHostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The manifest's Application (robolectric.properties gives the other tests a plain one)
@Config(application = BriterioApp.class, qualifiers = "w360dp-h640dp-xhdpi")
public class AppRunner {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device's battery state, which Android keeps as a sticky broadcast
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // The device plays any stream the app gives it: three minutes, ready after half a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180_000, 500));
        String link = System.getProperty("app.link", "");
        Intent intent;
        if (link.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.getPackageName());
            intent.setComponent(intent.resolveActivity(app.getPackageManager()));
        }
        File dir = new File(System.getProperty("app.shots", "target/app-run"));
        dir.mkdirs();
        long seconds = Long.getLong("app.seconds", 15);
        int screen = 0;
        Activity current = start(intent);
        show(current, dir, ++screen);
        for (long waited = 0; waited < seconds * 4; waited++) {
            Thread.sleep(250);  // lets the sync's network threads answer
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            runServices(app);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                current = start(next);
                show(current, dir, ++screen);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        show(current, dir, ++screen);

        BottomNavigationView bar = findBar(current.getWindow().getDecorView());
        if (bar != null && bar.getMenu().size() > 0) {
            int tab = Integer.getInteger("app.tab", bar.getMenu().size() - 1);
            System.out.println("== tab " + bar.getMenu().getItem(tab).getTitle());
            bar.setSelectedItemId(bar.getMenu().getItem(tab).getItemId());
            shadowOf(Looper.getMainLooper()).idle();
            show(current, dir, ++screen);
        }
    }

    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /**
     * Runs the services the app started, as Android does: one instance of each, which gets each start
     * and is destroyed when it stops itself.
     */
    @SuppressWarnings("unchecked")
    private void runServices(Application app) throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, service);
            }
            service.withIntent(intent).startCommand(0, 1);
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                services.remove(name);
            }
        }
    }

    private static BottomNavigationView findBar(View view) {
        if (view instanceof BottomNavigationView) {
            return (BottomNavigationView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                BottomNavigationView bar = findBar(group.getChildAt(i));
                if (bar != null) {
                    return bar;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        ComponentName component = intent.getComponent();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static void show(Activity activity, File dir, int screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        String name = String.format("%02d-%s", screen, activity.getClass().getSimpleName());
        System.out.println("== screen " + name + (activity.isFinishing() ? " (finishing)" : ""));
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File(dir, name + ".png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("   screenshot " + out.getAbsolutePath());
        }
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        for (String text : texts) {
            System.out.println("   text: " + text);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
