/*
 * Runs the product features end to end under Robolectric. Each test logs in through AppRun, then
 * drives MainActivity's views, simulated permission grants and simulated barcode results. It
 * checks both what screens and dialogs show and what CydeZaServer's data holds afterwards. The
 * helpers build on one another: until polls with settle plus 100 ms looper steps, open waits for a
 * fragment class in the main container, and scanned chains openScanner, scan and summary. A
 * MediaPlayer info provider counts beeps, and some tests edit the server data directly so that a
 * request fails.
 */
package com.cydeza.cydeza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cydeza.server.CydeZaServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The scanner, the product screens, likes, favourites, sharing and questions, run as the user does
 * as olivia.hughes (profiles Olivia Hughes and Leo Hughes) against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductJobsTest {

    private static final String CHOCOLATE_BAR = "5012345003030"; // product 3: Olivia's lactose, two notes
    private static final String BREAD = "5012345001012"; // product 1: suits both, one note, liked, favourite
    private static final String BISCUITS = "5012345002026"; // product 2: suits both, no notes
    /**
     * Not among the server's products, so scanning or typing it leads to ScanFailurePopup.
     */
    private static final String UNKNOWN = "4006381333931";

    private MainActivity main;
    /**
     * Number of times MediaPlayer asked for media info; scans from the camera are expected to add
     * one each, while typed barcodes add none.
     */
    private int beeps;

    @Before
    public void logIn() {
        // Static fields keep their values from an earlier test in the same run, so both are
        // cleared before logging in.
        CydeZaApplication.detailsLoaded = false;
        ProductSummaryFragment.fromScan = false;
        // The provider runs each time a media source is set; returning a default MediaInfo lets
        // playback go ahead instead of failing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            beeps++;
            return new ShadowMediaPlayer.MediaInfo();
        });
        // The cast holds only if login ends on MainActivity.
        main = (MainActivity) AppRun.logIn("olivia.hughes@example.org", "Olivia#2024");
    }

    /** Settles the app, drawing frames, until the condition holds (or ten seconds have passed). */
    private static void until(BooleanSupplier done) {
        // The loop never fails by itself; after ten seconds it simply returns, and the caller's
        // assertion reports the failure. Each pass settles the app, then advances the main looper
        // clock by 100 ms so delayed posts also run.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            AppRun.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.mainSwitchingFragmentContainer);
    }

    private <T extends Fragment> T open(Class<T> screen) {
        // If the screen never appears, cast throws for another fragment type and returns null when
        // the container is empty.
        until(() -> screen.isInstance(current()));
        return screen.cast(current());
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static JsonObject account() {
        // The first account is the one logged in here; its arrays hold product IDs.
        return CydeZaServer.data().getAsJsonArray("Accounts").get(0).getAsJsonObject();
    }

    private static JsonObject product(int id) {
        // Looks products up by position, id - 1 (product 3 is at index 2), so it is right only
        // while the array stays in ID order; the like test keeps its own references before it
        // removes and re-adds entries.
        return CydeZaServer.data().getAsJsonArray("Products").get(id - 1).getAsJsonObject();
    }

    private static String ids(String key) {
        return account().getAsJsonArray(key).toString();
    }

    private static String scanHistory() {
        // Scan history under account key "1", with the latest scan first, e.g. "[1,3,13,4,9]"
        // after scanning bread following the chocolate bar.
        return CydeZaServer.data().getAsJsonObject("ScanHistory").get("1").toString();
    }

    /** The system's permission screen over the app: the user allows what the app asked for, and the app comes back. */
    private void allow(String permission) {
        // The permission request appears as a started activity; the test checks that it asked for
        // exactly this one permission before granting it.
        Intent asked = shadowOf(main).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.getAction());
        assertArrayEquals(new String[] {permission}, asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        // Pausing before the result and resuming after it mirrors the lifecycle the app sees while
        // the system dialog covers it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {permission})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {PackageManager.PERMISSION_GRANTED}));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        AppRun.settle();
    }

    private ScanFragment openScanner() {
        // The scanner tab first asks for CAMERA, and the scan screen is looked for only after the
        // grant.
        main.findViewById(R.id.iv_bar_scanner).performClick();
        allow(Manifest.permission.CAMERA);
        return open(ScanFragment.class);
    }

    private ZXingScannerView camera() {
        return main.findViewById(R.id.zxing_barcode_scanner);
    }

    /** As the camera's decoder does on the main thread: takes the handler, stops the preview, hands it the barcode. */
    private void scan(String barcode) {
        ZXingScannerView view = camera();
        // Posted to the main looper, as the decoder does, rather than called directly. Clearing
        // mResultHandler first means a second result cannot arrive until the app sets a handler
        // again, and the known/unknown scan test checks that it does.
        new Handler(Looper.getMainLooper()).post(() -> {
            ZXingScannerView.ResultHandler handler = ReflectionHelpers.getField(view, "mResultHandler");
            ReflectionHelpers.setField(view, "mResultHandler", null);
            view.stopCameraPreview();
            handler.handleResult(new Result(barcode, null, null, BarcodeFormat.EAN_13));
        });
        AppRun.settle();
    }

    private ProductSummaryFragment summary() {
        ProductSummaryFragment summary = open(ProductSummaryFragment.class);
        // A summary counts as ready only once both the profile tiles in innerLay and the product
        // image are present.
        until(() -> ((ViewGroup) summary.getView().findViewById(R.id.innerLay)).getChildCount() > 0
                && ((ImageView) summary.getView().findViewById(R.id.proimage)).getDrawable() != null);
        return summary;
    }

    private ProductSummaryFragment scanned(String barcode) {
        openScanner();
        scan(barcode);
        return summary();
    }

    private FavoritesFragment favourites() {
        main.findViewById(R.id.iv_bar_favorites).performClick();
        FavoritesFragment favourites = open(FavoritesFragment.class);
        until(() -> ((ListView) favourites.getView().findViewById(R.id.favoritesList)).getChildCount() > 0);
        return favourites;
    }

    private static View row(FavoritesFragment favourites, int position) {
        ListView list = favourites.getView().findViewById(R.id.favoritesList);
        return list.getChildAt(position);
    }

    private ProductSummaryFragment openFavourite(int position) {
        FavoritesFragment favourites = favourites();
        ListView list = favourites.getView().findViewById(R.id.favoritesList);
        // Position and row id are both passed as the list position.
        list.performItemClick(row(favourites, position), position, position);
        return summary();
    }

    private static void click(Fragment screen, int id) {
        screen.getView().findViewById(id).performClick();
        AppRun.settle();
    }

    /** The texts on the screen once a frame has been drawn. */
    private static String text(Fragment screen) {
        // Idling 100 ms first lets pending layout and posted updates land before the texts are
        // collected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return AppRun.texts(screen.getView());
    }

    private static String text(Dialog dialog) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return AppRun.texts(dialog.getWindow().getDecorView());
    }

    @Test
    public void scanKnownAndUnknownBarcodes() {
        ProductSummaryFragment summary = scanned(CHOCOLATE_BAR);
        // One camera scan gives one beep, and the scanned product is placed at the front of the
        // history: "[3,13,4,9]".
        assertEquals(1, beeps);
        assertTrue(text(summary).contains("Milk Chocolate Hazelnut Bar"));
        assertEquals("[3,13,4,9]", scanHistory());

        click(summary, R.id.backbtn);
        ScanFragment scanner = open(ScanFragment.class);
        scan(UNKNOWN);
        until(() -> dialog() instanceof ScanFailurePopup && dialog().isShowing());
        Dialog failure = dialog();
        assertTrue(text(failure).contains("Sorry, we could not find this barcode."));
        failure.findViewById(R.id.returnScan).performClick();
        AppRun.settle();
        assertFalse(failure.isShowing());
        // After returnScan the scan fragment must be the camera's result handler again, or the
        // next scan would go nowhere.
        assertEquals(scanner, ReflectionHelpers.getField(camera(), "mResultHandler"));

        scan(BREAD);
        summary();
        assertEquals("[1,3,13,4,9]", scanHistory());
        click(current(), R.id.backbtn);
        open(ScanFragment.class);
        scan(UNKNOWN);
        until(() -> dialog() instanceof ScanFailurePopup && dialog().isShowing());
        dialog().findViewById(R.id.alternatives).performClick();
        open(SearchProductFragment.class);
        // Four camera scans (chocolate, unknown, bread, unknown) give four beeps, unknown barcodes
        // included.
        assertEquals(4, beeps);
    }

    @Test
    public void typeBarcodeInScanPopup() {
        ScanFragment scanner = openScanner();
        click(scanner, R.id.scanSearchImage);
        Dialog popup = dialog();
        assertTrue(popup instanceof ScanPopup);
        EditText field = popup.findViewById(R.id.scanInputField);
        field.setText(UNKNOWN);
        // IME_ACTION_DONE submits the field just as the go button does below.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        until(() -> dialog() instanceof ScanFailurePopup && dialog().isShowing());
        assertFalse(popup.isShowing());
        dialog().findViewById(R.id.returnScan).performClick();

        click(scanner, R.id.scanSearchImage);
        popup = dialog();
        ((EditText) popup.findViewById(R.id.scanInputField)).setText(BREAD);
        popup.findViewById(R.id.goButton).performClick();
        assertTrue(text(summary()).contains("Wholemeal Bread"));
        assertFalse(popup.isShowing());
        // Only typed barcodes were used, so no beep is expected.
        assertEquals(0, beeps);
    }

    @Test
    public void productSummaryShowsSuitabilityPerProfile() {
        ProductSummaryFragment summary = scanned(CHOCOLATE_BAR);
        String shown = text(summary);
        // The whole text is the assertion message, so a failure shows what was on screen.
        assertTrue(shown, shown.contains("14.0 teaspoons") && shown.contains("20 likes"));
        ViewGroup tiles = summary.getView().findViewById(R.id.innerLay);
        // There is one tile per profile; only the first, with id product_allergy, opens
        // AllergyPopup, and the second profile's tile must not.
        assertEquals(2, tiles.getChildCount());
        View olivia = tiles.getChildAt(0);
        assertEquals(R.id.product_allergy, olivia.getId());
        assertTrue(AppRun.texts(tiles.getChildAt(1)).contains("Leo"));
        assertNotNull(((ImageView) summary.getView().findViewById(R.id.proimage)).getDrawable());

        tiles.getChildAt(1).performClick();
        assertFalse(dialog() instanceof AllergyPopup);
        olivia.performClick();
        Dialog popup = dialog();
        assertTrue(popup instanceof AllergyPopup);
        String listed = text(popup);
        // "Milk\n" matches an ingredient line of its own rather than the "Milk" inside the product
        // name.
        assertTrue(listed, listed.contains("Olivia Hughes") && listed.contains("Milk\n") && listed.contains("Whey powder"));
    }

    @Test
    public void ingredientsNutritionAndNotesScreens() {
        ProductSummaryFragment summary = openFavourite(0);
        click(summary, R.id.ingredientsclose);
        ProductIngredientsFragment ingredients = open(ProductIngredientsFragment.class);
        assertTrue(text(ingredients).contains("Wholemeal Wheat Flour, Water, Yeast"));
        click(ingredients, R.id.itemised);
        String itemised = text(ingredients);
        // The itemised view lists ingredients one by one in place of the comma-joined sentence.
        assertTrue(itemised, itemised.contains("Wheat flour") && !itemised.contains("Wholemeal Wheat Flour, Water"));

        click(ingredients, R.id.nutritionclose);
        ProductNutritionFragment nutrition = open(ProductNutritionFragment.class);
        String table = text(nutrition);
        assertTrue(table, table.contains("Per slice (40g)") && table.contains("Energy"));

        click(nutrition, R.id.expertclose);
        ProductExpertNotesFragment notes = open(ProductExpertNotesFragment.class);
        String note = text(notes);
        assertTrue(note, note.contains("a good source of fibre") && note.contains("Last edited : 14/05/2024"));

        // A product without notes: the summary's notes control leaves the summary as it is.
        click(notes, R.id.backbtn);
        ProductSummaryFragment biscuits = scanned(BISCUITS);
        click(biscuits, R.id.expertclose);
        // The current fragment is unchanged, so no notes screen replaced it.
        assertEquals(biscuits, current());

        // Left with the device's Back, a scanned product's summary gives way to the next one's notes.
        main.onBackPressed();
        open(ScanFragment.class);
        scan(CHOCOLATE_BAR);
        click(summary(), R.id.expertclose);
        // Here the notes control does open the notes screen.
        assertTrue(current() instanceof ProductExpertNotesFragment);
    }

    @Test
    public void likeAndUnlikeFromSummaryAndRow() {
        ProductSummaryFragment bread = openFavourite(0);
        // Bread starts liked at 12. prolike unlikes it (11, leaving "[11]"), then the like text
        // likes it again, appending 1 to give "[11,1]".
        assertTrue(text(bread).contains("12 likes"));
        click(bread, R.id.prolike);
        until(() -> text(bread).contains("11 likes"));
        assertEquals(11, product(1).get("TotalLikeCount").getAsInt());
        assertEquals("[11]", ids("LikedProductIDs"));
        click(bread, R.id.pro_like_txt);
        until(() -> text(bread).contains("12 likes"));
        assertEquals("[11,1]", ids("LikedProductIDs"));

        FavoritesFragment favourites = favourites();
        View granola = row(favourites, 1);
        // Row 1 is product 13 at 11 likes and not yet liked; a tap raises it to 12 and appends 13.
        assertTrue(AppRun.texts(granola).contains("11 likes"));
        granola.findViewById(R.id.productRowLikeBtn).performClick();
        until(() -> AppRun.texts(granola).contains("12 likes"));
        assertEquals(12, product(13).get("TotalLikeCount").getAsInt());
        assertEquals("[11,1,13]", ids("LikedProductIDs"));

        // A like refused by the server (the product withdrawn meanwhile) changes nothing, and the
        // next tap after its return acts on the state shown.
        JsonArray products = CydeZaServer.data().getAsJsonArray("Products");
        JsonObject granolaData = product(13);
        products.remove(granolaData);
        AppRun.click(granola.findViewById(R.id.productRowLikeBtn));
        // The refused like leaves the row at 12.
        assertTrue(AppRun.texts(granola).contains("12 likes"));
        products.add(granolaData);
        ProductSummaryFragment again = openFavourite(0);
        JsonObject breadData = product(1);
        products.remove(breadData);
        // This tap is refused while bread is gone; the next tap, after restoring it, must still
        // unlike from 12 to 11, which shows the refusal did not flip the local state.
        click(again, R.id.prolike);
        products.add(breadData);
        click(again, R.id.prolike);
        until(() -> text(again).contains("11 likes"));
        // breadData is used because re-adding moved bread to the end of the array, where
        // product(1) would no longer find it.
        assertEquals(11, breadData.get("TotalLikeCount").getAsInt());
    }

    @Test
    public void favouriteFromSummaryListAndRemove() {
        ProductSummaryFragment summary = scanned(CHOCOLATE_BAR);
        click(summary, R.id.summaryfav);
        until(() -> dialog() instanceof AddedToPopup);
        assertTrue(text(dialog()).contains("Added to Favourites"));
        // The chocolate bar (3) is appended after the two existing favourites.
        assertEquals("[1,13,3]", ids("FavouriteProductIDs"));

        FavoritesFragment favourites = favourites();
        until(() -> text(favourites).contains("You have 3 favourites"));
        assertTrue(text(favourites).contains("Milk Chocolate Hazelnut Bar"));
        // Row 0 is the bread. Removing it needs the confirm modal, after which the count drops
        // from 3 to 2 and the ids become "[13,3]".
        row(favourites, 0).findViewById(R.id.productRowFaveBtn).performClick();
        Dialog confirm = dialog();
        confirm.findViewById(R.id.confirmModalConfirmBtn).performClick();
        until(() -> text(favourites).contains("You have 2 favourites"));
        assertFalse(text(favourites).contains("Wholemeal Bread"));
        assertEquals("[13,3]", ids("FavouriteProductIDs"));
    }

    @Test
    public void shareProductAfterStoragePermission() {
        ProductSummaryFragment summary = scanned(CHOCOLATE_BAR);
        click(summary, R.id.summaryshare);
        // Sharing asks for storage permission first; the chooser is expected only after the grant.
        allow(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Check this product on CydeZa: Milk Chocolate Hazelnut Bar", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is shared as a media-store content URI.
        assertTrue(image.toString(), image.toString().startsWith("content://media/external/images/media/"));
    }

    @Test
    public void askAboutProduct() {
        ProductSummaryFragment summary = scanned(CHOCOLATE_BAR);
        click(summary, R.id.summaryask);
        Dialog ask = dialog();
        assertTrue(ask instanceof AskPopup);
        // With an empty field the app shows a toast and the dialog stays open.
        ask.findViewById(R.id.shopListSelectModalConfirmBtn).performClick();
        assertEquals("Please enter your feedback", ShadowToast.getTextOfLatestToast());
        assertTrue(ask.isShowing());

        ((EditText) ask.findViewById(R.id.selectFromDropdown)).setText("Is it made without palm oil?");
        ask.findViewById(R.id.shopListSelectModalConfirmBtn).performClick();
        assertTrue(text(dialog()).contains("Thank you for your feedback."));
        // The ProductQuestions key exists only once a question has been saved, which happens
        // asynchronously. The record holds the account ID as a string and the product ID as a
        // number.
        until(() -> CydeZaServer.data().has("ProductQuestions"));
        JsonElement question = CydeZaServer.data().getAsJsonArray("ProductQuestions").get(0);
        assertEquals("{\"AccountID\":\"1\",\"ProductID\":3,\"Question\":\"Is it made without palm oil?\"}", question.toString());
    }
}
