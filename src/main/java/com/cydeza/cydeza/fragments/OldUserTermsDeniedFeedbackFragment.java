package com.cydeza.cydeza.fragments;

/**
 * The feedback screen after an existing user declines the terms, from login (mode 0) or from the
 * menu (mode 2): the same question and logout as for a new user.
 */
public class OldUserTermsDeniedFeedbackFragment extends NewUserTermsDeniedFeedbackFragment {

    public static OldUserTermsDeniedFeedbackFragment newInstance(int mode) {
        return new OldUserTermsDeniedFeedbackFragment();
    }
}
