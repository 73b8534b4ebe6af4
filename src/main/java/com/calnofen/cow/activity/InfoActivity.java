/*
 * Shows the signed-in user's own profile, reusing the add-contact detail layout with its button
 * relabelled to edit the profile. The user is read from the cowsdk client and turned into a
 * ContactItem on every onResume before the views are filled, so edits made on the profile screen
 * show up on return.
 */
package com.calnofen.cow.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calnofen.cow.R;
import com.calnofen.cow.bean.ContactItem;
import com.calnofen.cow.utils.ActivityUtils;
import com.calnofen.cow.utils.ModelUtils;
import com.calnofen.cowsdk.Client;
import com.calnofen.cowsdk.UserAccessor;

import io.swagger.client.model.User;

public class InfoActivity extends BaseActivity implements View.OnClickListener {

    private ContactItem mContactItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_contact_detail_layout);
    }

    @Override
    protected void updateTitleBar() {
        mTitleBar.setTitleText(R.string.setting_info);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // loadUser must run before updateViews, which reads mContactItem.
        loadUser();
        updateViews();
    }

    private void updateViews() {
        ((TextView) findViewById(R.id.tv_name)).setText(mContactItem.getName());
        ((TextView) findViewById(R.id.tv_job)).setText(mContactItem.getJob());
        ((TextView) findViewById(R.id.tv_location)).setText(mContactItem.getLocation());
        ((TextView) findViewById(R.id.tv_phone)).setText(mContactItem.getNumber());
        Button btn = (Button) findViewById(R.id.btn_add_friend);
        // The layout's add-friend button is reused here as the edit button, with new text and this
        // activity as its click handler.
        btn.setText(R.string.setting_edit_info);
        btn.setOnClickListener(this);
    }

    private void loadUser() {
        Client client = Client.getInstance(getApplicationContext());
        UserAccessor userAccessor = client.getUserAccessor();
        User user = userAccessor.user();
        mContactItem = ModelUtils.user2ContactItem(user);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add_friend: {
                // Opens the profile screen with true as its flag; coming back triggers onResume
                // and so a reload of the user.
                ActivityUtils.gotoProfile(this, true);
            }
            break;
        }
    }
}
