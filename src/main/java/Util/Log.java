/*
 * Writes debug messages only while AppConstants.IS_DEBUGGABLE is true.
 */
package Util;

public class Log {
    Log(){}
    public static void debug(String message){
        if (AppConstants.IS_DEBUGGABLE){
            android.util.Log.d(AppConstants.LOG_TAG,message);
        }
    }
}
