package com.linkedin.platform.utils;

import android.text.TextUtils;

/**
 * Stand-in for the LinkedIn mobile SDK's Scope, which is not served: the permissions a sign-in
 * asks for.
 */
public class Scope {

    public static final String R_BASICPROFILE = "r_basicprofile";
    public static final String R_EMAILADDRESS = "r_emailaddress";

    private final String permissions;

    private Scope(String permissions) {
        this.permissions = permissions;
    }

    public static Scope build(String... permissions) {
        return new Scope(TextUtils.join(" ", permissions));
    }

    @Override
    public String toString() {
        return permissions;
    }
}
