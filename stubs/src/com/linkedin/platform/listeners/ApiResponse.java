package com.linkedin.platform.listeners;

import org.json.JSONObject;

/**
 * Stand-in for the LinkedIn mobile SDK's ApiResponse, which is not served: the JSON a request
 * answered with.
 */
public class ApiResponse {

    private final JSONObject responseData;

    public ApiResponse(JSONObject responseData) {
        this.responseData = responseData;
    }

    public JSONObject getResponseDataAsJson() {
        return responseData;
    }
}
