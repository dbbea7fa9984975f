/*
 * Drives the shopping-list screens of MainActivity under Robolectric and checks both what is drawn
 * and what CydeZaServer's JSON data holds afterwards. Screens are found by fragment tag; child()
 * finds a row by a text wrapped in line breaks in AppRun.texts of each laid-out child, so only
 * rows currently on screen can be found. serverItems prints a list's items as ProductID/Status
 * pairs, e.g. "1/0 4/1 11/0", compared exactly. Most tests begin with listsTab, a fresh login; the
 * scrolling test instead changes the server's data before logging in.
 */
package com.cydeza.cydeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydeza.server.CydeZaServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The shopping-list jobs, run as the user does from the lists tab. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingListJobsTest {

    /**
     * Set by listsTab or by the scrolling test; shown() and the share intent read through it.
     */
    private MainActivity main;

    /** Logs olivia in and taps the lists tab; returns the lists screen. */
    private View listsTab() {
        // Each call logs in again, so calling listsTab twice in one test replaces main.
        main = (MainActivity) AppRun.logIn("olivia.hughes@example.org", "Olivia#2024");
        main.findViewById(R.id.iv_bar_shopping_list).performClick();
        AppRun.settle();
        // The returned view belongs to the fragment found by tag; it stays valid while that
        // fragment is shown.
        return main.getSupportFragmentManager().findFragmentByTag("ShoppingListsFragment").getView();
    }

    /** Taps the list of this name on the lists screen; returns the list's screen. */
    private View open(View lists, String name) {
        // child() fails with an AssertionError listing the screen's texts when no row shows the
        // name.
        child(lists.findViewById(R.id.shopList), name).performClick();
        AppRun.settle();
        return main.getSupportFragmentManager().findFragmentByTag("ShoppingListDetailFragment").getView();
    }

    /** The child of the list or grid that shows this text. */
    private static View child(View list, String text) {
        // Only children the view has laid out are searched, so a row scrolled out of sight is not
        // found.
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            View child = ((ViewGroup) list).getChildAt(i);
            // The text is matched with a line break on each side, so a name is not matched inside
            // a longer one.
            if (AppRun.texts(child).contains("\n" + text + "\n")) {
                return child;
            }
        }
        throw new AssertionError(text + " not in " + AppRun.texts(list));
    }

    private View item(View listScreen, String product) {
        return child(listScreen.findViewById(R.id.shopListList), product);
    }

    private boolean crossedOut(View listScreen, String product) {
        // Crossing out is read from the strike-through bit of the row text's paint flags.
        return (((TextView) item(listScreen, product).findViewById(R.id.shopListRowText)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
    }

    /** A finger on the row: down at the first x, moving through the others, up at the last. */
    private static void touch(View row, float... xs) {
        // All events share one down time and are spaced 16 ms apart; with two x values, e.g. 100,
        // 100, this is a tap with no movement.
        long start = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            // The first point is DOWN, the last UP and any between MOVE, all at y 20.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(start, start + i * 16, action, xs[i], 20, 0);
            row.dispatchTouchEvent(event);
            // Each event is recycled once dispatched, since obtain takes it from a shared pool.
            event.recycle();
        }
        AppRun.settle();
    }

    private static void swipeLeft(View row) {
        // A 40-pixel drag left from x 200, ending with the finger lifted at 160.
        touch(row, 200, 180, 160, 160);
    }

    private static JsonObject serverList(int id) {
        // Scans the server's lists for the id and returns null when none matches, which the delete
        // test asserts.
        for (JsonElement list : CydeZaServer.data().getAsJsonArray("ShoppingLists")) {
            if (list.getAsJsonObject().get("ShoppingListID").getAsInt() == id) {
                return list.getAsJsonObject();
            }
        }
        return null;
    }

    private static String serverItems(int listId) {
        StringBuilder items = new StringBuilder();
        // Throws a NullPointerException if the list id is absent.
        for (JsonElement item : serverList(listId).getAsJsonArray("Items")) {
            // The JSON values are appended as JSON text; numbers print bare, so product 4 with
            // status 1 gives "4/1".
            items.append(item.getAsJsonObject().get("ProductID")).append('/').append(item.getAsJsonObject().get("Status")).append(' ');
        }
        // Trim drops the trailing space left by the last pair.
        return items.toString().trim();
    }

    /** The texts of the view's visible text views, one line each, after a line break. */
    @Test
    public void listsTabShowsTheAccountsListsWithTheirItemCounts() {
        // Each list row shows its name, item count and last edit on successive lines; "Camping"
        // must not exist before the create test adds it.
        String screen = AppRun.texts(listsTab());
        assertTrue(screen, screen.contains("You have 2 shopping lists\n"));
        assertTrue(screen, screen.contains("\nWeekly shop\n3 items\nLast edited : 04/05/2024\n"));
        assertTrue(screen, screen.contains("\nParty\n1 item\n"));
        assertFalse(screen, screen.contains("Camping"));
    }

    @Test
    public void createsAListAndRefusesANameTheAccountHas() {
        View lists = listsTab();
        // The second name differs from an existing list only in letter case and is refused, so
        // case is ignored when comparing names.
        for (String name : new String[] {"Camping", "weekly SHOP"}) {
            lists.findViewById(R.id.first).performClick();
            Dialog popup = ShadowDialog.getLatestDialog();
            ((EditText) popup.findViewById(R.id.scanInputField)).setText(name);
            popup.findViewById(R.id.changePasswordSaveBtn).performClick();
            AppRun.settle();
        }
        assertEquals(main.getString(R.string.error_shopping_list_exists),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.errorModalMessage)).getText().toString());
        String screen = AppRun.texts(lists);
        assertTrue(screen, screen.contains("You have 3 shopping lists\n") && screen.contains("\nCamping\n0 items\n"));
        // The server ends with four lists, one more than before, while the screen counts only the
        // account's three.
        assertEquals(4, CydeZaServer.data().getAsJsonArray("ShoppingLists").size());
    }

    @Test
    public void deletesTheListsTickedInTheDeletePopup() {
        View lists = listsTab();
        // A list ticked in a cancelled popup is not deleted later.
        lists.findViewById(R.id.second).performClick();
        AppRun.settle();
        child(ShadowDialog.getLatestDialog().findViewById(R.id.shopListview), "Weekly shop").findViewById(R.id.rowWrap).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteCancelBtn).performClick();
        lists.findViewById(R.id.second).performClick();
        AppRun.settle();
        Dialog popup = ShadowDialog.getLatestDialog();
        View picker = popup.findViewById(R.id.shopListview);
        // Weekly shop is tapped twice, toggling it off again, so only Party is deleted.
        for (String name : new String[] {"Weekly shop", "Party", "Weekly shop"}) {
            child(picker, name).findViewById(R.id.rowWrap).performClick();
        }
        popup.findViewById(R.id.shopDeleteBtn).performClick();
        // Deleting asks for confirmation in a second dialog before anything changes.
        ShadowDialog.getLatestDialog().findViewById(R.id.shopListDeleteModalConfirmBtn).performClick();
        AppRun.settle();
        String screen = AppRun.texts(lists);
        assertTrue(screen, screen.contains("You have 1 shopping lists\n") && screen.contains("\nWeekly shop\n"));
        assertFalse(screen, screen.contains("Party"));
        assertNull(serverList(2));
        // The remaining list keeps its items unchanged on the server.
        assertEquals("1/0 4/1 11/0", serverItems(1));
    }

    private static boolean ticked(View row) {
        // The tick is read from the resource the checkbox drawable was made from.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_checkbox)).getDrawable()).getCreatedFromResId() == R.drawable.shop_checked;
    }

    @Test
    public void theDeletePopupTicksOnlyTheChosenListsAsItScrolls() {
        AppRun.freshServer();
        // Ten extra lists are copies of list 2 with new ids, names and no items, enough to make
        // the popup scroll.
        for (int id = 4; id <= 13; id++) { // more lists than the popup shows at once
            JsonObject list = serverList(2).deepCopy();
            list.addProperty("ShoppingListID", id);
            list.addProperty("ListName", "List " + id);
            list.add("Items", new JsonArray());
            CydeZaServer.data().getAsJsonArray("ShoppingLists").add(list);
        }
        // A fresh launch is logged in after the data change, so the app loads the extra lists.
        main = (MainActivity) AppRun.logIn(AppRun.launch(), "olivia.hughes@example.org", "Olivia#2024");
        main.findViewById(R.id.iv_bar_shopping_list).performClick();
        AppRun.settle();
        main.getSupportFragmentManager().findFragmentByTag("ShoppingListsFragment").getView().findViewById(R.id.second).performClick();
        AppRun.settle();
        ListView picker = ShadowDialog.getLatestDialog().findViewById(R.id.shopListview);
        child(picker, "Weekly shop").findViewById(R.id.rowWrap).performClick();
        // Scrolling far down recycles the rows, and no recycled row may show the tick made on
        // Weekly shop.
        picker.scrollListBy(5000);
        AppRun.settle();
        for (int i = 0; i < picker.getChildCount(); i++) {
            assertFalse(AppRun.texts(picker.getChildAt(i)), ticked(picker.getChildAt(i)));
        }
        // Back at the top, only the ticked list shows ticked.
        picker.scrollListBy(-5000);
        AppRun.settle();
        assertTrue(ticked(child(picker, "Weekly shop")));
        assertFalse(ticked(child(picker, "Party")));
    }

    @Test
    public void opensAListAndSharesItAsText() {
        View list = open(listsTab(), "Weekly shop");
        String screen = AppRun.texts(list);
        assertTrue(screen, screen.contains("\nWeekly shop\n") && screen.contains("\n3 items\n"));
        // Crossing out follows each item's status on the server, so the milk is drawn crossed out
        // and the bread is not.
        assertTrue(crossedOut(list, "Semi-Skimmed Milk"));
        assertFalse(crossedOut(list, "Wholemeal Bread"));
        assertTrue(screen, screen.contains("\nLightly Salted Rice Cakes\n"));
        list.findViewById(R.id.listshare).performClick();
        // Share starts a chooser whose wrapped intent carries the text to send.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Items are numbered from 1 in list order, one per line, each line ending in a break.
        assertEquals("(1) Wholemeal Bread\n(2) Semi-Skimmed Milk\n(3) Lightly Salted Rice Cakes\n", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void ticksItemsOffAndOnAndKeepsThemWhenDrawnAgainAndReopened() {
        View lists = listsTab();
        View list = open(lists, "Weekly shop");
        // A tap toggles an item: bread goes from open to ticked and milk from ticked to open,
        // written to the server as 1/1 and 4/0.
        touch(item(list, "Wholemeal Bread"), 100, 100);
        touch(item(list, "Semi-Skimmed Milk"), 100, 100);
        // Swiping another row makes the list draw its rows again, so the crossing out must come
        // from saved state.
        swipeLeft(item(list, "Lightly Salted Rice Cakes")); // draws the rows again
        assertTrue(crossedOut(list, "Wholemeal Bread"));
        assertFalse(crossedOut(list, "Semi-Skimmed Milk"));
        assertEquals("1/1 4/0 11/0", serverItems(1));
        // Going back and reopening loads the list again and must show the same ticks.
        main.goBack();
        AppRun.settle();
        list = open(lists, "Weekly shop");
        assertTrue(crossedOut(list, "Wholemeal Bread"));
        assertFalse(crossedOut(list, "Semi-Skimmed Milk"));
    }

    @Test
    public void deletesAnItemAfterSwipingItsRow() {
        View list = open(listsTab(), "Weekly shop");
        View bread = item(list, "Wholemeal Bread");
        // Swiping back right, from 160 to 200, hides the delete button again.
        swipeLeft(bread);
        touch(bread, 160, 180, 200, 200);
        assertEquals(View.GONE, bread.findViewById(R.id.shopListRowDeleteBtn).getVisibility());
        swipeLeft(bread);
        // A left swipe shows the info button as well as delete.
        assertEquals(View.VISIBLE, bread.findViewById(R.id.shopListRowInfoBtn).getVisibility());
        bread.findViewById(R.id.shopListRowDeleteBtn).performClick();
        // Deleting an item asks for confirmation as deleting a list does.
        ShadowDialog.getLatestDialog().findViewById(R.id.shopListDeleteModalConfirmBtn).performClick();
        AppRun.settle();
        String screen = AppRun.texts(list);
        assertTrue(screen, screen.contains("\n2 items\n"));
        assertFalse(screen, screen.contains("Wholemeal Bread"));
        assertTrue(crossedOut(list, "Semi-Skimmed Milk"));
        assertFalse(crossedOut(list, "Lightly Salted Rice Cakes"));
        // Product 1 is gone from the server list; the others keep their statuses.
        assertEquals("4/1 11/0", serverItems(1));
    }

    private View shown(String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Taps the row of the list view that shows this text. */
    private static void tapRow(View list, String text) {
        ListView rows = (ListView) list;
        View row = child(rows, text);
        int position = rows.getPositionForView(row);
        // The click carries the row's real position and adapter id, so the listener sees what a
        // tap would give.
        rows.performItemClick(row, position, rows.getItemIdAtPosition(position));
        AppRun.settle();
    }

    /** The latest message modal's text; closes it. */
    private static String modal() {
        // Reads the message before closing, since the close button dismisses the modal.
        Dialog modal = ShadowDialog.getLatestDialog();
        String message = ((TextView) modal.findViewById(R.id.errorModalMessage)).getText().toString();
        modal.findViewById(R.id.errorModalCloseBtn).performClick();
        AppRun.settle();
        return message;
    }

    /** Swipes the item's row and taps its info button; returns the product summary's view. */
    private View info(View list, String product) {
        // The info button is reached only after the row has been swiped.
        View row = item(list, product);
        swipeLeft(row);
        row.findViewById(R.id.shopListRowInfoBtn).performClick();
        AppRun.settle();
        return shown("ProductSummaryFragment");
    }

    @Test
    public void opensAnItemsProductFromItsInfoButton() {
        View list = open(listsTab(), "Weekly shop");
        assertEquals("Wholemeal Bread", ((TextView) info(list, "Wholemeal Bread").findViewById(R.id.pro_desc_txt)).getText().toString());

        // The next item's summary shows its own sugar.
        main.onBackPressed();
        AppRun.settle();
        assertEquals("0.1 teaspoons", ((TextView) info(list, "Lightly Salted Rice Cakes").findViewById(R.id.sugar_txt)).getText().toString());
    }

    @Test
    public void listsThatFailToReloadShowNoRowsTheyNoLongerHold() {
        View lists = listsTab();
        View list = open(lists, "Party");
        list.findViewById(R.id.shopListFavoritesBtnLayout).performClick();
        AppRun.settle();
        // Resetting the server ends the session while favourites are shown, so the add fails and
        // the lists cannot reload.
        CydeZaServer.reset(); // the session ends on the server while the favourites are shown
        tapRow(shown("FavoritesFragment").findViewById(R.id.favoritesList), "Honey and Almond Granola");
        // The error modal is closed; the list screen then shows no items and the lists tab no
        // lists.
        modal();
        String screen = AppRun.texts(list);
        assertTrue(screen, screen.contains("\n0 items\n") && !screen.contains("Fruit Gums"));
        main.goBack();
        AppRun.settle();
        screen = AppRun.texts(lists);
        assertTrue(screen, screen.contains("You have 0 shopping lists\n") && !screen.contains("Weekly shop"));
    }

    /** Types the keyword into the list's search and taps Go; returns the results list. */
    private View search(View list, String keyword) {
        // The list's own search opens a dialog whose Go runs a keyword search and shows the usual
        // results screen.
        list.findViewById(R.id.shopListSearchImage).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.shopListSearchInputField)).setText(keyword);
        search.findViewById(R.id.goButton).performClick();
        AppRun.settle();
        return shown("SearchKeywordResultFragment").findViewById(R.id.lv_products);
    }

    private static void pickList(String name) {
        // The list-picking modal appears after an add-to-list tap; tapping a name adds the product
        // to that list.
        tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.shopListSelectModalList), name);
    }

    @Test
    public void addsAProductFromItsSummaryOrAResultRowToThePickedList() {
        View list = open(listsTab(), "Weekly shop");
        info(list, "Wholemeal Bread").findViewById(R.id.summaryshop).performClick();
        AppRun.settle();
        pickList("Party");
        assertEquals(main.getString(R.string.success_product_added_to_shopping_list), modal());
        // The bread (product 1) is added after the party list's product 7.
        assertEquals("7/0 1/0", serverItems(2));
        main.goBack();
        AppRun.settle();
        child(search(list, "rice"), "Lightly Salted Rice Cakes").findViewById(R.id.productRowAddListBtn).performClick();
        AppRun.settle();
        pickList("Weekly shop");
        // Adding a product the list already holds shows an error and leaves the server list
        // unchanged.
        assertEquals(main.getString(R.string.error_item_already_in_shopping_list), modal());
        assertEquals("1/0 4/1 11/0", serverItems(1));
    }

    @Test
    public void addsProductsFromInsideAListThroughFavouritesScanAndSearch() {
        // Camera permission is granted first, since the scan screen is opened from inside the
        // list.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        View list = open(listsTab(), "Party");
        list.findViewById(R.id.shopListFavoritesBtnLayout).performClick();
        AppRun.settle();
        tapRow(shown("FavoritesFragment").findViewById(R.id.favoritesList), "Honey and Almond Granola");
        assertEquals(main.getString(R.string.success_product_added_to_shopping_list), modal());
        list.findViewById(R.id.shopListScanBtnLayout).performClick();
        AppRun.settle();
        shown("ScanFragment").findViewById(R.id.scanSearchImage).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.scanInputField)).setText("5012345001012");
        popup.findViewById(R.id.goButton).performClick();
        AppRun.settle();
        assertEquals(main.getString(R.string.success_product_added_to_shopping_list), modal());
        // Fruit Gums is already in the list, so the search result is refused.
        tapRow(search(list, "gums"), "Fruit Gums");
        assertEquals(main.getString(R.string.error_item_already_in_shopping_list), modal());
        String screen = AppRun.texts(list);
        assertTrue(screen, screen.contains("\n3 items\n") && screen.contains("\nHoney and Almond Granola\n") && screen.contains("\nWholemeal Bread\n"));
        // The two new products are appended in the order added: 13 from favourites, then 1 from
        // the scan.
        assertEquals("7/0 13/0 1/0", serverItems(2));
    }
}
