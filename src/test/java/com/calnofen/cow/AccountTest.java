/*
 * Drives the login, registration, profile and city-selector screens under Robolectric against the
 * stub server that AppTestBase starts, and checks both the screens and what the server stored.
 * Small helpers type into views, click, and read the showing alert's title and the next started
 * activity. SMS codes are taken from the SMSSDK log. Server-side checks go through separate Client
 * objects so that the app's own login is left alone. Several steps idle the main looper until
 * background requests post back.
 */
package com.calnofen.cow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.calnofen.cow.activity.*;
import com.calnofen.cow.bean.CowConfig;
import com.calnofen.cow.utils.ActivityUtils;
import com.calnofen.cowsdk.Client;

import io.swagger.client.ApiException;
import io.swagger.client.model.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import cn.smssdk.SMSSDK;

/** Register with an SMS code, log in, fill in the profile, pick its location. */
public class AccountTest extends AppTestBase {

    static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Title of the alert showing last, or null. */
    static String alertTitle() {
        // Robolectric keeps the last alert even after it closes, so one that is no longer showing
        // counts as no alert.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getTitle());
    }

    static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    static void assertLoginFails(String phone, String pw) {
        // A fresh Client, so a login here would not change the app's stored user. fail() throws
        // AssertionError, which this catch does not take, and the server must answer 401.
        try {
            new Client(CowConfig.Endpoint).login(phone, pw);
            fail();
        } catch (ApiException e) {
            assertEquals(401, e.getCode());
        }
    }

