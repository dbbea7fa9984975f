/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant.
 */
package com.cydeza.cydeza;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.cydeza.cydeza.permission.C2D_MESSAGE";
    }
}
