package com.calnofen.cow.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.calnofen.cow.R;

public class ModifyInfoActivity extends BaseActivity {

    private EditText mEtName;
    private EditText mEtJob;
    private EditText mEtLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateInfo();
            }
        });
    }

    /**
     * Reads the name, job and location fields; nothing else is done with them here.
     */
    private void updateInfo() {
        String name = mEtName.getText().toString();
        String job = mEtJob.getText().toString();
        String location = mEtLocation.getText().toString();
    }
}
