package com.cydeza.cydeza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: the replacement server on this machine, then the manifest's launcher activity
 * launched with the manifest's application class, as Android does; prints the screen that shows.
 * Run it with the command in the README.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppRun.freshServer();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        AppRun.settle();
        System.out.println(AppRun.screen(activity));
        LegalContractInfo contract = LegalContract.getLegalContract().info.get(0);
        System.out.println("Legal contract: terms version " + contract.TermsConditionsVersion
                + ", privacy policy version " + contract.PrivacyPolicyVersion);
    }
}
