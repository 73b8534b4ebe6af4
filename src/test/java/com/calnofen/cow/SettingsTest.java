/*
 * Drives the Settings tab of MainActivity under Robolectric. Each test signs up a new phone
 * number, switches to the settings tab and clicks one row, then checks the screen or intent that
 * follows. The profile edit goes through RegisterActivity in modify mode, and the password change
 * is checked by logging in with a fresh Client.
 */
package com.calnofen.cow;

import static com.calnofen.cow.AccountTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.calnofen.cow.activity.*;
import com.calnofen.cow.bean.CowConfig;
import com.calnofen.cowsdk.Client;
import com.umeng.fb.ConversationActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The Settings tab's profile, password, feedback, about and logout rows. */
public class SettingsTest extends AppTestBase {
    /**
     * Set only by settings(), so a test reads it after calling settings() or open(); it is
     * compared against the shown profile and used for logins.
     */
    private String phone;

    private MainActivity settings() throws Exception {
        phone = newPhone();
        signUp(phone, "小王", "医生");
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.layout_setting);
        idle();
        return main;
    }

    /**
     * Runs settings() first, then expects the row click to start cls and returns that activity.
     */
    private <T extends Activity> T open(int row, Class<T> cls) throws Exception {
        MainActivity main = settings();
        click(main, row);
        return follow(main, cls);
    }

    @Test
    public void infoShowsOwnProfileAndEditsIt() throws Exception {
        InfoActivity info = open(R.id.layout_info, InfoActivity.class);
        assertEquals("小王", text(info, R.id.tv_name));
        assertEquals("医生", text(info, R.id.tv_job));
        assertEquals("广东省 广州市 天河区", text(info, R.id.tv_location));
        assertEquals(phone, text(info, R.id.tv_phone));
        // On one's own profile, this button leads to the register screen in modify mode, prefilled
        // with the current profile.
        click(info, R.id.btn_add_friend);
        RegisterActivity r = follow(info, RegisterActivity.class);
        assertTrue(r.getIntent().getBooleanExtra("ModifyMode", false));
        assertEquals("小王", text(r, R.id.et_name));
        assertEquals("医生", text(r, R.id.et_job));
        assertEquals("广东省 广州市 天河区", text(r, R.id.et_location));
        // Roles are typed space-separated: "医生 主任" must be stored as the two roles 医生 and 主任, as
        // the last assertion checks.
        type(r, R.id.et_job, "医生 主任");
        click(r, R.id.btn_confirm);
        waitUntil(r::isFinishing);
        assertNull(shadowOf(r).getNextStartedActivity());
        assertEquals(Arrays.asList("医生", "主任"), Client.getInstance().getUserAccessor().user().getRoles());
    }

    /**
     * The password screen uses the register layout's ids: et_name takes the old password, et_job
     * the new one and et_location the repeat.
     */
    private static void passwords(Activity m, String old, String nw, String again) {
        type(m, R.id.et_name, old);
        type(m, R.id.et_job, nw);
        type(m, R.id.et_location, again);
        click(m, R.id.btn_confirm);
    }

    @Test
    public void changePasswordChecksFieldsAndOldPassword() throws Exception {
        ModifyPswActivity m = open(R.id.layout_change_password, ModifyPswActivity.class);
        assertFalse(m.findViewById(R.id.btn_confirm).isEnabled());
        // Different new passwords, n1 against n2, are refused with this alert title.
        passwords(m, "pw", "n1", "n2");
        assertEquals("两次新密码不相同", alertTitle());

        // A wrong old password closes the latest dialog without an alert and leaves the screen
        // open; the login with "pw" that follows shows the password did not change.
        passwords(m, "bad", "n1", "n1");
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(alertTitle());
        assertFalse(m.isFinishing());
        new Client(CowConfig.Endpoint).login(phone, "pw");

        // With the right old password the screen finishes, after which n1 logs in and pw fails.
        passwords(m, "pw", "n1", "n1");
        waitUntil(m::isFinishing);
        new Client(CowConfig.Endpoint).login(phone, "n1");
        assertLoginFails(phone, "pw");
    }

    @Test
    public void feedbackIsSentAndShown() throws Exception {
        FeedBackActivity f = open(R.id.layout_feedback, FeedBackActivity.class);
        click(f, R.id.btn_feedback);
        ConversationActivity c = follow(f, ConversationActivity.class);
        // The conversation screen is reached by position: the content view's first child holds the
        // message list at index 0 and an input bar at index 1, whose children are the text box and
        // then the send button.
        ViewGroup root = (ViewGroup) ((ViewGroup) c.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup bar = (ViewGroup) root.getChildAt(1);
        ((EditText) bar.getChildAt(0)).setText("希望增加提醒");
        bar.getChildAt(1).performClick();
        ListView list = (ListView) root.getChildAt(0);
        assertEquals("希望增加提醒", list.getAdapter().getItem(list.getCount() - 1));
        assertTrue(app.getSharedPreferences("umeng_fb", 0).getString("feedback", "").contains(phone));
    }

    @Test
    public void aboutOpensWebPageAndLogoutResetsColoursAndGoesToLogin() throws Exception {
        MainActivity main = settings();
        click(main, R.id.layout_about);
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, about.getAction());
        assertEquals("http", about.getData().getScheme());

        // A non-white colour is stored first, so the reset to #FFFFFF after logout can be
        // observed.
        SharedPreferences colours = app.getSharedPreferences("color_preference", 0);
        colours.edit().putString("ROOT_VIEW_COLOR", "#336699").commit();
        click(main, R.id.layout_logout);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出当前帐号", alertTitle());
        // Confirming clears the SDK's user accessor and starts LoginActivity without the register
        // flag.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("#FFFFFF", colours.getString("ROOT_VIEW_COLOR", null));
        assertNull(Client.getInstance().getUserAccessor());
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(login.getBooleanExtra(LoginActivity.START_WITH_REGISTER, true));
    }
}
