package com.linkedin.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the LinkedIn mobile SDK's session manager, which is not served. It signs nobody in
 * by itself: init opens a sign-in screen for a result, and when that result comes back the member
 * the host's side handed with handAccount becomes the session's member (read by APIHelper) and the
 * listener hears of success; with none handed, or the screen cancelled, it gets an auth error.
 */
public class LISessionManager {

    private static final int AUTH_REQUEST_CODE = 1002;
    private static final LISessionManager INSTANCE = new LISessionManager();
    private static Map<String, String> handedMember;
    /**
     * Profile fields of the signed-in member under the API's JSON keys; null when signed out.
     */
    Map<String, String> member;
    private AuthListener authListener;

    /**
     * Hands the member that the next sign-in result reports; each member serves one result.
     */
    public static void handAccount(String id, String emailAddress, String formattedName) {
        handedMember = new HashMap<String, String>();
        handedMember.put("id", id);
        handedMember.put("emailAddress", emailAddress);
        handedMember.put("formattedName", formattedName);
    }

    public static LISessionManager getInstance(Context context) {
        return INSTANCE;
    }

    public void init(Activity activity, Scope scope, AuthListener listener, boolean showGoToAppStoreDialog) {
        member = null;
        authListener = listener;
        activity.startActivityForResult(new Intent("com.linkedin.platform.AUTHORIZE").putExtra("scope", scope.toString()),
                AUTH_REQUEST_CODE);
    }

    /**
     * Reports once per init; other request codes are ignored.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != AUTH_REQUEST_CODE || authListener == null) {
            return;
        }
        AuthListener listener = authListener;
        authListener = null;
        Map<String, String> handed = handedMember;
        handedMember = null;
        if (resultCode != Activity.RESULT_OK) {
            listener.onAuthError(new LIAuthError("LinkedIn sign-in was cancelled"));
        } else if (handed == null) {
            listener.onAuthError(new LIAuthError("No LinkedIn account was handed"));
        } else {
            member = handed;
            listener.onAuthSuccess();
        }
    }
}
