package com.calnofen.cow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.calnofen.cow.activity.LoginActivity;
import com.calnofen.cow.bean.CowConfig;
import com.calnofen.cowsdk.Client;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import stubserver.StubServer;

/**
 * Runs the stub server in-process on 127.0.0.1, points the endpoint setting at it, and starts
 * every test with a new app: an ANDROID_ID for the device and a Client made anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StubServer server;
    protected Application app;

    @Before
    public void setUpApp() throws Exception {
        // The server is static, so it starts once per test JVM; later tests reuse it and the
        // endpoint property set here on the first run.
        if (server == null) {
            // Port 0 lets the OS pick a free port; getPort returns the one actually bound, which
            // goes into the property below.
            server = new StubServer(0);
            server.start();
            System.setProperty("cow.endpoint", "127.0.0.1:" + server.getPort());
        }
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
        // Cleared before init so each test gets a Client made anew instead of the one left by the
        // previous test.
        resetClient();
        Client.init(CowConfig.Endpoint, app);
    }

    /** Drops the Client singleton, as a new start of the app process does. */
    protected static void resetClient() throws Exception {
        // Both static fields are nulled by reflection; if either field is renamed in Client,
        // getDeclaredField throws NoSuchFieldException and every test fails in setup.
        for (String name : new String[] {"instance", "endpoint"}) {
            Field f = Client.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    protected static String newPhone() {
        return LoginActivity.nextCellPhone();
    }

    /** Registers a user through the app's client, which stores the login. */
    protected Client signUp(String phone, String name, String role) throws Exception {
        return register(Client.getInstance(), phone, name, role, "广东省 广州市 天河区");
    }

    /** Another user, on a client of its own that keeps nothing on the device. */
    protected static Client otherUser(String phone, String name, String role) throws Exception {
        return register(new Client(CowConfig.Endpoint), phone, name, role, "浙江省 杭州市 西湖区");
    }

    private static Client register(Client client, String phone, String name, String role, String geo)
            throws Exception {
        client.registerUser(phone, "pw");
        io.swagger.client.model.UpdateProfileReqJson body = new io.swagger.client.model.UpdateProfileReqJson();
        body.setUsername(name);
        body.setRoles(java.util.Arrays.asList(role));
        body.setGeo(geo);
        client.getUserAccessor().updateProfile(body);
        return client;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds: background tasks post back to it. */
    protected static void waitUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // A 10 s wall-clock limit. Each round idles the main looper first so posted results are
        // delivered, then sleeps 20 ms so background threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> cls) {
        return start(cls).get();
    }

    /** Launches the activity and keeps its controller, to take it through later lifecycle steps. */
    protected static <T extends Activity> ActivityController<T> start(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup();
    }

    /** Launches the activity that the given one started last, with its intent. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Starts made through the application context are recorded on the application's shadow,
        // not the activity's.
        if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        org.junit.Assert.assertNotNull("no activity started", next);
        org.junit.Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
        // Launched with the recorded intent so its extras reach the new activity.
        return launch(expected, next);
    }
}
