/*
 * Android application object that, at process start, sets up Firebase analytics, Crashlytics and
 * the Twitter kit through Fabric, loads the Lato fonts in the background, stores the application
 * context and builds two bounded thread pools. Nearly everything else is static helpers for the
 * rest of the app: Picasso image loading, dialogs, touch darkening, keyboard hiding, email checks
 * and SharedPreferences reads and writes for profile ids, email, per-account avatar paths and
 * recent searches. Static fields hold shared state such as the progress dialog toggle and loaded
 * lists. Helpers that reach preferences, resources or Picasso depend on the static context that
 * onCreate assigns.
 */
package com.cydeza.cydeza;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.cydeza.cydeza.extras.ClickSpan;
import com.cydeza.cydeza.extras.LatoBoldTextView;
import com.cydeza.cydeza.extras.LatoRegularTextView;
import com.cydeza.cydeza.models.HomeTip;
import com.cydeza.cydeza.models.ProfileRow;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Created once per process by the platform. Its onCreate must have run before any helper that
 * calls getAppContext or reads context, because those helpers dereference that field.
 */
public class CydeZaApplication extends MultiDexApplication {

    /**
     * Application context, assigned in onCreate. It is null before then, so a helper that goes
     * through it would throw NullPointerException if called earlier.
     */
    public static Context context;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Order matters. getFont returns the Typeface at the same index in typefaces, and its fallback
     * index 9 is Lato-Regular.ttf. Inserting or reordering names shifts that fallback.
     */
    private static final String[] TYPE_FACES_STRING = {"Lato-Black.ttf","Lato-BlackItalic.ttf","Lato-Bold.ttf","Lato-BoldItalic.ttf",
            "Lato-Hairline.ttf","Lato-HairlineItalic.ttf","Lato-Italic.ttf","Lato-Light.ttf","Lato-LightItalic.ttf","Lato-Regular.ttf"};
    /**
     * Filled by TypeFaceLoader on a background thread. Each slot stays null until its font has
     * been read from assets.
     */
    private static final Typeface[] typefaces = new Typeface[TYPE_FACES_STRING.length];
    /**
     * Used with TWITTER_SECRET to build the TwitterAuthConfig handed to Fabric in onCreate.
     */
    private static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
    private static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";

    /******** Add New Experience Start *********/
    public static ArrayList<AllergyDetail> allergyDetailList;
    public static ArrayList<IngredientDetail> ingredientDetailList;
    public static ArrayList<IngredientLabel> ingredientLabelList;
    public static ArrayList<NotesDetail> notesDetailList;
    public static ArrayList<NutritionDetail> nutritionDetailList;

    /******** Add New Experience End *********/

    /**
     * User Session.
     **/
    public static boolean tokenExpired = false;
    /**
     * Decides what the next showProgressDialog call does: false means show, true means dismiss.
     */
    public static boolean progressShown = false;
    public static JSONHelper.GetProductDetailsResponse productDetails;
    public static ArrayList<HomeTip> homeTips = null;//Home Page TIPS

    //We can configure the threadpool using the below parameters.
    int corePoolSize = 5; // the number of threads to keep in the pool, even if they are idle
    /**
     * With a queue capacity of maximumPoolSize, each pool keeps 5 threads, queues the next 128
     * tasks, then adds threads up to 128. A task that arrives while 128 threads run and 128 tasks
     * wait is rejected with RejectedExecutionException under ThreadPoolExecutor's default policy.
     */
    int maximumPoolSize = 128; //the maximum number of threads to allow in the pool
    int keepAliveTime = 10; //when the number of threads is greater than the core, this is the maximum time that excess idle threads will wait for new tasks before terminating

    /**
     * Our ThreadPool
     * Create the ThreadPool as following (you only need create it once)
     *
     * */
    static Executor threadPoolExecutor;

    /**
     * Our Image ThreadPool
     * */
    static Executor threadPoolExecutorImg;

    /**
     *
     * it's used for paging records show
     * */
    public static int totalRecordCount;

    /**
     * Incremented and logged by doAsyncExec for each task it starts.
     */
    static int numberOfRunningAsync = 0;
    /**
     * Holds the dialog that showProgressDialog last created, so the following call can dismiss it.
     */
    static ProgressDialog progressDialog = null;

