/*
 * Drives the app through Robolectric the way a user would. Each test logs in through AppRun, taps
 * views, picks spinner items and closes dialogs, then checks the texts on screen and the records
 * in CydeZaServer.data(). Small helpers find the fragment on top of a container, tap a view and
 * let the main looper run queued work and work delayed up to one second, and look up accounts and
 * profiles in the server's JSON. The tests cover onboarding, resuming after a skipped access code,
 * the home carousel and its product pagers, home restored from a parcelled state, food choice,
 * profile and avatar edits, menu access codes, calls made under AppRun.withoutConnection, and push
 * token prompts.
 */
package com.cydeza.cydeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cydeza.cydeza.activities.OnBoardingActivity;
import com.cydeza.cydeza.customviews.CustomLinearLayout;
import com.cydeza.cydeza.customviews.ValidationFieldLayout;
import com.cydeza.cydeza.firebase.FirebaseMessagingService;
import com.cydeza.cydeza.fragments.AccessCodeFragment;
import com.cydeza.server.CydeZaServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

/**
 * The onboarding, food profile, profile and home jobs, run as the user does against the
 * replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * Login emails passed to AppRun.logIn together with the password each test uses for that
     * account.
     */
    private static final String AMIRA = "amira.khan@example.org";
    private static final String OLIVIA = "olivia.hughes@example.org";

    /**
     * Runs before every test method.
     */
    @Before
    public void setUp() {
        // The flag is static, so new activities do not reset it; setting it false keeps one test's
        // value from reaching the next.
        CydeZaApplication.progressShown = false;
    }

    /**
     * Scans the server's Accounts array in order and compares AccountID as a string, returning the
     * first match. An unknown id throws AssertionError, so a missing account fails the test
     * instead of yielding null.
     */
    private static JsonObject account(String accountId) {
        for (JsonElement account : CydeZaServer.data().getAsJsonArray("Accounts")) {
            if (account.getAsJsonObject().get("AccountID").getAsString().equals(accountId)) {
                return account.getAsJsonObject();
            }
        }
        throw new AssertionError("no account " + accountId);
    }

    /**
     * Unlike account, this returns null when the account has no profile with that ProfileID;
     * secondaryProfileDeletedLeavesServerAndCarousel relies on that null. An unknown account still
     * throws through account.
     */
    private static JsonObject profile(String accountId, String profileId) {
        for (JsonElement profile : account(accountId).getAsJsonArray("Profiles")) {
            if (profile.getAsJsonObject().get("ProfileID").getAsString().equals(profileId)) {
                return profile.getAsJsonObject();
            }
        }
        return null;
    }

    /** The screen on top of the container. */
    private static Fragment shown(Activity activity, int container) {
        // The cast assumes a support FragmentActivity. The result is whatever fragment the support
        // manager finds for that container id, or null when there is none.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(container);
    }

    /** Taps the view and lets what it starts finish, delayed work included. */
    private static void tap(View view) {
        view.performClick();
        // The first settle handles what the click started. Advancing the main looper clock by one
        // second then runs tasks posted with a delay of up to one second. The second settle
        // handles whatever those delayed tasks started.
        AppRun.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppRun.settle();
    }

    /**
     * Throws if the fragment has no view yet or has no view with that id.
     */
    private static void tap(Fragment fragment, int id) {
        tap(fragment.getView().findViewById(id));
    }

    /** Taps the view of this id in the newest showing dialog that has one. */
    private static void tapInDialog(int id) {
        // Searches from the newest dialog back, so the top dialog wins over an older one with the
        // same button. isShowing skips dialogs that were shown earlier and have since been
        // dismissed.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) {
                tap(dialogs.get(i).findViewById(id));
                return;
            }
        }
        // Reached only when no showing dialog has the id, so the test stops here and does not go
        // on against the wrong screen.
        fail("no dialog shows " + id);
    }

    /** Taps the row of a list screen's list. */
    private static void tapRow(Fragment fragment, int listId, int position) {
        // getChildAt counts visible children, so the position matches the adapter position only
        // while the list is scrolled to its top. The position is also passed as the row id.
        ListView list = (ListView) fragment.getView().findViewById(listId);
        list.performItemClick(list.getChildAt(position), position, position);
        // Only settles; unlike tap, this does not advance the clock, so delayed work stays queued.
        AppRun.settle();
    }

    /** Taps the checkbox of the row of a detail screen's list. */
    private static void tapCheck(Fragment fragment, int position) {
        // Both allergen and lifestyle detail screens are reached through the list with id
        // lv_allergen. The tap goes to the checkbox inside the chosen visible row.
        tap(((ListView) fragment.getView().findViewById(R.id.lv_allergen)).getChildAt(position).findViewById(R.id.profileFoodBooleanRowCheckbox));
    }

    /**
     * Compares each item's toString with the wanted text and selects the first match. "SELECT"
     * picks the placeholder item, which lets a test clear the year. The test fails if no item
     * matches.
     */
    private static void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(item)) {
                spinner.setSelection(i);
                return;
            }
        }
        fail("no " + item);
    }

    /**
     * Only fills the fields; the caller decides when to tap done, so the same helper serves the
     * onboarding form, the add profile form and tests that submit later.
     */
    private static void fillProfile(Fragment form, String name, String year, String gender) {
        ((ValidationFieldLayout) form.getView().findViewById(R.id.fragment_profile_information_vl_profile_name)).getEditText().setText(name);
        select((Spinner) form.getView().findViewById(R.id.sp_year), year);
        select((Spinner) form.getView().findViewById(R.id.sp_gender), gender);
    }

    /** Goes from onboarding's first screen to the profile form and fills it for Amira; returns it. */
    private static Fragment amirasProfileForm(Activity onBoarding) {
        // Get started replaces the first screen, so the form is read from the container only after
        // the tap.
        tap(shown(onBoarding, R.id.fragment_container), R.id.btn_get_started);
        Fragment form = shown(onBoarding, R.id.fragment_container);
        fillProfile(form, "Amira", "1995", "Female");
        return form;
    }

    @Test
    public void onboardingCreatesThePrimaryProfileTakesACodeAndTheFoodProfile() {
        Activity onBoarding = AppRun.logIn(AMIRA, "Newbie#2024");
        assertTrue(onBoarding instanceof OnBoardingActivity);
        Fragment form = amirasProfileForm(onBoarding);
        // Putting the year back on the placeholder makes the first submit fail the year check.
        select((Spinner) form.getView().findViewById(R.id.sp_year), "SELECT");
        tap(form, R.id.fragment_profile_information_btn_done);
        // The form stays on top and shows the year error; the year is then set again and the form
        // submitted.
        assertTrue(AppRun.texts(form.getView()).contains(onBoarding.getString(R.string.please_select_yob)));
        select((Spinner) form.getView().findViewById(R.id.sp_year), "1995");
        tap(form, R.id.fragment_profile_information_btn_done);
        Fragment code = shown(onBoarding, R.id.fragment_container);
        assertTrue(code instanceof AccessCodeFragment);
        // Counts access code screens among all fragments in the manager. Exactly one shows that
        // submitting the form added the code screen a single time.
        int codeScreens = 0;
        for (Fragment each : ((FragmentActivity) onBoarding).getSupportFragmentManager().getFragments()) {
            codeScreens += each instanceof AccessCodeFragment ? 1 : 0;
        }
        assertEquals(1, codeScreens);
        // Profile 401 of account 4 now holds the name from the form. The date of birth is built
        // from the year alone: year 1995 gives "01/02/1995".
        assertEquals("Amira", profile("4", "401").get("FirstName").getAsString());
        assertEquals("01/02/1995", profile("4", "401").get("DateOfBirth").getAsString());

        ValidationFieldLayout field = (ValidationFieldLayout) code.getView().findViewById(R.id.fragment_access_token_vl_access_token);
        // An unknown code leaves the user on the code screen and shows its message inside the
        // field.
        field.getEditText().setText("NOPE");
        tap(code, R.id.fragment_access_token_btn_submit);
        assertTrue(AppRun.texts(field).contains("The access code NOPE is not recognised"));
        // An accepted code opens a dialog, and closing it moves on to the code's questions.
        field.getEditText().setText("wellwork24");
        tap(code, R.id.fragment_access_token_btn_submit);
        tapInDialog(R.id.errorModalCloseBtn);

        Fragment questions = shown(onBoarding, R.id.fragment_container);
        ViewGroup rows = (ViewGroup) questions.getView().findViewById(R.id.fragment_information_ll_question_view_container);
        // This code brings two question rows, answered below as an employee number and a decimal
        // value.
        assertEquals(2, rows.getChildCount());
        tap(questions, R.id.fragment_information_tv_done);
        // Submitting with empty answers puts the prompt on the first row, and no dialog appears.
        assertTrue(AppRun.texts(rows.getChildAt(0)).contains("Please enter your employee number."));
        ((CustomLinearLayout) rows.getChildAt(0)).getEditText().setText("12345");
        ((CustomLinearLayout) rows.getChildAt(1)).getEditText().setText("170.5");
        tap(questions, R.id.fragment_information_tv_done);
        tapInDialog(R.id.errorModalCloseBtn);
        // After the answers are accepted and their dialog closed, get started opens the allergen
        // categories.
        tap(shown(onBoarding, R.id.fragment_container), R.id.btn_get_started);

        Fragment allergens = shown(onBoarding, R.id.fragment_container);
        // Row 1 opens a group whose first checkbox is tapped by id. Row 2 opens a group whose
        // first row's checkbox is tapped. Closing each detail returns to the category list.
        tapRow(allergens, R.id.fragment_category_lv_categories, 1);
        Fragment group = shown(onBoarding, R.id.fragment_container);
        tap(group, R.id.profileFoodBooleanRowCheckbox);
        tap(group, R.id.fragment_allergen_detail_close);
        tapRow(allergens, R.id.fragment_category_lv_categories, 2);
        group = shown(onBoarding, R.id.fragment_container);
        tapCheck(group, 0);
        tap(group, R.id.fragment_allergen_detail_close);
        // The category list now shows the count of choices under each group name, as the asserted
        // text lists them.
        assertTrue(AppRun.texts(allergens.getView()).contains("Milk and eggs\n2\nPeanuts and tree nuts\n1\n"));
        tap(allergens, R.id.fragment_category_tv_next_btn);

        Fragment intolerances = shown(onBoarding, R.id.fragment_container);
        // Each step after this one opens the first category, ticks one row and closes the detail
        // before Next moves on. The lifestyle detail has its own close button.
        tapRow(intolerances, R.id.fragment_category_lv_categories, 0);
        group = shown(onBoarding, R.id.fragment_container);
        tapCheck(group, 0);
        tap(group, R.id.fragment_allergen_detail_close);
        tap(intolerances, R.id.fragment_category_tv_next_btn);
        Fragment lifeStyles = shown(onBoarding, R.id.fragment_container);
        tapRow(lifeStyles, R.id.fragment_category_lv_categories, 0);
        group = shown(onBoarding, R.id.fragment_container);
        tapCheck(group, 1);
        tap(group, R.id.fragment_lifestyle_detail_close);
        tap(lifeStyles, R.id.fragment_category_tv_next_btn);
        tap(shown(onBoarding, R.id.fragment_container), R.id.btn_diet_completed);
        // Finishing the diet screen moves on from onboarding to MainActivity.
        assertTrue(AppRun.next(onBoarding) instanceof MainActivity);
        JsonObject amira = profile("4", "401");
        // The server now holds the ids of every choice ticked above, written as JSON arrays per
        // choice type.
        assertEquals("[5,6,7] [1] [2]", amira.get("AllergenIDs") + " " + amira.get("IntoleranceIDs") + " " + amira.get("LifeStyleIDs"));
        // Registration answers are stored per account, keyed by question number, as strings
        // exactly as typed.
        assertEquals("{\"1\":\"12345\",\"2\":\"170.5\"}", CydeZaServer.data().getAsJsonObject("RegistrationAnswers").get("4").toString());

        PostAPI.getInstance(onBoarding).logOut(onBoarding);
        // Once onboarding is done, logging in again goes straight to MainActivity instead of
        // onboarding.
        assertTrue(AppRun.logIn(AppRun.launch(), AMIRA, "Newbie#2024") instanceof MainActivity);
    }

    @Test
    public void primaryProfileThatIsNotCreatedKeepsItsForm() {
        Activity onBoarding = AppRun.logIn(AMIRA, "Newbie#2024");
        Fragment form = amirasProfileForm(onBoarding);
        // Logging out before submitting means the profile is not created when done is tapped.
        PostAPI.getInstance(onBoarding).logOut(onBoarding);
        tap(form, R.id.fragment_profile_information_btn_done);
        // The same form object stays on top, so the user's input is kept, and the stored last name
        // is unchanged.
        assertSame(form, shown(onBoarding, R.id.fragment_container));
        assertEquals("Khan", profile("4", "401").get("LastName").getAsString());
    }

    @Test
    public void skippedAccessCodeIsRememberedSoTheNextLoginResumesAfterIt() {
        Activity onBoarding = AppRun.logIn(AMIRA, "Newbie#2024");
        tap(amirasProfileForm(onBoarding), R.id.fragment_profile_information_btn_done);
        // Skipping the code leads straight to the Thank You screen.
        tap(shown(onBoarding, R.id.fragment_container), R.id.fragment_access_token_btn_skip);
        assertTrue(AppRun.texts(shown(onBoarding, R.id.fragment_container).getView()).startsWith("\nThank You\n"));

        PostAPI.getInstance(onBoarding).logOut(onBoarding);
        // Onboarding is still unfinished, so the next login opens onboarding again, at the screen
        // after the skipped code.
        Activity again = AppRun.logIn(AppRun.launch(), AMIRA, "Newbie#2024");
        assertTrue(again instanceof OnBoardingActivity);
        assertTrue(AppRun.texts(shown(again, R.id.fragment_container).getView()).startsWith("\nThank You\n"));
    }

    @Test
    public void homeShowsEachProfileWithItsChoicesAndProductsAndOpensOne() {
        Activity main = AppRun.logIn(OLIVIA, "Olivia#2024");
        View home = shown(main, R.id.mainSwitchingFragmentContainer).getView();
        // The card of the first profile shows Next and, for each choice type, a count followed by
        // the names, or 0 and None.
        assertTrue(AppRun.texts(home).contains("Olivia\nNext\nAllergens\n0\nNone\nIngredients\n1\nLactose\nLifestyles\n1\nVegetarian\n"));
        String suitable = AppRun.texts(home.findViewById(R.id.fragment_home_vp_recommended_products));
        // Suggestions follow the shown profile's choices. They hold the peanut butter but not the
        // yogurt here, and the reverse once the next profile, with Egg and Peanut, is shown.
        assertTrue(suitable.contains("Smooth Peanut Butter") && !suitable.contains("Greek Style Natural Yogurt"));
        String latest = AppRun.texts(home.findViewById(R.id.fragment_home_vp_latest_products));
        assertTrue(latest.startsWith("\nPrawn Mayonnaise Sandwich\n") && !latest.contains("Tuna Chunks"));
        // The scanned pager lists exactly these three products, in this order.
        assertEquals("\nHoney and Almond Granola\nSemi-Skimmed Milk\nStill Spring Water\n", AppRun.texts(home.findViewById(R.id.fragment_home_vp_scanned_products)));

        tap(home.findViewById(R.id.fragment_home_iv_next_profile));
        assertTrue(AppRun.texts(home).contains("Leo\nNext\nAllergens\n2\nEgg, Peanut\nIngredients\n0\nNone\n"));
        suitable = AppRun.texts(home.findViewById(R.id.fragment_home_vp_recommended_products));
        assertTrue(suitable.contains("Greek Style Natural Yogurt") && !suitable.contains("Smooth Peanut Butter"));

        // Tapping the first scanned product opens its summary in the main container.
        tap(home.findViewById(R.id.fragment_home_vp_scanned_products).findViewById(R.id.product_first));
        Fragment summary = shown(main, R.id.mainSwitchingFragmentContainer);
        assertTrue(summary instanceof ProductSummaryFragment);
        assertTrue(AppRun.texts(summary.getView()).startsWith("\nHoney and Almond Granola\n"));
    }

    @Test
    public void homeRestoredAfterTheSystemEndedTheAppShowsItsProductsAndItsTabsWork() {
        Activity main = AppRun.logIn(OLIVIA, "Olivia#2024");
        // The user asks for Leo's products and leaves the app before they arrive; then the
        // system ends the app and the user comes back to it.
        shown(main, R.id.mainSwitchingFragmentContainer).getView().findViewById(R.id.fragment_home_iv_next_profile).performClick();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pause and stop come before saving, as the system orders them.
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnStop(main);
        AppRun.settle();
        Bundle state = new Bundle();
        instrumentation.callActivityOnSaveInstanceState(main, state);
        // Writing the bundle to a Parcel and reading it back keeps only what survives parcelling,
        // as when the process has ended.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        parcel.setDataPosition(0);
        state = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();

        // A new MainActivity is built with the old intent and runs its full start-up with the
        // restored state.
        Activity restored = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(state).get();
        AppRun.settle();
        View home = shown(restored, R.id.mainSwitchingFragmentContainer).getView();
        // The restored home still shows its products, and the tab bar's search button still
        // switches the container.
        assertTrue(AppRun.texts(home.findViewById(R.id.fragment_home_vp_latest_products)).startsWith("\nPrawn Mayonnaise Sandwich\n"));
        tap(restored.findViewById(R.id.iv_bar_search));
        assertTrue(shown(restored, R.id.mainSwitchingFragmentContainer) instanceof SearchProductFragment);
    }

    /** Opens a screen of the menu over home; returns home's view. */
    private static View homeWithMenu(Activity main, int row) {
        // Read before the menu opens, so the caller keeps home's view after the menu row's screen
        // takes the main container.
        View home = shown(main, R.id.mainSwitchingFragmentContainer).getView();
        tap(main.findViewById(R.id.leftMenuBtn));
        tap(shown(main, R.id.leftMenuSwitchingFragmentContainer), row);
        return home;
    }

    @Test
    public void foodChoicesEditedFromHomeShowOnReturn() {
        MainActivity main = (MainActivity) AppRun.logIn(OLIVIA, "Olivia#2024");
        View home = shown(main, R.id.mainSwitchingFragmentContainer).getView();
        // Each pair holds the home row that opens a choice type and the close button of that
        // type's detail screen.
        int[][] steps = {{R.id.fragment_home_ll_allergen, R.id.fragment_allergen_detail_close},
                {R.id.fragment_home_ll_ingredient, R.id.fragment_allergen_detail_close},
                {R.id.fragment_home_ll_lifestyle, R.id.fragment_lifestyle_detail_close}};
        for (int[] step : steps) {
            tap(home.findViewById(step[0]));
            tapRow(shown(main, R.id.mainSwitchingFragmentContainer), R.id.fragment_category_lv_categories, 0);
            Fragment group = shown(main, R.id.mainSwitchingFragmentContainer);
            // Taps the first checkbox of the first category, then closes the detail and goes back
            // to home.
            tapCheck(group, 0);
            tap(group, step[1]);
            main.onBackPressed();
            AppRun.settle();
        }
        // Each first box changed its state. Olivia now shows one allergen and no ingredients or
        // lifestyles, and the server holds the same ids.
        assertTrue(AppRun.texts(home).contains("Olivia\nNext\nAllergens\n1\nWheat\nIngredients\n0\nNone\nLifestyles\n0\nNone\n"));
        JsonObject olivia = profile("1", "101");
        assertEquals("[1] [] []", olivia.get("AllergenIDs") + " " + olivia.get("IntoleranceIDs") + " " + olivia.get("LifeStyleIDs"));
    }

    @Test
    public void profileAddedFromTheMenuGetsItsFoodProfileAndJoinsTheCarousel() {
        Activity main = AppRun.logIn(OLIVIA, "Olivia#2024");
        View home = homeWithMenu(main, R.id.row_add_profile);
        Fragment form = shown(main, R.id.mainSwitchingFragmentContainer);
        fillProfile(form, "Mia", "2019", "Female");
        tap(form, R.id.fragment_profile_information_btn_done);
        tap(shown(main, R.id.mainSwitchingFragmentContainer), R.id.btn_get_started);
        Fragment allergens = shown(main, R.id.mainSwitchingFragmentContainer);
        // Category row 3 opens the group whose checkbox is ticked. Its three choices appear on the
        // new profile's card below.
        tapRow(allergens, R.id.fragment_category_lv_categories, 3);
        Fragment group = shown(main, R.id.mainSwitchingFragmentContainer);
        tap(group, R.id.profileFoodBooleanRowCheckbox);
        tap(group, R.id.fragment_allergen_detail_close);
        tap(allergens, R.id.fragment_category_tv_next_btn);
        // Next on the two following category lists, with nothing ticked, then the diet screen ends
        // the flow.
        tap(shown(main, R.id.mainSwitchingFragmentContainer), R.id.fragment_category_tv_next_btn);
        tap(shown(main, R.id.mainSwitchingFragmentContainer), R.id.fragment_category_tv_next_btn);
        tap(shown(main, R.id.mainSwitchingFragmentContainer), R.id.btn_diet_completed);

        // The added profile comes third in the carousel, so it takes two Next taps to reach it.
        tap(home.findViewById(R.id.fragment_home_iv_next_profile));
        tap(home.findViewById(R.id.fragment_home_iv_next_profile));
        assertTrue(AppRun.texts(home).contains("Mia\nNext\nAllergens\n3\nFish, Crustaceans, Molluscs\n"));
        // The new profile has id 502 under account 1 and holds all three ids of the ticked group.
        assertEquals("[11,12,13]", profile("1", "502").get("AllergenIDs").toString());
    }

    /** A documents app's provider, which answers every query with the given cursor. */
    private static ContentProvider documents(final Cursor cursor) {
        // The provider reports a PNG type for every URI. Inserts, deletes and updates change
        // nothing and return null or 0.
        return new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
                // The same cursor is returned for every query, so a test can check afterwards
                // whether the app closed it.
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                return "image/png";
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] selectionArgs) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
                return 0;
            }
        };
    }

    /** Taps the form's avatar, chooses the picture library and hands back the given picture. */
    private static void pickAvatar(Activity main, Fragment form, Uri picture) {
        tap(form, R.id.iv_avatar_profile_information);
        tapInDialog(R.id.profilePictureModalLibraryBtn);
        // Delivers RESULT_OK with the picture as data for the intent the library button started
        // for a result.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(picture));
    }

    @Test
    public void profileEditedFromHomeSavesItsDetailsAndKeepsItsAvatarOnTheDevice() {
        Activity main = AppRun.logIn(OLIVIA, "Olivia#2024");
        View home = shown(main, R.id.mainSwitchingFragmentContainer).getView();
        tap(home.findViewById(R.id.fragment_home_iv_next_profile));
        tap(home.findViewById(R.id.fragment_home_iv_edit_profile));
        Fragment form = shown(main, R.id.mainSwitchingFragmentContainer);
        assertTrue(AppRun.texts(form.getView()).contains("Leo\nYear of birth\n2015\nGender\nMale\n"));

        // Granted before picking, so the pick is not held up by a permission request.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A picture picked from a documents app has no file path: none is kept, and its cursor is closed.
        MatrixCursor document = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
        document.addRow(new Object[] {"leo.png"});
        // Registered under the authority of the URI picked next, so the app's queries reach this
        // provider.
        ShadowContentResolver.registerProviderInternal("com.example.documents", documents(document));
        pickAvatar(main, form, Uri.parse("content://com.example.documents/document/7"));
        assertTrue(document.isClosed());
        // No path is stored under the avatar key of profile 102 of account 1, the profile checked
        // at the end.
        assertEquals(null, PreferenceManager.getDefaultSharedPreferences(main).getString("avatar_1_102", null));
        File picked = new File(main.getFilesDir(), "leo.png");
        // A file URI has a path, and that path is stored under the key.
        pickAvatar(main, form, Uri.fromFile(picked));
        assertEquals(picked.getPath(), PreferenceManager.getDefaultSharedPreferences(main).getString("avatar_1_102", null));
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(form, R.id.iv_avatar_profile_information);
        tapInDialog(R.id.profilePictureModalCameraBtn);
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // For a camera shot, the stored path is the path of the output URI the app put in the
        // camera intent.
        assertEquals(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(),
                PreferenceManager.getDefaultSharedPreferences(main).getString("avatar_1_102", null));

        ((ValidationFieldLayout) form.getView().findViewById(R.id.fragment_profile_information_vl_profile_name)).getEditText().setText("Leon");
        // The new year and name are saved on done. The server stores the date as "01/02/2014" and
        // Gender as 0, and home shows the new name.
        select((Spinner) form.getView().findViewById(R.id.sp_year), "2014");
        tap(form, R.id.fragment_profile_information_btn_done);
        tapInDialog(R.id.errorModalCloseBtn);
        assertTrue(AppRun.texts(home).contains("Leon\nNext\n"));
        assertEquals("Leon 01/02/2014 0", profile("1", "102").get("FirstName").getAsString() + " "
                + profile("1", "102").get("DateOfBirth").getAsString() + " " + profile("1", "102").get("Gender"));
    }

    @Test
    public void secondaryProfileDeletedLeavesServerAndCarousel() {
        Activity main = AppRun.logIn(OLIVIA, "Olivia#2024");
        View home = shown(main, R.id.mainSwitchingFragmentContainer).getView();
        tap(home.findViewById(R.id.fragment_home_iv_next_profile));
        tap(home.findViewById(R.id.fragment_home_iv_edit_profile));
        tap(shown(main, R.id.mainSwitchingFragmentContainer), R.id.fragment_profile_information_btn_delete);
        // After confirming, the profile is gone from the server.
        tapInDialog(R.id.confirmModalConfirmBtn);
        assertEquals(null, profile("1", "102"));
        // With only one profile left, Next brings the carousel back to Olivia.
        tap(home.findViewById(R.id.fragment_home_iv_next_profile));
        assertTrue(AppRun.texts(home).contains("Olivia\nNext\n"));
    }

    @Test
    public void accessCodeEnteredFromTheMenuIsKeptAndLeadsHome() {
        Activity main = AppRun.logIn(OLIVIA, "Olivia#2024");
        homeWithMenu(main, R.id.row_access_code);
        Fragment code = shown(main, R.id.mainSwitchingFragmentContainer);
        // Opened from the menu, the code screen hides its skip button.
        assertEquals(View.INVISIBLE, code.getView().findViewById(R.id.fragment_access_token_btn_skip).getVisibility());
        ((ValidationFieldLayout) code.getView().findViewById(R.id.fragment_access_token_vl_access_token)).getEditText().setText(" green clinic ");
        tap(code, R.id.fragment_access_token_btn_submit);
        tapInDialog(R.id.errorModalCloseBtn);
        assertTrue(shown(main, R.id.mainSwitchingFragmentContainer) instanceof HomeFragmentNew);
        assertEquals("[\"GREEN CLINIC\"]", CydeZaServer.data().getAsJsonObject("AccessCodesEntered").get("1").toString());
        // After the dialog closes, home and its tab bar are back.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_bar).getVisibility());
        // The menu, closed by its Access code row, opens again at the first tap.
        tap(main.findViewById(R.id.leftMenuBtn));
        assertTrue(shown(main, R.id.leftMenuSwitchingFragmentContainer) instanceof LeftMenuFragment);
    }

    /** Opens the access code screen from the menu and submits the code; the reply is not yet read. */
    private static void submitAccessCode(Activity main, String accessCode) {
        // performClick is not followed by settle, so the reply is still pending when this returns.
        homeWithMenu(main, R.id.row_access_code);
        Fragment code = shown(main, R.id.mainSwitchingFragmentContainer);
        ((ValidationFieldLayout) code.getView().findViewById(R.id.fragment_access_token_vl_access_token)).getEditText().setText(accessCode);
        code.getView().findViewById(R.id.fragment_access_token_btn_submit).performClick();
    }

    @Test
    public void accessCodeScreenMayBeLeftBeforeItsReplyAndAsksAnEmailInAnEmailField() {
        Activity main = AppRun.logIn(OLIVIA, "Olivia#2024");
        submitAccessCode(main, "harbour24");
        // Going back before the reply arrives returns to home, and the late reply does not pull
        // the user away.
        main.onBackPressed();
        AppRun.settle();
        assertTrue(shown(main, R.id.mainSwitchingFragmentContainer) instanceof HomeFragmentNew);

        submitAccessCode(main, "harbour24");
        AppRun.settle();
        // This time the reply is let in. After its dialog, the first question row takes an email
        // address as input.
        tapInDialog(R.id.errorModalCloseBtn);
        ViewGroup rows = (ViewGroup) shown(main, R.id.mainSwitchingFragmentContainer).getView().findViewById(R.id.fragment_information_ll_question_view_container);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                ((CustomLinearLayout) rows.getChildAt(0)).getEditText().getInputType());
    }

    @Test
    public void evelinaUsersEditProfileRowDoesNothingWithoutTheProfiles() {
        // Starts from a fresh server and logs in by hand, so the login is sent before the
        // connection is cut.
        AppRun.freshServer();
        LoginActivity login = AppRun.launch();
        ((ValidationFieldLayout) login.findViewById(R.id.activity_login_vl_email)).getEditText().setText("sam.patel@example.org");
        ((ValidationFieldLayout) login.findViewById(R.id.activity_login_vl_password)).getEditText().setText("Evelina#2024");
        AppRun.click(login.findViewById(R.id.activity_login_btn_login));
        AppRun.withoutConnection(() -> {
            // MainActivity opens without a connection, so the profiles never arrive and the Edit
            // profile row leaves home on top.
            Activity main = AppRun.next(login);
            tap(main.findViewById(R.id.leftMenuBtn));
            tap(shown(main, R.id.leftMenuSwitchingFragmentContainer), R.id.row_edit_profile);
            assertTrue(shown(main, R.id.mainSwitchingFragmentContainer) instanceof HomeFragmentNew);
        });
    }

    @Test
    public void ingredientsOpenedWithoutConnectionShowAnEmptyList() {
        Activity main = AppRun.logIn(OLIVIA, "Olivia#2024");
        View home = shown(main, R.id.mainSwitchingFragmentContainer).getView();
        AppRun.withoutConnection(() -> tap(home.findViewById(R.id.fragment_home_ll_ingredient)));
        View ingredients = shown(main, R.id.mainSwitchingFragmentContainer).getView();
        // With no connection, the progress bar is hidden again and the list stays empty.
        assertEquals(View.INVISIBLE, ingredients.findViewById(R.id.fragment_allergens_pbar).getVisibility());
        assertEquals(0, ((ListView) ingredients.findViewById(R.id.fragment_category_lv_categories)).getCount());
    }

    @Test
    public void avatarPickedWhileTheProfileDetailsFailedIsKept() {
        Activity main = AppRun.logIn(OLIVIA, "Olivia#2024");
        View home = shown(main, R.id.mainSwitchingFragmentContainer).getView();
        // The edit form opens even though loading the profile details failed without a connection.
        AppRun.withoutConnection(() -> tap(home.findViewById(R.id.fragment_home_iv_edit_profile)));
        Fragment form = shown(main, R.id.mainSwitchingFragmentContainer);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picked = new File(main.getFilesDir(), "olivia.png");
        pickAvatar(main, form, Uri.fromFile(picked));
        // The avatar path is still stored, under profile 101 of account 1.
        assertEquals(picked.getPath(), PreferenceManager.getDefaultSharedPreferences(main).getString("avatar_1_101", null));
    }

    @Test
    public void homeAsksForPushesOnceTheDeviceHasAToken() {
        // The service gets a token before login, so home has one to offer when it opens.
        Robolectric.buildService(FirebaseMessagingService.class).create().get().onNewToken("token-1");
        Activity main = AppRun.logIn(OLIVIA, "Olivia#2024");
        // Yes sets the saved flag and stores the token on the server under account 1.
        tapInDialog(R.id.yes_button_push);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(main);
        assertTrue(preferences.getBoolean("deviceTokenSaved", false));
        assertEquals("\"token-1\"", CydeZaServer.data().getAsJsonObject("DeviceTokens").get("1").toString());

        // With the flag removed, a new MainActivity asks again. After No, reading the flag with a
        // default of true returns false, which shows false was written.
        preferences.edit().remove("deviceTokenSaved").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        AppRun.settle();
        tapInDialog(R.id.no_button_push);
        assertEquals(false, preferences.getBoolean("deviceTokenSaved", true));
    }
}
