/*
 * Checks the content screens reached from MainActivity's left menu and tab bar, plus push messages
 * and the rating prompt. Each test logs a seeded account in through AppRun, which resets the
 * CydeZaServer data, then opens rows with open and settles after each tap. List contents are read
 * by calling getView on the adapter for every position rather than the laid-out children, so rows
 * off screen count as well. Links and mails a tap starts are read once with
 * getNextStartedActivity, so each tap is checked right after it is made.
 */
package com.cydeza.cydeza;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cydeza.cydeza.customviews.CircleIndicator;
import com.cydeza.cydeza.extras.AppRater;
import com.cydeza.cydeza.firebase.FirebaseMessagingService;
import com.cydeza.cydeza.fragments.GuidanceNotesFragment;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The jobs of the menu's content screens (food alerts, blogs and links, guidance notes,
 * notifications, contact, rating, feedback), push messages and the tab bar, run from the login
 * against the replacement server and its food alert feeds.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {

    /**
     * Email and password pairs; the SAM account is the one the menu treats as an Evelina account.
     */
    private static final String[] OLIVIA = {"olivia.hughes@example.org", "Olivia#2024"};
    private static final String[] SAM = {"sam.patel@example.org", "Evelina#2024"};
    /**
     * The store address that both the rating prompt's positive button and the rate rows open.
     */
    private static final String STORE = "market://details?id=com.cydeza.cydeza";

    /** Logs in, opens the left menu and taps the rows in turn. */
    private static MainActivity open(String[] account, int... rows) {
        // Each call logs in on a freshly reset server, so data changed earlier in the same test is
        // lost.
        MainActivity main = (MainActivity) AppRun.logIn(account[0], account[1]);
        AppRun.click(main.findViewById(R.id.leftMenuBtn));
        for (int row : rows) {
            AppRun.click(main.findViewById(row));
        }
        return main;
    }

    private static Fragment shown(MainActivity main) {
        // The fragment currently in MainActivity's switching container, or null if none is
        // attached.
        return main.getSupportFragmentManager().findFragmentById(R.id.mainSwitchingFragmentContainer);
    }

    /** The text of one view of each row, as the list's adapter binds them (headers left out). */
    private static List<String> column(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        // With h header views, adapter positions 0 to h-1 are headers and are skipped. A null
        // convertView makes the adapter inflate a new row for each position.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            texts.add(text(list.getAdapter().getView(i, null, list), textId));
        }
        return texts;
    }

    private static String text(View parent, int textId) {
        // Throws if the id is missing under parent or is not a TextView.
        return ((TextView) parent.findViewById(textId)).getText().toString();
    }

    private static String opened(Activity from) {
        // Throws a NullPointerException if the tap started no activity.
        return shadowOf(from).getNextStartedActivity().getDataString();
    }

    /** Taps the contact row with a mail app installed; asserts the mail to the help address. */
    private static void assertContactMails(MainActivity main, View row) {
        // Registers a mail activity for SENDTO mailto so the intent resolves and the app starts
        // it.
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "org.example.mail";
        mailApp.activityInfo.name = "org.example.mail.Compose";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
        AppRun.click(row);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        // The mail must carry exactly one recipient and the fixed feedback subject.
        assertEquals(asList("help@feedback.example"), asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertEquals("CYDEZA FEEDBACK V1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** The three feeds' alerts, newest first; the news feed holds one alone (Food hygiene ratings). */
    private static final List<String> ALL_ALERTS = asList(
            "Marlow Dairies recalls Strawberry Yogurt because of undeclared peanut",
            "Hearthside Seeded Rolls recalled: pieces of plastic",
            "New guidance on allergen information for loose foods",
            "Greenway recalls Veggie Pasta Bake because of undeclared egg",
            "Food hygiene ratings reach record high",
            "Oak Farm Pork Sausages recalled: salmonella");

    @Test
    public void foodAlertsMergeTheThreeFeedsNewestFirstAndOpenTheirLinks() {
        MainActivity main = open(OLIVIA, R.id.food_alerts_row);
        ListView alerts = main.findViewById(R.id.lv_alerts_feed);
        // All three feeds are fetched and merged into one list in ALL_ALERTS order.
        assertEquals(ALL_ALERTS, column(alerts, R.id.tv_alert_title));
        assertEquals("Salmonella has been found in one batch; about 2% of packs are affected.",
                column(alerts, R.id.tv_alert_description).get(5));
        // Tapping the first row's title opens that alert's own link.
        AppRun.click(alerts.getChildAt(0).findViewById(R.id.tv_alert_title));
        assertEquals("https://www.food.gov.uk/news-alerts/alert/fsa-aa-3101", opened(main));
    }

    /** Saves the options dialog with the given checkboxes toggled. */
    private static void toggleFeeds(MainActivity main, int... checkBoxes) {
        AppRun.click(main.findViewById(R.id.iv_alert_settings));
        Dialog options = ShadowDialog.getLatestDialog();
        for (int checkBox : checkBoxes) {
            // performClick toggles each box from its current state, so a second toggle of the same
            // box turns it back on.
            options.findViewById(checkBox).performClick();
        }
        // Saving through AppRun.click lets the refetch of the chosen feeds finish before the list
        // is read.
        AppRun.click(options.findViewById(R.id.save_options));
    }

    @Test
    public void aFeedTurnedOffIsNotFetched() {
        MainActivity main = open(OLIVIA, R.id.food_alerts_row);
        ListView alerts = main.findViewById(R.id.lv_alerts_feed);
        // With allergy alerts and news off, only the food alerts feed remains: items 1 and 5 of
        // ALL_ALERTS.
        toggleFeeds(main, R.id.cb_allergy_alerts, R.id.cb_news);
        assertEquals(asList(ALL_ALERTS.get(1), ALL_ALERTS.get(5)), column(alerts, R.id.tv_alert_title));

        // Turning off the last feed fetches nothing, so the list is empty and
        // no_alert_options_selected shows.
        toggleFeeds(main, R.id.cb_food_alerts);
        assertEquals(0, alerts.getAdapter().getCount());
        assertEquals(main.getString(R.string.no_alert_options_selected), text(main.getWindow().getDecorView(), R.id.tv_no_alerts));
    }

    private static Bitmap dot(CircleIndicator dots, int page) {
        // The bitmap behind one indicator dot, compared by identity against the indicator's shared
        // selected and unselected bitmaps.
        return ((BitmapDrawable) ((ImageView) dots.getChildAt(page)).getDrawable()).getBitmap();
    }

    @Test
    public void blogsListTheTipsAndOpenTheirLinksAndTheImportantLinksPageWithDots() {
        MainActivity main = open(OLIVIA, R.id.links_blogs_row);
        ListView blogs = main.findViewById(R.id.lv_blog_feeds);
        assertEquals(asList("Eating out with a coeliac child", "Reading a label in 30 seconds", "May contain: what it means"),
                column(blogs, R.id.tv_blog_title));
        // Item position 1 is passed with no view; the second tip opens its link.
        blogs.performItemClick(null, 1, 0);
        assertEquals("http://www.coeliac.org.uk/information-and-support/living-gluten-free/eating-out/", opened(main));

        ViewPager links = main.findViewById(R.id.fragment_blog_vp_important_links);
        CircleIndicator dots = main.findViewById(R.id.fragment_blog_ci_important_links);
        // One dot per important-links page, seven in all.
        assertEquals(7, dots.getChildCount());
        links.setCurrentItem(1);
        AppRun.settle();
        assertSame(((PageIndicator) dots).selected, dot(dots, 1));
        assertSame(((PageIndicator) dots).unselected, dot(dots, 0));
        // Only the pages the pager has laid out are searched, and the page whose logo comes from
        // logo_kings is tapped.
        for (int i = 0; i < links.getChildCount(); i++) {
            ImageView logo = links.getChildAt(i).findViewById(R.id.iv_important_image);
            if (shadowOf(logo.getDrawable()).getCreatedFromResId() == R.drawable.logo_kings) {
                AppRun.click(links.getChildAt(i));
            }
        }
        assertEquals("http://www.kcl.ac.uk/lsm/research/divisions/dns/projects/fodmaps/index.aspx", opened(main));
    }

    @Test
    public void guidanceNotesOpenTheNotesPage() throws Exception {
        MainActivity main = open(SAM, R.id.guidance_notes_row);
        assertTrue(shown(main) instanceof GuidanceNotesFragment);
        ListView notes = main.findViewById(R.id.lv_guidance_notes);
        assertEquals(asList("Using an adrenaline auto-injector", "Before your clinic visit"), column(notes, R.id.tv_blog_title));
        // Position 1 opens the second note's detail activity, whose web view loads a page from the
        // server.
        notes.performItemClick(null, 1, 0);
        Activity detail = AppRun.next(main);
        String url = shadowOf((WebView) detail.findViewById(R.id.activity_guidance_detail_webview)).getLastLoadedUrl();
        // The loaded URL is fetched directly to check the page holds that note's heading;
        // try-with-resources closes the stream.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(url, PostAPI.convertInputStreamToString(page).contains("<h1>Before your clinic visit</h1>"));
        }
    }

    @Test
    public void notificationsComeAPageAtATimeAsTheListScrollsAndOpenInADialog() {
        MainActivity main = open(OLIVIA, R.id.my_account_row, R.id.row_notifications);
        ListView notifications = main.findViewById(R.id.lv_my_notifications);
        // The first page holds 5 notifications.
        assertEquals(5, notifications.getAdapter().getCount());
        // Reaching the end fetches the next page; the empty third page ends the paging.
        for (int last : new int[] {4, 6, 6}) {
            notifications.setSelection(last);
            AppRun.settle();
            assertEquals(7, notifications.getAdapter().getCount());
        }
        assertEquals(View.GONE, main.findViewById(R.id.tv_no_notifications).getVisibility());
        // Tapping the last row opens its title and description in a dialog.
        notifications.performItemClick(null, 6, 0);
        AppRun.settle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Welcome to CydeZa", text(dialog, R.id.tv_dialog_title));
        assertEquals("Scan a barcode to see at once whether a product suits your family.", text(dialog, R.id.tv_dialog_description));

        MainActivity sam = open(SAM, R.id.my_account_row, R.id.row_notifications);
        // The SAM account has no notifications, so the empty message shows instead.
        assertEquals(View.VISIBLE, sam.findViewById(R.id.tv_no_notifications).getVisibility());
    }

    @Test
    public void aPushMessageShowsANotificationThatOpensMainActivityOnTheMessage() throws Exception {
        MainActivity main = (MainActivity) AppRun.logIn(OLIVIA[0], OLIVIA[1]);
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        Bundle message = new Bundle();
        message.putString("title", "Product recall");
        // A message with a title alone posts nothing; once body is added, the second message posts
        // the single notification.
        service.onMessageReceived(new RemoteMessage(message));
        message.putString("body", "Oat Biscuits now contain milk.");
        service.onMessageReceived(new RemoteMessage(message));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Product recall", shadowOf(posted.get(0)).getContentTitle().toString());

        // Sending the content intent starts MainActivity; the intent is then delivered to the
        // running main as a new intent.
        posted.get(0).contentIntent.send();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, tap);
        AppRun.settle();
        View alert = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The new intent makes the activity show the message's title and body in an alert dialog.
        assertEquals("Product recall", text(alert, R.id.errorModalTitle));
        assertEquals("Oat Biscuits now contain milk.", text(alert, R.id.errorModalMessage));
    }

    /** Increments a count as the app does, once per action; returns the rating prompt shown last. */
    private static AlertDialog count(Activity activity, int times, boolean scans) {
        for (int i = 0; i < times; i++) {
            // Each increment uses a new AppRater, so the counts must carry over between instances
            // for the prompt to appear.
            AppRater rater = new AppRater(activity);
            if (scans) {
                rater.incrementScansCount();
            } else {
                rater.incrementProductLikesCount();
            }
        }
        // This may be a dialog from an earlier call if this one showed none, which the identity
        // checks below rely on.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void contactUsMailsAndRatingOpensTheStoreAndTheCountsBringUpThePrompt() {
        MainActivity main = open(OLIVIA, R.id.row_help);
        assertContactMails(main, main.findViewById(R.id.row_contact_us));

        // Nine likes bring no new prompt; the tenth does.
        AlertDialog before = count(main, 9, false);
        AlertDialog prompt = count(main, 1, false);
        assertNotSame(before, prompt);
        assertTrue(prompt.isShowing());
        AppRun.click(prompt.getButton(AlertDialog.BUTTON_NEGATIVE));
        // Fourteen scans after the dismissal show nothing new, so the latest dialog is still the
        // old prompt; the fifteenth shows another.
        assertSame(prompt, count(main, 14, true));
        AlertDialog again = count(main, 1, true);
        assertNotSame(prompt, again);
        AppRun.click(again.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(STORE, opened(main));

        // The rate row on the help screen opens the same store address directly.
        AppRun.click(main.findViewById(R.id.row_rate_the_app));
        assertEquals(STORE, opened(main));
    }

    @Test
    public void theFeedbackRowOpensFeedbackWithItsContactAndRateButtons() {
        MainActivity main = open(OLIVIA, R.id.row_help, R.id.home_feedback);
        View feedback = shown(main).getView();
        // The feedback fragment repeats the contact and rate actions of the help rows, with the
        // same mail and store address.
        assertTrue(shown(main) instanceof FeedbackFragment);
        assertContactMails(main, feedback.findViewById(R.id.item_contact_us));
        AppRun.click(feedback.findViewById(R.id.item_rate_the_app));
        assertEquals(STORE, opened(main));
    }

    @Test
    public void theMenuShowsGuidanceNotesToEvelinaAccountsAndAlertsAndBlogsToTheOthers() {
        for (String[] account : asList(OLIVIA, SAM)) {
            MainActivity main = open(account);
            // Comparing by reference works because account is one of the two constant arrays.
            int evelina = account == SAM ? View.VISIBLE : View.GONE;
            int others = account == SAM ? View.GONE : View.VISIBLE;
            assertEquals(evelina, main.findViewById(R.id.guidance_notes_row).getVisibility());
            assertEquals(others, main.findViewById(R.id.food_alerts_row).getVisibility());
            assertEquals(others, main.findViewById(R.id.links_blogs_row).getVisibility());
        }
    }

    @Test
    public void theTabsAndBackMoveBetweenTheScreens() {
        MainActivity main = (MainActivity) AppRun.logIn(OLIVIA[0], OLIVIA[1]);
        // CAMERA is granted before the tabs are tapped so the scanner tab can show ScanFragment.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        int[] tabs = {R.id.iv_bar_search, R.id.iv_bar_scanner, R.id.iv_bar_shopping_list, R.id.iv_bar_home, R.id.iv_bar_favorites};
        Class<?>[] screens = {SearchProductFragment.class, ScanFragment.class, ShoppingListsFragment.class,
                HomeFragmentNew.class, FavoritesFragment.class};
        // tabs and screens are parallel arrays: each tap must show its fragment and mark its tab
        // selected.
        for (int i = 0; i < tabs.length; i++) {
            AppRun.click(main.findViewById(tabs[i]));
            assertSame(screens[i], shown(main).getClass());
            assertTrue(main.findViewById(tabs[i]).isSelected());
        }

        AppRun.click(main.findViewById(R.id.leftMenuBtn));
        AppRun.click(main.findViewById(R.id.links_blogs_row));
        assertSame(BlogsFragment.class, shown(main).getClass());
        // The blogs screen hides the tab bar; back returns to the last tab's FavoritesFragment and
        // shows the bar again.
        assertEquals(View.GONE, main.findViewById(R.id.tab_bar).getVisibility());
        main.onBackPressed();
        AppRun.settle();
        assertSame(FavoritesFragment.class, shown(main).getClass());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_bar).getVisibility());
    }
}
