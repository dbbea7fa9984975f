/*
 * Drives MainActivity through product searches under Robolectric and checks each results screen
 * against the server's fixed data. Every test logs in afresh, then acts through helpers:
 * openSearch taps the search tab and keeps its SearchProductFragment, menu and ingredient work the
 * advanced menu and its dialogs, and shown() turns the newest fragment's count line and product
 * titles into one string compared exactly. The search field is set only by openSearch, so view,
 * menu, ingredient and typeAndSearch must be called after it. Row order and counts in the expected
 * strings come from the server's data.
 */
package com.cydeza.cydeza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;


import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The product search jobs, run as Olivia (profiles Olivia and Leo) from home, the search tab, the
 * results screen and the menu's Quick search, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    /**
     * Replaced before each test by the login, so no screen state carries from one test to the
     * next.
     */
    private MainActivity main;
    /**
     * Stays null until openSearch runs; view() reads through it and throws a NullPointerException
     * before that.
     */
    private SearchProductFragment search;

    @Before
    public void logIn() {
        // Each test starts from the screen this login leaves, where the home search field and the
        // tab bar can be found.
        main = (MainActivity) AppRun.logIn("olivia.hughes@example.org", "Olivia#2024");
    }

    /** Opens the search tab, which loads the account's profiles, all chosen. */
    private void openSearch() {
        // The tab's fragment is fetched by its tag; the cast fails if a fragment of another type
        // holds that tag.
        AppRun.click(main.findViewById(R.id.iv_bar_search));
        search = (SearchProductFragment) main.getSupportFragmentManager().findFragmentByTag("SearchProductFragment");
    }

    /**
     * Sends the item-click a tap would, with no row view and the position doubling as id, then
     * settles so the next read sees the outcome.
     */
    private static void pick(ListView list, int position) {
        list.performItemClick(null, position, position);
        AppRun.settle();
    }

    private <T extends View> T view(int id) {
        return search.getView().findViewById(id);
    }

    /**
     * Only the most recent dialog is searched, so each call must come after the dialog it targets
     * has been opened.
     */
    private static ListView dialogList(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** Opens the search screen's advanced menu row: 0 category, 1 exclude, 2 include, 3 clear. */
    private void menu(int row) {
        // The toggle is clicked only while the menu list is hidden, so several menu calls in one
        // test reuse the list already open.
        if (view(R.id.searchMenuListView).getVisibility() != View.VISIBLE) {
            AppRun.click(view(R.id.advancedSearch));
        }
        pick(view(R.id.searchMenuListView), row);
    }

    /**
     * Types into the exclude (menu row 1) or include (row 2) ingredient dialog, picks the first
     * ingredient the server finds and returns the names of those it found.
     */
    private String ingredient(int row, String typed) {
        // Row 1 is the exclude dialog and row 2 the include dialog, per the menu order above.
        menu(row);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.selectFromDropdown)).setText(typed);
        AppRun.settle();
        // The dropdown rows are read before the pick, so the returned names are those offered when
        // the pick was made.
        String found = rows(dialogList(R.id.dropDownListView), 0);
        pick(dialogList(R.id.dropDownListView), 0);
        return found;
    }

    /** The texts of a list's rows (as its adapter draws them; rows without the text left out), joined with ", ". */
    private static String rows(AbsListView list, int textId) {
        // Rows are built fresh from the adapter rather than read from laid-out children, so rows
        // scrolled off screen count too.
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // A textId of 0 means each row is itself a TextView, as in the ingredient dropdown.
            TextView text = textId == 0 ? (TextView) row : row.findViewById(textId);
            // Rows without the id are skipped, but a found view with empty text still adds an
            // empty entry, which is why the menu reads "Category: None selected, Honey, Oats, "
            // with a trailing separator.
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return String.join(", ", texts);
    }

    private SearchKeywordResultFragment results() {
        // Assumes the results screen is the last fragment in the manager, which holds right after
        // a search or a filter pick.
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        return (SearchKeywordResultFragment) fragments.get(fragments.size() - 1);
    }

    /** The results screen's count line, then the names of the products it lists. */
    private String shown() {
        // The count line and the titles are joined by ": ", e.g. "water: 2 items: Still Spring
        // Water, Tuna Chunks in Spring Water"; with no keyword or filter the line starts at "7
        // items".
        View screen = results().getView();
        return ((TextView) screen.findViewById(R.id.textView2)).getText() + ": "
                + rows(screen.findViewById(R.id.lv_products), R.id.productRowTitle);
    }

    /** Picks an option of one of the results screen's filters. */
    private void filter(int filterId, int option) {
        // Opens the filter's dialog on the current results screen and picks the option at that
        // index in its list.
        AppRun.click(results().getView().findViewById(filterId));
        pick(dialogList(R.id.list_filters), option);
    }

    /**
     * The field is settled before Search is tapped, so any reaction to the typed text has run
     * first.
     */
    private void typeAndSearch(String keyword) {
        ((EditText) view(R.id.searchInputField)).setText(keyword);
        AppRun.settle();
        AppRun.click(view(R.id.searchButton));
    }

    /** Presses and releases a hardware Enter in the field. */
    private static void enter(EditText field) {
        // Both the down and the up event are sent, as a real key press does; the test below relies
        // on this pair running exactly one search.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        AppRun.settle();
    }

    @Test
    public void searchesByKeywordFromHomeAndTheSearchScreen() {
        // The home field's IME Go action starts a search without opening the search tab.
        EditText home = main.findViewById(R.id.et_search_home);
        home.setText("water");
        home.onEditorAction(EditorInfo.IME_ACTION_GO);
        AppRun.settle();
        assertEquals("water: 2 items: Still Spring Water, Tuna Chunks in Spring Water", shown());
        ListView list = results().getView().findViewById(R.id.lv_products);
        // Rows are built from the adapter by position; position 1 is the tuna row and position 0
        // the water row.
        View tuna = list.getAdapter().getView(1, null, list);
        assertEquals("0.0 tsp sugar", ((TextView) tuna.findViewById(R.id.productRowNumLikesText)).getText().toString());
        // The shadow reports which drawable resource the smiley image was made from, which tells
        // unsuitable from suitable.
        assertEquals(R.drawable.unsuitable_icon, shadowOf(((ImageView) tuna.findViewById(R.id.iv_smiley)).getDrawable()).getCreatedFromResId());
        View water = list.getAdapter().getView(0, null, list);
        assertEquals(R.drawable.suitable_icon, shadowOf(((ImageView) water.findViewById(R.id.iv_smiley)).getDrawable()).getCreatedFromResId());
        // One hardware Enter runs one search.
        home.setText("Kernel");
        // Enter on the home field replaces the earlier results with the new keyword's.
        enter(home);
        assertEquals("Kernel: 2 items: Honey and Almond Granola, Lightly Salted Rice Cakes", shown());

        openSearch();
        // Typing in the search tab and tapping Search puts the keyword in front of the count line.
        typeAndSearch("bis");
        assertEquals("bis: 1 items: Oat Digestive Biscuits", shown());
        ((EditText) view(R.id.searchInputField)).setText("ketchup");
        enter(view(R.id.searchInputField));
        assertEquals("ketchup: 1 items: Tomato Ketchup", shown());
        // The keyboard's Done, which passes no key event, searches too.
        ((EditText) view(R.id.searchInputField)).setText("bread");
        ((EditText) view(R.id.searchInputField)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppRun.settle();
        assertEquals("bread: 1 items: Wholemeal Bread", shown());
        // A keyword with no matches opens a message dialog rather than a results list.
        typeAndSearch("xyz");
        assertEquals("No products found !", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pro_name)).getText().toString());
    }

    @Test
    public void suggestsCategoryGroupsAndSearchesThePickedOne() {
        openSearch();
        EditText field = view(R.id.searchInputField);
        // Typed in two steps, so the suggestions for "gran" follow an earlier "gra".
        field.setText("gra");
        AppRun.settle();
        field.setText("gran");
        AppRun.settle();
        ListView suggestions = view(R.id.autoFillListView);
        // rows() drops rows that lack textView1, so these two texts are not necessarily at
        // positions 0 and 1; position 2 is the Drinks group row.
        assertEquals(" in Food cupboard,  in Drinks", rows(suggestions, R.id.textView1));
        pick(suggestions, 2);
        assertEquals("1 items: Instant Coffee Granules", shown());
        // The picked group holds for that search only.
        AppRun.click(view(R.id.searchButton));
        // The same field then searches every product in all categories, showing that the group did
        // not stick.
        assertEquals("7 items: Honey and Almond Granola, Instant Coffee Granules, Lightly Salted Rice Cakes, "
                + "Oat Digestive Biscuits, Still Spring Water, Tomato Ketchup, Wholemeal Bread", shown());

        // A keyword typed after a picked suggestion is searched, not the picked one.
        typeAndSearch("bread");
        assertEquals("bread: 1 items: Wholemeal Bread", shown());

        // Back on the search tab after a search, a typed keyword is suggested for again.
        openSearch();
        ((EditText) view(R.id.searchInputField)).setText("gran");
        AppRun.settle();
        // The suggestions list is checked visible again after returning to the tab.
        assertEquals(View.VISIBLE, view(R.id.autoFillListView).getVisibility());
        assertEquals(" in Food cupboard,  in Drinks", rows(view(R.id.autoFillListView), R.id.textView1));
    }

    @Test
    public void browsesCategoriesFromHomeAndTheSearchScreen() {
        // The home browse opens a category dialog; the first pick opens a level whose rows are
        // read next.
        AppRun.click(main.findViewById(R.id.fragment_home_tv_browse));
        pick(dialogList(R.id.categoryListView), 0);
        // The rows' category_name texts are read from the same dialog after the first pick.
        assertEquals("All Bakery, Bread, Biscuits and cakes", rows(dialogList(R.id.categoryListView), R.id.category_name));
        pick(dialogList(R.id.categoryListView), 2);
        assertEquals("1 items: Oat Digestive Biscuits", shown());

        openSearch();
        menu(0);
        // Position 4 then 0 selects Drinks, which becomes the menu's first row description.
        pick(dialogList(R.id.categoryListView), 4);
        pick(dialogList(R.id.categoryListView), 0);
        // The row is built with a null parent just to read its text.
        assertEquals("Category: Drinks", ((TextView) ((ListView) view(R.id.searchMenuListView)).getAdapter()
                .getView(0, null, null).findViewById(R.id.descTextView)).getText().toString());
        AppRun.click(view(R.id.searchButton));
        assertEquals("2 items: Instant Coffee Granules, Still Spring Water", shown());
    }

    @Test
    public void filtersByIncludedAndExcludedIngredientsAndKeepsRecentPicks() {
        openSearch();
        // The include row is picked first, then the exclude row; both picks appear in the menu
        // rows that follow.
        assertEquals("Oats", ingredient(2, "oat"));
        assertEquals("Honey", ingredient(1, "hon"));
        assertEquals("Category: None selected, Honey, Oats, ", rows(view(R.id.searchMenuListView), R.id.descTextView));
        AppRun.click(view(R.id.searchButton));
        // Including Oats and excluding Honey leaves only the biscuits.
        assertEquals("1 items: Oat Digestive Biscuits", shown());

        // The include dialog offers the recent pick; picking it again is refused.
        menu(2);
        ListView recents = dialogList(R.id.recentsListView);
        // The adapter items are plain strings; index 1 is the recent Oats pick.
        assertEquals("Oats", recents.getAdapter().getItem(1));
        pick(recents, 1);
        // Picking an already-included ingredient shows an alert with this message instead of
        // adding it again.
        assertEquals(main.getString(R.string.ingredient_already_included),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void searchesForTheChosenProfiles() {
        openSearch();
        typeAndSearch("water");
        // With both profiles chosen only the water suitable for both is listed.
        assertEquals("water: 1 items: Still Spring Water", shown());

        AppRun.click(view(R.id.profileTxt));
        ListView profiles = dialogList(R.id.profilesListView);
        ((CheckBox) profiles.getAdapter().getView(0, null, profiles).findViewById(R.id.categoryUserCheckBox)).setChecked(false);
        AppRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.backButton));
        // With the first profile unticked, the profile text names only the remaining one, and the
        // tuna is listed too.
        assertEquals("Leo", ((TextView) view(R.id.profileTxt)).getText().toString());
        typeAndSearch("water");
        assertEquals("water: 2 items: Still Spring Water, Tuna Chunks in Spring Water", shown());
    }

    @Test
    public void clearsTheFieldsAndFilters() {
        openSearch();
        // Sets a category and an exclusion and types a keyword so that clear has something to
        // reset.
        menu(0);
        pick(dialogList(R.id.categoryListView), 4);
        pick(dialogList(R.id.categoryListView), 0);
        ingredient(1, "cof");
        ((EditText) view(R.id.searchInputField)).setText("water");
        menu(3);
        // The clear row resets the category to "None selected", both ingredient rows to "None" and
        // empties the field.
        assertEquals("Category: None selected, None, None, ", rows(view(R.id.searchMenuListView), R.id.descTextView));
        assertEquals("", ((EditText) view(R.id.searchInputField)).getText().toString());
        AppRun.click(view(R.id.searchButton));
        assertEquals("7 items: Honey and Almond Granola, Instant Coffee Granules, Lightly Salted Rice Cakes, "
                + "Oat Digestive Biscuits, Still Spring Water, Tomato Ketchup, Wholemeal Bread", shown());
    }

    @Test
    public void recordsSearchesInTheHistoryRunsOneAgainAndClearsThem() {
        openSearch();
        // The first search has no exclusion; the exclusion is added before the second.
        typeAndSearch("bis");
        ingredient(1, "tun");
        typeAndSearch("water");

        AppRun.click(view(R.id.searchHistoryButton));
        ListView history = dialogList(R.id.historyListview);
        // History lists newest first, so "water" precedes "bis".
        assertEquals("water, bis", rows(history, R.id.pNameView));
        // Only the water search had Tuna excluded, so the bis entry gives the empty text after the
        // comma.
        assertEquals("Tuna, ", rows(history, R.id.excludeTextView));
        // Each entry lists both profiles, giving four names for two entries.
        assertEquals("Olivia, Leo, Olivia, Leo", rows(history, R.id.profilesTextView));
        // Position 1 is the older bis search, rerun with its own settings.
        pick(history, 1);
        assertEquals("1 items: Oat Digestive Biscuits", shown());
        // The results screen's filters re-run the search picked from the history.
        filter(R.id.tv_category_products_filter, 0);
        assertEquals("Bakery: 1 items: Oat Digestive Biscuits", shown());

        AppRun.click(view(R.id.searchHistoryButton));
        // Clearing is confirmed by a toast; opening history again when empty shows a different
        // toast and no list.
        AppRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.clearButtton));
        assertEquals(main.getString(R.string.search_history_removed), ShadowToast.getTextOfLatestToast());
        AppRun.click(view(R.id.searchHistoryButton));
        assertEquals(main.getString(R.string.search_history_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filtersTheResultsByCategoryProfileSugarAndRecency() {
        openSearch();
        // Searching with nothing set lists everything, and the filters narrow that set.
        AppRun.click(view(R.id.searchButton));
        // Each filter pick prefixes its choice to the count line, and successive filters combine.
        filter(R.id.tv_category_products_filter, 2);
        assertEquals("Food cupboard: 3 items: Honey and Almond Granola, Lightly Salted Rice Cakes, Tomato Ketchup", shown());
        // Choosing one profile brings in the tuna, which the two profiles together exclude.
        filter(R.id.tv_sort_by_profile_filter, 2);
        assertEquals("Leo: 4 items: Honey and Almond Granola, Lightly Salted Rice Cakes, Tomato Ketchup, "
                + "Tuna Chunks in Spring Water", shown());
        // Option 1 of the sugar filter keeps products shown as "Zero".
        filter(R.id.tv_sugar_products_filter, 1);
        assertEquals("Zero: 2 items: Lightly Salted Rice Cakes, Tuna Chunks in Spring Water", shown());
        // Option 1 of the recency filter keeps products updated in the last 30 days.
        filter(R.id.tv_sort_by_listed_products_filter, 1);
        assertEquals("Updates - Last 30 days: 2 items: Honey and Almond Granola, Lightly Salted Rice Cakes", shown());
        // Tapping the chosen profile again leaves no profile chosen.
        filter(R.id.tv_sort_by_profile_filter, 2);
        assertEquals("2 items: Lightly Salted Rice Cakes, Tuna Chunks in Spring Water", shown());
    }

    @Test
    public void opensReadyMadeSearchesFromTheMenu() {
        // The side menu's Quick search row shows saved searches in a grid read through
        // searchName1.
        AppRun.click(main.findViewById(R.id.leftMenuBtn));
        AppRun.click(main.findViewById(R.id.quick_search_row));
        AbsListView lists = main.findViewById(R.id.savedSearchList);
        assertEquals("Low sugar breakfast, Lunchbox ideas", rows(lists, R.id.searchName1));
        // Clicking the built item view opens that saved search's results with its name as the
        // title.
        AppRun.click(lists.getAdapter().getView(0, null, lists));
        assertEquals("Low sugar breakfast", ((TextView) results().getView().findViewById(R.id.title_text_view)).getText().toString());
        assertEquals("3 items: Wholemeal Bread, Semi-Skimmed Milk, Greek Style Natural Yogurt", shown());
    }

    @Test
    public void runsAPopularSearch() {
        openSearch();
        // Popular searches reuse the history dialog's list view, with texts in
        // displayNameTextView.
        AppRun.click(view(R.id.popularSearchButton));
        ListView popular = dialogList(R.id.historyListview);
        assertEquals("Chocolate, Snacks with oats, Drinks", rows(popular, R.id.displayNameTextView));
        // Position 1 is the oats search, and a category filter on its results keeps its terms.
        pick(popular, 1);
        assertEquals("1 items: Honey and Almond Granola", shown());
        filter(R.id.tv_category_products_filter, 2);
        assertEquals("Food cupboard: 1 items: Honey and Almond Granola", shown());
    }
}
