package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Stand-in for Twitter Kit's sign-in client, which is not served. It signs nobody in by itself:
 * authorize opens a sign-in screen for a result, and when that result comes back the callback gets
 * the account the host's side handed with handAccount, or a failure when none was handed or the
 * screen was cancelled.
 */
public class TwitterAuthClient {

    private static final int REQUEST_CODE = 1001;
    private static TwitterSession handedAccount;
    private Callback<TwitterSession> callback;

    /**
     * Hands the account that the next sign-in result reports; each account serves one result.
     */
    public static void handAccount(long userId, String userName) {
        handedAccount = new TwitterSession(userId, userName);
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        this.callback = callback;
        activity.startActivityForResult(new Intent("com.twitter.sdk.android.AUTHORIZE"), REQUEST_CODE);
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    /**
     * Reports once per authorize; other request codes and repeated results are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        Callback<TwitterSession> pending = callback;
        callback = null;
        TwitterSession session = handedAccount;
        handedAccount = null;
        if (resultCode != Activity.RESULT_OK) {
            pending.failure(new TwitterException("Twitter sign-in was cancelled"));
        } else if (session == null) {
            pending.failure(new TwitterException("No Twitter account was handed"));
        } else {
            pending.success(new Result<TwitterSession>(session));
        }
    }
}
