package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Google sign-in's GoogleSignInApi, which is not served. It signs nobody in by itself:
 * the caller starts the sign-in intent for a result, and the result read from it reports the
 * account the host's side handed with handAccount, or is unsuccessful when none was handed.
 */
public class GoogleSignInApi {

    private static GoogleSignInAccount handedAccount;

    /**
     * Hands the account that the next sign-in result reports; each account serves one result.
     */
    public static void handAccount(String email, String displayName, Uri photoUrl) {
        handedAccount = new GoogleSignInAccount(email, displayName, photoUrl);
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.api.signin.SIGN_IN");
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        GoogleSignInAccount account = handedAccount;
        handedAccount = null;
        if (account == null) {
            return new GoogleSignInResult(null, new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "No Google account was handed"));
        }
        return new GoogleSignInResult(account, Status.RESULT_SUCCESS);
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<Status>(Status.RESULT_SUCCESS);
    }
}