    private static String smsCode(String phone) {
        String code = null;
        // Keeps the last matching line, so a resent code replaces an older one. The code is the
        // text after the final space, and null means none has been logged yet.
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("SMSSDK")) {
            if (i.msg.startsWith("verification code for " + phone + ": ")) code = i.msg.substring(i.msg.lastIndexOf(' ') + 1);
        }
        return code;
    }

    private LoginActivity registerScreen() {
        SMSSDK.unregisterAllEventHandler(); // handlers of screens left by earlier tests
        // follow asserts that the splash screen started LoginActivity, then launches it with that
        // intent.
        return follow(launch(SplashActivity.class), LoginActivity.class);
    }

    /** Types phone and password, gets the code sent, types it (or a wrong one) and registers. */
    private void register(LoginActivity a, String phone, boolean rightCode) throws Exception {
        type(a, R.id.et_phone, phone);
        type(a, R.id.et_password, "pw");
        click(a, R.id.btn_check_code);
        // The code is sent in the background, so the main looper is idled until its log line
        // appears.
        waitUntil(() -> smsCode(phone) != null);
        // With rightCode false, "0000" is typed, and the wrong-code test expects the app to reject
        // it.
        type(a, R.id.et_check_code, rightCode ? smsCode(phone) : "0000");
        click(a, R.id.btn_login);
    }

    @Test
    public void registerWithSmsCodeOpensProfile() throws Exception {
        LoginActivity a = registerScreen();
        String phone = newPhone();
        register(a, phone, true);
        // The check-code button stays disabled during its countdown; 61 simulated seconds on the
        // main looper are enough to enable it again.
        assertFalse(a.findViewById(R.id.btn_check_code).isEnabled()); // typing keeps the countdown
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        assertTrue(a.findViewById(R.id.btn_check_code).isEnabled());
        waitUntil(a::isFinishing);
        RegisterActivity profile = follow(a, RegisterActivity.class);
        // The default is true, so only an explicit false extra passes, meaning the profile screen
        // opens for a new user and not in modify mode.
        assertFalse(profile.getIntent().getBooleanExtra("ModifyMode", true));
        assertEquals(phone, Client.getInstance().getUserAccessor().user().getCellPhone());
    }

    @Test
    public void wrongSmsCodeOrTakenPhoneFailsRegistration() throws Exception {
        LoginActivity a = registerScreen();
        String phone = newPhone();
        register(a, phone, false);
        // A wrong code brings up the SMS-code error alert, and the failed login that follows shows
        // that no account was made.
        waitUntil(() -> a.getString(R.string.error_sms_code).equals(alertTitle()));
        assertLoginFails(phone, "pw");

        String taken = newPhone();
        // Registers the number through a separate Client, so it is taken on the server while the
        // app stays logged out.
        new Client(CowConfig.Endpoint).registerUser(taken, "other");
        register(a, taken, true);
        // With a valid code but a taken number, registration fails: the screen stays open and no
        // user is stored.
        waitUntil(() -> "注册失败".equals(alertTitle()));
        assertFalse(a.isFinishing());
        assertNull(Client.getInstance().getUserAccessor());
        String other = newPhone(); // the code checked for taken does not carry over to another number
        type(a, R.id.et_phone, other);
        // No new code is requested, so the code still in the field is checked against the new
        // number and rejected.
        click(a, R.id.btn_login);
        waitUntil(() -> a.getString(R.string.error_sms_code).equals(alertTitle()));
        assertLoginFails(other, "pw");
    }

    @Test
    public void loginOpensMainAndWrongPasswordAlerts() throws Exception {
        String phone = newPhone();
        signUp(phone, "小张", "医生");
        // signUp stored the login in the app's Client; logging out makes the splash screen lead to
        // the login screen.
        Client.getInstance().logout();
        LoginActivity a = follow(launch(SplashActivity.class), LoginActivity.class);
        type(a, R.id.et_phone, phone);
        type(a, R.id.et_password, "bad");
        click(a, R.id.btn_login);
        // A wrong password shows the login-failed alert and keeps the screen open; the right one
        // then finishes it and opens MainActivity.
        waitUntil(() -> "登录失败".equals(alertTitle()));
        type(a, R.id.et_password, "pw");
        click(a, R.id.btn_login);
        waitUntil(a::isFinishing);
        assertEquals(MainActivity.class.getName(), next(a));
        assertEquals(phone, Client.getInstance().getUserAccessor().user().getCellPhone());
    }

    @Test
    public void profileWithPickedLocationReachesServerThenMain() throws Exception {
        String phone = newPhone();
        // Registered but without a profile, the state of a new user reaching this screen.
        Client.getInstance().registerUser(phone, "pw");
        RegisterActivity r = launch(RegisterActivity.class,
                new Intent(app, RegisterActivity.class).putExtra("ModifyMode", false));
        type(r, R.id.et_name, "小陈");
        type(r, R.id.et_job, "教师 班主任");
        // Tapping the location field starts the city selector; the intent is kept to launch the
        // selector and to return its result.
        click(r, R.id.et_location);
        Intent pick = shadowOf(r).getNextStartedActivity();
        CitySelectorActivity c = launch(CitySelectorActivity.class, pick);
        ListView list = c.findViewById(R.id.list_city);
        // Each click goes one level down, and the county pick finishes the selector.
        for (int i : new int[] {2, 0, 3}) list.performItemClick(null, i, i); // 广东省 广州市 天河区
        assertTrue(c.isFinishing());
        // The selector runs as a separate activity, so its result code and intent are handed back
        // to the register screen by hand.
        shadowOf(r).receiveResult(pick, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        assertEquals("广东省 广州市 天河区", text(r, R.id.et_location));
        // A second visit that picks only a province and then leaves by the title-bar button must
        // leave the earlier location in the field.
        c = launch(CitySelectorActivity.class, pick);
        ((ListView) c.findViewById(R.id.list_city)).performItemClick(null, 2, 2);
        click(c, R.id.title_bar_left); // left without a county
        shadowOf(r).receiveResult(pick, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        assertEquals("广东省 广州市 天河区", text(r, R.id.et_location));

        // Confirm sends the profile; the server's roles list ["教师", "班主任"] shows that the job text
        // was split on its space.
        click(r, R.id.btn_confirm);
        waitUntil(r::isFinishing);
        User u = new Client(CowConfig.Endpoint).login(phone, "pw").user();
        assertEquals("小陈", u.getUsername());
        assertEquals(Arrays.asList("教师", "班主任"), u.getRoles());
        assertEquals("广东省 广州市 天河区", u.getGeo());
        assertEquals(MainActivity.class.getName(), next(r));
    }

    @Test
    public void provinceWithoutCitiesGoesToCountiesAndBackToProvinces() {
        CitySelectorActivity c = launch(CitySelectorActivity.class);
        ListView list = c.findViewById(R.id.list_city);
        // The click lists districts at once, 东城区 first; back then returns to the province list.
        list.performItemClick(null, 0, 0); // 北京市
        assertEquals("东城区", list.getAdapter().getItem(0));
        c.onBackPressed();
        assertEquals("北京市", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        // Index 3 picks a district, which finishes the selector with result code 100 and the
        // two-part location string.
        list.performItemClick(null, 3, 3);
        assertEquals(100, shadowOf(c).getResultCode());
        assertEquals("北京市 海淀区", shadowOf(c).getResultIntent().getStringExtra("CITY_SELECTOR_LOCATE"));
    }

    @Test
    public void dismissProgressDialogPerStatus() throws Exception {
        signUp(newPhone(), "小周", "护士");
        RegisterActivity a = launch(RegisterActivity.class);
        // A null error dismisses the dialog and returns true.
        assertTrue(ActivityUtils.dismissProgressDialog(a, null));
        // Each pair is a status code and the expected alert title id, with 0 meaning no alert. 401
        // comes last because it logs the user out, and the rounds before it check that the user is
        // still stored.
        int[][] cases = {{404, 0}, {500, R.string.server_not_connected},
                {503, R.string.server_unavailable}, {401, R.string.invalid_access_credential}};
        for (int[] c : cases) {
            assertFalse(ActivityUtils.dismissProgressDialog(a, new ApiException(c[0], "")));
            assertEquals(c[1] == 0 ? null : a.getString(c[1]), alertTitle());
            assertEquals(c[0] == 401, Client.getInstance().getUserAccessor() == null);
        }
        // After the 401 the screen closes and starts the login screen.
        assertTrue(a.isFinishing());
        assertEquals(LoginActivity.class.getName(), next(a));
    }
}
