/*
 * Runs the login screen. A stored session with completed onboarding skips straight to
 * MainActivity. Otherwise the screen takes an email and password, or a Google, Twitter or LinkedIn
 * sign-in, and exchanges it for an account through PostAPI. Every successful path ends in
 * getUserAccountDetails, which saves the email and token, reports the sign-in, routes to terms
 * acceptance, onboarding or MainActivity, and finishes. Social providers fill the shared
 * socialLogin field, which is serialized with Gson and sent to the server. Provider results come
 * back through onActivityResult, and the legal contract fetched in onCreate decides whether a
 * returning user must accept newer terms.
 */
package com.cydeza.cydeza;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.cydeza.cydeza.activities.OnBoardingActivity;
import com.cydeza.cydeza.activities.RegistrationActivity;
import com.cydeza.cydeza.activities.TermsConditionsActivityNew;
import com.cydeza.cydeza.customviews.ValidationFieldLayout;
import com.cydeza.cydeza.extras.ClickSpan;
import com.cydeza.cydeza.interfaces.CustomAlertInterface;
import com.cydeza.cydeza.models.SocialLogin;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.linkedin.platform.APIHelper;
import com.linkedin.platform.LISessionManager;
import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import Util.AppConstants;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

/**
 * Serves as the click listener for the buttons wired in prepareViews, as the positive-button
 * listener of the inactive-account CommonDialogFragment, and as the connection-failure listener
 * passed to enableAutoManage in initGooglePlus.
 */
