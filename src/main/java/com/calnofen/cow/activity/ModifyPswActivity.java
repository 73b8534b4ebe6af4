/*
 * Changes the signed-in user's password using the shared profile-edit layout, whose name, job and
 * location rows are relabelled as old, new and repeated new password. Every field edit re-runs
 * updateCommitButton. Confirm checks that the two new entries match before a background task calls
 * the client's changePassword, and the screen closes when the result handler reports success.
 */
package com.calnofen.cow.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calnofen.cow.R;
import com.calnofen.cow.utils.ActivityUtils;
import com.calnofen.cowsdk.Client;

import io.swagger.client.ApiException;

public class ModifyPswActivity extends BaseActivity implements TextWatcher {

    private EditText mEtOld;
    private EditText mEtNew;
    private EditText mEtReNew;
    private Button mBtnConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_layout);
        initViews();
    }

    @Override
    protected void updateTitleBar() {
        mTitleBar.setTitleText(R.string.setting_modify_password);
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_name)).setText(R.string.setting_old_password);
        ((TextView) findViewById(R.id.tv_job)).setText(R.string.setting_new_password);
        ((TextView) findViewById(R.id.tv_location)).setText(R.string.setting_re_new_password);
        mEtOld = (EditText) findViewById(R.id.et_name);
        // Each reused field gets the password input type so typing is masked.
        mEtOld.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mEtOld.addTextChangedListener(this);
        mEtNew = (EditText) findViewById(R.id.et_job);
        mEtNew.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mEtNew.addTextChangedListener(this);
        mEtReNew = (EditText) findViewById(R.id.et_location);
        mEtReNew.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mEtReNew.addTextChangedListener(this);
        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateInfo();
            }
        });
        // The fields start empty, so confirm starts disabled.
        updateCommitButton();
    }

    /**
     * A mismatch between the new and repeated password only shows an alert and sends nothing; the
     * old password is not checked locally.
     */
    private void updateInfo() {
        final String oldPsw = mEtOld.getText().toString();
        final String newPsw = mEtNew.getText().toString();
        String reNewPsw = mEtReNew.getText().toString();
        if (!newPsw.equals(reNewPsw)) {
            ActivityUtils.showAlertDialog(ModifyPswActivity.this,
                    "两次新密码不相同", "请重新输入");
        } else {
            AsyncTask<Void, Void, ApiException> task = new AsyncTask<Void, Void, ApiException>() {

                @Override
                protected void onPreExecute() {
                    ActivityUtils.showProgressDialog(ModifyPswActivity.this, "正在修改密码");
                }

                @Override
                protected ApiException doInBackground(Void... params) {
                    // The passwords are the values checked above, not read again from the fields.
                    try {
                        Client.getInstance(getApplicationContext()).getUserAccessor().changePassword(oldPsw, newPsw);
                        return null;
                    } catch (ApiException e) {
                        e.printStackTrace();
                        return e;
                    }
                }

                @Override
                protected void onPostExecute(ApiException exception) {
                    // dismissProgressDialog is given the task's exception, or null on success, and
                    // the screen closes only when it returns true.
                    if (ActivityUtils.dismissProgressDialog(ModifyPswActivity.this, exception)) {
                        finish();
                    }
                }
            };
            task.execute();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        updateCommitButton();
    }

    /**
     * Confirm needs all three fields non-empty; whether the new entries match is checked later in
     * updateInfo.
     */
    private void updateCommitButton() {
        if (mEtOld.length() > 0 && mEtNew.length() > 0 &&
                mEtReNew.length() > 0) {
            mBtnConfirm.setEnabled(true);
        } else {
            mBtnConfirm.setEnabled(false);
        }
    }
}
