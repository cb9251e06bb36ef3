/*
 * Drives the whole app inside Robolectric the way a user and Android would, and records each
 * screen. run prepares the device and the network, opens the first activity, then alternates
 * runFor, follow and show. follow turns what the app started into Robolectric controllers kept in
 * controllers and services, and open, stop and bringBack take activities through Android's
 * lifecycle order. step parses one user action and carries it out through find, tap, swipe and the
 * shadows. The state they share is the controller stack, whose top is current(), the home flag,
 * the screen counter and the set of printed notifications. Every action ends by idling the main
 * looper, so work the app posted runs before the next look.
 */
package com.briterio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.activity.ComponentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.briterio.base.model.api.Api;
import com.briterio.regions.model.receiver.GeoRegionReceiver;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.Geofence;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app with Robolectric as its host, the way Android starts it: the Application and the launcher
 * activity from the manifest (or the activity that takes the deep link in -Dapp.link), then runs the main
 * looper, follows each activity that gets started, and for each screen saves a PNG and prints its visible
 * texts. At the end it selects a tab of the screen's bottom bar (-Dapp.tab, the last one by default:
 * "More" when the bar overflows; after a deep link only when -Dapp.tab is given) and shows that screen too. Then it runs the user's steps of -Dapp.steps
 * (separated by '|': tap:&lt;text&gt;[#n], swipe:&lt;text&gt;, type:&lt;id name&gt;=&lt;text&gt;, back, home, wait:&lt;seconds&gt;,
 * alarms, geofence:&lt;enter|exit&gt;:&lt;region id&gt;, push:&lt;key&gt;=&lt;value&gt;,...), and shows
 * the screen, its dialog and the app's new notifications after each. Not part of the test run:
 * `mvn test -Dtest=AppRunner` (see README).
 */
@RunWith(AppHostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The manifest's Application (robolectric.properties gives the other tests a plain one)
@Config(application = BriterioApp.class, qualifiers = "w360dp-h640dp-xhdpi")
public class AppRunner {

    @Test
    public void run() throws Exception {
        // The Application named in @Config, which Robolectric has already created by the time the
        // test runs.
        Application app = RuntimeEnvironment.getApplication();
        // The device's battery state, which Android keeps as a sticky broadcast
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // The device plays any stream the app gives it: three minutes, ready after half a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180_000, 500));
        // A phone with a status bar at the top and gesture navigation: its bars inset the windows
        // (Robolectric's SystemUi, not public yet, has none unless asked)
        Class<?> systemUi = Class.forName("org.robolectric.shadows.SystemUi");
        // SystemUi's members are looked up by name and made accessible because the class is not
        // public. The two fields and systemUiForDefaultDisplay are static, which is why they are
        // read and invoked with null.
        Field statusBar = systemUi.getField("STANDARD_STATUS_BAR");
        Field gestures = systemUi.getField("GESTURAL_NAVIGATION");
        Method behaviour = systemUi.getMethod("setBehavior", statusBar.getType(), gestures.getType());
        Method display = systemUi.getMethod("systemUiForDefaultDisplay");
        for (AccessibleObject member : new AccessibleObject[] {statusBar, gestures, behaviour, display}) {
            member.setAccessible(true);
        }
        // The behaviour is set on the default display before any activity exists, so every window
        // opened later gets the insets.
        behaviour.invoke(display.invoke(null), statusBar.get(null), gestures.get(null));
        // The festival's hosts that the code names itself (the user profile's function API) are the
        // stand-in too, as the app's API address is
        Uri standIn = Uri.parse(app.getString(R.string.api_url_v6));
        // Api keeps its client in this static field. It is replaced by a copy of Api's own client
        // with one more interceptor. Every request keeps its path and query but goes over http to
        // the host and port of api_url_v6.
        Field client = Api.class.getDeclaredField("sOkHttpClient");
        client.setAccessible(true);
        client.set(null, Api.getOkHttpClient(app).newBuilder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(chain.request().url().newBuilder().scheme("http").host(standIn.getHost()).port(standIn.getPort()).build()).build())).build());
        // With no link the run starts from the launcher intent. Otherwise an ACTION_VIEW intent
        // limited to the app's package is used, and its component is resolved here, because
        // start() loads the class by the component's name.
        String link = System.getProperty("app.link", "");
        Intent intent;
        if (link.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.getPackageName());
            intent.setComponent(intent.resolveActivity(app.getPackageManager()));
        }
        // The folder must exist before the first show() writes a PNG into it.
        dir.mkdirs();
        // The default of 15 seconds becomes 60 rounds of a quarter second in runFor.
        long seconds = Long.getLong("app.seconds", 15);
        open(intent);
        show();
        runFor(seconds);
        // Runs what is still posted, so the second screenshot shows where the app settled.
        shadowOf(Looper.getMainLooper()).idle();
        show();

        // The first bottom bar found in the current window, depth-first.
        BottomNavigationView bar = findBar(current().getWindow().getDecorView());
        // A deep link's screen stays shown unless a tab is asked for
        if (bar != null && bar.getMenu().size() > 0 && (link.isEmpty() || System.getProperty("app.tab") != null)) {
            // The default is the last index, so a bar of five items selects index 4. A value that
            // is not a number also gives this default, as Integer.getInteger does, and an index
            // outside the menu throws.
            int tab = Integer.getInteger("app.tab", bar.getMenu().size() - 1);
            System.out.println("== tab " + bar.getMenu().getItem(tab).getTitle());
            bar.setSelectedItemId(bar.getMenu().getItem(tab).getItemId());
            shadowOf(Looper.getMainLooper()).idle();
            show();
        }

        // The regex needs '|' escaped. An empty property splits into one empty string, and "a||b"
        // has an empty middle; both are skipped below.
        for (String step : System.getProperty("app.steps", "").split("\\|")) {
            if (step.trim().isEmpty()) {
                continue;
            }
            System.out.println("== step " + step);
            step(step.trim());
            // The screen as the user sees it a moment later: images that fade in (Picasso) have come in
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // Activities and services started by the step are opened before its screenshot.
            follow();
            show();
        }
    }

    /**
     * The folder for the PNGs: app.shots, or target/app-run relative to the working directory.
     */
    private final File dir = new File(System.getProperty("app.shots", "target/app-run"));
    /**
     * The back stack, oldest first, with the shown activity last. follow never removes the last
     * entry, so after the first open current() always has one.
     */
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    /**
     * Notifications already printed, so show() prints each notification object once across all
     * screens.
     */
    private final Set<Notification> printed = new HashSet<>();
    /**
     * Counts shown screens. show() increments it before use, so names start at 01.
     */
    private int screen;
    /** After `home`: the app's activities are all stopped, until a link or the launcher brings it back. */
    private boolean home;

    private Activity current() {
        // The top of the stack. It throws if called before the first open.
        return controllers.get(controllers.size() - 1).get();
    }

    /** Runs the main looper for that long, as the device's time passes, following what gets started. */
    private void runFor(long seconds) throws Exception {
        // seconds * 4 rounds of 250 ms each, so 15 seconds is 60 rounds. Each round gives real
        // time to other threads, then moves the paused main looper's clock on by the same amount,
        // so both advance together.
        for (long waited = 0; waited < seconds * 4; waited++) {
            Thread.sleep(250);  // lets the sync's network threads answer
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // A screen is shown only when the top activity changed in this round.
            if (follow()) {
                show();
            }
        }
    }

    /**
     * Starts each activity and service that the app has started since, as Android would, and drops the
     * activities that have finished. Returns whether the current activity changed.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    @SuppressWarnings("unchecked")
    private boolean follow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Compared by identity at the end to tell whether another activity is now on top.
        Activity before = current();
        Intent service;
        // Drains the services started since the last call. Only those resolved inside the app's
        // package run; any other is skipped without a message.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            ResolveInfo info = app.getPackageManager().resolveService(service, 0);
            if (info != null && info.serviceInfo.packageName.equals(app.getPackageName())) {
                // One instance of each service gets each start, until it stops itself
                ServiceController<? extends Service> running = services.get(info.serviceInfo.name);
                if (running == null) {
                    Class<? extends Service> type = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
                    running = Robolectric.buildService(type, service).create();
                    services.put(info.serviceInfo.name, running);
                }
                // Each start goes through onStartCommand with no flags and start id 1.
                running.withIntent(service).startCommand(0, 1);
                if (shadowOf(running.get()).isStoppedBySelf()) {
                    services.remove(info.serviceInfo.name).destroy();
                }
                // Runs what the service posted before the next start is handled.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        Intent next;
        // Activities come after services, so one started by a service above is opened in the same
        // call. Implicit intents are resolved first, and each activity in the app opens over the
        // previous one in start order.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                next.setComponent(next.resolveActivity(app.getPackageManager()));
            }
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                open(next);
            } else {
                System.out.println("   started outside the app: " + next);
            }
        }
        // Walks from the top down and drops finished activities, but stops when one is left, so
        // the stack is never empty. Removing index i only shifts the entries above it, which have
        // already been checked.
        for (int i = controllers.size() - 1; i >= 0 && controllers.size() > 1; i--) {
            if (controllers.get(i).get().isFinishing()) {
                ActivityController<? extends Activity> done = controllers.remove(i);
                // The one below comes back before the finished one stops, as on Android
                if (i == controllers.size() && !home) {
                    done.pause();
                    bringBack(controllers.get(i - 1));
                    done.stop();
                }
                done.destroy();
            }
        }
        // Identity comparison: true when a different activity object is on top than at the start.
        return current() != before;
    }

    /**
     * Starts the activity over the current one as Android does: the one below is paused, the new one
     * starts and shows, then the one below stops and its window is hidden.
     */
    private void open(Intent intent) throws Exception {
        // After home the top is already paused and stopped, so it is neither paused nor stopped
        // again.
        ActivityController<? extends Activity> below = controllers.isEmpty() || home ? null : controllers.get(controllers.size() - 1);
        if (below != null) {
            below.pause();
        }
        controllers.add(start(intent));
        if (below != null) {
            stop(below);
        }
        // Any activity opened brings the app back to the foreground.
        home = false;
    }

    private static void stop(ActivityController<? extends Activity> controller) {
        controller.stop();
        // Hiding the decor view makes isShown false for all its views, so find, findEditText and
        // collectTexts pass over a stopped screen; findBar doesn't check isShown.
        controller.get().getWindow().getDecorView().setVisibility(View.INVISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stopped activity is shown again: restarted, started, its window visible, resumed. */
    private static void bringBack(ActivityController<? extends Activity> controller) {
        controller.restart().visible().resume().topActivityResumed(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private void step(String step) throws Exception {
        // Splits at the first ':'. tap:Save#2 gives tap and Save#2, geofence:enter:3 gives
        // geofence and enter:3, and back gives back with an empty value.
        String name = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String value = step.substring(name.length() + (step.contains(":") ? 1 : 0));
        // Looked up once before acting, so a dialog that the step itself opens is not used by that
        // step.
        Dialog dialog = shownDialog();
        switch (name) {
            case "tap":
            case "swipe": {
                // <text>#<n>: the n-th match. A shown dropdown (a spinner's list) first, then the newest
                // dialog, then the activity.
                Matcher nth = Pattern.compile("(.*)#(\\d+)").matcher(value);
                // The greedy (.*) makes Item#1#2 mean text Item#1, match 2. Without #n the first
                // match is taken.
                String text = nth.matches() ? nth.group(1) : value;
                int n = nth.matches() ? Integer.parseInt(nth.group(2)) : 1;
                List<View> found = new ArrayList<>();
                // Only the latest popup is searched, and only while it is still showing.
                PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                if (popup != null && popup.isShowing()) {
                    find(popup.getContentView(), text, found);
                }
                if (dialog != null) {
                    find(dialog.getWindow().getDecorView(), text, found);
                }
                find(current().getWindow().getDecorView(), text, found);
                // n counts across the popup, the dialog and the activity together: with one match
                // in the dialog and one in the activity, #2 is the activity's. #0, or an n beyond
                // the matches, fails.
                if (found.size() < n || n < 1) {
                    fail(step);
                }
                if (name.equals("tap")) {
                    tap(found.get(n - 1));
                } else {
                    swipe(found.get(n - 1));
                }
                break;
            }
            case "home":
                // The home button: the shown activity pauses and stops (those below are stopped), so
                // the app leaves the foreground
                if (!home) {
                    // A second home in a row does nothing, since the flag is already set.
                    ActivityController<? extends Activity> shown = controllers.get(controllers.size() - 1);
                    shown.pause();
                    stop(shown);
                    home = true;
                }
                break;
            case "type": {
                // type:query=rock gives the field id name query and the text rock. The text may
                // itself contain '=', and a value with no '=' throws from substring.
                String id = value.substring(0, value.indexOf('='));
                // A field in the shown dialog wins over one in the activity with the same id name.
                View view = dialog != null ? findEditText(dialog.getWindow().getDecorView(), id) : null;
                if (view == null) {
                    view = findEditText(current().getWindow().getDecorView(), id);
                }
                if (view == null) {
                    fail(step);
                }
                ((EditText) view).setText(value.substring(id.length() + 1));
                break;
            }
            case "back":
                // A shown dialog takes the key first, as on a device. The dispatcher gives
                // ComponentActivity's registered callbacks the press. A finishing activity is
                // dropped by follow after the step.
                if (dialog != null) {
                    dialog.cancel();
                } else if (current() instanceof ComponentActivity) {
                    ((ComponentActivity) current()).getOnBackPressedDispatcher().onBackPressed();
                } else {
                    current().onBackPressed();
                }
                break;
            case "wait":
                // wait:30 runs 120 rounds, showing each screen change as it happens.
                runFor(Long.parseLong(value.trim()));
                break;
            case "push": {
                // As Firebase delivers a data message: an intent to the app's messaging service, handled
                // off the main thread.
                Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                        .putExtra("google.message_id", "0:" + System.nanoTime());
                // Each push gets a fresh message id from nanoTime. push:id=42,title=Hi gives the
                // extras id and title; each pair splits at its first '=', so a value may hold '='
                // but not ','.
                for (String pair : value.split(",")) {
                    push.putExtra(pair.substring(0, pair.indexOf('=')).trim(), pair.substring(pair.indexOf('=') + 1).trim());
                }
                Application app = RuntimeEnvironment.getApplication();
                // The service is found by the MESSAGING_EVENT action within the app, disabled
                // components included. The first match is used, and with none get(0) throws.
                ResolveInfo info = app.getPackageManager().queryIntentServices(new Intent("com.google.firebase.MESSAGING_EVENT")
                        .setPackage(app.getPackageName()), PackageManager.MATCH_DISABLED_COMPONENTS).get(0);
                // Each push gets a newly set up instance of the service.
                FirebaseMessagingService service = Robolectric.setupService(
                        (Class<? extends FirebaseMessagingService>) Class.forName(info.serviceInfo.name));
                Thread delivery = new Thread(() -> service.handleIntent(push));
                delivery.start();
                // Joining makes the step end only after the delivery, so the idle that follows
                // sees whatever the service posted.
                delivery.join();
                break;
            }
            case "link": {
                // No link: the launcher's icon, which brings the app back as it was left
                if (value.trim().isEmpty()) {
                    // Without home the app is already shown, so the launcher changes nothing.
                    if (home) {
                        bringBack(controllers.get(controllers.size() - 1));
                        home = false;
                    }
                    break;
                }
                // A link as the browser hands it back: the activity that takes it opens it
                Application app = RuntimeEnvironment.getApplication();
                Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(value.trim())).setPackage(app.getPackageName());
                view.setComponent(view.resolveActivity(app.getPackageManager()));
                // The activity opens on top of the stack even after home; open clears the flag
                // without touching the stopped activity below.
                open(view);
                break;
            }
            case "alarms": {
                AlarmManager alarms = (AlarmManager) current().getSystemService(Context.ALARM_SERVICE);
                ShadowAlarmManager shadow = shadowOf(alarms);
                // Fires a copy of the list, because firing an alarm may schedule or cancel alarms
                // and change the shadow's own list. Alarms scheduled while firing wait for the
                // next alarms step.
                List<ShadowAlarmManager.ScheduledAlarm> scheduled = new ArrayList<>(shadow.getScheduledAlarms());
                System.out.println("   alarms: " + scheduled.size());
                for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
                    shadow.fireAlarm(alarm);
                }
                break;
            }
            case "geofence": {
                // geofence:<enter|exit>:<region id>: the location service's transition, delivered to
                // its receiver as Android delivers an explicit broadcast
                String[] parts = value.split(":");
                // exit:3 gives exit and region 3; the id must parse as an int. The receiver is
                // created with its no-argument constructor from the intent's component and called
                // directly on the test thread with the Application.
                Intent transition = geofenceIntent(current(), parts[0].trim(), Integer.parseInt(parts[1].trim()));
                ((BroadcastReceiver) Class.forName(transition.getComponent().getClassName()).getDeclaredConstructor()
                        .newInstance()).onReceive(RuntimeEnvironment.getApplication(), transition);
                break;
            }
            case "permission": {
                // permission:<allow|deny>: the user's answer in the system's dialog to the pending permission request
                ShadowActivity.PermissionsRequest request = shadowOf(current()).getLastRequestedPermission();
                if (request == null) {
                    fail(step);
                }
                // Any value other than allow counts as deny, and every requested permission gets
                // the same answer.
                boolean allow = value.trim().equals("allow");
                if (allow) {
                    // Granting in the shadow application makes later checkSelfPermission calls
                    // agree with the answer given.
                    shadowOf(current().getApplication()).grantPermissions(request.requestedPermissions);
                }
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                current().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                break;
            }
            case "scan": {
                // The camera's part: the shown barcode view's decoder reads the text (QR unless given as
                // <FORMAT>=<text>); a pending camera permission request is allowed first, as the user would.
                int eq = value.indexOf('=');
                // scan:EAN_13=123 gives format EAN_13 and text 123. scan:a=b has a lowercase
                // prefix, so the whole a=b is QR text, and an all-caps name that is not a
                // BarcodeFormat constant throws from valueOf.
                boolean named = eq > 0 && value.substring(0, eq).matches("[A-Z0-9_]+");
                ShadowActivity.PermissionsRequest request = shadowOf(current()).getLastRequestedPermission();
                // Only the first requested permission is checked. The all-zero results array means
                // PERMISSION_GRANTED, which is 0, for each permission.
                if (request != null && current().checkSelfPermission(request.requestedPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
                    shadowOf(current().getApplication()).grantPermissions(request.requestedPermissions);
                    current().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
                }
                List<View> surface = new ArrayList<>();
                // find also matches resource id names, so this finds the barcode surface view by
                // its id; only the first match is used.
                find(current().getWindow().getDecorView(), "zxing_barcode_surface", surface);
                View view = surface.isEmpty() ? null : surface.get(0);
                Field callback = BarcodeView.class.getDeclaredField("callback");
                callback.setAccessible(true);
                // With no surface or a null decode callback the step fails. Otherwise the callback
                // gets a result made only of the text and format, with no raw bytes, points or
                // source image.
                if (view == null || callback.get(view) == null) {
                    fail(step);
                }
                ((BarcodeCallback) callback.get(view)).barcodeResult(new BarcodeResult(new Result(named ? value.substring(eq + 1) : value,
                        null, null, named ? BarcodeFormat.valueOf(value.substring(0, eq)) : BarcodeFormat.QR_CODE), null));
                break;
            }
            default:
                // Any step name not listed above stops the run.
                throw new IllegalArgumentException("Unknown step: " + step);
        }
    }

    /**
     * The intent that the location service sends the app when the device enters or leaves a region's
     * geofence, registered with the request id "geofence_&lt;region id&gt;" (RegionDataProvider), built with
     * the location library's own classes.
     */
    public static Intent geofenceIntent(Context context, String transition, int regionId) {
        // Region 3 gets the request id geofence_3, the id the receiver looks up.
        Geofence geofence = new Geofence.Builder().setRequestId("geofence_" + regionId).setCircularRegion(0, 0, 100)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).build();
        ArrayList<byte[]> geofences = new ArrayList<>();
        // The geofence goes into the list extra as its SafeParcelable bytes. The transition extra
        // is ENTER for "enter" and EXIT for any other text.
        geofences.add(SafeParcelableSerializer.serializeToBytes((SafeParcelable) geofence));
        // An explicit intent to GeoRegionReceiver, which the geofence step delivers by calling
        // onReceive directly.
        return new Intent(context, GeoRegionReceiver.class)
                .putExtra("com.google.android.location.intent.extra.transition", transition.equals("enter")
                        ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT)
                .putExtra("com.google.android.location.intent.extra.geofence_list", geofences);
    }

    private static void fail(String step) {
        System.out.println("== step " + step + ": nothing found");
        // Printed before throwing, so the console shows the failed step right after the screens
        // that led to it.
        throw new AssertionError("Step '" + step + "' found nothing on the screen");
    }

    private static Dialog shownDialog() {
        // Searches from the newest. The list can still hold dialogs that are no longer showing, so
        // the first still showing is returned, or null if there is none.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** Adds the shown views whose text, content description or id name is that text, in order. */
    private static void find(View view, String text, List<View> found) {
        // A hidden view is skipped along with everything inside it.
        if (!view.isShown()) {
            return;
        }
        // A TextView's text is compared after trimming, while the content description and the id
        // name must match exactly. A matching view's children aren't searched, so a label inside a
        // matching button doesn't count twice.
        if ((view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim()))
                || text.equals(String.valueOf(view.getContentDescription())) || text.equals(idName(view))) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                find(group.getChildAt(i), text, found);
            }
        }
    }

    private static View findEditText(View view, String id) {
        // Returns the first shown EditText with that id name, depth-first, or null.
        if (view instanceof EditText && view.isShown() && id.equals(idName(view))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findEditText(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String idName(View view) {
        try {
            // Ids without a resource entry, such as ones generated at runtime, throw
            // NotFoundException and count as having no name.
            return view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
        } catch (android.content.res.Resources.NotFoundException e) {
            return null;
        }
    }

    /** Taps the view as a finger does: down and up at its centre, through its window. */
    private static void tap(View view) {
        float[] centre = centre(view);
        // A tap is a touch with no moves: fromX equals toX and moves is 0, so only a down and an
        // up are sent at the centre.
        touch(view.getRootView(), centre[0], centre[0], centre[1], 0);
        // 100 ms of looper time, so the click posted on the up event runs before the step ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Swipes from left to right across the view's row (the list's child that holds it, else the view). */
    private static void swipe(View view) {
        View row = view;
        // Climbs to the child of the nearest RecyclerView or AbsListView. With no list above, the
        // climb ends at the root, whose parent is not a View.
        while (row.getParent() instanceof View && !(row.getParent() instanceof RecyclerView || row.getParent() instanceof AbsListView)) {
            row = (View) row.getParent();
        }
        // Without a list the view itself is swiped, not the root.
        row = row.getParent() instanceof View ? row : view;
        // The finger runs from 10% to 90% of the row's width, at the height of the view's centre.
        // A row from x 0 to 400 gives 40 to 360.
        float left = centre(row)[0] - row.getWidth() * 0.4f;
        touch(view.getRootView(), left, left + row.getWidth() * 0.8f, centre(view)[1], 10);
        // A second of looper time after the finger lifts, so the swipe's effect has settled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The view's centre in its window's root view. */
    private static float[] centre(View view) {
        int[] at = new int[2];
        int[] origin = new int[2];
        view.getLocationInWindow(at);
        view.getRootView().getLocationInWindow(origin);
        // The view at (100, 200) in a window whose root is at (0, 0), 50 wide and 20 high, gives
        // (125, 210).
        return new float[] {at[0] - origin[0] + view.getWidth() / 2f, at[1] - origin[1] + view.getHeight() / 2f};
    }

    /** A finger on the touch screen: down at (fromX, y), moves to toX in that many steps, up, a frame apart. */
    private static void touch(View root, float fromX, float toX, float y, int moves) {
        long down = SystemClock.uptimeMillis();
        // moves + 2 events: a down, then moves moves, then an up. With 10 moves, x steps through
        // tenths of the way, reaching toX at the tenth move, and the up is also at toX. With 0
        // moves, max(moves, 1) avoids a division by zero and every event is at fromX.
        for (int i = 0; i <= moves + 1; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i <= moves ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            // Every event shares the down time of the gesture and carries the current uptime.
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    fromX + (toX - fromX) * Math.min(i, moves) / Math.max(moves, 1), y, 0);
            event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            root.dispatchTouchEvent(event);
            // Returned to MotionEvent's pool once the window has handled it.
            event.recycle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static BottomNavigationView findBar(View view) {
        // The first bottom bar found depth-first; unlike find, hidden views are included.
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
    private static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        ComponentName component = intent.getComponent();
        // The class is loaded by the component's name, so a null component throws and callers
        // resolve it first.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
        // setup() takes the activity through create, start and resume and makes it visible, then
        // the idle runs what it posted.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Shows the current activity, and the shown dialog over it, then the notifications not printed yet. */
    private void show() throws Exception {
        Activity activity = current();
        // The third screen of an activity class named Home is 03-Home, and the dialog's files add
        // -dialog.
        String name = String.format("%02d-%s", ++screen, activity.getClass().getSimpleName());
        System.out.println("== screen " + name + (activity.isFinishing() ? " (finishing)" : ""));
        show(activity.getWindow().getDecorView(), name);
        Dialog dialog = shownDialog();
        if (dialog != null) {
            System.out.println("== dialog " + name + "-dialog");
            show(dialog.getWindow().getDecorView(), name + "-dialog");
        }
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // All the app's notifications, earlier ones included; the printed set only lets new ones
        // through.
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (printed.add(notification)) {
                System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }

    private void show(View root, String name) throws Exception {
        // A root that isn't laid out yet has no size, so it gets no PNG, only its texts.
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
            // Texts come in depth-first order. Each is trimmed and has its line breaks turned into
            // spaces, so one text prints as one line, and empty ones are left out.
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
