/*
 * Screen where a logged-in guest types an email and password to bind to; it only checks that both
 * are non-empty before asking AccountManager. It shows the loading overlay while the request runs.
 * On failure AccountManager hides that overlay and shows the server's message, because this is an
 * SDK screen.
 */
package com.privirix.qcsdk.abroad.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.secure.AccountManager;
import com.privirix.qcsdk.util.ActivityUtil;

/**
 * Logs in to an existing account and binds the guest logged in now to it; that account is then
 * the one logged in.
 */
public class BindAccountActivity extends QCBaseActivity {

    private EditText accountInput;
    private EditText passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qc_activity_bind_account);
        ActivityUtil.addActivity(this);
        initActivity();
        accountInput = findViewById(R.id.input_account);
        passwordInput = findViewById(R.id.input_password);
        // Stored in the base field, so hideLoading can clear this overlay when AccountManager
        // reports a failure.
        progressLayout = findViewById(R.id.progress_rLayout);
        findViewById(R.id.btn_login).setOnClickListener(this::onClickLogin);
    }

    private void onClickLogin(View view) {
        String account = accountInput.getText().toString().trim();
        // The account is trimmed but the password is not, so spaces around the password are part
        // of it.
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(account)) {
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_email, "qc_sdk_input_email"));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ActivityUtil.showToast(ActivityUtil.getLocalizedString(this, R.string.qc_sdk_input_password, "qc_sdk_input_password"));
            return;
        }
        // The keyboard is hidden before the overlay appears.
        onClickBlank(view);
        progressLayout.setVisibility(View.VISIBLE);
        AccountManager.instance.bind(this, account, password);
    }
}
