/*
 * Shows the privacy policy in a web view during sign-up and only reveals the accept and reject
 * buttons once the page has been read to the bottom or fits on screen. onActivityCreated first
 * restores the cached legal contract from shared preferences, then prepareViews wires up the web
 * view listeners and loads the policy URL from that contract. Accepting either moves straight to
 * onboarding or first creates the account through PostAPI, depending on whether the stored login
 * response carries a password. Rejecting asks for confirmation and then swaps in a feedback
 * fragment.
 */
package com.cydeza.cydeza.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cydeza.cydeza.AppUtils;
import com.cydeza.cydeza.BaseMiddleFragment;
import com.cydeza.cydeza.CydeZaApplication;
import com.cydeza.cydeza.JSONHelper;
import com.cydeza.cydeza.LegalContract;
import com.cydeza.cydeza.LoginResponse;
import com.cydeza.cydeza.PostAPI;
import com.cydeza.cydeza.R;
import com.cydeza.cydeza.SharedPreferenceManager;
import com.cydeza.cydeza.activities.AlmostThereActivity;
import com.cydeza.cydeza.activities.OnBoardingActivity;
import com.cydeza.cydeza.customviews.ObservableWebView;
import com.cydeza.cydeza.models.CommonApiResponseModel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

import Util.AppConstants;

public class PrivacyPolicyFragment extends BaseMiddleFragment implements View.OnClickListener {

    private ObservableWebView observableWebView;
    private View viewTerms;
    private ProgressBar loader;
    /**
     * Keys for the arguments bundle written by newInstance.
     */
    public static final String FROM_SIGNUP = "FROM_SIGNUP";
    public static final String LOGINED_USER = "LOGINED_USER";
    private LoginResponse loginResponse;
    private Activity activity;

    /**
     * Puts both values in the arguments bundle so they are restored if the system recreates the
     * fragment; the login response must therefore be Serializable.
     */
    public static PrivacyPolicyFragment newInstance(int isFromSignUp, LoginResponse loginResponse) {
        PrivacyPolicyFragment fragment = new PrivacyPolicyFragment();
        Bundle args = new Bundle();
        args.putInt(FROM_SIGNUP, isFromSignUp);
        args.putSerializable(LOGINED_USER, loginResponse);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Relies on the fragment having been built through newInstance; without arguments,
        // getArguments returns null and this line throws.
        loginResponse = (LoginResponse) getArguments().getSerializable(LOGINED_USER);
        return inflater.inflate(R.layout.fragment_policies, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // An empty string means nothing is cached, and the static LegalContract is left as it was;
        // the URL load at the end of prepareViews needs that static value to be set with at least
        // one info entry.
        String strJson = SharedPreferenceManager.getInstance(getActivity()).getString(SharedPreferenceManager.KEY_LEGAL_CONTRACT, "");
        if (!strJson.isEmpty()) {
            Gson gson = new Gson();
            LegalContract legalContract = gson.fromJson(strJson, LegalContract.class);
            LegalContract.setLegalContract(legalContract);
        }
        prepareViews(getView());
    }

    protected void prepareViews(View v) {
        viewTerms = v.findViewById(R.id.ll_terms_confirmation);
        loader = (ProgressBar) v.findViewById(R.id.activity_terms_progressbar);
        v.findViewById(R.id.btn_accept).setOnClickListener(this);
        v.findViewById(R.id.btn_reject).setOnClickListener(this);

        observableWebView = (ObservableWebView) v.findViewById(R.id.obsv_webview);
        // TEXT_AUTOSIZING only exists from KitKat on, so older devices fall back to NORMAL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            observableWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            observableWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        observableWebView.setLayerType(View.LAYER_TYPE_NONE, null);

        // The scroll callback is attached after a one-second delay, so scroll events in that first
        // second never change the buttons' visibility.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                observableWebView.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
                    // Content height is in CSS pixels, so it is multiplied by the scale to get
                    // screen pixels, and the scroll offset and view height are subtracted to get
                    // the distance still below the fold. For example, content 1000 at scale 2
                    // gives 2000; with scrollY 1180 and height 800 the remainder is 20, so the
                    // buttons show, and scrolling back up hides them again.
                    @Override
                    public void onScroll(int l, int t) {
                        // Show the confirmation buttons only once the user has scrolled to the bottom
                        if ((int) Math.floor(observableWebView.getContentHeight() * observableWebView.getScale())
                                - observableWebView.getScrollY() - observableWebView.getHeight() <= 20) {
                            viewTerms.setVisibility(View.VISIBLE);
                        } else {
                            viewTerms.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }, 1000);

        observableWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                loader.setVisibility(View.GONE);
                // This layout check can only make the buttons visible; hiding them is left to the
                // scroll callback. For example, a view 1200 high holding content of 500 at scale 2
                // (1000) shows them without any scrolling.
                observableWebView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Content fits without scrolling, so show the confirmation buttons right away.
                        // As in the scroll check, the content height is scaled to screen pixels.
                        if (observableWebView.getHeight() > (int) Math.floor(observableWebView.getContentHeight() * observableWebView.getScale())) {
                            viewTerms.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });

        // Always loads the privacy policy URL of the first info entry in the legal contract.
        observableWebView.loadUrl(LegalContract.getLegalContract().info.get(0).PrivacyPolicyUrl);
    }


