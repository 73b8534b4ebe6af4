/*
 * Signs a user in with phone number and password, or registers a new account after an SMS check
 * code. onCreate hooks an SMS SDK event handler whose results are handled on the UI thread. The
 * login button calls login(), which in register mode first submits the typed code and only runs
 * the account call once the handler has set mVerified. The text watcher and switchRegisterView
 * keep the button states in step with the fields and the mode, and the check-code button runs a
 * once-a-second countdown that holds it disabled.
 */
package com.calnofen.cow.activity;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.calnofen.cow.R;
import com.calnofen.cow.utils.ActivityUtils;
import com.calnofen.cowsdk.Client;
import com.calnofen.cowsdk.StringUtils;

import io.swagger.client.ApiException;

import java.util.Random;

public class LoginActivity extends BaseActivity
        implements View.OnClickListener, TextWatcher {
    /**
     * Intent extra read in onCreate; it defaults to true, so the screen opens in register mode
     * unless the caller passes false.
     */
    public static final String START_WITH_REGISTER = "START_WITH_REGISTER";

    private EditText mEtPhone;
    private EditText mEtPassword;
    private EditText mEtCheckCode;
    private TextView mTvRegister;
    private Button mBtnGetCheckCode;
    private Button mBtnLogin;
    private View mLayoutCheckCode;

    /**
     * Starts false; onCreate reaches register mode only through switchRegisterView, which changes
     * this flag and the views together so they never disagree.
     */
    private boolean mIsInRegisterMode = false;
    // true if the register info has been verified by SMS code.
    private boolean mVerified = false;
    /**
     * Seconds left before another code may be requested; the onClick runnable counts it down and
     * puts it back to 60 on reaching zero, so each countdown shows 60 down to 1.
     */
    private int mResendSmsTime = 60;
    // true while the check-code countdown runs, so that typing does not re-enable the button.
    private boolean mCountingDown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        initViews();
        // Results are handed to runOnUiThread before any dialog or field is touched.
        SMSSDK.registerEventHandler(new EventHandler() {
            public void afterEvent(final int event, final int result, final Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed code request only shows an alert; the countdown already started
                        // in onClick keeps running.
                        if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                            ActivityUtils.dismissProgressDialog();
                            if (result != SMSSDK.RESULT_COMPLETE) {
                                ActivityUtils.showAlertDialog(
                                        LoginActivity.this,
                                        getString(R.string.sms_code_not_sent),
                                        getString(R.string.retry_later));
                            }
                        } else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                            // On a verified code login() is called again; with mVerified now true
                            // it skips the submit branch and runs the register call. On failure
                            // the submit's progress dialog is dismissed here before the alert.
                            if (result == SMSSDK.RESULT_COMPLETE) {
                                mVerified = true;
                                login();
                            } else {
                                ActivityUtils.dismissProgressDialog();
                                ActivityUtils.showAlertDialog(
                                        LoginActivity.this,
                                        getString(R.string.error_sms_code),
                                        getString(R.string.retry_later));
                            }
                        }
                    }
                });
            }
        });

        // mIsInRegisterMode is still false here, so a true extra (also the default) calls
        // switchRegisterView once and a false one leaves the login view as is.
        boolean registerMode = getIntent().getBooleanExtra(START_WITH_REGISTER, true);
        if (mIsInRegisterMode != registerMode) {
            switchRegisterView();
        }
        // Sets the initial button states for the case where no switch happened, since
        // switchRegisterView would otherwise be the only caller before any typing.
        updateLoginButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every SMS SDK event handler, not only the one registered in onCreate.
        SMSSDK.unregisterAllEventHandler();
    }

    /**
     * Builds "13" followed by nine random digits, an 11-character string such as "13" +
     * "482019375"; a new Random is made on each call.
     */
    public static String nextCellPhone() {
        Random rand = new Random();
        String fixed = "13";
        for (int i = 0; i < 9; i++) {
            fixed += Integer.toString(rand.nextInt(10));
        }
        return fixed;
    }

    private void initViews() {
        mEtPhone = (EditText) findViewById(R.id.et_phone);
        // The same TextWatcher (this) serves all three fields; afterTextChanged tells the phone
        // field apart by comparing its Editable.
        mEtPhone.addTextChangedListener(this);
        mEtPassword = (EditText) findViewById(R.id.et_password);
        mEtPassword.addTextChangedListener(this);
        mEtCheckCode = (EditText) findViewById(R.id.et_check_code);
        mEtCheckCode.addTextChangedListener(this);
        mLayoutCheckCode = findViewById(R.id.layout_check_code);
        mTvRegister = (TextView) findViewById(R.id.tv_register);
        // setFlags replaces every paint flag with underline, so anti-aliasing has to be turned
        // back on in the next line.
        mTvRegister.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTvRegister.getPaint().setAntiAlias(true);
        mTvRegister.setOnClickListener(this);
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        mBtnLogin.setOnClickListener(this);
        mBtnGetCheckCode = (Button) findViewById(R.id.btn_check_code);
        mBtnGetCheckCode.setOnClickListener(this);
        // Prefills the phone field with the last user id when the client has one; this setText
        // fires afterTextChanged and so updateLoginButton, and both buttons it uses are already
        // found by this point.
        String userId = Client.getInstance(getApplicationContext()).getLastUserId();
        if (!StringUtils.isNullOrEmpty(userId)) {
            mEtPhone.setText(userId);
        }
    }

    @Override
    protected void updateTitleBar() {
        mTitleBar.setTitleVisibility(View.VISIBLE);
        mTitleBar.setTitleText(R.string.login_title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_register:
                switchRegisterView();
                break;
            case R.id.btn_login:
                login();
                break;
            case R.id.btn_check_code:
                // The button is disabled and mCountingDown set before the countdown starts, so
                // updateLoginButton, run on any typing, keeps it disabled until the runnable
                // clears the flag.
                mBtnGetCheckCode.setEnabled(false);
                mCountingDown = true;
                // Shows the full 60 seconds at once; the first tick a second later shows 59.
                setTimeToRed(getString(R.string.resend_check_code, mResendSmsTime),String.valueOf(mResendSmsTime));
                mBtnGetCheckCode.setTextSize(13);
                // Counts down once per second by re-posting itself; on reaching zero it restores
                // the label and re-enables the button; until then typing leaves it disabled.
                mBtnGetCheckCode.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mResendSmsTime--;
                        if (mResendSmsTime <= 0) {
                            mResendSmsTime = 60;
                            mCountingDown = false;
                            mBtnGetCheckCode.setTextSize(16);
                            mBtnGetCheckCode.setEnabled(true);
                            mBtnGetCheckCode.setText(getString(R.string.get_check_code));
                        } else {
                            setTimeToRed(getString(R.string.resend_check_code, mResendSmsTime),String.valueOf(mResendSmsTime));
                            mBtnGetCheckCode.setTextSize(13);
                            mBtnGetCheckCode.postDelayed(this, 1000);
                        }
                    }
                }, 1000);
                // The code request goes out after the countdown is scheduled; its result arrives
                // in the handler registered in onCreate.
                sendCheckCode();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Wraps text in a span and colors its first t.length() characters red, which covers the count
     * only where the formatted text begins with it; with 60 seconds, t is "60" and characters 0
     * and 1 are red.
     */
    private void setTimeToRed(String text, String t) {
        SpannableStringBuilder style=new SpannableStringBuilder(text);
        ForegroundColorSpan  redSpan = new ForegroundColorSpan(Color.RED);
        style.setSpan(redSpan, 0, t.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mBtnGetCheckCode.setText(style);
    }


    /**
     * Toggles between showing the check-code row with register labels and hiding it with login
     * labels, then flips the flag and recomputes the buttons, because register mode needs one more
     * field filled.
     */
    private void switchRegisterView() {
        if (mIsInRegisterMode) {
            mLayoutCheckCode.setVisibility(View.GONE);
            mTvRegister.setText(R.string.register_account);
            mTitleBar.setTitleText(R.string.login_title);
            mBtnLogin.setText(R.string.login);
        } else {
            mLayoutCheckCode.setVisibility(View.VISIBLE);
            mTvRegister.setText(R.string.use_exist_account);
            mTitleBar.setTitleText(R.string.login_register_title);
            mBtnLogin.setText(R.string.register);
        }
        mIsInRegisterMode = !mIsInRegisterMode;
        updateLoginButton();
    }

    /**
     * Register mode needs phone, password and check code; login needs only phone and password.
     * Requesting a code needs a phone number and no countdown running.
     */
    private void updateLoginButton() {
        if (mIsInRegisterMode) {
            if (mEtPhone.length() > 0 && mEtPassword.length() > 0 &&
                    mEtCheckCode.length() > 0) {
                mBtnLogin.setEnabled(true);
            } else {
                mBtnLogin.setEnabled(false);
            }
        } else {
            if (mEtPhone.length() > 0 && mEtPassword.length() > 0) {
                mBtnLogin.setEnabled(true);
            } else {
                mBtnLogin.setEnabled(false);

            }
        }
        if (mEtPhone.length() > 0 && !mCountingDown) {
            mBtnGetCheckCode.setEnabled(true);
        } else {
            mBtnGetCheckCode.setEnabled(false);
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
        // A code verified for one number does not hold for another.
        if (s == mEtPhone.getText()) {
            mVerified = false;
        }
        updateLoginButton();
    }

    private void login() {
        // Register mode without a verified code: the code is submitted with the fixed country code
        // "86", and the flow resumes in the SMS handler.
        if (mIsInRegisterMode && !mVerified) {
            SMSSDK.submitVerificationCode("86", mEtPhone.getText().toString(),
                    mEtCheckCode.getText().toString());
            ActivityUtils.showProgressDialog(this, getString(R.string.registering));
        } else {
            // Runs the login or registration off the UI thread and returns the ApiException, or
            // null on success, for onPostExecute to act on.
            new AsyncTask<Void, Void, ApiException>() {

                @Override
                protected void onPreExecute() {
                    if (mIsInRegisterMode) {
                        ActivityUtils.showProgressDialog(LoginActivity.this, getString(R.string.registering));
                    } else {
                        ActivityUtils.showProgressDialog(LoginActivity.this, getString(R.string.logging_in));
                    }
                }

                @Override
                protected ApiException doInBackground(Void... params) {
                    // Repeats the caller's check, so an unverified registration makes no network
                    // call and the task returns null.
                    if (!mIsInRegisterMode || mVerified) {
                        String id = mEtPhone.getText().toString();
                        String password = mEtPassword.getText().toString();
                        try {
                            Client client = Client.getInstance(getApplicationContext());
                            if (mIsInRegisterMode) {
                                client.registerUser(id, password);
                            } else {
                                client.login(id, password);
                            }

                        } catch (ApiException e) {
                            return e;
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(ApiException e) {
                    ActivityUtils.dismissProgressDialog();
                    if (e == null) {
                        // Login or registration is successful.
                        if (mIsInRegisterMode) {
                            // After registration the profile screen follows; a plain login goes to
                            // the main screen.
                            ActivityUtils.gotoProfile(LoginActivity.this, false);
                        } else {
                            ActivityUtils.gotoMain(LoginActivity.this);
                        }
                    } else {
                        // Login or registration failed.
                        if (mIsInRegisterMode) {
                            ActivityUtils.showAlertDialog(LoginActivity.this,
                                    "注册失败", "请检查网络或注册信息");
                        } else {
                            ActivityUtils.showAlertDialog(LoginActivity.this,
                                    "登录失败", "请检查网络或登录信息");
                        }
                    }
                }
            }.execute();

        }
    }

    private void sendCheckCode() {
        // Requests a code for the typed number with country code "86"; the handler dismisses the
        // progress dialog shown next once the result arrives.
        SMSSDK.getVerificationCode("86", mEtPhone.getText().toString());
        ActivityUtils.showProgressDialog(this);
    }
}
