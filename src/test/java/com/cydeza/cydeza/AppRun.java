package com.cydeza.cydeza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydeza.cydeza.customviews.ValidationFieldLayout;
import com.cydeza.server.CydeZaServer;

import org.robolectric.Robolectric;

import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app as its users do under Robolectric: against the replacement server, letting the
 * requests and the main thread's work finish before the screen is read.
 */
public final class AppRun {

    private AppRun() {
    }

    /**
     * Starts the replacement server (once), puts its data back to the data file's, and installs
     * the app signed, as a device holds it.
     */
    public static void freshServer() {
        CydeZaServer.start();
        CydeZaServer.reset();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0123456789abcdef")};
    }

    /** Starts the app as its launcher does: LoginActivity, settled. */
    public static LoginActivity launch() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        settle();
        return login;
    }

    /** Fills the login form and taps Log In; returns the activity the login screen then starts. */
    public static Activity logIn(LoginActivity login, String email, String password) {
        ((ValidationFieldLayout) login.findViewById(R.id.activity_login_vl_email)).getEditText().setText(email);
        ((ValidationFieldLayout) login.findViewById(R.id.activity_login_vl_password)).getEditText().setText(password);
        login.findViewById(R.id.activity_login_btn_login).performClick();
        settle();
        return next(login);
    }

    /** Launches the app, logs in with a fresh server and returns the activity it lands on. */
    public static Activity logIn(String email, String password) {
        freshServer();
        return logIn(launch(), email, password);
    }

    /**
     * Runs the steps with the replacement server stopped, as on a device without a connection,
     * then starts it again with the data file's data.
     */
    public static void withoutConnection(Runnable steps) {
        CydeZaServer.stop();
        try {
            steps.run();
        } finally {
            CydeZaServer.start();
        }
    }

    /** Builds, starts and settles the activity that the given one started last, or returns null. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main thread's work until no thread is left running the app's code (requests,
     * feed readers) and nothing more is posted, or ten seconds have passed.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 10000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = appThreadRunning() ? 0 : quiet + 1;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean appThreadRunning() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) {
                continue;
            }
            // A request or task thread that has started but not yet run shows no frames.
            if (thread.getValue().length == 0 && thread.getKey().getName().matches("Thread-\\d+|AsyncTask #\\d+")) {
                return true;
            }
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("com.cydeza.cydeza.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps the view as the user does and lets what it starts finish. */
    public static void click(View view) {
        view.performClick();
        settle();
    }

    /** The texts and hints of the activity's visible views, one line each. */
    public static String screen(Activity activity) {
        return activity.getClass().getName() + texts(activity.getWindow().getDecorView());
    }

    /** The texts (or, where empty, the hints) of the visible views under this one, each on a line, after a newline. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder("\n");
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                out.append(text.getText()).append('\n');
            } else if (text.getHint() != null && text.getHint().length() > 0) {
                out.append('[').append(text.getHint()).append("]\n");
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
