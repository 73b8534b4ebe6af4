/*
 * Opens the Umeng feedback conversation when the feedback button is tapped, after tagging the
 * feedback with the signed-in user's phone and username as contact details. The welcome message is
 * removed and the agent synced before the conversation screen starts.
 */
package com.calnofen.cow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calnofen.cow.R;
import com.calnofen.cowsdk.Client;
import com.umeng.fb.ConversationActivity;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;

import io.swagger.client.model.User;

import java.util.HashMap;

public class FeedBackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_layout);
        findViewById(R.id.btn_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackAgent agent = new FeedbackAgent(getApplicationContext());
                agent.removeWelcomeInfo();
                UserInfo info = new UserInfo();
                // The current user comes from the cowsdk client; their cell phone and username
                // fill the contact map under the keys phone and plain.
                User user = Client.getInstance(getApplicationContext()).getUserAccessor().user();
                HashMap<String, String> contact = new HashMap<>();
                contact.put("phone", user.getCellPhone());
                contact.put("plain", user.getUsername());
                info.setContact(contact);
                agent.setUserInfo(info);
                agent.sync();
                Intent intent = new Intent(FeedBackActivity.this, ConversationActivity.class);
                // NEW_TASK is added so the conversation screen starts in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void updateTitleBar() {
        mTitleBar.setTitleText(R.string.setting_feedback);
    }
}
