/*
 * Decides when to ask the user to rate the app in the market, and keeps its state in a private
 * preferences file. A prompt comes either from init, once a stored number of days has passed since
 * the first recorded launch, or from the increment methods, when a usage counter reaches its
 * threshold. Both dialogs record the answer: rating opens the market page and stops further
 * prompts from init and the counters, a first refusal sets a 14-day wait and a second stops
 * prompts. The refusal handlers read daysUntilPrompt, which only init loads, so the step from 14
 * to 28 days relies on init having run on that instance.
 */
package com.cydeza.cydeza.extras;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.cydeza.cydeza.R;

public class AppRater {
    /**
     * Name of the private preferences file; every instance reads and writes the same stored
     * values.
     */
    private final static String APP_RATER = "apprater";
    /**
     * Once true, init returns early and no counter threshold shows a dialog; set by a positive
     * answer, by init(true), or by a second refusal.
     */
    private final static String DONT_SHOW = "dontshowagain";
    private final static String FIRST_LAUNCH = "date_firstlaunch";
    /**
     * Stored wait in days after the first launch: 0 at start, 14 after one refusal, 28 after two.
     */
    private final static String MIN_DAYS = "min_days";
    /**
     * Per-criterion usage counters; each increment method owns one key, and a refusal from its
     * dialog resets that key to 0.
     */
    private final static String CRITERIA_PRODUCT_LIKES = "criteria_product_likes";
    private final static String CRITERIA_PRODUCT_SCANS = "criteria_product_scans";
    private final static String CRITERIA_PRODUCT_FAVOURITES = "criteria_product_favourites";
    private final static String CRITERIA_SHOP_BASKET = "criteria_shop_basket";
    private static final int MILLISECONDS_IN_ONE_DAY = 86400000;
    private String mAppTitle = "CYDEZA by FM";
    private String mAppPackageName = "com.cydeza.cydeza";
    /**
     * Loaded from MIN_DAYS only by init; the refusal handlers read it to choose between 14 and 28.
     */
    private int daysUntilPrompt = 0;
    private SharedPreferences prefs;
    /**
     * One editor is shared by every write, including those from dialog buttons, which receive it
     * as a parameter.
     */
    private SharedPreferences.Editor editor;
    private Context mContext;
    /**
     * When true, init shows no reminder while the stored wait is still 0, so the date-based prompt
     * appears only after a first refusal has set a wait.
     */
    private boolean checkReminderDaysValue;

    public AppRater(Context context) {

        mContext = context;
        // The running app's package name replaces the default and forms the market link.
        mAppPackageName = mContext.getPackageName();
        prefs = mContext.getSharedPreferences(APP_RATER, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }


    /**
     * Returns this so the flag can be set in a chain before init.
     */
    public AppRater setCheckReminderDaysValue(boolean checkReminderDaysValue) {

        this.checkReminderDaysValue = checkReminderDaysValue;
        return this;
    }


    public void incrementProductLikesCount() {

        int likes = prefs.getInt(CRITERIA_PRODUCT_LIKES, 0);
        likes++;
        editor.putInt(CRITERIA_PRODUCT_LIKES, likes);
        editor.apply();
        // Equality, not >=, so the dialog appears once as the count passes 10; a refusal resets
        // the count to 0 so it can appear again after 10 more, while a positive answer sets
        // DONT_SHOW.
        if (likes == 10) {
            if (!prefs.getBoolean(DONT_SHOW, false)) {
                showCriteriaRateDialog(mContext, editor, CRITERIA_PRODUCT_LIKES);
            }
        }

    }

    public void incrementFavItemsCount() {

        int favitems = prefs.getInt(CRITERIA_PRODUCT_FAVOURITES, 0);
        favitems++;
        editor.putInt(CRITERIA_PRODUCT_FAVOURITES, favitems);
        editor.apply();
        if (favitems == 10) {
            if (!prefs.getBoolean(DONT_SHOW, false)) {
                showCriteriaRateDialog(mContext, editor, CRITERIA_PRODUCT_FAVOURITES);
            }
        }

    }

    public void incrementScansCount() {

        int scans = prefs.getInt(CRITERIA_PRODUCT_SCANS, 0);
        scans++;
        editor.putInt(CRITERIA_PRODUCT_SCANS, scans);
        editor.apply();
        // Scans need 15, unlike the other criteria's 10.
        if (scans == 15) {
            if (!prefs.getBoolean(DONT_SHOW, false)) {
                showCriteriaRateDialog(mContext, editor, CRITERIA_PRODUCT_SCANS);
            }
        }
    }

    public void incrementShoppingBasketItemsCount() {
        int basketitems = prefs.getInt(CRITERIA_SHOP_BASKET, 0);
        basketitems++;
        editor.putInt(CRITERIA_SHOP_BASKET, basketitems);
        editor.apply();

        Log.i("Basket Items Count", Integer.toString(basketitems));

        if (basketitems == 10) {
            if (!prefs.getBoolean(DONT_SHOW, false)) {
                showCriteriaRateDialog(mContext, editor, CRITERIA_SHOP_BASKET);
            }
        }

    }

    /**
     * With openMarket true it opens the market page and sets DONT_SHOW without a dialog; otherwise
     * it records the first launch if needed and shows the reminder once the wait has passed.
     */
    public void init(boolean openMarket) {

        daysUntilPrompt = prefs.getInt(MIN_DAYS, 0);

        if (openMarket) {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mAppPackageName)));

