package com.calnofen.cow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.calnofen.cow.activity.SplashActivity;
import com.calnofen.cow.bean.CowConfig;
import com.calnofen.cowsdk.Client;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The README's start: the stub server in-process, then the app's launcher under Robolectric (the
 * host's part only), printing the screen it lands on. -Dcow.login=PHONE:PASSWORD first registers
 * that user and logs in through the SDK, which stores the login.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        // Port 0 takes any free port; getPort gives the one bound.
        StubServer server = new StubServer(0);
        server.start();
        System.setProperty("cow.endpoint", "127.0.0.1:" + server.getPort());
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");

        String login = System.getProperty("cow.login");
        if (login != null) {
            // The limit of 2 lets the password itself contain ':'.
            String[] parts = login.split(":", 2);
            Client.init(CowConfig.Endpoint, app);
            Client.getInstance().registerUser(parts[0], parts[1]);
        }

        // setup runs the launcher through create, start and resume, so it has chosen its next
        // screen.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Landed on: " + next.getComponent().getShortClassName()
                + (next.getBooleanExtra("START_WITH_REGISTER", false) ? " (register)" : ""));
        server.stop();
    }
}
