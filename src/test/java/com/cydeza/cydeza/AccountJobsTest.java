/*
 * Drives the account flows end to end under Robolectric, as a user would. Each test either resets
 * the CydeZaServer data through AppRun or keeps it, launches LoginActivity, taps views and lets
 * AppRun.settle drain the main looper and the request threads. It then checks the result in one of
 * three places: the activity read with AppRun.next, the latest dialog or toast, or the JSON that
 * CydeZaServer.data holds. The private helpers wrap the repeated gestures: typing into
 * ValidationFieldLayout fields, dialog taps, reading the terms to the end and opening menu rows.
 * Because AppRun.next consumes each started intent once, every helper settles before the caller
 * reads the next activity.
 */
package com.cydeza.cydeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cydeza.cydeza.activities.AlmostThereActivity;
import com.cydeza.cydeza.activities.OnBoardingActivity;
import com.cydeza.cydeza.activities.RegistrationActivity;
import com.cydeza.cydeza.activities.TermsConditionsActivityNew;
import com.cydeza.cydeza.customviews.ValidationFieldLayout;
import com.cydeza.cydeza.fragments.TermsConditionsFragment;
import com.cydeza.server.CydeZaServer;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import Util.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.linkedin.platform.LISessionManager;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs from the launcher: start, log in, stored sessions, forgot password, register,
 * social sign-in, terms, tutorial, log out, change password and delete the account.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Email of a seeded account that a fresh server logs in straight to MainActivity with the
     * password Olivia#2024; most tests start from it.
     */
    private static final String OLIVIA = "olivia.hughes@example.org";

    /**
     * JUnit does not reset static fields between tests, so both flags are cleared here. Otherwise
     * a token expiry or logout left by an earlier test would carry into this one.
     */
    @Before
    public void setUp() {
        CydeZaApplication.tokenExpired = false;
        PostAPI.logout = false;
    }

    /**
     * Sets the text directly on the EditText inside the layout, with no key events; the cast fails
     * if the id belongs to any other view type.
     */
    private static void type(Activity activity, int field, String text) {
        ((ValidationFieldLayout) activity.findViewById(field)).getEditText().setText(text);
    }

    private static void dialogClick(int id) {
        // Acts on ShadowDialog.getLatestDialog, so it must follow the step that opened the dialog;
        // the settle lets whatever the button starts finish before the caller asserts.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        AppRun.settle();
    }

    private static String dialogText(int id) {
        // Reads without settling, so the dialog's text must already be final when this is called.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** Taps the clickable part of the latest message dialog. */
    private static void tapLink() {
        // Takes the first ClickableSpan in the message; the cast fails if the text is not Spanned,
        // and indexing throws if the message holds no link.
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_popup_message);
        ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class)[0].onClick(message);
        AppRun.settle();
    }

    private static JsonObject account(String email) {
        // Linear search by exact, case-sensitive EmailAddress; a null return is what the delete
        // and decline tests use to show the account is absent.
        for (JsonElement account : CydeZaServer.data().getAsJsonArray("Accounts")) {
            if (account.getAsJsonObject().get("EmailAddress").getAsString().equals(email)) {
                return account.getAsJsonObject();
            }
        }
        return null;
    }

    /** What the action printed on System.out (the replacement's mails). */
    private static String printed(Runnable action) {
        // The real stream is kept and restored in finally, so an exception in the action cannot
        // leave later output captured.
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Autoflush is on so each println lands in the buffer as it is written.
        System.setOut(new PrintStream(bytes, true));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return bytes.toString();
    }

    /** Scrolls the terms page shown to its end, as the user does before the buttons show. */
    private static void readToEnd(Activity terms) {
        // Idles one simulated second before the scroll so the page is laid out, and one after so
        // the reaction to the scroll runs before the caller taps the buttons.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((FragmentActivity) terms).getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                .getView().findViewById(R.id.obsv_webview).scrollTo(0, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Opens the left menu of MainActivity and taps the row. */
    private static void menu(Activity main, int row) {
        // The menu opening is settled before the row is tapped so the row exists and is clickable;
        // the second settle lets the row's screen or dialog appear.
        main.findViewById(R.id.leftMenuBtn).performClick();
        AppRun.settle();
        main.findViewById(row).performClick();
        AppRun.settle();
    }

    /** Registration through the login screen's button up to the new-user terms, read to the end. */
    private static Activity register(String email, String password) {
        LoginActivity login = AppRun.launch();
        login.findViewById(R.id.activity_login_tv_register).performClick();
        Activity registration = AppRun.next(login);
        // Fails early if the register link started anything other than the registration screen.
        assertTrue(registration instanceof RegistrationActivity);
        type(registration, R.id.activity_registration_vl_email, email);
        type(registration, R.id.activity_registration_vl_password, password);
        registration.findViewById(R.id.activity_registration_btn_register).performClick();
        // The terms activity is returned read to the end; the caller decides between accept and
        // decline.
        Activity terms = AppRun.next(registration);
        readToEnd(terms);
        return terms;
    }

    /** Confirms declining the terms and sends the first answer of the feedback screen. */
    private static Activity declineWithFeedback(Activity terms) {
        // Reject first asks for confirmation; the feedback form appears in the same activity only
        // after the confirm button.
        terms.findViewById(R.id.btn_reject).performClick();
        dialogClick(R.id.confirmModalConfirmBtn);
        ((RadioGroup) terms.findViewById(R.id.fragment_terms_denied_feedback_rg_answers)).getChildAt(0).performClick();
        terms.findViewById(R.id.fragment_terms_denied_feedback_btn_submit).performClick();
        AppRun.settle();
        // The submit ends the session, so in both uses the activity started is LoginActivity.
        return AppRun.next(terms);
    }

    private static JsonObject lastSurvey() {
        JsonArray surveys = CydeZaServer.data().getAsJsonArray("FeedbackSurveys");
        // Expects at least one survey: on an empty array size() - 1 is -1 and get throws.
        return surveys.get(surveys.size() - 1).getAsJsonObject();
    }

    @Test
    public void startShowsLoginFormWithContractAndReportsFirstOpenOnce() {
        AppRun.freshServer();
        // The contract is cleared so that the version-3 assertion shows the launch fetched it from
        // the server.
        LegalContract.setLegalContract(null);
        LoginActivity login = AppRun.launch();
        assertTrue(AppRun.screen(login).contains("Log In"));
        assertEquals(3, LegalContract.getLegalContract().info.get(0).TermsConditionsVersion);
        // A second launch on the same server must not report another first open; the loop below
        // expects exactly one APPFIRSTOPEN event, carrying the UDID stored in preferences.
        AppRun.launch();
        String udid = login.getSharedPreferences(AppConstants.SHARE_PREF_NAME, Context.MODE_PRIVATE)
                .getString(AppConstants.KEY_DEVICE_UDID, null);
        assertNotNull(udid);
        int firstOpens = 0;
        for (JsonElement event : CydeZaServer.data().getAsJsonArray("DeviceEvents")) {
            if (event.getAsJsonObject().get("Event").getAsString().equals("APPFIRSTOPEN")) {
                firstOpens++;
                assertEquals(udid, event.getAsJsonObject().get("DeviceUDID").getAsString());
            }
        }
        assertEquals(1, firstOpens);
    }

    @Test
    public void logInRoutesToMainTermsOrOnboarding() {
        assertTrue(AppRun.logIn(OLIVIA, "Olivia#2024") instanceof MainActivity);
        Activity terms = AppRun.logIn("george.evans@example.org", "Older#2024");
        assertTrue(terms instanceof TermsConditionsActivityNew);
        assertEquals(0, terms.getIntent().getIntExtra("FROM_SIGNUP", -1));
        Activity onboarding = AppRun.logIn("amira.khan@example.org", "Newbie#2024");
        assertTrue(onboarding instanceof OnBoardingActivity);
        assertEquals(1, onboarding.getIntent().getIntExtra("STAGE", -1));
    }

    @Test
    public void logInRefusalsShowTheirMessagesAndWays() {
        AppRun.freshServer();
        LoginActivity login = AppRun.launch();
        // Empty fields fail on the device, so no activity starts and logIn returns null.
        assertNull(AppRun.logIn(login, "", ""));
        assertTrue(AppRun.screen(login).contains(login.getString(R.string.validation_required_fields)));
        // A value without a domain is refused by the email format check before any request.
        AppRun.logIn(login, "olivia.hughes", "x");
        assertTrue(AppRun.screen(login).contains(login.getString(R.string.error_invalid_email)));

        assertNull(AppRun.logIn(login, OLIVIA, "wrong"));
        assertEquals(login.getString(R.string.authentication_failed), dialogText(R.id.errorModalMessage));

        // An inactive account brings up a DialogFragment; its OK button sends the activation mail,
        // printed as "address: link".
        AppRun.logIn(login, "tom.baker@example.org", "Inactive#2024");
        // get(0) assumes the resend dialog is the only fragment on the login screen.
        DialogFragment resend = (DialogFragment) login.getSupportFragmentManager().getFragments().get(0);
        String mail = printed(() -> {
            resend.getDialog().findViewById(R.id.btn_dialog_ok).performClick();
            AppRun.settle();
        });
        assertTrue(mail.contains("tom.baker@example.org: http://"));

        // The account-not-found message carries a link; tapping it opens the email-input dialog
        // whose scanInputField the forgot-password flow also uses.
        AppRun.logIn(login, "nobody@example.org", "Nobody#2024");
        assertEquals(login.getString(R.string.account_not_found), dialogText(R.id.tv_popup_message));
        tapLink();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.scanInputField));
    }

    @Test
    public void logInWorksAfterAStartWithoutConnection() {
        AppRun.freshServer();
        // A one-element array lets the lambda hand the activity out, since a local captured by a
        // lambda must be effectively final.
        LoginActivity[] login = new LoginActivity[1];
        AppRun.withoutConnection(() -> login[0] = AppRun.launch());
        assertEquals("Unable to get terms and policies", ShadowToast.getTextOfLatestToast());
        // withoutConnection restarts the server when it ends, so this login reaches it even though
        // the start failed to load the terms.
        assertTrue(AppRun.logIn(login[0], OLIVIA, "Olivia#2024") instanceof MainActivity);
    }

    @Test
    public void storedSessionSkipsLoginOnlyWhenOnboarded() {
        // The onboarding-stage login stores no usable session: the next launch reports not logged
        // in and starts nothing.
        assertTrue(AppRun.logIn("amira.khan@example.org", "Newbie#2024") instanceof OnBoardingActivity);
        LoginActivity login = AppRun.launch();
        assertFalse(PostAPI.getInstance(login).isLoggedIn(login));
        assertNull(AppRun.next(login));
        // The same server is kept here; after a full login, a fresh launch goes straight to
        // MainActivity.
        assertTrue(AppRun.logIn(login, OLIVIA, "Olivia#2024") instanceof MainActivity);
        assertTrue(AppRun.next(AppRun.launch()) instanceof MainActivity);
    }

    @Test
    public void forgotPasswordMailsKnownAddressesAndOffersContactOtherwise() {
        AppRun.freshServer();
        LoginActivity login = AppRun.launch();
        forgotPassword(login, OLIVIA);
        // A known address gets the reset_password message; an unknown one gets the contact-us
        // message with a link.
        assertEquals(login.getString(R.string.reset_password), dialogText(R.id.tv_popup_message));
        forgotPassword(login, "nobody@example.org");
        assertEquals(login.getString(R.string.account_not_found_contact_us), dialogText(R.id.tv_popup_message));
        // Registers an activity that handles ACTION_SENDTO with the mailto scheme, so the contact
        // link resolves and starts it.
        ComponentName mailApp = new ComponentName("org.example.mail", "org.example.mail.Compose");
        IntentFilter mail = new IntentFilter(Intent.ACTION_SENDTO);
        mail.addCategory(Intent.CATEGORY_DEFAULT);
        mail.addDataScheme("mailto");
        shadowOf(login.getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(login.getPackageManager()).addIntentFilterForActivity(mailApp, mail);
        tapLink();
        assertEquals(Intent.ACTION_SENDTO, shadowOf(login).getNextStartedActivity().getAction());
    }

    private static void forgotPassword(LoginActivity login, String email) {
        // Opens the forgot-password dialog, fills its input and saves; the caller reads the
        // resulting message from the latest dialog.
        login.findViewById(R.id.activity_login_tv_forgot_password).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.scanInputField)).setText(email);
        dialogClick(R.id.changePasswordSaveBtn);
    }

    @Test
    public void registerCreatesInactiveAccountThatItsActivationLinkOpens() throws Exception {
        AppRun.freshServer();
        Activity terms = register("new.user@example.org", "Secret#1");
        // Accept is tapped twice, with the page read to the end before each tap. The mail is
        // captured only around the second tap, the one after which AlmostThereActivity starts.
        terms.findViewById(R.id.btn_accept).performClick();
        AppRun.settle();
        readToEnd(terms);
        String mail = printed(() -> {
            terms.findViewById(R.id.btn_accept).performClick();
            AppRun.settle();
        });
        Activity almostThere = AppRun.next(terms);
        assertTrue(almostThere instanceof AlmostThereActivity);
        assertTrue(AppRun.screen(almostThere).contains("new.user@example.org"));
        JsonObject account = account("new.user@example.org");
        // The new account is stored inactive and records the terms and privacy versions it
        // accepted, both 3.
        assertFalse(account.get("IsActive").getAsBoolean());
        assertEquals(3, account.get("TermsConditionsVersion").getAsInt());
        assertEquals(3, account.get("PrivacyPolicyVersion").getAsInt());

        almostThere.findViewById(R.id.activity_almost_there_btn_login).performClick();
        LoginActivity login = (LoginActivity) AppRun.next(almostThere);
        // Before activation the login starts nothing and shows a CommonDialogFragment.
        assertNull(AppRun.logIn(login, "new.user@example.org", "Secret#1"));
        assertTrue(login.getSupportFragmentManager().getFragments().get(0) instanceof CommonDialogFragment);
        // Finds the first http link in the captured output ending in activate?code= and word
        // characters.
        Matcher link = Pattern.compile("http://\\S+activate\\?code=\\w+").matcher(mail);
        assertTrue(link.find());
        // Opening the link hits the server's activation endpoint; only after it does the same
        // login reach OnBoardingActivity.
        new URL(link.group()).openStream().close();
        assertTrue(AppRun.logIn(login, "new.user@example.org", "Secret#1") instanceof OnBoardingActivity);
    }

    /**
     * Taps the sign-in button, returns the stand-in's sign-in screen to the login screen with OK and
     * gives the activity the login then starts.
     */
    private static Activity signIn(LoginActivity login, int button) {
        login.findViewById(button).performClick();
        AppRun.settle();
        // Returns null if the button started nothing for a result, in which case the next line
        // throws.
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        // Hands back RESULT_OK with an empty Intent, which the sign-in flow then completes against
        // the preset account.
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
        AppRun.settle();
        return AppRun.next(login);
    }

    @Test
    public void socialSignInFindsOrCreatesTheAccountAndRoutesAsLogin() {
        AppRun.freshServer();
        // The Google path needs GET_ACCOUNTS and an account in AccountManager; handAccount and
        // handToken preset what the sign-in classes return.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(OLIVIA, "com.google"));
        GoogleSignInApi.handAccount(OLIVIA, "Olivia Hughes", null);
        GoogleAuthUtil.handToken(OLIVIA, "google-token");
        Activity main = signIn(AppRun.launch(), R.id.login_activity_iv_google_plus);
        assertTrue(main instanceof MainActivity);
        // A socially signed-in account is refused change password, with the login_via_social
        // toast.
        menu(main, R.id.row_change_password);
        assertEquals(main.getString(R.string.login_via_social), ShadowToast.getTextOfLatestToast());

        PostAPI.getInstance(main).logOut(main);
        LISessionManager.handAccount("li-201", "sam.patel@example.org", "Sam Patel");
        assertTrue(signIn(AppRun.launch(), R.id.login_activity_iv_linkdin) instanceof MainActivity);
        // The account signed in through LISessionManager is reported by isEvelinaUser.
        assertTrue(PostAPI.getInstance(main).isEvelinaUser(main));

        // The same TwitterAuthClient identity signs in twice, and both land on the terms. The
        // count grows by exactly one, so the second sign-in finds the account the first created.
        int accounts = CydeZaServer.data().getAsJsonArray("Accounts").size();
        for (int time = 0; time < 2; time++) {
            PostAPI.getInstance(main).logOut(main);
            TwitterAuthClient.handAccount(42L, "kim_tweets");
            assertTrue(signIn(AppRun.launch(), R.id.login_activity_iv_twitter) instanceof TermsConditionsActivityNew);
        }
        assertEquals(accounts + 1, CydeZaServer.data().getAsJsonArray("Accounts").size());
    }

    @Test
    public void existingUserAcceptsUpdatedTermsAfterReadingThemAndReadsThemFromMenu() {
        Activity terms = AppRun.logIn("george.evans@example.org", "Older#2024");
        // The terms link opens TermsConditionsFragment in the same activity; back returns to the
        // acceptance page, which must be read to the end again before accept.
        terms.findViewById(R.id.link_to_terms).performClick();
        readToEnd(terms);
        assertTrue(((FragmentActivity) terms).getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof TermsConditionsFragment);
        terms.onBackPressed();
        AppRun.settle();
        readToEnd(terms);
        terms.findViewById(R.id.btn_accept).performClick();
        AppRun.settle();
        Activity main = AppRun.next(terms);
        assertTrue(main instanceof MainActivity);
        JsonObject george = account("george.evans@example.org");
        // Accepting stores the current versions, both 3, on the account.
        assertEquals(3, george.get("TermsConditionsVersion").getAsInt());
        assertEquals(3, george.get("PrivacyPolicyVersion").getAsInt());

        menu(main, R.id.homeTermsRow);
        Activity reading = AppRun.next(main);
        // Opened from the menu, the terms carry FROM_SIGNUP 2 and are read-only: accept is hidden
        // and reject reads Decline.
        assertEquals(2, reading.getIntent().getIntExtra("FROM_SIGNUP", -1));
        readToEnd(reading);
        assertEquals(View.GONE, reading.findViewById(R.id.btn_accept).getVisibility());
        assertEquals("Decline", ((TextView) reading.findViewById(R.id.btn_reject)).getText().toString());
    }

    @Test
    public void decliningTheTermsSendsTheFeedbackThenLogsOut() {
        AppRun.freshServer();
        // A declined registration stores the survey with a JSON null AccountID and creates no
        // account.
        assertTrue(declineWithFeedback(register("new.user@example.org", "Secret#1")) instanceof LoginActivity);
        assertTrue(lastSurvey().get("AccountID").isJsonNull());
        assertNull(account("new.user@example.org"));

        // This login passes the launched activity, so the server is not reset and the first survey
        // stays.
        Activity terms = AppRun.logIn(AppRun.launch(), "george.evans@example.org", "Older#2024");
        readToEnd(terms);
        LoginActivity login = (LoginActivity) declineWithFeedback(terms);
        // The existing account's survey carries its id as the string "3", and declining logs it
        // out without deleting it.
        assertEquals("3", lastSurvey().get("AccountID").getAsString());
        assertEquals(terms.getString(R.string.terms_feedback_answer_disagree),
                lastSurvey().getAsJsonArray("SurveyParams").get(0).getAsJsonObject().get("Answer").getAsString());
        assertFalse(PostAPI.getInstance(login).isLoggedIn(login));
        assertNotNull(account("george.evans@example.org"));
    }

    @Test
    public void tutorialShowsOnFirstRunUntilSkippedOrFinishedAndFromTheMenu() {
        Activity main = AppRun.logIn(OLIVIA, "Olivia#2024");
        // On a first run MainActivity starts TutorialActivity; button1 skips it and finishes it at
        // once.
        Activity tutorial = AppRun.next(main);
        assertTrue(tutorial instanceof TutorialActivity);
        tutorial.findViewById(R.id.button1).performClick();
        assertTrue(tutorial.isFinishing());
        // Once the tutorial is skipped, a newly built MainActivity starts nothing.
        assertNull(AppRun.next(Robolectric.buildActivity(MainActivity.class).setup().get()));

        menu(main, R.id.tv_tutorial_row);
        tutorial = AppRun.next(main);
        assertFalse(tutorial.isFinishing());
        // The finished flag is cleared first, so the assertion shows that moving the pager to item
        // 8 sets it again.
        new AppUtils().tutorialFinished(false, main);
        ((ViewPager) tutorial.findViewById(R.id.pager)).setCurrentItem(8);
        assertTrue(new AppUtils().isTutorialFinished(main));
    }

    /**
     * Logs Olivia in; the first-run tutorial that MainActivity started is taken off the started
     * activities, so the next one read is what the test does.
     */
    private static Activity main() {
        Activity main = AppRun.logIn(OLIVIA, "Olivia#2024");
        // Consumes the tutorial intent, so the next started activity read is the one the test's
        // own steps cause.
        shadowOf(main).getNextStartedActivity();
        return main;
    }

    @Test
    public void logOutFromMenuEndsTheSession() {
        Activity main = main();
        menu(main, R.id.homeLogoutRow);
        // Logout asks for confirmation; the confirm button ends the session and starts the login
        // screen.
        dialogClick(R.id.confirmModalConfirmBtn);
        Activity login = AppRun.next(main);
        assertTrue(AppRun.screen(login).contains("Log In"));
        assertFalse(PostAPI.getInstance(login).isLoggedIn(login));
        // With no stored session, a new launch starts nothing.
        assertNull(AppRun.next(AppRun.launch()));
    }

    private static void changePassword(Activity main, String old, String next) {
        // Fills old, new and confirm, with confirm equal to new, so only the old password decides
        // the result.
        type(main, R.id.fragment_change_password_vl_old_password, old);
        type(main, R.id.fragment_change_password_vl_new_password, next);
        type(main, R.id.fragment_change_password_vl_confirm_password, next);
        main.findViewById(R.id.fragment_change_password_btn_update).performClick();
        AppRun.settle();
    }

    @Test
    public void changePasswordNeedsTheOldOne() {
        Activity main = main();
        menu(main, R.id.row_change_password);
        changePassword(main, "Wrong#2024", "Newer#2025");
        // A wrong old password is refused with the server's message, and the update screen stays.
        assertEquals("The old password is incorrect.", dialogText(R.id.errorModalMessage));
        changePassword(main, "Olivia#2024", "Newer#2025");
        assertEquals(main.getString(R.string.password_change_successful), dialogText(R.id.errorModalMessage));
        // Closing the success dialog leaves the change-password screen, so its update button is no
        // longer found.
        dialogClick(R.id.errorModalCloseBtn);
        assertNull(main.findViewById(R.id.fragment_change_password_btn_update));
        assertEquals("Newer#2025", account(OLIVIA).get("Password").getAsString());
    }

    @Test
    public void deleteAccountRemovesItAndItsLogin() {
        Activity main = main();
        menu(main, R.id.row_delete_account);
        // The delete confirmation dialog reuses the changePasswordSaveBtn id for its confirm
        // button.
        dialogClick(R.id.changePasswordSaveBtn);
        assertEquals("Account Deleted Successfully", ShadowToast.getTextOfLatestToast());
        assertNull(account(OLIVIA));
        LoginActivity login = (LoginActivity) AppRun.next(main);
        // After deletion the same credentials give account_not_found, not a failed authentication.
        assertNull(AppRun.logIn(login, OLIVIA, "Olivia#2024"));
        assertEquals(login.getString(R.string.account_not_found), dialogText(R.id.tv_popup_message));
    }

    @Test
    public void deleteAccountWithoutConnectionKeepsTheSession() {
        Activity main = main();
        menu(main, R.id.row_delete_account);
        // withoutConnection restarts the server without resetting it; the failed delete shows no
        // success toast, keeps the session and starts nothing.
        AppRun.withoutConnection(() -> dialogClick(R.id.changePasswordSaveBtn));
        assertFalse("Account Deleted Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(PostAPI.getInstance(main).isLoggedIn(main));
        assertNull(AppRun.next(main));
    }
}