    /**
     * Handles the accept button; which branch runs depends only on whether the login response
     * holds a password.
     */
    private void acceptTermsAndConditions() {
        // With no password, no account is created here: onboarding is marked incomplete, the terms
        // are marked approved, a login event is sent and the onboarding activity opens at the
        // screen ID from the login response.
        if (loginResponse.password == null) {
            PostAPI.getInstance(activity).saveOnBoardingCompleted(false, getActivity());
            AppUtils appUtils = new AppUtils();
            appUtils.termsApproved(true, getActivity());
            appUtils.sendLoginSuccessEvent(getActivity());
            Intent onBoardingIntent = new Intent(getActivity(), OnBoardingActivity.class);
            onBoardingIntent.putExtra("STAGE", loginResponse.appScreenID);
            startActivity(onBoardingIntent);
        } else {
            // Records the accepted terms and policy versions from the first contract entry so that
            // the create-account request sends them.
            loginResponse.TermsConditionsVersion = LegalContract.getLegalContract().info.get(0).TermsConditionsVersion;
            loginResponse.PrivacyPolicyVersion = LegalContract.getLegalContract().info.get(0).PrivacyPolicyVersion;
            // Modal progress dialog shown while the request runs; it is cancelled at the start of
            // the response callback.
            final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.loading));
            PostAPI.getInstance(activity).requestCreateCydeZaAccount(loginResponse.emailAddress, loginResponse.password, loginResponse.TermsConditionsVersion, loginResponse.PrivacyPolicyVersion, new PostAPI.PostResponseHandler() {
                @Override
                public void onPostResponse(JSONObject response) {
                    try {
                        // Any exception from cancelling the dialog is swallowed so that the
                        // response handling still runs.
                        progressDialog.cancel();
                    } catch (Exception e) {
                    }
                    // A null response ends here with nothing more shown to the user.
                    if (response != null) {
                        // The device info update is sent for every non-null response, before the
                        // status is checked, so it also runs when the server reports an error.
                        PostAPI.getInstance(activity).updateDeviceInfoAPI(getActivity(), AppConstants.EVENT_SIGN_UP);

                        Gson gson = new GsonBuilder().create();
                        CommonApiResponseModel responseModel = gson.fromJson(response.toString(), CommonApiResponseModel.class);
                        if (responseModel.getStatus() != JSONHelper.STATUS_OK) {
                            CydeZaApplication.showErrorModal(getActivity(), responseModel.getMessage());
                        } else {
                            Intent intent = new Intent(getActivity(), AlmostThereActivity.class);
                            // Clearing the task removes the sign-up screens from the back stack,
                            // and finishing the current activity ensures it cannot be returned to.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("email", loginResponse.emailAddress);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by view ID; any other view is ignored.
        if (v.getId() == R.id.btn_accept) {
            acceptTermsAndConditions();
        } else if (v.getId() == R.id.btn_reject) {
            new DeclineConfirmationDialog(getActivity(), new DeclineConfirmationDialog.OnDeclineConfirmationListener() {
                @Override
                public void onDeclineConfirmation(boolean isConfirmDialogAccepted) {
                    // The current fragment is replaced without adding to the back stack, so
                    // pressing Back does not bring the policy screen back.
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    NewUserTermsDeniedFeedbackFragment feedbackFragment = NewUserTermsDeniedFeedbackFragment.newInstance(true);
                    fragmentTransaction.replace(R.id.fragment_container, feedbackFragment, "NewUserTermsDeniedFeedbackFragment");
                    fragmentTransaction.commit();
                }
            }).show();
        }
    }

}
