package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google sign-in's GoogleAuthUtil, which is not served. It makes no token: getToken
 * gives the token the host's side handed for that device account with handToken, and throws
 * GoogleAuthException when none was handed.
 */
public final class GoogleAuthUtil {

    private static final Map<String, String> handedTokens = new HashMap<String, String>();

    /**
     * Hands the token that the next getToken for the named account gives; each token serves once.
     */
    public static synchronized void handToken(String accountName, String token) {
        handedTokens.put(accountName, token);
    }

    public static synchronized String getToken(Context context, Account account, String scope)
            throws IOException, GoogleAuthException {
        String token = handedTokens.remove(account.name);
        if (token == null) {
            throw new GoogleAuthException("No token was handed for " + account.name + " (" + scope + ")");
        }
        return token;
    }
}
