/*
 * Shows the privacy policy to an existing user in a web view and records acceptance. onCreateView
 * takes the login data from the arguments. onActivityCreated then restores the shared legal
 * contract from preferences and calls prepareViews, which wires the buttons and loads the policy
 * page from the contract's first info entry. The accept/decline bar appears once the page is
 * scrolled to within 20 px of its end, or when the page fits on screen. Accepting posts both
 * contract versions and, on response, starts onboarding or the main screen depending on the login
 * data; declining, after a confirmation dialog, swaps in the old-user feedback screen.
 */
package com.cydeza.cydeza.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydeza.cydeza.AppUtils;
import com.cydeza.cydeza.BaseMiddleFragment;
import com.cydeza.cydeza.LegalContract;
import com.cydeza.cydeza.LegalContractInfo;
import com.cydeza.cydeza.LoginResponse;
import com.cydeza.cydeza.MainActivity;
import com.cydeza.cydeza.PostAPI;
import com.cydeza.cydeza.R;
import com.cydeza.cydeza.SharedPreferenceManager;
import com.cydeza.cydeza.activities.OnBoardingActivity;
import com.cydeza.cydeza.customviews.ObservableWebView;
import com.google.gson.Gson;

import org.json.JSONObject;

public class TermsConditionsExistingUserFragment extends BaseMiddleFragment implements View.OnClickListener{

    public static final String FROM_SIGNUP = "FROM_SIGNUP";
    public static final String LOGINED_USER = "LOGINED_USER";
    private LoginResponse loginResponse;
    private Activity activity;
    private ObservableWebView observableWebView;
    private View viewTerms;
    private ProgressBar loader;
    /**
     * Mode read from the arguments in prepareViews: 2 hides the accept button, and the value is
     * handed on to the decline feedback screen.
     */
    private int isFromSignup;

