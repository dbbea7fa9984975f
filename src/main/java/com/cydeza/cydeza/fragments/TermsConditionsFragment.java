/*
 * Shows the terms and conditions in a web view and leads on to the privacy policy step.
 * onCreateView reads the login data, and onActivityCreated restores the shared legal contract from
 * preferences before prepareViews wires the buttons and loads the terms page. The accept/decline
 * bar appears near the end of the page, or when the page fits on screen. Accepting replaces this
 * screen with the privacy policy screen, carrying the same mode and login data; declining, after
 * confirmation, replaces it with the new-user feedback screen. Mode 6 is a read-only view with the
 * bar collapsed.
 */
package com.cydeza.cydeza.fragments;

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
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.cydeza.cydeza.BaseMiddleFragment;
import com.cydeza.cydeza.LegalContract;
import com.cydeza.cydeza.LoginResponse;
import com.cydeza.cydeza.R;
import com.cydeza.cydeza.SharedPreferenceManager;
import com.cydeza.cydeza.customviews.ObservableWebView;
import com.google.gson.Gson;

public class TermsConditionsFragment extends BaseMiddleFragment implements View.OnClickListener{

    public static final String FROM_SIGNUP = "FROM_SIGNUP";
    public static final String LOGINED_USER = "LOGINED_USER";
    private ProgressBar loader;
    private ObservableWebView observableWebView;
    /**
     * Mode from the arguments: 6 collapses the confirmation bar, and the value is passed on to the
     * privacy policy screen.
     */
    private int isFromSignUp;
    private View termsReject, termsAccept;
    private View viewTerms;
    private LoginResponse loginResponse;
    private int stageId;

    /**
     * The mode and login data go into the arguments and are read back in onCreateView and
     * prepareViews.
     */
    public static TermsConditionsFragment newInstance(int fromSignup, LoginResponse loginResponse){

        TermsConditionsFragment termsConditionsFragment = new TermsConditionsFragment();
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
        View view = inflater.inflate(R.layout.fragment_terms_conditions,container,false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With nothing stored, the empty default skips parsing and any contract already in
        // LegalContract stays in use.
        String jsonLegalContract = SharedPreferenceManager.getInstance(getActivity()).getString(SharedPreferenceManager.KEY_LEGAL_CONTRACT,"");
        if(!jsonLegalContract.isEmpty()) {
            LegalContract legalContract = new Gson().fromJson(jsonLegalContract,LegalContract.class);
            LegalContract.setLegalContract(legalContract);
        }
        prepareViews(getView());

    }

    protected void prepareViews(View view) {
        viewTerms = view.findViewById(R.id.ll_terms_confirmation);
        termsAccept = view.findViewById(R.id.btn_accept);
        termsReject = view.findViewById(R.id.btn_reject);
        loader = (ProgressBar) view.findViewById(R.id.activity_terms_progressbar);
        isFromSignUp = getArguments().getInt(FROM_SIGNUP, 0);
        termsAccept.setOnClickListener(this);
        termsReject.setOnClickListener(this);
        observableWebView = (ObservableWebView) view.findViewById(R.id.obsv_webview);
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.KITKAT) {
            observableWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            observableWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        observableWebView.setLayerType(View.LAYER_TYPE_NONE, null);
        // Installs the same near-bottom check again one second after setup, on top of the
        // immediate registration below.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                observableWebView.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
                    @Override
                    public void onScroll(int l, int t) {

                        // show the confirmation bar once scrolled near the bottom
                        if(((int) Math.floor(observableWebView.getContentHeight() * observableWebView.getScale()) - observableWebView.getScrollY()) - observableWebView.getHeight() <= 20){
                            viewTerms.setVisibility(View.VISIBLE);
                        } else {
                            viewTerms.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }, 1000);

        // Registered at once, so the bar follows the scroll position from the start. For example,
        // a content height of 2000 times scale 1.5 gives 3000 px; with scrollY 2290 and a view
        // height of 700 the remainder of 10 is within 20, so the bar shows.
        observableWebView.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
            @Override
            public void onScroll(int l, int t) {

                if(((int) Math.floor(observableWebView.getContentHeight() * observableWebView.getScale()) - observableWebView.getScrollY()) - observableWebView.getHeight() <= 20){
                    viewTerms.setVisibility(View.VISIBLE);
                } else {
                    viewTerms.setVisibility(View.GONE);
                }
            }
        });

        observableWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loader.setVisibility(View.GONE);
                // Added each time a page finishes loading and left registered; it only shows the
                // bar, covering pages short enough that no scroll event ever occurs.
                observableWebView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
                    @Override
                    public void onGlobalLayout() {
                        if(observableWebView.getHeight() >= (int) Math.floor(observableWebView.getContentHeight() * observableWebView.getScale())){
                            viewTerms.setVisibility(View.VISIBLE);
                        }                    }
                });
            }
        });
        // Without a contract nothing is loaded, so onPageFinished doesn't run and the fit check is
        // never set up.
        if(LegalContract.getLegalContract()!= null)
            observableWebView.loadUrl(LegalContract.getLegalContract().info.get(0).TermsConditionsUrl);

        if(isFromSignUp == 6){
            // Zero width and height keep the bar effectively invisible and its buttons untappable,
            // even when the scroll or layout checks set it to VISIBLE.
            viewTerms.setLayoutParams(new FrameLayout.LayoutParams(0,0));
        }
    }


    private void acceptTermsAndConditions() {
        // Whether or not a password is set, acceptance replaces this screen with the privacy
        // policy screen without a back stack entry. loginResponse must be non-null here because
        // its password is read.
        if(loginResponse.password == null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            Fragment privacyPolicyFragment = PrivacyPolicyFragment.newInstance(isFromSignUp, loginResponse);
            ft.replace(R.id.fragment_container, privacyPolicyFragment, "PrivacyPolicyFragment");
            ft.commit();
        }else{
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            Fragment privacyPolicyFragment = PrivacyPolicyFragment.newInstance(isFromSignUp, loginResponse);
            ft.replace(R.id.fragment_container, privacyPolicyFragment, "PrivacyPolicyFragment");
            ft.commit();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_accept){
            acceptTermsAndConditions();
        }else if(v.getId() == R.id.btn_reject){
            DeclineConfirmationDialog declineConfirmationDialog = new DeclineConfirmationDialog(getActivity(), new DeclineConfirmationDialog.OnDeclineConfirmationListener() {
                @Override
                public void onDeclineConfirmation(boolean drop) {
                    // Any confirmation leads to the new-user feedback screen, whatever the mode.
                    // Using replace without a back stack entry keeps Back from returning to these
                    // terms.
                    FragmentManager fragmentManager=getActivity().getSupportFragmentManager();
                    FragmentTransaction ft=fragmentManager.beginTransaction();
                    Fragment newUserTermsDeniedFeedbackFragment=NewUserTermsDeniedFeedbackFragment.newInstance(true);
                    ft.replace(R.id.fragment_container, newUserTermsDeniedFeedbackFragment, "NewUserTermsDeniedFeedbackFragment");
                    ft.commit();
                }
            });
            declineConfirmationDialog.show();
        }
        }
}