            if (editor != null) {
                editor.putBoolean(DONT_SHOW, true);
                editor.apply();
            }
        } else {

            if (prefs.getBoolean(DONT_SHOW, false)) {
                return;
            }

            // A stored 0 means no launch has been recorded yet, so the current time becomes the
            // first launch.
            Long date_firstLaunch = prefs.getLong(FIRST_LAUNCH, 0);
            if (date_firstLaunch == 0) {
                date_firstLaunch = System.currentTimeMillis();
                editor.putLong(FIRST_LAUNCH, date_firstLaunch);
            }
            // commit writes synchronously, so the first-launch time is stored before any dialog is
            // shown.
            editor.commit();

            // Example: first launch at time T with a stored wait of 14 gives T + 14 × 86,400,000 =
            // T + 1,209,600,000 ms; with a wait of 0 the check passes on the first call.
            if (System.currentTimeMillis() >= date_firstLaunch + (MILLISECONDS_IN_ONE_DAY * daysUntilPrompt)) {

                if (checkReminderDaysValue && daysUntilPrompt == 0) {
                    return;
                }
                showReminderRateDialog(mContext, editor);

            }
        }
    }

    /**
     * The dialog can't be dismissed by touch or back, so the user must pick a button and one of
     * the two handlers writes its result.
     */
    public AppRater showReminderRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
        builder.setMessage(mContext.getString(R.string.dialog_text, mAppTitle));
        builder.setTitle(mContext.getResources().getString(R.string.rate) + " " + mAppTitle);
        builder.setNegativeButton(mContext.getResources().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        int newMinDaysValue = 0;
                        // Trace: with a wait of 0 a refusal stores 14; with 14 loaded by init, a
                        // refusal stores 28 and sets DONT_SHOW.
                        if (daysUntilPrompt == 0) {
                            newMinDaysValue = 14; // if the user skips the dialog for the first time, prompt it again after two weeks
                        } else {
                            newMinDaysValue = 28;
                        }
                        if (editor != null) {
                            if (newMinDaysValue == 28) {
                                editor.putBoolean(DONT_SHOW, true); // if the user skips the rating dialog twice, don't prompt it again
                            }
                            editor.putInt(MIN_DAYS, newMinDaysValue);
                            editor.apply();
                        }
                    }
                });

        builder.setPositiveButton(mContext.getResources().getString(R.string.rate),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (editor != null) {
                            editor.putBoolean(DONT_SHOW, true);
                            editor.apply();
                        }
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mAppPackageName)));
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        return this;
    }

    /**
     * Same dialog as the reminder, but a refusal also resets the counter named by CRITERIA, so
     * that criterion can trigger again.
     */
    public AppRater showCriteriaRateDialog(final Context mContext, final SharedPreferences.Editor editor, final String CRITERIA) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
        builder.setMessage(mContext.getString(R.string.dialog_text, mAppTitle));
        builder.setTitle(mContext.getResources().getString(R.string.rate) + " " + mAppTitle);
        builder.setNegativeButton(mContext.getResources().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        int newMinDaysValue = 0;
                        if (editor != null) {
                            if (daysUntilPrompt == 0) {
                                newMinDaysValue = 14; // if the user skips the dialog for the first time, prompt it again after two weeks
                            } else {
                                newMinDaysValue = 28;
                            }
                            if (newMinDaysValue == 28) {
                                editor.putBoolean(DONT_SHOW, true); // if the user skips the rating dialog twice, don't prompt it again
                            }
                            editor.putInt(MIN_DAYS, newMinDaysValue);
                            editor.putInt(CRITERIA, 0);
                            editor.apply();
                        }
                    }
                });

        builder.setPositiveButton(mContext.getResources().getString(R.string.rate),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (editor != null) {
                            editor.putBoolean(DONT_SHOW, true);
                            editor.apply();
                        }
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mAppPackageName)));
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        return this;
    }

    /**
     * Sets the name shown in the dialog title and message; returns this for chaining.
     */
    public AppRater setAppTitle(String appTitle) {
        mAppTitle = appTitle;

        return this;
    }

}