public class LoginActivity extends FragmentActivity implements View.OnClickListener, CommonDialogFragment.CommonDialogResponseListener
        , GoogleApiClient.OnConnectionFailedListener {

    /**
     * Used only to build topCardUrl.
     */
    private static final String host = "api.linkedin.com";
    /**
     * The field list in the path selects which profile fields LinkedIn returns. setProfile later
     * reads emailAddress, formattedName and id from that response.
     */
    private static final String topCardUrl = "https://" + host + "/v1/people/~:(id,email-address,formatted-name,phone-numbers,public-profile-url,picture-url,picture-urls::(original))";
    /**
     * Created anew on each Twitter tap. onActivityResult forwards results to it only once it is
     * non-null, that is, after Twitter login has been started at least once.
     */
    private TwitterAuthClient mTwitterAuthClient;

    /**
     * Custom fields that validate their own input; onClick reads their validity and text before
     * any request is sent.
     */
    ValidationFieldLayout vlEmail, vlPassword;
    /**
     * Built in initGooglePlus. It stays null if onCreate's try block throws before that call,
     * which is why onStop wraps disconnect in a catch.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Shows the loader dialog in signIn and dismisses it in handleSignInResult on failure or in
     * GoogleAsyncTask.onPostExecute on success, so the same instance must be used for both.
     */
    private AppUtils appUtils;
    /**
     * Holds the most recent social login being built. Google, Twitter and LinkedIn each replace
     * it, and GoogleAsyncTask reads it back when it finishes.
     */
    private SocialLogin socialLogin;
    /**
     * Index into accounts of the device account used for the Google token. It is reset to 0 by
     * getAccountDetails, so index 0 is used when no email matches.
     */
    private int match;
    /**
     * Google accounts on the device, loaded in getAccountDetails and read from GoogleAsyncTask's
     * background thread.
     */
    private Account[] accounts;
    /**
     * Shared error label for the login form, shown only when both fields are invalid.
     */
    private TextView tvRequiredFields;
    /**
     * Holds the forgot-password dialog currently shown, so the dialog's own click listener can
     * dismiss it. Each call to showForgotPasswordDialog replaces it.
     */
    private Dialog forgotModal = null;

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches the shared PostAPI with this activity on every resume, just as onCreate does
        // before issuing requests.
        PostAPI.getInstance(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        appUtils = new AppUtils();
        // The instance is requested before the session checks below, which all go through it.
        PostAPI.getInstance(this);
        try {
            // Skips the login form for a stored session whose token has not expired. A session
            // without completed onboarding is logged out instead, and the login form below is set
            // up for it.
            if (PostAPI.getInstance(this).isLoggedIn(LoginActivity.this) && !CydeZaApplication.tokenExpired) {
                // Static flag shared through PostAPI. It is cleared for a valid session and set
                // below when the stored session is dropped for incomplete onboarding.
                PostAPI.logout = false;
                if (PostAPI.getInstance(this).isOnBoardingCompleted(LoginActivity.this)) {
                    Intent loginIntent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(loginIntent);
                    // finish() does not return from onCreate, so Google setup, view preparation
                    // and the requests below still run for this activity.
                    finish();
                } else {
                    PostAPI.logout = true;
                    PostAPI.getInstance(this).logOut(LoginActivity.this);
                }
            }

            // Runs inside the try block, after the session check. If that check throws, the Google
            // client is never built.
            initGooglePlus();
        } catch (Exception e) {
            // Failures are logged and swallowed, so the login form below is still prepared.
            new AppUtils().logCydeZaException(getClass().getSimpleName(), e);
        }

        // Must run before any click can arrive, since the handlers read vlEmail, vlPassword and
        // tvRequiredFields.
        prepareViews();

        // On the very first launch only, the flag is saved and a first-time device event is
        // reported. Later launches skip both.
        if (PostAPI.getInstance(this).isOpenFirstTime(LoginActivity.this)) {
            PostAPI.getInstance(this).saveFirstTime(LoginActivity.this);
            PostAPI.getInstance(this).updateDeviceInfoAPI(this, AppConstants.EVENT_FIRST_TIME);
        }

        // Runs on every creation, independent of the first-launch branch above.
        PostAPI.getInstance(this).saveDeviceUDID(LoginActivity.this);
        // On a response with contract info, it caches the JSON under KEY_LEGAL_CONTRACT. Without
        // info, it falls back to the last cached copy if one exists, and to no contract otherwise.
        // A null response leaves the current contract untouched.
        PostAPI.getInstance(this).getLegalContracts(new PostAPI.PostResponseHandler() {
            @Override
            public void onPostResponse(JSONObject response) {
                if (null != response) {
                    // Replaces the shared contract with whatever the response parses to before
                    // info is checked.
                    LegalContract legalContract = new Gson().fromJson(response.toString(), LegalContract.class);
                    LegalContract.setLegalContract(legalContract);

                    if (LegalContract.getLegalContract().info != null) {
                        // Reads the first info entry. getUserAccountDetails compares versions
                        // against the same entry.
                        Log.i(">>>>>", LegalContract.getLegalContract().info.get(0).PrivacyPolicyText);
                        // Caches the contract as JSON so a later response without info can fall
                        // back to it.
                        SharedPreferenceManager.getInstance(LoginActivity.this).setString(SharedPreferenceManager.KEY_LEGAL_CONTRACT, new Gson().toJson(LegalContract.getLegalContract()));
                    } else {
                        Toast.makeText(LoginActivity.this, "Unable to get terms and policies", Toast.LENGTH_SHORT).show();
                        // The cleared contract stays null unless a cached copy exists;
                        // getUserAccountDetails then skips the terms check entirely.
                        LegalContract.setLegalContract(null);
                        String strLegalContract = SharedPreferenceManager.getInstance(LoginActivity.this).getString(SharedPreferenceManager.KEY_LEGAL_CONTRACT, "");
                        if (!strLegalContract.isEmpty()) {
                            LegalContract.setLegalContract(new Gson().fromJson(strLegalContract, LegalContract.class));
                        }

                    }
                }
            }
        });
        // Logs the hash of each signing certificate; see generateKeyHash.
        generateKeyHash();
    }

    /**
     * prepare all view references
     **/
    private void prepareViews() {
        // Looks up the views used by the validation helpers; these must exist in R.layout.login or
        // the casts and later calls fail.
        tvRequiredFields = (TextView) findViewById(R.id.activity_login_tv_required_fields);
        vlPassword = (ValidationFieldLayout) findViewById(R.id.activity_login_vl_password);
        vlEmail = (ValidationFieldLayout) findViewById(R.id.activity_login_vl_email);


        findViewById(R.id.activity_login_btn_login).setOnClickListener(this);
        findViewById(R.id.activity_login_tv_register).setOnClickListener(this);
        findViewById(R.id.activity_login_tv_forgot_password).setOnClickListener(this);

        // The Facebook button gets this listener too, but onClick has no branch for its id, so
        // tapping it does nothing.
        findViewById(R.id.login_activity_iv_facebook).setOnClickListener(this);
        findViewById(R.id.login_activity_iv_google_plus).setOnClickListener(this);
        findViewById(R.id.login_activity_iv_twitter).setOnClickListener(this);
        findViewById(R.id.login_activity_iv_linkdin).setOnClickListener(this);
    }

    /**
     * Hides only the shared label. Per-field errors are cleared separately through resetError.
     */
    private void hideCommonErrorLabel() {
        tvRequiredFields.setVisibility(View.GONE);
    }

    private void showErrorField(int messageId) {
        tvRequiredFields.setText(messageId);
        tvRequiredFields.setVisibility(View.VISIBLE);
    }

    /**
     * Default message used when both login fields are invalid.
     */
    private void showErrorField() {
        showErrorField(R.string.validation_required_fields);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. Ids with no branch, such as the Facebook image, fall through
        // silently.
        if (v.getId() == R.id.activity_login_btn_login) {
            // Resets static flags shared with PostAPI and CydeZaApplication before a new
            // credential login.
            PostAPI.flag1 = false;
            PostAPI.logout = false;
            CydeZaApplication.progressShown = false;
            CydeZaApplication.hideSoftKeyboard(LoginActivity.this);
            String email = vlEmail.getEditTextInput();
            // Both fields invalid shows the shared label. A single invalid field only hides it and
            // sends nothing, and loginUser runs only when both are valid.
            if (!vlPassword.isInputValid() && !vlEmail.isInputValid()) {
                showErrorField();
            } else if (!vlEmail.isInputValid()) {
                hideCommonErrorLabel();
            } else if (!vlPassword.isInputValid()) {
                hideCommonErrorLabel();
            } else if (vlPassword.isInputValid() && vlEmail.isInputValid()) {
                hideCommonErrorLabel();
                vlEmail.resetError();
                vlPassword.resetError();
                loginUser(email);
            }
        } else if (v.getId() == R.id.activity_login_tv_register) {
            CydeZaApplication.hideSoftKeyboard(LoginActivity.this);
            // Clears both fields and errors so the form is empty when the user comes back from
            // registration.
            hideValidation();
            Intent intent = new Intent(LoginActivity.this, RegistrationActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.login_activity_iv_google_plus) {
            googlePlus();
        } else if (v.getId() == R.id.login_activity_iv_linkdin) {
            loginLinkedIn();
        } else if (v.getId() == R.id.login_activity_iv_twitter) {
            // A fresh client for each tap; its result reaches the callback below through
            // onActivityResult.
            mTwitterAuthClient = new TwitterAuthClient();
            mTwitterAuthClient.authorize(LoginActivity.this, new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    socialLogin = new SocialLogin();
                    // Twitter supplies no email here, so the numeric user id becomes the social
                    // id, the user name becomes the first name, and email and last name are empty
                    // strings.
                    socialLogin.setSocialID(String.valueOf(result.data.getUserId()));
                    socialLogin.setFirstName(result.data.getUserName());
                    socialLogin.setLastName("");
                    socialLogin.setEmailAddress("");
                    socialLogin.setProvider("twitter");
                    loginTwitterMedia(socialLogin);
                }

                @Override
                public void failure(TwitterException exception) {
                    // On failure only the stack trace is printed; no message reaches the user.
                    exception.printStackTrace();
                }
            });
        } else if (v.getId() == R.id.activity_login_tv_forgot_password) {
            // Clears the login form before the forgot-password dialog opens.
            hideValidation();
            showForgotPasswordDialog(LoginActivity.this);
        }
    }

    /**
     * Empties both inputs and clears every error, used whenever the user leaves the login form for
     * another flow.
     */
    private void hideValidation() {
        hideCommonErrorLabel();
        vlPassword.getEditText().setText("");
        vlEmail.getEditText().setText("");
        vlEmail.resetError();
        vlPassword.resetError();
    }

    /**
     * Make social media login
     **/
    private void loginSocialMedia(final SocialLogin socialLogin) {
        // The dialog is dismissed here on failure paths. On success it is handed to
        // getUserAccountDetails, which dismisses it and finishes the activity.
        final ProgressDialog pDialog = ProgressDialog.show(this,
                getString(R.string.app_name), getString(R.string.loading));
        // The SocialLogin is serialized to JSON with Gson, so its current field values (provider,
        // ids, names, token) form the request body.
        PostAPI.getInstance(this).requestSocialLogin(new GsonBuilder().create().toJson(socialLogin), new PostAPI.PostResponseHandler() {

            @Override
            public void onPostResponse(JSONObject response) {
                JSONResponse jsonResponse = JSONHelper.getInstance().parseLoginResponse(response, LoginActivity.this);
                if (jsonResponse == null) {
                    pDialog.dismiss();
                    Toast.makeText(LoginActivity.this, "There might be some problem. Please try later.", Toast.LENGTH_LONG).show();
                } else if (jsonResponse.status == JSONHelper.STATUS_OK) {
                    new AppUtils().socialLogin(true, LoginActivity.this);
                    // Uses the email captured by the provider, which is an empty string for
                    // Twitter.
                    getUserAccountDetails(jsonResponse, socialLogin.getEmailAddress(), pDialog);
                } else {
                    pDialog.dismiss();
                    Toast.makeText(LoginActivity.this, "There might be some problem. Please try again.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Sends the Twitter login the same way as loginSocialMedia, but creates its progress dialog
     * inside the response callback, after the server has answered.
     */
    private void loginTwitterMedia(final SocialLogin socialLogin) {
        PostAPI.getInstance(this).requestSocialLogin(new GsonBuilder().create().toJson(socialLogin), new PostAPI.PostResponseHandler() {

            @Override
            public void onPostResponse(JSONObject response) {
                // Because it is shown only after the reply arrives, no dialog is visible while the
                // request is in flight.
                final ProgressDialog pDialog = ProgressDialog.show(LoginActivity.this,
                        getString(R.string.app_name), getString(R.string.loading));
                JSONResponse jsonResponse = JSONHelper.getInstance().parseLoginResponse(response, LoginActivity.this);
                if (jsonResponse == null) {
                    pDialog.dismiss();
                    Toast.makeText(LoginActivity.this, "There might be some problem. Please try later.", Toast.LENGTH_LONG).show();
                } else if (jsonResponse.status == JSONHelper.STATUS_OK) {
                    new AppUtils().socialLogin(true, LoginActivity.this);
                    getUserAccountDetails(jsonResponse, socialLogin.getEmailAddress(), pDialog);
                } else {
                    pDialog.dismiss();
                    Toast.makeText(LoginActivity.this, "There might be some problem. Please try again.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void loginLinkedIn() {
        // Requests basic-profile and email scopes; on success the profile is fetched and passed on
        // to setProfile.
        LISessionManager.getInstance(getApplicationContext()).init(this, Scope.build(Scope.R_BASICPROFILE, Scope.R_EMAILADDRESS), new AuthListener() {
            @Override
            public void onAuthSuccess() {
                // Authentication was successful.  You can now do
                // other calls with the SDK.
                requestLinkedInProfile();
            }

            @Override
            public void onAuthError(LIAuthError error) {
                // Handle authentication errors
                Toast.makeText(getApplicationContext(), "failed " + error.toString(),
                        Toast.LENGTH_LONG).show();
            }
        }, true);

    }

    /**
     * Sends the email and the current password field to PostAPI. On success it hands off to
     * getUserAccountDetails; on failure it picks an error dialog from the response.
     */
    private void loginUser(final String email) {
        final ProgressDialog pDialog = ProgressDialog.show(this,
                getString(R.string.app_name), getString(R.string.loading));

        PostAPI.getInstance(this).requestLogin(email, vlPassword.getEditTextInput(), new PostAPI.PostResponseHandler() {
            @Override
            public void onPostResponse(JSONObject response) {
                try {
                    // Cancelled first on every response; failures to cancel, such as after the
                    // activity is gone, are ignored.
                    pDialog.cancel();
                } catch (Exception e) {
                }
                // A null response only closes the dialog; the user sees no message.
                if (response != null) {
                    JSONResponse jsonResponse = JSONHelper.getInstance().parseLoginResponse(response, LoginActivity.this);
                    if (jsonResponse == null) {
                        Toast.makeText(LoginActivity.this, "There might be some problem. Please try later.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Any status other than STATUS_OK is a failure: it reports a Login-Failure
                    // event, shows one of three dialogs, and returns.
                    if (jsonResponse.status != JSONHelper.STATUS_OK) {
                        ((CydeZaApplication) getApplication()).updateEventOnGA("login", "FM Login Screen", "Login", "Login-Failure", null);
                        // Nulls become empty strings so the equalsIgnoreCase checks below cannot
                        // throw NullPointerException.
                        if (jsonResponse.error == null) {
                            jsonResponse.error = "";
                        }

                        if (jsonResponse.errorDescription == null) {
                            jsonResponse.errorDescription = "";
                        }

                        // An inactive account shows a dialog with a resend-email button; tapping
                        // it calls onPositiveButtonClicked, which resends activation to the email
                        // still in the field.
                        if (jsonResponse.status == JSONHelper.STATUS_FAIL && jsonResponse.error.equalsIgnoreCase("account_inactive")) {
                            CommonDialogFragment.newInstance(jsonResponse.errorDescription,
                                    null,
                                    getString(R.string.resend_email),
                                    "OK",
                                    false).show(getSupportFragmentManager(), null);
                        } else if (jsonResponse.status == JSONHelper.STATUS_FAIL
                                && jsonResponse.errorDescription.equalsIgnoreCase(CydeZaApplication.getResString(R.string.authentication_failed))) {
                            CydeZaApplication.showErrorModal(LoginActivity.this,
                                    getString(R.string.authentication_failed));
                        } else {
                            // Every other failure shows an account-not-found message whose
                            // clickable span closes it and opens the forgot-password dialog.
                            final Dialog dialog = new Dialog(LoginActivity.this, R.style.transparent_dialog);
                            CydeZaApplication.showClickableMessageDialog(
                                    dialog,
                                    getString(R.string.account_not_found),
                                    124,
                                    141,
                                    new ClickSpan.OnClickListener() {
                                        @Override
                                        public void onClick() {
                                            dialog.dismiss();
                                            showForgotPasswordDialog(LoginActivity.this);
                                        }
                                    },
                                    false);
                        }
                        return;
                    }

                    // socialLogin(false) records a credential login, the counterpart of the true
                    // passed on social paths.
                    new AppUtils().socialLogin(false, LoginActivity.this);
                    getUserAccountDetails(jsonResponse, email, pDialog);
                }
            }
        });
    }

    /**
     * Shared success path for every login. It records the email, token and device sign-in, sets
     * Crashlytics user identity, then routes, dismisses the dialog and finishes.
     */
    private void getUserAccountDetails(JSONResponse loginResponse, String userEmail,
                                       final ProgressDialog pDialog) {
        sendTrackingEvent();
        new AppUtils().saveUserEmail(userEmail);
        // The token saved here is read from the response's error field.
        PostAPI.getInstance(this).saveUserToken(loginResponse.error, LoginActivity.this);
        PostAPI.getInstance(this).updateDeviceInfoAPI(this, AppConstants.EVENT_SIGN_IN);
        // The cast throws ClassCastException if the parsed response is not a LoginResponse.
        final LoginResponse mLoginResponse = (LoginResponse) loginResponse;
        Intent intent = null;
        Crashlytics.setUserIdentifier(mLoginResponse.primaryProfileId);
        Crashlytics.setUserEmail(mLoginResponse.emailAddress);
        // Terms are required when either stored version is below the contract's first entry. For
        // example, a user with terms version 2 against contract version 3 goes to
        // TermsConditionsActivityNew. With no contract loaded, the check is skipped.
        if (null != LegalContract.getLegalContract() && (mLoginResponse.TermsConditionsVersion < LegalContract.getLegalContract().info.get(0).TermsConditionsVersion
                || mLoginResponse.PrivacyPolicyVersion < LegalContract.getLegalContract().info.get(0).PrivacyPolicyVersion)) {

            intent = new Intent(LoginActivity.this, TermsConditionsActivityNew.class);
            intent.putExtra("FROM_SIGNUP", 0);
            // Passes the whole login response so the terms screen has the user's data after
            // acceptance.
            intent.putExtra("LOGINED_USER", mLoginResponse);
            startActivity(intent);
        } else if (!mLoginResponse.isOnBoardingCompleted) {
            // Onboarding is incomplete: the flag is stored, terms are marked approved, a
            // login-success event is sent, and OnBoardingActivity resumes at the server's
            // appScreenID.
            PostAPI.getInstance(this).saveOnBoardingCompleted(false, LoginActivity.this);
            AppUtils appUtils = new AppUtils();
            appUtils.termsApproved(true, LoginActivity.this);
            appUtils.sendLoginSuccessEvent(LoginActivity.this);
            intent = new Intent(LoginActivity.this, OnBoardingActivity.class);
            intent.putExtra("STAGE", mLoginResponse.appScreenID);
            startActivity(intent);
        } else {
            // Fully set-up user: the onboarding flag is stored as done before MainActivity opens.
            PostAPI.getInstance(this).saveOnBoardingCompleted(true, LoginActivity.this);
            intent = new Intent(LoginActivity.this, MainActivity.class);
            intent.putExtra("FROM_SIGNUP", true);
            startActivity(intent);
        }
        // Dismissed after the next activity is started; finish() removes the login screen from the
        // back stack.
        pDialog.dismiss();
        finish();
    }

    /**
     * Returns true when PackageManager knows the package name, and false when getPackageInfo
     * throws for an unknown package.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (Exception e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Logged at the start of every successful login, before any state is saved.
     */
    private void sendTrackingEvent() {
        ((CydeZaApplication) getApplication()).updateEventOnGA("select_content", "FM Login Screen", "Login", "Login-Success", null);
    }

    @Override
    protected void onStop() {
        // With enableAutoManage the client follows the activity lifecycle. The catch covers a null
        // client when initGooglePlus never ran.
        super.onStop();
        try {
            mGoogleApiClient.disconnect();
        } catch (Exception e) {
            //Ignored
        }
    }


    /**
     * Builds and shows the forgot-password dialog. It checks the typed address, sends the reset
     * request, and shows one of three dialogs based on the response status.
     */
    private void showForgotPasswordDialog(final LoginActivity loginActivity) {
        forgotModal = CydeZaApplication.createDialog(
                loginActivity,
                R.layout.forgot_password_popup);

        View saveBtn = forgotModal.findViewById(R.id.changePasswordSaveBtn);
        View cancelBtn = forgotModal.findViewById(R.id.changePasswordCancelBtn);
        final EditText scanInput = (EditText) forgotModal.findViewById(R.id.scanInputField);
        final ImageView alerticon = (ImageView) forgotModal.findViewById(R.id.alerticon);
        // Error icon and text start hidden and are cleared again by the watcher below as soon as
        // the user types.
        alerticon.setVisibility(View.GONE);

        final TextView errorTextToBeShown = (TextView) forgotModal.findViewById(R.id.error_message);
        errorTextToBeShown.setVisibility(View.GONE);
        View backBtn = forgotModal.findViewById(R.id.backButton);

        scanInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                errorTextToBeShown.setVisibility(View.GONE);
                alerticon.setVisibility(View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        View.OnClickListener mClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (v.getId() == R.id.changePasswordSaveBtn) {
                    // Empty input and a badly formed address, checked after trimming, each show an
                    // inline error and send nothing.
                    if (scanInput.getText().toString().isEmpty()) {
                        errorTextToBeShown.setText("Please Enter Email Address");
                        errorTextToBeShown.setVisibility(View.VISIBLE);
                        alerticon.setVisibility(View.VISIBLE);
                    } else if (!CydeZaApplication.isEmailValid(scanInput.getText().toString().trim())) {
                        errorTextToBeShown.setText("Please enter a valid email address");
                        errorTextToBeShown.setVisibility(View.VISIBLE);
                        alerticon.setVisibility(View.VISIBLE);
                    } else {
                        CydeZaApplication.hideSoftKeyboard(loginActivity);
                        final ProgressDialog pDialog = ProgressDialog.show(
                                loginActivity,
                                getString(R.string.app_name),
                                getString(R.string.loading));
                        // Sends the untrimmed input text.
                        PostAPI.getInstance(LoginActivity.this).requestForgotPassword(
                                scanInput.getText().toString(),
                                new PostAPI.PostResponseHandler() {
                                    @Override
                                    public void onPostResponse(JSONObject response) {
                                        try {
                                            pDialog.cancel();
                                        } catch (Exception e) {
                                        }
                                        if (response != null) {
                                            JSONResponse jsonResponse = JSONHelper.getInstance().parseForgotPasswordResponse(response);
                                            // Three outcomes: OK shows the reset-password message;
                                            // FAIL shows a message whose clickable part opens an
                                            // email composer; any other status shows the server's
                                            // error text.
                                            if (jsonResponse.status == JSONHelper.STATUS_OK) {
                                                CydeZaApplication.showMessageDialog(LoginActivity.this, getString(R.string.reset_password));
                                            } else if (jsonResponse.status == JSONHelper.STATUS_FAIL) {
                                                final Dialog dialog = new Dialog(LoginActivity.this, R.style.transparent_dialog);
                                                String message = getString(R.string.account_not_found_contact_us);
                                                CydeZaApplication.showClickableMessageDialog(
                                                        dialog,
                                                        message,
                                                        143,
                                                        message.length(),
                                                        new ClickSpan.OnClickListener() {
                                                            @Override
                                                            public void onClick() {
                                                                dialog.dismiss();
                                                                new AppUtils().composeEmail(LoginActivity.this);
                                                            }
                                                        },
                                                        true);
                                            } else {
                                                CydeZaApplication.showErrorModal(loginActivity,
                                                        jsonResponse.error);
                                            }
                                        }
                                    }
                                });
                        // The dialog closes as soon as the request is sent, so its result appears
                        // in a separate dialog.
                        forgotModal.dismiss();
                    }
                }
                if (v.getId() == R.id.changePasswordCancelBtn) {
                    forgotModal.dismiss();
                }
                if (v.getId() == R.id.backButton) {
                    forgotModal.dismiss();
                }
            }
        };
        // Listeners are attached after show(). Every one of the three buttons shares
        // mClickListener and is told apart by view id.
        forgotModal.show();
        saveBtn.setOnClickListener(mClickListener);
        cancelBtn.setOnClickListener(mClickListener);
        backBtn.setOnClickListener(mClickListener);
    }

    @Override
    public void onPositiveButtonClicked() {
        // Resends activation to whatever email is currently in the login field; the response
        // handler is null, so the result is not shown.
        PostAPI.getInstance(this).resendActivationEmail(vlEmail.getEditTextInput(), null);
    }

    /**
     * Request code that onActivityResult uses to recognise the Google sign-in result.
     */
    private static final int RC_SIGN_IN = 9001;

    private void initGooglePlus() {
        // Asks for the account email in addition to the default sign-in data; getAccountDetails
        // reads it.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // enableAutoManage binds the client to this activity's lifecycle and routes unresolved
        // connection failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    private void signIn() {
        // Shows the loader before the sign-in screen opens; handleSignInResult or GoogleAsyncTask
        // dismisses it.
        appUtils.showLoaderDialog(LoginActivity.this);
        Intent intent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(intent, RC_SIGN_IN);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        try {
            // A failed connection disconnects the client. Exceptions, including a null client, are
            // logged.
            mGoogleApiClient.disconnect();
        } catch (Exception e) {
            new AppUtils().logCydeZaException(getClass().getSimpleName(), e);
        }
    }

    private void googlePlus() {
        // From API 23 (M), GET_ACCOUNTS is a runtime permission and must be granted before sign-in
        // starts; older versions grant it at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission = ContextCompat.checkSelfPermission(LoginActivity.this,
                    Manifest.permission.GET_ACCOUNTS);
            if (permission == PackageManager.PERMISSION_GRANTED) {
                signOutCumSignIn();
            } else {
                checkAndUpdateGooglePermission();
            }
        } else {
            signOutCumSignIn();
        }
    }

    /**
     * Asks for GET_ACCOUNTS, first showing an explanation alert when the platform says a rationale
     * is due. Deny in that alert does nothing.
     */
    private void checkAndUpdateGooglePermission() {

        int permission = ContextCompat.checkSelfPermission(LoginActivity.this,
                Manifest.permission.GET_ACCOUNTS);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.GET_ACCOUNTS)) {
                CustomAlertInterface alertInterface = new CustomAlertInterface() {
                    @Override
                    public void btnAllowClick() {
                        ActivityCompat.requestPermissions(LoginActivity.this,
                                new String[]{Manifest.permission.GET_ACCOUNTS},
                                AppConstants.PERMISSIONS_REQUEST_FOR_GOOGLE);
                    }

                    @Override
                    public void btnDenyClick() {
                    }
                };

                AppUtils.showAlert(this,
                        getString(R.string.message_permission_required),
                        getString(R.string.message_permission_required_gplus_tag),
                        getString(R.string.message_alert_yes),
                        getString(R.string.message_alert_no),
                        alertInterface);
            } else {
                ActivityCompat.requestPermissions(LoginActivity.this,
                        new String[]{Manifest.permission.GET_ACCOUNTS},
                        AppConstants.PERMISSIONS_REQUEST_FOR_GOOGLE);
            }
        }
    }

    /**
     * Signs out first when connected, so the account picker is offered again rather than reusing
     * the last account, then starts sign-in once sign-out completes.
     */
    public void signOutCumSignIn() {
        if (mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            signIn();
                        }
                    });
        } else {
            signIn();
        }
    }

    /**
     * On success, fills a new SocialLogin from the account and fetches a token in the background.
     * On failure it clears the loader, signs out and shows a toast.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            // Signed in successfully.
            GoogleSignInAccount acct = result.getSignInAccount();
            socialLogin = new SocialLogin();
            // A null account leaves the loader showing and sends no request.
            if (acct != null) {
                socialLogin = getAccountDetails(acct, socialLogin);
                new GoogleAsyncTask(socialLogin).execute();

            }
        } else {
            appUtils.dismissLoaderDialog();
            googleSignOut();
            Toast.makeText(LoginActivity.this, getString(R.string.message_not_able_to_login_via_google),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies email and display name (last name empty) and resets match to 0. It then picks the
     * device account whose name equals the signed-in email, which GoogleAsyncTask uses for the
     * token.
     */
    private SocialLogin getAccountDetails(GoogleSignInAccount acct, SocialLogin socialLogin) {
        String photoUrl = "";
        if (acct.getPhotoUrl() != null) {
            photoUrl = acct.getPhotoUrl().toString();
        }

        socialLogin.setEmailAddress(acct.getEmail());
        socialLogin.setFirstName(acct.getDisplayName());
        socialLogin.setLastName("");

        match = 0;
        // Lists the device's Google accounts. The result may be empty, in which case
        // accounts[match] later throws.
        accounts = AccountManager.get(this).getAccountsByType("com.google");
        matchAccountNumber(acct);
        return socialLogin;
    }

    /**
     * Stores the index of the device account with the signed-in email; keeps the current value if none matches.
     **/
    private void matchAccountNumber(GoogleSignInAccount acct) {
        // Stops at the first match. With accounts [a@x, b@x] and signed-in b@x, match becomes 1.
        for (int i = 0; i < accounts.length; i++) {
            if (accounts[i].name.equals(acct.getEmail())) {
                match = i;
                return;
            }
        }
    }

    /**
     * Fetches a Google OAuth token off the main thread for the account at accounts[match], stores
     * it on the given SocialLogin, then sends the social login from onPostExecute on the main
     * thread.
     */
    class GoogleAsyncTask extends AsyncTask<Void, Void, String> {
        private SocialLogin googleLogin;

        GoogleAsyncTask(SocialLogin googleLogin) {
            this.googleLogin = googleLogin;
        }

        protected String doInBackground(Void... params) {
            try {
                // The scope string comes from the outh_url resource. getToken blocks on network
                // I/O, which is why it runs in doInBackground.
                String token = GoogleAuthUtil.getToken(
                        getApplicationContext(),
                        accounts[match],
                        getString(R.string.outh_url));
                // Token and provider are set only when getToken succeeds. On any exception the
                // login still goes ahead without them.
                googleLogin.setExternalAccessToken(token);
                googleLogin.setProvider("google");
            } catch (UserRecoverableAuthException e) {
                new AppUtils().logCydeZaException(getClass().getSimpleName(), e);
                // The exception carries the consent intent; its result returns through
                // onActivityResult with REQUEST_AUTHORIZATION, in the non-Google branch.
                startActivityForResult(e.getIntent(), AppConstants.REQUEST_AUTHORIZATION);
            } catch (GoogleAuthException e) {
                new AppUtils().logCydeZaException(getClass().getSimpleName(), e);
                e.printStackTrace();
            } catch (IOException e) {
                new AppUtils().logCydeZaException(getClass().getSimpleName(), e);
                e.printStackTrace();
            } catch (Exception e) {
                // Catches everything else, including an index error when no device account exists,
                // and reports it to Crashlytics.
                Crashlytics.logException(e);
            }
            // The returned string is not read by onPostExecute.
            return getString(R.string.google_true);
        }

        protected void onPostExecute(String result) {
            // Dismisses the loader shown in signIn before the network login starts its own
            // progress dialog.
            appUtils.dismissLoaderDialog();
            // Reads the activity's socialLogin field, not googleLogin. The two are the same object
            // only while no other provider replaces the field between task start and finish.
            loginSocialMedia(socialLogin);
        }

    }

    /**
     * Requests the profile fields in topCardUrl through the LinkedIn SDK; success goes to
     * setProfile, and errors are only logged.
     */
    public void requestLinkedInProfile() {

        APIHelper apiHelper = APIHelper.getInstance(getApplicationContext());
        apiHelper.getRequest(this, topCardUrl, new ApiListener() {
            @Override
            public void onApiSuccess(ApiResponse result) {
                // Success!
                try {
                    // Exceptions thrown while parsing or logging in from the response are caught
                    // here and logged.
                    setProfile(result.getResponseDataAsJson());
                } catch (Exception e) {
                    new AppUtils().logCydeZaException(getClass().getSimpleName(), e);
                }
            }

            @Override
            public void onApiError(LIApiError error) {
                // Error making GET request!

                new AppUtils().logCydeZaException(getClass().getSimpleName(), error);
            }
        });
    }

    /**
     * Builds a LinkedIn SocialLogin from emailAddress, formattedName and id. A missing key makes
     * JSONObject.get throw, which is logged, and no login is sent.
     */
    public void setProfile(JSONObject response) {
        try {
            socialLogin = new SocialLogin();
            socialLogin.setEmailAddress(response.get("emailAddress").toString());
            socialLogin.setFirstName(response.get("formattedName").toString());
            socialLogin.setProvider("LinkedIn");
            socialLogin.setSocialID(response.get("id").toString());
            loginSocialMedia(socialLogin);
        } catch (Exception e) {
            new AppUtils().logCydeZaException(getClass().getSimpleName(), e);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to the Twitter client whenever its request code matches, before the
        // request-code checks below.
        if (mTwitterAuthClient != null && mTwitterAuthClient.getRequestCode() == requestCode) {
            mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }
        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else {

            try {
                if (resultCode == Activity.RESULT_OK) {
                    try {

                        // Logs the extras' keys for debugging. A null intent or extras throws
                        // here, which the empty catch ignores.
                        Log.i(">>>>>>>>>>>", ">>>>" + data.getExtras().keySet().toArray());

                        for (String key : data.getExtras().keySet()) {
                            Log.i(">>>>>>>>>>>", ">>>>" + key);
                        }
                    } catch (Exception ignored) {
                    }
                    if (mTwitterAuthClient != null) {
                        mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
                    }
                    // OK results go to both the Twitter client and the LinkedIn session manager,
                    // which each ignore request codes they did not start.
                    if (LISessionManager.getInstance(getApplicationContext()) != null) {
                        LISessionManager.getInstance(getApplicationContext()).onActivityResult(this,
                                requestCode, resultCode, data);
                    }
                }

                // Cancellations go only to Twitter, so its callback's failure branch can run.
                if (resultCode == Activity.RESULT_CANCELED) {
                    if (mTwitterAuthClient != null) {
                        mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
                    }
                }
            } catch (Exception e) {
                new AppUtils().logCydeZaException(getClass().getSimpleName(), e);
            }
        }

    }

    /**
     * For each certificate that signed this package, computes a SHA-1 digest, Base64-encodes it
     * with default flags, and writes it to the debug log.
     */
    public void generateKeyHash() {
        PackageInfo info;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md;
                // "SHA" is the standard Java alias for SHA-1, so the digest is 20 bytes before
                // encoding.
                md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHash = Base64.encodeToString(md.digest(), 0);
                Log.d("KeyHash:", keyHash);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Crashlytics.logException(e);
        } catch (NoSuchAlgorithmException e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Signs out only when connected; the empty callback means nothing follows the sign-out.
     */
    public void googleSignOut() {
        if (mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                        }
                    });
        }
    }
}