    // Toggles the shared progress dialog: shows it if hidden, dismisses it otherwise
    public static void showProgressDialog(Context progressContext){
        // The first call shows a dialog in the given context. The next call dismisses it whatever
        // context it receives. Calls therefore have to come in show/dismiss pairs, or the toggle
        // falls out of step with what the screen shows.
        if (!progressShown) {
            progressDialog = ProgressDialog.show(progressContext, "CydeZa",
                    "loading");
            progressShown = true;
        }else{
            // The flag is cleared before dismiss. If dismiss throws, including when progressDialog
            // is still null, the exception is swallowed and the next call still shows a fresh
            // dialog.
            progressShown = false;
            try {
                progressDialog.dismiss();
            }catch (Exception e){}
        }
    }

    public static boolean detailsLoaded = false;
    public static ArrayList<CategoryModel> categoryMapLevel1=null;


    public static boolean searchingForEveryOne = false;
    public static boolean status = false;
    /*** Profile and Default Profile **/
    public static  ArrayList<ProfileRow> profileRows = null;

    public static void loadImageWithPicasso(String link, ImageView view){
        // A null, empty or whitespace-only link skips the load, so the view keeps whatever image
        // it already shows.
        if(link!=null && !link.trim().equalsIgnoreCase("")){
            Picasso.with(context).load(link).into(view);
        }
    }
    /**
     * Only the exact empty string counts: " " returns false, and a null argument throws
     * NullPointerException.
     */
    public static boolean isEmpty(String str){
        if(str.equalsIgnoreCase("")){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Same blank-link rule as loadImageWithPicasso. The given placeholder resource is drawn while
     * Picasso fetches the link.
     */
    public static void loadImageWithPicassoWithPlaceHolder(String link, int placeHolderId, ImageView view){
        if(link!=null && !link.trim().equalsIgnoreCase("")){
            Picasso.with(context).load(link).placeholder(placeHolderId).into(view);
        }
    }

    /**
     * Same as the placeholder variant above, with the launcher icon fixed as the placeholder.
     */
    public static void loadImageWithPicassoPlaceHolder(String link, ImageView view){
        if(link!=null && !link.trim().equalsIgnoreCase("")){
            Picasso.with(context).load(link).placeholder(R.drawable.ic_launcher).into(view);
        }
    }

    /**
     * Unlike the link loaders, missing input is not ignored. A null file puts the default image
     * straight into the view, and an existing file shows that same default while Picasso loads it.
     */
    public static void loadImageFileWithPicasso(File imageFile, ImageView view, int defaultImageId){
        if(imageFile!=null){
            Picasso.with(context).load(imageFile).placeholder(defaultImageId).into(view);
        }else{
            view.setImageResource(defaultImageId);
        }
    }

    public static Context getAppContext() {
        return context;
    }

    /**
     * The task must be an AsyncTask, or the cast throws ClassCastException, and it receives the
     * parameter as a one-element String array. Above API 11 it runs on threadPoolExecutor from
     * onCreate, so tasks can run side by side subject to that pool's limits; otherwise plain
     * execute is used.
     */
    public static void doAsyncExec(Object task, String paramater) {
        numberOfRunningAsync++;
        Log.e("numberOfRunningAsync", "numberOfRunningAsync = "+numberOfRunningAsync);
        if (Build.VERSION.SDK_INT > 11) {
            ((AsyncTask) task).executeOnExecutor(threadPoolExecutor, new String[]{paramater});
        } else {
            ((AsyncTask) task).execute(new String[]{paramater});
        }
    }

    /**
     * Multiplies every pixel by a fixed color, which darkens the image until resetImageView
     * removes the filter.
     */
    public static void darkenImageView(ImageView img){
        img.setColorFilter(0xFF6F6D69, PorterDuff.Mode.MULTIPLY);
    }
    public static void resetImageView(ImageView img){
        img.setColorFilter(null);
    }

    /**
     * Gives press feedback by darkening on ACTION_DOWN and restoring on ACTION_UP. Returning false
     * leaves the event unconsumed, so click listeners on the same view still fire. Any touch
     * listener already on the view is replaced.
     */
    public static void enableTouchDarken(ImageView img){
        final ImageView imgF = img;
        img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
                    darkenImageView(imgF);
                }
                if ( event.getAction() == MotionEvent.ACTION_UP ) {
                    resetImageView(imgF);
                }
                return false;
            }
        });
    }

    /**
     * Stored under the key UserId with commit, which writes synchronously; its boolean result is
     * ignored.
     */
    public static void savePrimaryProfileId(String profileId){
        SharedPreferences defSet = android.preference.PreferenceManager.getDefaultSharedPreferences(getAppContext());
        SharedPreferences.Editor prefEdit = defSet.edit();
        prefEdit.putString("UserId", profileId);
        prefEdit.commit();
    }

    /**
     * Returns an empty string when nothing has been saved under UserId.
     */
    public static String loadPrimaryProfileId(){
        SharedPreferences defSet = android.preference.PreferenceManager.getDefaultSharedPreferences(getAppContext());
        return defSet.getString("UserId", "");
    }

    public static void saveUserEmailAddress(String userEmailAddress){
        SharedPreferences defSet = android.preference.PreferenceManager.getDefaultSharedPreferences(getAppContext());
        SharedPreferences.Editor prefEdit = defSet.edit();
        prefEdit.putString("UserEmailAddress", userEmailAddress);
        prefEdit.commit();
    }
    /**
     * The default here is the literal text NULL, not Java null and not the empty string used by
     * loadPrimaryProfileId. A caller must compare against that text to detect a missing address.
     */
    public static String loadUserEmailAddress(){
        SharedPreferences defSet = android.preference.PreferenceManager.getDefaultSharedPreferences(getAppContext());
        return defSet.getString("UserEmailAddress", "NULL");
    }

    /**
     * Keys are scoped to the current account from PostAPI. For account 42 and profile 7 the key is
     * avatar_42_7, so the same profile id under another account gets its own entry.
     * loadProfileAvatarPath builds the key the same way, and the two must stay in step.
     */
    public static void saveProfileAvatarPath(Activity activity, String saveAsProfileId, String path){
        SharedPreferences defSet = android.preference.PreferenceManager.
                getDefaultSharedPreferences(getAppContext());
        SharedPreferences.Editor prefEdit = defSet.edit();
        String avatarPrefix = "avatar_"+PostAPI.getInstance(activity).getAccountID()+"_";
        prefEdit.putString(avatarPrefix+saveAsProfileId, path);
        prefEdit.commit();
    }
    /**
     * Returns an empty string when no path was saved for this account and profile pair.
     */
    public static String loadProfileAvatarPath(Activity activity, String profileId){
        SharedPreferences defSet = android.preference.PreferenceManager.
                getDefaultSharedPreferences(getAppContext());
        String avatarPrefix = "avatar_"+PostAPI.getInstance(activity).getAccountID()+"_";
        return defSet.getString(avatarPrefix+profileId, "");
    }

    /**
     * ResourceHelpers
     * */
    public static String getResString(int resId){
        return getAppContext().getString(resId);
    }
    /**
     * Like getResString, this reads the static context, so both resource helpers need onCreate to
     * have run.
     */
    public static int getResColor(int resId){
        return context.getResources().getColor(resId);
    }


    /**
     * Hide Keyboard Helper
     * */
    public static void hideSoftKeyboard(Activity activity) {
        // The root view's window token identifies the activity's window. hideSoftInputFromWindow
        // is called with no flags for that window.
        IBinder iBinder = activity.getWindow().getDecorView().getRootView().getWindowToken();

        InputMethodManager inputmethodmanager = (InputMethodManager) getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        inputmethodmanager.hideSoftInputFromWindow(iBinder, 0);
    }
    /**
     * Error Modal
     * */

    public static void showErrorModal(Context appContext, String errorMessage){
        // The only showErrorModal overload that catches failures. An exception while building or
        // showing the dialog is printed and no modal appears. The title always comes from
        // R.string.message.
        try {
            showMessageModal(appContext, appContext.getString(R.string.message),errorMessage, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showErrorModal(Context appContext, String errorMessage, Runnable closeRunnable){

        // Does not catch. closeRunnable runs after the close button has dismissed the dialog.
        showMessageModal(appContext, appContext.getString(R.string.message),errorMessage, closeRunnable);
    }

    public static void showErrorModal(Context appContext, String errorMessage, Runnable closeRunnable, int imageResource){

        // Forwards to the five-argument showMessageModal, where an imageResource of -1 keeps the
        // layout's own image.
        showMessageModal(appContext, appContext.getString(R.string.message),errorMessage, closeRunnable,imageResource);
    }

    public static void showErrorModal(Context appContext, String errorMessage, int imageResource){

        // Routes to the image overload that has no close callback. There a real image blanks the
        // title, so the R.string.message title appears only when imageResource is -1.
        showMessageModal(appContext, appContext.getString(R.string.message),errorMessage,imageResource);
    }
    /**
     * An imageResource of -1 keeps whatever image the error_modal layout defines; any other value
     * replaces it. The title is set in both branches, unlike the four-argument image overload,
     * which blanks it. The close button dismisses first and then runs closeRunnable if one was
     * given.
     */
    public static void showMessageModal(Context appContext, String title, String message, final Runnable closeRunnable,int imageResource){
        final Dialog dialog = new Dialog(appContext, R.style.transparent_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.error_modal);
        Button btn = (Button) dialog.findViewById(R.id.errorModalCloseBtn);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.smileyImageView);

        LatoRegularTextView error_modal_title = (LatoRegularTextView) dialog.findViewById(R.id.errorModalTitle);
        if (imageResource!=-1){
            imageView.setImageResource(imageResource);
            error_modal_title.setText(title);
        }else {
            error_modal_title.setText(title);

        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if(closeRunnable!=null){
                    closeRunnable.run();
                }
            }
        });
        LatoBoldTextView textView = (LatoBoldTextView) dialog.findViewById(R.id.errorModalMessage);
        textView.setText(message);
        dialog.show();
    }

    /**
     * Same flow as the four-argument showMessageModal, but it inflates alert_modal. That layout
     * has to define the errorModalCloseBtn, errorModalTitle and errorModalMessage ids, or the
     * lookups below return null and the calls on them throw.
     */
    public static void showAlertModel(Context appContext, String title, String message, final Runnable closeRunnable){
        final Dialog dialog = new Dialog(appContext, R.style.transparent_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_modal);
        Button btn = (Button) dialog.findViewById(R.id.errorModalCloseBtn);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if(closeRunnable!=null){
                    closeRunnable.run();
                }
            }
        });
        ((TextView) dialog.findViewById(R.id.errorModalTitle)).setText(title);
        ((TextView) dialog.findViewById(R.id.errorModalMessage)).setText(message);
        dialog.show();
    }

    /**
     * Text-only version with no image parameter, so the layout's image is left as it is.
     */
    public static void showMessageModal(Context appContext, String title, String message, final Runnable closeRunnable){
        final Dialog dialog = new Dialog(appContext, R.style.transparent_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.error_modal);
        Button btn = (Button) dialog.findViewById(R.id.errorModalCloseBtn);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if(closeRunnable!=null){
                    closeRunnable.run();
                }
            }
        });
        ((TextView) dialog.findViewById(R.id.errorModalTitle)).setText(title);
        ((TextView) dialog.findViewById(R.id.errorModalMessage)).setText(message);
        dialog.show();
    }
    /**
     * The caller supplies the Dialog, and it must not have content yet, because
     * requestWindowFeature has to come before setContentView. Touches outside do not dismiss it,
     * and forSignUp reveals the extra login message view. spanStart, spanEnd, the message and the
     * listener go to AppUtils.clickify together with the red color.
     */
    public static void showClickableMessageDialog(final Dialog dialog, String message, int spanStart, int spanEnd, ClickSpan.OnClickListener listener, boolean forSignUp)
    {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.login_message);
        if(forSignUp)
            dialog.findViewById(R.id.tv_login_message).setVisibility(View.VISIBLE);
        View btn = dialog.findViewById(R.id.btn_ok);
        TextView messageView = (TextView) dialog.findViewById(R.id.tv_popup_message);
        messageView.setText(message);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        AppUtils.clickify(messageView, getResColor(R.color.red), spanStart, spanEnd ,message,listener);
        dialog.show();
    }

    /**
     * Same login_message layout without a clickable span or the sign-up view. Only the OK button
     * closes it, because outside touches are disabled.
     */
    public static void showMessageDialog(Context appContext, String message)
    {
        final Dialog dialog = new Dialog(appContext, R.style.transparent_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.login_message);
        View btn = dialog.findViewById(R.id.btn_ok);
        TextView messageView = (TextView) dialog.findViewById(R.id.tv_popup_message);
        messageView.setText(message);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Here a real image replaces the title with an empty string, so the title argument appears
     * only when imageResource is -1. The button only dismisses; there is no callback.
     */
    public static void showMessageModal(Context appContext, String title, String message, int imageResource){
        final Dialog dialog = new Dialog(appContext, R.style.transparent_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.error_modal);
        Button btn = (Button) dialog.findViewById(R.id.errorModalCloseBtn);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.smileyImageView);

        TextView error_modal_title = (TextView) dialog.findViewById(R.id.errorModalTitle);
        if (imageResource!=-1){
            imageView.setImageResource(imageResource);
            error_modal_title.setText("");
        }else {
            error_modal_title.setText(title);

        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView textView = (TextView) dialog.findViewById(R.id.errorModalMessage);
        textView.setText(message);
        dialog.show();
    }
    /**
     * Defaults to the R.string.confirm title, a confirm button labelled Delete and no cancel
     * action.
     */
    public static void showConfirmModal(Context appContext, String confirmMessage, final Runnable confirmRunnable){
        showConfirmModal(appContext, appContext.getString(R.string.confirm), confirmMessage, "Delete", confirmRunnable, null);
    }

    /**
     * Same as showConfirmModal, but the confirm button reads Remove.
     */
    public static void showFavoriteDeleteConfirmModal(Context appContext, String confirmMessage, final Runnable confirmRunnable){
        showConfirmModal(appContext, appContext.getString(R.string.confirm), confirmMessage, "Remove", confirmRunnable, null);
    }

    /**
     * There are three ways out. The back button and the close button both dismiss and then run
     * cancelRunnable; the confirm button dismisses and then runs confirmRunnable. Either runnable
     * may be null. Because dismissal comes first, a runnable that opens another dialog does not
     * stack it on this one.
     */
    public static void showConfirmModal(Context appContext, String confirmTitle, String confirmMessage,String confirmText, final Runnable confirmRunnable, final Runnable cancelRunnable){
        final Dialog dialog = new Dialog(appContext, R.style.transparent_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.confirm_modal);
        dialog.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if(cancelRunnable!=null){
                    cancelRunnable.run();
                }

            }
        });
        Button confirmBtn = (Button) dialog.findViewById(R.id.confirmModalConfirmBtn);
        confirmBtn.setText(confirmText);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if(confirmRunnable!=null){
                    confirmRunnable.run();
                }
            }
        });
        ((Button) dialog.findViewById(R.id.confirmModalCloseBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if(cancelRunnable!=null){
                    cancelRunnable.run();
                }
            }
        });
        ((TextView) dialog.findViewById(R.id.textView2)).setText(confirmTitle);
        ((TextView) dialog.findViewById(R.id.confirmModalMessage)).setText(confirmMessage);
        dialog.show();
    }

    /**
     * Same three-button wiring as showConfirmModal, but it inflates confirm_modal_popup and sets
     * no text, so the title, message and labels all come from that layout.
     */
    public static void showConfirmModalPopup(Context appContext, final Runnable confirmRunnable, final Runnable cancelRunnable){
        final Dialog dialog = new Dialog(appContext, R.style.transparent_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.confirm_modal_popup);
        dialog.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if(cancelRunnable!=null){
                    cancelRunnable.run();
                }

            }
        });
        Button confirmBtn = (Button) dialog.findViewById(R.id.confirmModalConfirmBtn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if(confirmRunnable!=null){
                    confirmRunnable.run();
                }
            }
        });
        ((Button) dialog.findViewById(R.id.confirmModalCloseBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if(cancelRunnable!=null){
                    cancelRunnable.run();
                }
            }
        });
        dialog.show();
    }

    /**
     * Bare dialog in the shared transparent style with no title bar. Unlike createModal, it can
     * still be cancelled by touching outside it. The caller wires and shows it.
     */
    public static Dialog createDialog(Context appContext, int dialogLayoutResId){
        final Dialog dialog = new Dialog(appContext, R.style.transparent_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogLayoutResId);
        return dialog;
    }

    /**
     * Helpers
     * */
    public static String uriToFilePath(Uri selectedImageUri){
        String filePath = null;
        // getScheme returns null for a URI without a scheme, and scheme.equals would then throw
        // NullPointerException, so callers must pass absolute URIs.
        String scheme = selectedImageUri.getScheme();

        // Only "file" and "content" URIs are resolved, and any other scheme returns null. Content
        // URIs are looked up through the MediaStore DATA column; a null or empty cursor, or one
        // without that column, also returns null.
        if (scheme.equals("file")) {
            filePath = selectedImageUri.getPath();
        } else if (scheme.equals("content")) {
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            Cursor cursor = getAppContext().getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);

            if (cursor == null) return null;
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            if (cursor.moveToFirst() && columnIndex != -1)
                filePath = cursor.getString(columnIndex);
            cursor.close();
        }
        return filePath;
    }
    private static final String EMAIL_VALIDATOR_REGEX = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
    /**
     * String.matches anchors the pattern to the whole input; a null email throws
     * NullPointerException.
     */
    public static boolean isEmailValid(String email) {
        return email.matches(EMAIL_VALIDATOR_REGEX);
    }

    /**
     * Recent exclude-ingredient searches. A missing preference yields the default [] and a stored
     * value that fails to parse is logged and replaced by an empty array, so the result is never
     * null.
     */
    public static JSONArray getSearchExcludeIngradientsRecents(){
        String retreivedObjectSharedPref = PreferenceManager
                .getDefaultSharedPreferences(getAppContext())
                .getString("ExcludeIngradientsRecents", "[]");
        JSONArray recents = null;
        try {
            recents = new JSONArray(retreivedObjectSharedPref);
        } catch (JSONException e) {
            e.printStackTrace();
            recents = new JSONArray();
        }
        return recents;
    }

    //Please make sure this method is always used instead of SharedPreference editing directly.
    public static void setSearchExcludeIngradientsRecents(JSONArray array){
        SharedPreferences.Editor prefEdit = PreferenceManager
                .getDefaultSharedPreferences(getAppContext()).edit();
        prefEdit.putString("ExcludeIngradientsRecents", array.toString());
        prefEdit.commit();
    }

    /**
     * Same contract as getSearchExcludeIngradientsRecents, under the
     * SearchIncludeIngradientsRecents key.
     */
    public static JSONArray getSearchIncludeIngradientsRecents(){
        String retreivedObjectSharedPref = PreferenceManager
                .getDefaultSharedPreferences(getAppContext())
                .getString("SearchIncludeIngradientsRecents", "[]");
        JSONArray recents = null;
        try {
            recents = new JSONArray(retreivedObjectSharedPref);
        } catch (JSONException e) {
            e.printStackTrace();
            recents = new JSONArray();
        }
        return recents;
    }

    //Please make sure this method is always used instead of SharedPreference editing directly.
    public static void setSearchIncludeIngradientsRecents(JSONArray array){
        SharedPreferences.Editor prefEdit = PreferenceManager
                .getDefaultSharedPreferences(getAppContext()).edit();
        prefEdit.putString("SearchIncludeIngradientsRecents", array.toString());
        prefEdit.commit();
    }

    /**
     * Same contract as the other recents getters, under the SearchProductNameRecents key.
     */
    public static JSONArray getSearchProductNameRecents(){
        String retreivedObjectSharedPref = PreferenceManager
                .getDefaultSharedPreferences(getAppContext())
                .getString("SearchProductNameRecents", "[]");
        JSONArray recents = null;
        try {
            recents = new JSONArray(retreivedObjectSharedPref);
        } catch (JSONException e) {
            e.printStackTrace();
            recents = new JSONArray();
        }
        return recents;
    }

    /**
     * Overwrites the whole stored list with the given array; nothing is merged with earlier
     * entries.
     */
    public static void setSearchProductNameRecents(JSONArray array){
        SharedPreferences.Editor prefEdit = PreferenceManager
                .getDefaultSharedPreferences(getAppContext()).edit();
        prefEdit.putString("SearchProductNameRecents", array.toString());
        prefEdit.commit();
    }

    // Falls back to Lato-Regular when the name is unknown
    public static Typeface getFont(String fontString){
        // Matches case-insensitively against full file names, so lato-bold.ttf finds
        // Lato-Bold.ttf, but Lato-Bold without the suffix falls back. A null name throws
        // NullPointerException. Before TypeFaceLoader has filled the array, the returned Typeface
        // can be null.
        for (int i = 0; i < TYPE_FACES_STRING.length; i++){

            if(fontString.equalsIgnoreCase(TYPE_FACES_STRING[i])){
                return typefaces[i];
            }
        }
        return typefaces[9];
    }

    /**
     * Like createDialog, except that touches outside the dialog do not cancel it.
     */
    public static Dialog createModal(Context appContext, int errorModalId){
        final Dialog dialog = new Dialog(appContext, R.style.transparent_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(errorModalId);
        return dialog;
    }


    /**
     * Instance method, unlike the other preference helpers. If the SearchKeywords value fails to
     * parse, the error is logged and an empty list is returned. An element whose getString throws
     * is logged and skipped, and the remaining elements are still kept.
     */
    public ArrayList<String> getSearchKeywords(){
        ArrayList<String> result = new ArrayList();
        String preffSavedKeywords = PreferenceManager
                .getDefaultSharedPreferences(getAppContext())
                .getString("SearchKeywords", "[]");

        JSONArray retreivedArray = null;
        try {
            retreivedArray = new JSONArray(preffSavedKeywords);
        } catch (JSONException e) {
            new AppUtils().logCydeZaException(this.getClass().getSimpleName(), e);
        }
        if(retreivedArray!=null){
            for(int i=0; i<retreivedArray.length();i++){
                try {
                    result.add(retreivedArray.getString(i));
                } catch (JSONException e) {
                    new AppUtils().logCydeZaException(this.getClass().getSimpleName(), e);
                }
            }
        }
        // ArrayList.remove(Object) drops only the first null entry if there is one.
        result.remove(null);
        return result;
    }

    /**
     * Reads each name from TYPE_FACES_STRING under assets/fonts off the main thread and stores the
     * result at the same index in the shared typefaces array. If createFromAsset throws on a
     * missing asset, the loop stops there and later slots stay null.
     */
    private class TypeFaceLoader extends AsyncTask<Void, Void, Void>{
        /**
         * Holds the context passed in, because the loader is started in onCreate before the static
         * context field is assigned.
         */
        private final Context context;
        TypeFaceLoader(Context context){
            this.context = context;
        }
        @Override
        protected Void doInBackground(Void... params) {
            for (int i = 0; i < TYPE_FACES_STRING.length; i++){
                Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/"+TYPE_FACES_STRING[i]);
                typefaces[i] = typeface;
            }
            return null;
        }
    }

    @Override
    public void onCreate(){
        super.onCreate();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Started before context is set and runs concurrently with the rest of onCreate, so fonts
        // may still be loading when the first screens ask getFont for them.
        new TypeFaceLoader(this).execute();
        //Twitter Setup
        TwitterAuthConfig authConfig = new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);
        // Fabric starts Crashlytics and the Twitter kit, the latter configured with the key pair
        // above.
        Fabric.with(this, new Crashlytics(), new Twitter(authConfig));
        // From this point the static helpers can reach preferences, resources and Picasso through
        // context.
        context = getApplicationContext();
        // Each pool gets its own bounded queue of maximumPoolSize entries. The maximumPoolSize
        // field comment explains when tasks queue, add threads or are rejected.
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(maximumPoolSize);
        threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize,
                keepAliveTime, TimeUnit.SECONDS, queue);
        LinkedBlockingQueue<Runnable> queueImg = new LinkedBlockingQueue<Runnable>(maximumPoolSize);
        // Second pool with the same sizing and its own queue, kept separate from the pool that
        // doAsyncExec uses.
        threadPoolExecutorImg = new ThreadPoolExecutor(corePoolSize, maximumPoolSize,
                keepAliveTime, TimeUnit.SECONDS, queueImg);
    }

    public void updateEventOnGA(final String eventName, final String label, final String category, final String
            type,final String productName){
        Bundle params = new Bundle();
        // ITEM_ID is fixed, while category, productName and type fill the other three parameters
        // of the logged event.
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "CydeZa");
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, productName);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE,type);

        // Events are dropped silently if onCreate has not yet set up analytics. ITEM_ID is always
        // "CydeZa".
        if (mFirebaseAnalytics!=null)
            mFirebaseAnalytics.logEvent(eventName, params);
    }

    public String getAccountId() {
        return "account_id";
    }


    public static final String DEVICE_TOKEN_FIREBASE = "deviceToken";
    public static final String DEVICE_NOTIFICATIONS_PREFERRED = "deviceTokenSaved";
}
