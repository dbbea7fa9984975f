/*
 * Groups the app's small shared helpers: input-type and date formatting, camera permission checks,
 * clickable coloured text, dialogs, a connectivity check, preference flags, a feedback email and
 * login analytics events. The static helpers keep no state except the one cached internet dialog.
 * The loader dialog lives in an instance field, so dismissLoaderDialog only closes a loader shown
 * through the same AppUtils object. The terms, social-login and tutorial flags go to the default
 * shared preferences, while the user email goes to a separate "MyPreferences" file. The feedback
 * email subject includes getAppVersion, and both login events end with the getUTCDateTimeAsString
 * stamp.
 */
package com.cydeza.cydeza;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.cydeza.cydeza.extras.ClickSpan;
import com.cydeza.cydeza.interfaces.CustomAlertInterface;
import com.cydeza.cydeza.interfaces.RuntimePermissionListener;
import com.cydeza.cydeza.interfaces.TermsConditionsInterface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class AppUtils {
    /**
     * Request code passed with the camera permission request; the host's
     * onRequestPermissionsResult has to match it to find the camera answer.
     */
    public static final int REQ_CODE_CAMERA_PERMISSIONS = 110;
    /**
     * One dialog shared by every caller, built on the first showInternetDialog call and reused
     * after that.
     */
    private static Dialog internetDialog;
    /**
     * Belongs to one AppUtils instance, so showing and dismissing must go through the same object.
     */
    private ProgressDialog loaderDialog;

    /**
     * Maps a type keyword to InputType flags, and any unknown keyword falls back to plain text;
     * for example, "email" gives text with the email-address variation. type must not be null,
     * because equals is called on it.
     */
    public static int getInputType(String type) {
        int inputType = InputType.TYPE_CLASS_TEXT;
        if (type.equals("decimal")) {
            inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        } else if (type.equals("number")) {
            inputType = InputType.TYPE_CLASS_NUMBER;
        } else if (type.equals("phone")) {
            inputType = InputType.TYPE_CLASS_PHONE;
        } else if (type.equals("email")) {
            inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        }

        return inputType;
    }

    /**
     * Returns false at the first permission that is not granted. It returns true without checking
     * anything below API 23, and also for a null context, a null array or an empty array.
     */
    public static boolean hasRequiredPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= 23 && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The listener is called only when the camera is already granted. Otherwise the system prompt
     * opens, and the answer goes to the activity's onRequestPermissionsResult with
     * REQ_CODE_CAMERA_PERMISSIONS, not to the listener.
     */
    public static void checkCameraPermissionInActivity(Context context, Activity activity, RuntimePermissionListener listener) {
        String[] permissions = new String[]{Manifest.permission.CAMERA};
        if (hasRequiredPermissions(context, permissions)) {
            listener.permissionsAlreadyApproved();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, REQ_CODE_CAMERA_PERMISSIONS);
        }
    }

    /**
     * Fragment version of the check above: requesting through the fragment sends the answer to the
     * fragment's own onRequestPermissionsResult.
     */
    public static void checkCameraPermission(Context context, Fragment activity, RuntimePermissionListener listener) {
        String[] permissions = new String[]{Manifest.permission.CAMERA};
        if (hasRequiredPermissions(context, permissions)) {
            listener.permissionsAlreadyApproved();
        } else {
            activity.requestPermissions(permissions, REQ_CODE_CAMERA_PERMISSIONS);
        }
    }

    /**
     * Replaces the view's text with str and makes the range from start (inclusive) to end
     * (exclusive) clickable and coloured. For example, start 6 and end 10 on "Tap a link" cover
     * "link". Offsets outside str make setSpan throw.
     */
    public static void clickify(TextView view, int color, int start, int end, String str, final ClickSpan.OnClickListener listener) {
        ClickSpan clickSpan = new ClickSpan(listener);
        SpannableString spannableString = SpannableString.valueOf(str);
        // With exclusive-exclusive spans, text inserted at either edge of the range is not
        // covered.
        spannableString.setSpan(clickSpan, start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
        spannableString.setSpan(foregroundColorSpan, start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spannableString);
        // Spans only receive taps when the view uses a LinkMovementMethod, so one is installed
        // unless the view already has one.
        final MovementMethod m = view.getMovementMethod();
        if ((m == null) || !(m instanceof LinkMovementMethod)) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Builds a dd/MM/yyyy string with the day and month zero-padded; the year is not padded.
     * monthOfYear is zero-based, so (5, 0, 1990) gives "05/01/1990".
     */
    public static String getBirthdayString(int dayOfMonth, int monthOfYear, int year) {
        String strMonth = "";
        String strDay = "";
        if (dayOfMonth < 10) {
            strDay = "0" + dayOfMonth;
        } else {
            strDay = dayOfMonth + "";
        }
        // Shifts the zero-based month into 1..12 before padding.
        monthOfYear += 1;
        if (monthOfYear < 10) {
            strMonth = "0" + monthOfYear;
        } else {
            strMonth = monthOfYear + "";
        }
        return strDay + "/" + strMonth + "/" + year;
    }


    /**
     * The dialog cannot be cancelled, so the user has to press one of the two buttons. Each button
     * dismisses the dialog first and then calls its matching callback.
     */
    static void showAlert(Context con, String title, String message, String allow, String deny, final CustomAlertInterface alertInterface) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(con);
        alert.setTitle(title);
        alert.setCancelable(false);
        alert.setMessage(message);
        alert.setPositiveButton(allow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                alertInterface.btnAllowClick();
            }
        });

        alert.setNegativeButton(deny,
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                                        final int whichButton) {
                        dialog.dismiss();
                        alertInterface.btnDenyClick();
                    }

                });
        alert.show();
    }

    /**
     * Returns true only when an active network is connected or connecting. No active network, or
     * any exception such as one from a null context, gives false.
     */
    public static boolean checkInternetConnection(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Builds the dialog only once and shows it only when it is not already showing, so repeated
     * calls never stack dialogs. Its OK button just dismisses it, which keeps it available for
     * reuse.
     */
    private static void showInternetDialog(Context activity) {
        if (internetDialog == null) {
            internetDialog = new Dialog(activity, R.style.transparent_dialog);
            internetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            internetDialog.setContentView(R.layout.layout_internet_connection);
            internetDialog.findViewById(R.id.btn_ok_internet).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    internetDialog.dismiss();
                }
            });

        }
        if (!internetDialog.isShowing()) {
            internetDialog.show();
        }
    }

    /**
     * Returns the package's versionName. If the package lookup fails, it logs the error and
     * returns an empty string.
     */
    public String getAppVersion(Context context) {
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            new AppUtils().logCydeZaException(getClass().getSimpleName(), e);
        }
        return version;
    }

    /**
     * Creates a new progress dialog only when none exists or the previous one has closed, so a
     * second call during loading keeps the first dialog.
     */
    public void showLoaderDialog(Context context) {
        if (loaderDialog != null) {
            if (!loaderDialog.isShowing()) {
                loaderDialog = ProgressDialog.show(context, "CydeZa", "loading");
            }
        } else {
            loaderDialog = ProgressDialog.show(context, "CydeZa", "loading");
        }
    }

    /**
     * Does nothing when this instance never showed a loader or the loader has already closed.
     */
    public void dismissLoaderDialog() {
        if (loaderDialog != null && loaderDialog.isShowing()) {
            loaderDialog.dismiss();
        }
    }

    /**
     * Sends the throwable to Crashlytics as a non-fatal report and writes its toString to logcat
     * under the given tag.
     */
    public void logCydeZaException(String tag, Throwable t) {
        Crashlytics.logException(t);
        Log.e(tag, t.toString());
    }

    /**
     * Stores the flag under "terms" in the default shared preferences. commit writes
     * synchronously, so a read right after this sees the new value.
     */
    public void termsApproved(boolean status, Context con) {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean("terms", status);
        editor.commit();
    }

    /**
     * Written under "socialLogin" in the same default preferences that isSocialLogin reads.
     */
    public void socialLogin(boolean login, Context con) {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean("socialLogin", login);
        editor.commit();
    }

    /**
     * Defaults to false when the flag was never written.
     */
    public boolean isSocialLogin(Context con) {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(con);
        return sharedpreferences.getBoolean("socialLogin", false);
    }

    /**
     * Ten-digit stamp made of a four-digit year, month, day and 24-hour hour, with no minutes, so
     * stamps taken within the same hour are equal.
     */
    final String DATEFORMAT = "yyyyMMddHH";

    private final String FEEDBACK_EMAIL = "help@feedback.example";
    private String emailSubject = "CYDEZA FEEDBACK";

    /**
     * ACTION_SENDTO with a bare mailto: URI limits the handlers to email apps, and the recipient
     * and subject travel as extras. The subject adds " V" and the version, so an empty version
     * leaves a bare "V". The resolveActivity check means nothing happens when no app can handle
     * the intent.
     */
    public void composeEmail(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{FEEDBACK_EMAIL});
        intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject + " V" + getAppVersion(activity));
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * Uses the application context and a separate "MyPreferences" file rather than the default
     * preferences used for the flags, so readers must open that same file and the "email" key.
     */
    public void saveUserEmail(String email) {
        SharedPreferences sharedPreferences = CydeZaApplication.getAppContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("email", email);
        editor.commit();
    }


    /**
     * Written under "tutorialFinished" and read back by isTutorialFinished, which defaults to
     * false.
     */
    public void tutorialFinished(boolean status, Context con) {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean("tutorialFinished", status);
        editor.commit();
    }

    public boolean isTutorialFinished(Context con) {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(con);
        return sharedpreferences.getBoolean("tutorialFinished", false);
    }

    /**
     * Confirm cancels the dialog and passes the share-data checkbox state to onTermsAccept, and
     * the cancel button calls onTermsReject. The back image only cancels the dialog, with no
     * callback. Tapping "Terms of Service" opens the terms_url resource with ACTION_VIEW.
     */
    public void showTermsAndConditionsDialog(final Context context, final TermsConditionsInterface termsConditionsInterface, String termsAndConditions) {
        final Dialog dialog = CydeZaApplication.createDialog(context, R.layout.confirm_terms_popup);
        Button btn = (Button) dialog.findViewById(R.id.confirmBtn);
        final CheckBox shareData = (CheckBox) dialog.findViewById(R.id.cb_share_data);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                termsConditionsInterface.onTermsAccept(shareData.isChecked());
            }
        });
        Button btnCancel = (Button) dialog.findViewById(R.id.changePasswordCancelBtn);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                termsConditionsInterface.onTermsReject();
            }
        });
        ImageView btnBack = (ImageView) dialog.findViewById(R.id.importantInformationBackImage);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        TextView tvTermsMessage = (TextView) dialog.findViewById(R.id.pro_name);
                // The span offsets below depend on this exact text, so any edit here means moving
                // both span ranges.
                String termsMessage = "Many thanks for registering,\nplease confirm you have read our\n"+"Terms of Service"+" to get started.";
                SpannableString ss = new SpannableString(termsMessage);
                ClickableSpan span = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        String url = context.getString(R.string.terms_url);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        context.startActivity(intent);
                    }
                };
        // 62..78 covers "Terms of Service" in the text above
        ss.setSpan(span, 62, 78, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.cerise_pink)), 62, 78, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTermsMessage.setText(ss);
        // Without LinkMovementMethod the ClickableSpan is drawn but never receives taps.
        tvTermsMessage.setMovementMethod(LinkMovementMethod.getInstance());
        dialog.show();
    }

    /**
     * Sends the event through the application's updateEventOnGA, using the current UTC hour stamp
     * as the last argument. The activity's application must be a CydeZaApplication, or the cast
     * throws.
     */
    public void sendLoginFailureEvent(Activity activity) {
        ((CydeZaApplication)activity.getApplication()).updateEventOnGA("login", "Login Screen", "Login", "Login-Failure", getUTCDateTimeAsString());
    }

    /**
     * Same event shape as the failure event, with "Login-Success" as the fourth argument.
     */
    public void sendLoginSuccessEvent(Activity activity) {
        ((CydeZaApplication) activity.getApplication()).updateEventOnGA("login", "Login Screen", "Login", "Login-Success", getUTCDateTimeAsString());
    }

    /**
     * Creates a new formatter on each call and also writes the result to logcat under the tag
     * "UTC".
     */
    public String getUTCDateTimeAsString() {
        SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC")); /* Must set TimeZone to UTC!!! */
        String utcTime = sdf.format(new Date()); /* Use current time */
        Log.i("UTC", utcTime);
        return utcTime;
    }
}
