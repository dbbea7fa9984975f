package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' Api, which is not served (play-services-base is not on the build):
 * names an API that a GoogleApiClient is built with, taking options of type O.
 */
public final class Api<O> {
}
