// Stand-in for Umeng feedback's com.umeng.fb.FeedbackAgent. Feedback is kept on the device (shared
// preferences "umeng_fb"), written with ConversationActivity; there is no feedback server.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

import com.umeng.fb.model.UserInfo;

import org.json.JSONObject;

public class FeedbackAgent {
    static final String PREFS = "umeng_fb";
    static final String KEY_CONTACT = "contact";
    static final String KEY_FEEDBACK = "feedback";

    private Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    // The conversation here never starts with a welcome message, so there is nothing to remove.
    public void removeWelcomeInfo() {
    }

    public void setUserInfo(UserInfo info) {
        String contact = info.getContact() == null ? null : new JSONObject(info.getContact()).toString();
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY_CONTACT, contact).apply();
    }

    // No server to fetch replies from.
    public void sync() {
        Log.i("FeedbackAgent", "feedback is kept on the device, nothing to sync");
    }
}
