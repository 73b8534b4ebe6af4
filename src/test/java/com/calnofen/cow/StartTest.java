/*
 * Checks which screen SplashActivity starts: LoginActivity in register mode before anyone signs
 * up, MainActivity once a login is stored, and plain LoginActivity after logout.
 */
package com.calnofen.cow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calnofen.cow.activity.LoginActivity;
import com.calnofen.cow.activity.MainActivity;
import com.calnofen.cow.activity.SplashActivity;
import com.calnofen.cowsdk.Client;

import org.junit.Test;

/** The launcher restores a stored login, else opens login or register. */
public class StartTest extends AppTestBase {

    /**
     * Returns the intent the splash started, not the splash activity itself.
     */
    private Intent start() {
        return shadowOf(launch(SplashActivity.class)).getNextStartedActivity();
    }

    @Test
    public void firstStartRegistersThenStoredLoginOpensMainThenLogoutOpensLogin() throws Exception {
        Intent first = start();
        assertEquals(LoginActivity.class.getName(), first.getComponent().getClassName());
        assertTrue(first.getBooleanExtra(LoginActivity.START_WITH_REGISTER, false));

        String phone = newPhone();
        signUp(phone, "小李", "教师");
        resetClient();
        assertEquals(MainActivity.class.getName(), start().getComponent().getClassName());

        // After logout the last user id is kept, so the splash offers plain login rather than
        // registration.
        Client.getInstance().logout();
        resetClient();
        Intent afterLogout = start();
        assertEquals(LoginActivity.class.getName(), afterLogout.getComponent().getClassName());
        assertFalse(afterLogout.getBooleanExtra(LoginActivity.START_WITH_REGISTER, true));
        assertEquals(phone, Client.getInstance().getLastUserId());
    }
}