    /**
     * fromSignup selects the screen's mode and loginResponse decides where acceptance leads. Both
     * are kept in the arguments bundle, which the fragment manager restores when the fragment is
     * re-created.
     */
    public static TermsConditionsExistingUserFragment newInstance(int fromSignup, LoginResponse loginResponse){

        TermsConditionsExistingUserFragment termsConditionsFragment = new TermsConditionsExistingUserFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(FROM_SIGNUP, fromSignup);
        bundle.putSerializable(LOGINED_USER, loginResponse);
        termsConditionsFragment.setArguments(bundle);

        return termsConditionsFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        loginResponse = (LoginResponse)getArguments().getSerializable(LOGINED_USER);
        View view = inflater.inflate(R.layout.fragment_existing_user_terms_conditions,container,false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Kept for the PostAPI lookups made later inside the accept callback.
        this.activity = getActivity();
        String jsonLegalContract = SharedPreferenceManager.getInstance(getActivity()).getString(SharedPreferenceManager.KEY_LEGAL_CONTRACT,"");
        // An empty string means nothing was stored, so the contract already held in LegalContract
        // stays in use.
        if(!jsonLegalContract.isEmpty()) {
            LegalContract legalContract = new Gson().fromJson(jsonLegalContract,LegalContract.class);
            LegalContract.setLegalContract(legalContract);
        }
        // Runs after the restore above so the contract is in place before prepareViews reads the
        // page URL from it.
        prepareViews(getView());
    }

    protected void prepareViews(View view) {
        viewTerms = view.findViewById(R.id.ll_terms_confirmation);
        View accept = view.findViewById(R.id.btn_accept);
        View reject = view.findViewById(R.id.btn_reject);
        isFromSignup = getArguments().getInt(FROM_SIGNUP,0);
        // Mode 2 leaves only the relabelled reject button, so the user can decline but can't
        // accept from here.
        if(isFromSignup==2)
        {
            accept.setVisibility(View.GONE);
            view.findViewById(R.id.btn_accept_padding).setVisibility(View.GONE);
            ((TextView) reject).setText("Decline");
        }
        loader = (ProgressBar) view.findViewById(R.id.activity_terms_progressbar);
        accept.setOnClickListener(this);
        reject.setOnClickListener(this);
        observableWebView = (ObservableWebView) view.findViewById(R.id.obsv_webview);
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.KITKAT) {
            observableWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            observableWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        observableWebView.setLayerType(View.LAYER_TYPE_NONE, null);
        // The scroll check is attached one second after setup, through a Handler on the calling
        // thread, so scrolling during that first second doesn't toggle the bar.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                observableWebView.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
                    @Override
                    public void onScroll(int l, int t) {

                        // show the confirmation bar once scrolled near the bottom
                        if(((int) Math.floor(observableWebView.getContentHeight() * observableWebView.getScale()) - observableWebView.getScrollY()) - observableWebView.getHeight() <= 20){
                            // For example, a content height of 2000 times scale 1.5 gives 3000 px;
                            // with scrollY 2300 and a view height of 690 the remainder is 10,
                            // within 20, so the bar shows, and scrolling back up hides it through
                            // the else branch.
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
                // The listener stays registered and runs on each layout pass, but it only ever
                // shows the bar. It covers pages whose rendered height (content height times
                // scale) fits in the view, because such pages never scroll and so never reach the
                // scroll check.
                observableWebView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
                    @Override
                    public void onGlobalLayout() {
                        if(observableWebView.getHeight() >= (int) Math.floor(observableWebView.getContentHeight() * observableWebView.getScale())){
                            viewTerms.setVisibility(View.VISIBLE);
                        }                    }
                });
            }
        });
        // The shared contract must already be set and hold at least one info entry, whose privacy
        // policy URL is loaded.
        observableWebView.loadUrl(LegalContract.getLegalContract().info.get(0).PrivacyPolicyUrl);
        view.findViewById(R.id.link_to_terms).setOnClickListener(this);
    }

    private void acceptTermsAndConditions() {
        // The modal dialog stays up until the server answers and is dismissed first in the
        // response callback.
        final ProgressDialog progressBar = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.loading));
        LegalContractInfo legalInfo = LegalContract.getLegalContract().info.get(0);
        // The terms and privacy versions from the first info entry are sent together in one post.
        PostAPI.getInstance(activity).updateLegalContractInfoBoth(getActivity(), legalInfo.TermsConditionsVersion, legalInfo.PrivacyPolicyVersion, new PostAPI.PostResponseHandler() {
            @Override
            public void onPostResponse(JSONObject result) {
                progressBar.dismiss();
                // A user who hasn't finished onboarding is saved as such, gets terms approval and
                // login success recorded, and resumes onboarding at the screen id carried in the
                // login data.
                if(!loginResponse.isOnBoardingCompleted) {
                    PostAPI.getInstance(activity).saveOnBoardingCompleted(false, getActivity());
                    AppUtils appUtils = new AppUtils();
                    appUtils.termsApproved(true, getActivity());
                    appUtils.sendLoginSuccessEvent(getActivity());
                    Intent intent = new Intent(getActivity(), OnBoardingActivity.class);
                    intent.putExtra("STAGE", loginResponse.appScreenID);
                    startActivity(intent);
                }else{
                    // Otherwise onboarding is saved as done and the main screen starts with
                    // FROM_SIGNUP set to true.
                    PostAPI.getInstance(activity).saveOnBoardingCompleted(true,getActivity());
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.putExtra(FROM_SIGNUP, true);
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.link_to_terms){
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // Mode 6 opens the terms screen with its confirmation bar collapsed, so the terms are
            // read-only from here. They are added over this screen with a back stack entry, so Back
            // returns to it (its arguments are already cleared, so it is kept, not recreated) to
            // accept or decline.
            Fragment fragment = TermsConditionsFragment.newInstance(6, loginResponse);
            ft.add(R.id.fragment_container, fragment, "OldUserTermsDeniedFeedbackFragment");
            ft.addToBackStack(null);
            ft.commit();
        }
        else if(v.getId() == R.id.btn_accept){
            acceptTermsAndConditions();
        }else if(v.getId() == R.id.btn_reject){
            // Any confirmation leads to the feedback screen, whatever the drop flag says.
            DeclineConfirmationDialog declineConfirmationDialog = new DeclineConfirmationDialog(getActivity(), new DeclineConfirmationDialog.OnDeclineConfirmationListener() {
                @Override
                public void onDeclineConfirmation(boolean drop) {
                    FragmentManager fragmentManager=getActivity().getSupportFragmentManager();
                    FragmentTransaction ft=fragmentManager.beginTransaction();
                    Fragment feedbackFragment=OldUserTermsDeniedFeedbackFragment.newInstance(isFromSignup);
                    // Replace is used without a back stack entry, so Back doesn't return to these
                    // terms after declining; the current mode is passed on.
                    ft.replace(R.id.fragment_container, feedbackFragment, "OldUserTermsDeniedFeedbackFragment");
                    ft.commit();
                }
            });
            declineConfirmationDialog.show();
        }
    }
}
