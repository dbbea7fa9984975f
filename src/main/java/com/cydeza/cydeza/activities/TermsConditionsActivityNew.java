package com.cydeza.cydeza.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.cydeza.cydeza.LoginResponse;
import com.cydeza.cydeza.PostAPI;
import com.cydeza.cydeza.R;
import com.cydeza.cydeza.fragments.TermsConditionsExistingUserFragment;
import com.cydeza.cydeza.fragments.TermsConditionsFragment;

/**
 * Hosts the terms screens in fragment_container. "FROM_SIGNUP" says where the user comes from: 0
 * from login (updated terms), 2 from the menu, FROM_SIGNUP_NEW_USER from registration. A new user
 * reads the terms, then the privacy policy; an existing user gets the existing-user screen.
 * "LOGINED_USER" is the LoginResponse handed on to the screens.
 */
public class TermsConditionsActivityNew extends FragmentActivity {

    public static final int FROM_SIGNUP_NEW_USER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);

        // On recreation the fragment manager restores the screen itself.
        if (savedInstanceState != null) {
            return;
        }
        int fromSignup = getIntent().getIntExtra("FROM_SIGNUP", 0);
        LoginResponse loginResponse = (LoginResponse) getIntent().getSerializableExtra("LOGINED_USER");
        Fragment fragment;
        if (fromSignup == FROM_SIGNUP_NEW_USER) {
            fragment = TermsConditionsFragment.newInstance(fromSignup, loginResponse);
        } else {
            fragment = TermsConditionsExistingUserFragment.newInstance(fromSignup, loginResponse);
        }
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, fragment, fragment.getClass().getSimpleName()).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PostAPI.getInstance(this);
    }
}
