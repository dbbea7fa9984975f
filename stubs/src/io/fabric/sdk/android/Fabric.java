package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Fabric, which is not served: logs the kits it is started with.
 */
public class Fabric {

    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("Fabric", "Started kit " + kit.getClass().getSimpleName() + " for " + context.getPackageName());
        }
    }
}
