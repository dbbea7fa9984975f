package com.linkedin.platform;

import android.content.Context;

import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;

import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the LinkedIn mobile SDK's API helper, which is not served. A request answers with
 * the profile of the member signed in through the LISessionManager stand-in (id, emailAddress,
 * formattedName), or fails with an API error when nobody is signed in.
 */
public class APIHelper {

    private static final APIHelper INSTANCE = new APIHelper();

    public static APIHelper getInstance(Context context) {
        return INSTANCE;
    }

    public void getRequest(Context context, String url, ApiListener listener) {
        Map<String, String> member = LISessionManager.getInstance(context).member;
        if (member == null) {
            listener.onApiError(new LIApiError("Not signed in to LinkedIn: " + url));
        } else {
            listener.onApiSuccess(new ApiResponse(new JSONObject(member)));
        }
    }
}
