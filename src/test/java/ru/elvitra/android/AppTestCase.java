package ru.elvitra.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.elvitra.android.models.Agglomeration;
import ru.elvitra.android.models.User;
import ru.elvitra.android.services.DatabaseUpdateService;
import ru.elvitra.android.services.GuidesUpdateService;
import ru.elvitra.android.utils.SharedUtils;
import server.StubServer;

/**
 * Runs each test against the stub server, started on loopback for each test class and reset before
 * each test. Classes of other Robolectric configurations get sandboxes of their own, so the server
 * stops with its class.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    static StubServer server;

    @Before
    public void startServer() {
        if (server == null) {
            server = new StubServer(new File("stubs/server/data"), StubServer.PORT).start();
        }
        server.reset();
        // The app keeps the first location it reads for the whole process; each test is a new one.
        setStatic(ru.elvitra.android.utils.LocationUtils.class, "userLocation", null);
        CustomApplication.isLocationDialogShowed = false;
        // Robolectric drops an earlier test's queued animation frames; nineoldandroids would wait for them.
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
    }

    static void setStatic(Class<?> type, String name, Object value) {
        try {
            java.lang.reflect.Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Gives the device a network fix, as a new process would first read it. */
    static void setDeviceLocation(double latitude, double longitude) {
        android.location.Location fix = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER, fix);
        setStatic(ru.elvitra.android.utils.LocationUtils.class, "userLocation", null);
    }

    private static final List<org.robolectric.android.controller.ActivityController<?>> screens = new ArrayList<>();

    /** Starts a screen as the system would; it is closed after the test. */
    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return started(type, intent).get();
    }

    /** The same, for a test that takes the screen through its life itself, or makes it again. */
    static <T extends Activity> org.robolectric.android.controller.ActivityController<T> started(Class<T> type, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        screens.add(controller);
        return controller.setup();
    }

    static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app(), type));
    }

    @org.junit.After
    public void closeScreens() {
        for (org.robolectric.android.controller.ActivityController<?> controller : screens) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // A screen that finished itself is already gone.
            }
        }
        screens.clear();
    }

    @org.junit.AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Lets the main looper and its clock run, and waits a bounded time until the condition holds.
     * Each message a background task posts is run as soon as it comes, as on a device, and not
     * together with the ones that came while the test slept: the loaders' callbacks depend on
     * their order.
     */
    static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                ((org.robolectric.shadows.ShadowPausedLooper) shadowOf(Looper.getMainLooper())).poll(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("condition not reached in time");
    }

    /** Runs a started service the way the system would, until it stops itself. */
    static void runService(Class<? extends Service> type, Intent intent) {
        Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    /** The next service started of the given class, past the ones the app started before. */
    static Intent startedService(Class<? extends Service> type) {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    /** Fills the local tables from the server as the two sync services do on a first start. */
    static void syncData() {
        runService(DatabaseUpdateService.class, null);
        runService(GuidesUpdateService.class, null);
    }

    static void selectCity(String id, String name) {
        Agglomeration city = new Agglomeration();
        city.setId(id);
        city.setName(name);
        SharedUtils.saveSelectedAgglomeration(app(), city);
    }

    /** Signs the user in on the server and stores it as the sign-in screen does. */
    static User signIn(String email, String password) throws Exception {
        org.apache.http.impl.client.DefaultHttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
        org.apache.http.client.methods.HttpPost post = new org.apache.http.client.methods.HttpPost(
                "http://localhost:" + StubServer.PORT + "/api/auth/login");
        post.setEntity(new org.apache.http.entity.StringEntity(
                "{\"login\":\"" + email + "\",\"password\":\"" + password + "\"}", "UTF-8"));
        int status = client.execute(post).getStatusLine().getStatusCode();
        ru.elvitra.android.utils.HttpUtils.queryGetUser(client, status, app(), null);
        return SharedUtils.getUser(app());
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static void assertStarted(Class<?> type, Intent intent) {
        assertTrue("expected " + type.getSimpleName() + " but got " + intent,
                intent != null && intent.getComponent().getClassName().equals(type.getName()));
    }

    /** Every visible text under the view, in layout order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
