/*
 * Collects a display name, job text and location into an UpdateProfileReqJson and saves it through
 * the client's user accessor on a background thread. The location field is filled only from
 * CitySelectorActivity's result, and in modify mode the fields start with the current user's data
 * as converted by ModelUtils. The progress dialog shown before the call is dismissed with the
 * call's exception, and the next step runs only when that reports success.
 */
package com.calnofen.cow.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.calnofen.cow.R;
import com.calnofen.cow.bean.ContactItem;
import com.calnofen.cow.utils.ActivityUtils;
import com.calnofen.cow.utils.ModelUtils;
import com.calnofen.cow.utils.ScheduleConstant;
import com.calnofen.cowsdk.Client;

import io.swagger.client.ApiException;
import io.swagger.client.model.UpdateProfileReqJson;

import java.util.ArrayList;
import java.util.List;

/**
 * The profile screen: after registration (ModifyMode false) it goes on to the main screen, from
 * InfoActivity (ModifyMode true) it starts with the user's profile and closes when saved.
 */
public class RegisterActivity extends BaseActivity {

    private EditText mEtName;
    private EditText mEtJob;
    private EditText mEtLocation;
    private boolean mModifyMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initViews, which uses it to decide whether to prefill the fields.
        mModifyMode = getIntent().getBooleanExtra("ModifyMode", false);
        setContentView(R.layout.modify_layout);
        initViews();
    }

    @Override
    protected void updateTitleBar() {
        mTitleBar.setTitleText(R.string.setting_edit_title);
    }

    private void initViews() {
        mEtName = (EditText) findViewById(R.id.et_name);
        mEtJob = (EditText) findViewById(R.id.et_job);
        mEtLocation = (EditText) findViewById(R.id.et_location);
        // The location is only picked from the city selector, never typed.
        mEtLocation.setFocusable(false);
        mEtLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0; onActivityResult below checks only the result code.
                startActivityForResult(new Intent(RegisterActivity.this, CitySelectorActivity.class), 0);
            }
        });
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateInfo();
            }
        });
        if (mModifyMode) {
            ContactItem item = ModelUtils.user2ContactItem(
                    Client.getInstance(getApplicationContext()).getUserAccessor().user());
            mEtName.setText(item.getName());
            mEtJob.setText(item.getJob());
            mEtLocation.setText(item.getLocation());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts the pick only on the selector's own result code with a non-null intent; any
        // other result leaves the field unchanged.
        if (resultCode == ScheduleConstant.CITY_SELECTOR_RESULT_CODE && data != null) {
            mEtLocation.setText(data.getStringExtra(ScheduleConstant.CITY_SELECTOR_LOCATE));
        }
    }

    /**
     * Reads the name, job and location fields and saves them as the user's profile; the job is
     * split on spaces into roles, the way ModelUtils joins them.
     */
    private void updateInfo() {
        String name = mEtName.getText().toString();
        String job = mEtJob.getText().toString();
        String location = mEtLocation.getText().toString();
        List<String> roles = new ArrayList<String>();
        // Repeated, leading or trailing spaces give empty pieces, which are dropped: "dev  lead "
        // gives ["dev", "lead"], and an empty job gives an empty list.
        for (String role : job.split(" ")) {
            if (role.length() > 0) {
                roles.add(role);
            }
        }
        // Final so the background task can read it; built on the UI thread from the field values
        // read above.
        final UpdateProfileReqJson data = new UpdateProfileReqJson();
        data.setUsername(name);
        data.setRoles(roles);
        data.setGeo(location);
        AsyncTask<Void, Void, ApiException> task = new AsyncTask<Void, Void, ApiException>() {

            @Override
            protected void onPreExecute() {
                ActivityUtils.showProgressDialog(RegisterActivity.this, "正在保存资料");
            }

            @Override
            protected ApiException doInBackground(Void... params) {
                try {
                    Client.getInstance(getApplicationContext()).getUserAccessor().updateProfile(data);
                    return null;
                } catch (ApiException e) {
                    e.printStackTrace();
                    return e;
                }
            }

            @Override
            protected void onPostExecute(ApiException exception) {
                if (ActivityUtils.dismissProgressDialog(RegisterActivity.this, exception)) {
                    // In modify mode the screen closes back to its caller; after registration it
                    // goes on to the main screen.
                    if (mModifyMode) {
                        finish();
                    } else {
                        ActivityUtils.gotoMain(RegisterActivity.this);
                    }
                }
            }
        };
        task.execute();
    }
}
