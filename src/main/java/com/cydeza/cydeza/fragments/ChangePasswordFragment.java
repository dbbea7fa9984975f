/*
 * Collects the old, new and confirmation passwords, validates them locally, and sends a
 * change-password request. Clicking update hides the keyboard and checks each field's own
 * validation. It then checks that the new and confirmed values agree and that the new one has at
 * least six characters; any failure shows a message in a single shared label. On success the
 * request runs under a progress dialog. A server error shows an error modal with the server's
 * message, while a success modal leads back to the previous screen.
 */
package com.cydeza.cydeza.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydeza.cydeza.BaseMiddleFragment;
import com.cydeza.cydeza.CydeZaApplication;
import com.cydeza.cydeza.JSONHelper;
import com.cydeza.cydeza.PostAPI;
import com.cydeza.cydeza.R;
import com.cydeza.cydeza.customviews.ValidationFieldLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordFragment extends BaseMiddleFragment implements View.OnClickListener {

    private Activity activity;

    private ValidationFieldLayout vlOldPassword, vlNewPassword, vlConfirmPassword;
    /**
     * This one label reports every form error; showErrorField replaces its text each time.
     */
    private TextView tvRequiredFields;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        prepareViews(getView());
    }

    private void prepareViews(View parentView) {

        tvRequiredFields = (TextView) parentView.findViewById(R.id.fragment_change_password_tv_required_fields);
        vlOldPassword = (ValidationFieldLayout) parentView.findViewById(R.id.fragment_change_password_vl_old_password);
        vlNewPassword = (ValidationFieldLayout) parentView.findViewById(R.id.fragment_change_password_vl_new_password);
        vlConfirmPassword = (ValidationFieldLayout) parentView.findViewById(R.id.fragment_change_password_vl_confirm_password);
        parentView.findViewById(R.id.fragment_change_password_btn_update).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        CydeZaApplication.hideSoftKeyboard(getActivity());
        // If any field fails its own validation, the else branch shows the generic required-fields
        // message instead.
        if (vlOldPassword.isInputValid() && vlNewPassword.isInputValid() && vlConfirmPassword.isInputValid()) {
            if (!vlNewPassword.isInputValid()) {
                hideCommonErrorLabel();
            } else if (!vlOldPassword.isInputValid()) {
                hideCommonErrorLabel();
            } else if (!vlConfirmPassword.isInputValid()) {
                hideCommonErrorLabel();
            }
            else if(!vlConfirmPassword.getEditTextInput().equalsIgnoreCase(vlNewPassword.getEditTextInput())){

                showErrorField(R.string.validation_password_mismatch);
                // Focus moves to the new-password field so the user can retype it.
                vlNewPassword.getEditText().requestFocus();

            }

            else if(vlNewPassword.getEditTextInput().length()<6)
            {
                showErrorField(R.string.validation_password_six_characters);
            }else if (vlOldPassword.isInputValid() && vlNewPassword.isInputValid() && vlConfirmPassword.isInputValid()) {
                hideCommonErrorLabel();
                callChangePasswordApi();
                // Field errors are cleared as soon as the request is sent, not when the response
                // comes back.
                vlConfirmPassword.resetError();
                vlOldPassword.resetError();
                vlNewPassword.resetError();
            }
        } else {
            showErrorField();
        }
    }

    private void callChangePasswordApi() {

        // This check is case-sensitive, unlike the one in onClick.
        if (vlNewPassword.getEditTextInput().equals(vlConfirmPassword.getEditTextInput())) {

            final ProgressDialog progressDialog = ProgressDialog.show(
                    this.getContext(),
                    getString(R.string.app_name),
                    getString(R.string.loading)

            );

            PostAPI.getInstance(this.activity).requestChangePassword(
                    vlOldPassword.getEditTextInput(),
                    vlNewPassword.getEditTextInput(),
                    new PostAPI.PostResponseHandler() {
                        @Override
                        public void onPostResponse(JSONObject response) {

                            try {
                                // Any exception from cancelling the dialog is swallowed so that
                                // the response is still handled.
                                progressDialog.cancel();
                            } catch (Exception ex) {
                                // Do nothing.
                            }

                            // parse response
                            JSONHelper jsonHelper = JSONHelper.getInstance();

                            // Any status other than STATUS_OK goes to the error branch.
                            if (jsonHelper.parseErrorResponse(response).status != JSONHelper.STATUS_OK) {
                                String errorDescription = null;
                                try {
                                    // If the "ErrorMessage" key is missing, a JSONException leaves
                                    // the description null, and the modal then shows an empty
                                    // string.
                                    errorDescription = response.getString("ErrorMessage");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                CydeZaApplication.showErrorModal(
                                        ChangePasswordFragment.this.getContext(),
                                        errorDescription != null ? errorDescription : "",
                                        null
                                );
                            } else {
                                // Response is success. show alert here.
                                CydeZaApplication.showMessageModal(
                                        ChangePasswordFragment.this.getContext(),
                                        getString(R.string.success),
                                        getString(R.string.password_change_successful),
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                // The Runnable passed to the modal returns to the
                                                // previous screen by calling onBackPressed on the
                                                // host activity.
                                                ChangePasswordFragment.this.getActivity().onBackPressed();
                                            }
                                        }
                                );
                            }
                        }
                    }
            );
        } else {
            showErrorField(R.string.password_mismatch);
        }
    }

    private void hideCommonErrorLabel() {
        tvRequiredFields.setVisibility(View.GONE);
    }

    /**
     * Takes a string resource id and makes the shared label visible with that text.
     */
    private void showErrorField(int messageResId) {
        tvRequiredFields.setText(messageResId);
        tvRequiredFields.setVisibility(View.VISIBLE);
    }

    private void showErrorField() {
        this.showErrorField(R.string.validation_required_fields);
    }
}
