/*
 * Checks the sign-up form when the register button is pressed. When the checks pass, it carries
 * the email and password in a LoginResponse extra to the new-user terms screen.
 */
package com.cydeza.cydeza.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.cydeza.cydeza.CydeZaApplication;
import com.cydeza.cydeza.LoginResponse;
import com.cydeza.cydeza.R;
import com.cydeza.cydeza.customviews.ValidationFieldLayout;

/**
 * Takes the email and password of a new account and opens the new-user terms. The account is
 * created only once the privacy policy is accepted (PrivacyPolicyFragment), with the LoginResponse
 * built here.
 */
public class RegistrationActivity extends FragmentActivity implements View.OnClickListener {

    private ValidationFieldLayout vlEmail, vlPassword;
    private TextView tvRequiredFields;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        tvRequiredFields = (TextView) findViewById(R.id.activity_registration_tv_required_fields);
        vlEmail = (ValidationFieldLayout) findViewById(R.id.activity_registration_vl_email);
        vlPassword = (ValidationFieldLayout) findViewById(R.id.activity_registration_vl_password);
        findViewById(R.id.activity_registration_btn_register).setOnClickListener(this);
    }

    /**
     * The same checks as the login form, then the six-character rule of ChangePasswordFragment.
     */
    @Override
    public void onClick(View v) {
        CydeZaApplication.hideSoftKeyboard(this);
        // If both fields fail, the shared required-fields message is shown; if only one fails,
        // that message is hidden.
        if (!vlPassword.isInputValid() && !vlEmail.isInputValid()) {
            showErrorField(R.string.validation_required_fields);
        } else if (!vlEmail.isInputValid() || !vlPassword.isInputValid()) {
            tvRequiredFields.setVisibility(View.GONE);
        } else if (vlPassword.getEditTextInput().length() < 6) {
            showErrorField(R.string.validation_password_six_characters);
        } else {
            tvRequiredFields.setVisibility(View.GONE);
            LoginResponse loginResponse = new LoginResponse();
            loginResponse.emailAddress = vlEmail.getEditTextInput();
            loginResponse.password = vlPassword.getEditTextInput();
            Intent intent = new Intent(this, TermsConditionsActivityNew.class);
            // FROM_SIGNUP marks the terms screen's new-user path, and LOGINED_USER carries the
            // credentials onward. This activity is not finished, so pressing back returns to the
            // filled form.
            intent.putExtra("FROM_SIGNUP", TermsConditionsActivityNew.FROM_SIGNUP_NEW_USER);
            intent.putExtra("LOGINED_USER", loginResponse);
            startActivity(intent);
        }
    }

    /**
     * The one message view serves both the required-fields error and the password-length error.
     */
    private void showErrorField(int messageId) {
        tvRequiredFields.setText(messageId);
        tvRequiredFields.setVisibility(View.VISIBLE);
    }
}
