/*
 * Looks up products by barcode, from the camera through ZXingScannerView or from a code typed into
 * a ScanPopup. Both routes end in checkProductBarcode, which requests the product details, refills
 * the shared detail lists in CydeZaApplication and then takes one of two paths. If the fragment
 * was opened with a "result" argument, it writes the product id into that result and goes back.
 * Otherwise it opens ProductSummaryFragment. A failed lookup shows a ScanFailurePopup, and closing
 * that popup resumes the camera preview. The camera is started in onResume and stopped in onPause.
 */
package com.cydeza.cydeza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.cydeza.cydeza.extras.AppRater;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.BeepManager;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONObject;

public class ScanFragment extends BaseMiddleFragment implements View.OnClickListener, TextView.OnEditorActionListener, ZXingScannerView.ResultHandler {

    /**
     * Static and assigned outside this class. When it is set and a result is being returned,
     * callToAdd is called on it after a successful lookup.
     */
    public static ShoppingListDetailFragment shoppingListDetailFragment = null;

    /**
     * Read from the "result" argument in onCreate. When it is non-null, a successful scan fills it
     * and goes back instead of opening the product summary.
     */
    private FragmentResult fragmentReturningResult;
    private ZXingScannerView mScannerView;
    private List<BarcodeFormat> formats;
    private ScanFailurePopup scanFailurePopup;
    private ScanPopup scanPopup;
    private BeepManager beepManager;
    /**
     * Cached in onActivityCreated and used by the click handlers and network callbacks for
     * dialogs, analytics and navigation.
     */
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle instance) {
        super.onCreateView(inflater, parent, instance);

        View view = inflater.inflate(R.layout.scan_fragment, parent, false);
        ((ImageView) view.findViewById(R.id.scanSearchImage)).setOnClickListener(this);
        mScannerView = (ZXingScannerView) view.findViewById(R.id.zxing_barcode_scanner);
        // Kept in a field so onResume can apply the same formats again each time the camera
        // restarts.
        formats = new ArrayList<>();
        formats.add(BarcodeFormat.UPC_A);
        formats.add(BarcodeFormat.UPC_E);
        formats.add(BarcodeFormat.EAN_13);
        formats.add(BarcodeFormat.EAN_8);
        formats.add(BarcodeFormat.RSS_14);
        formats.add(BarcodeFormat.CODE_39);
        formats.add(BarcodeFormat.CODE_93);
        formats.add(BarcodeFormat.CODE_128);
        formats.add(BarcodeFormat.ITF);
        formats.add(BarcodeFormat.QR_CODE);
        mScannerView.setFormats(formats);
        // Register ourselves as a handler for scan results.
        mScannerView.setResultHandler(this);
        // Use this to tell the camera to use auto-focus
        mScannerView.setAutoFocus(true);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            fragmentReturningResult = b.getParcelable("result");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // Created here, after the activity is attached, because BeepManager is built from the
        // activity.
        beepManager = new BeepManager(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Register ourselves as a handler for scan results.
        mScannerView.setFormats(formats);
        mScannerView.setResultHandler(this);
        // Use this to tell the camera to use auto-focus
        mScannerView.setAutoFocus(true);
        // The formats and result handler are applied again before every camera start, not only in
        // onCreateView.
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void handleResult(Result rawResult) {
        // Empty decodes are ignored without a beep or a lookup, and the preview goes on.
        if (!rawResult.getText().isEmpty()) {
            beepManager.playBeepSoundAndVibrate();
            // The preview is not resumed here. checkProductBarcode resumes it on no connection, on
            // failure (when the popup is dismissed), on normal success and on an exception. The
            // path that returns a result resumes nothing and goes back instead.
            checkProductBarcode(rawResult.getText());
        } else {
            mScannerView.resumeCameraPreview(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // These ids come from the failure popup through setClickListeners. Dismissing it runs
            // its dismiss listener, which resumes the camera preview.
            case R.id.returnScan:
            case R.id.importantInformationBackImage:
                if (scanFailurePopup != null) {
                    scanFailurePopup.dismiss();
                }
                break;
            case R.id.alternatives:
                if (scanFailurePopup != null) {
                    scanFailurePopup.dismiss();
                }
                MainActivity ma = (MainActivity) activity;
                // Leaves scanning for a product search after closing the failure popup.
                ma.gotoFragment(new SearchProductFragment(), null, false, false);
                break;
            case R.id.scanSearchImage:
                // A new manual-entry popup is built on each tap. Its Enter/Done action and its Go
                // button both route back to this fragment.
                scanPopup = new ScanPopup(activity);
                scanPopup.show();
                final EditText barcodeText = (EditText) scanPopup.findViewById(R.id.scanInputField);
                barcodeText.setOnEditorActionListener(this);
                barcodeText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Showing the keyboard is posted so it runs on a later pass of the UI
                        // thread after the focus change, not inside the focus callback itself.
                        barcodeText.post(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(barcodeText, InputMethodManager.SHOW_IMPLICIT);
                            }
                        });
                    }
                });
                // Requesting focus triggers the listener above, which asks for the soft keyboard.
                barcodeText.requestFocus();
                Button go = (Button) scanPopup.findViewById(R.id.goButton);
                go.setOnClickListener(this);
                break;
            case R.id.goButton:
                // scanPopup is set by the scanSearchImage case, the only place the Go button gets
                // this listener. Unlike handleResult, an empty entry is not filtered out and still
                // goes to the lookup.
                EditText barcode = (EditText) scanPopup.findViewById(R.id.scanInputField);
                checkProductBarcode(barcode.getText().toString());
                scanPopup.dismiss();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Accepts both a hardware Enter key and the IME Done action, and closes the popup as Go
        // does. Returning false leaves the default editor handling in place.
        if( (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ) || actionId == EditorInfo.IME_ACTION_DONE) {
            checkProductBarcode(v.getText().toString());
            scanPopup.dismiss();
        }
        return false;
    }

    /**
     * Without a connection the lookup is skipped silently and the preview resumed. Otherwise a
     * progress dialog stays up until the response arrives, and that response drives the popup or
     * navigation.
     */
    private void checkProductBarcode(final String barcode) {
        // The connection check uses the static PostAPI.activityContext, not this fragment's
        // activity.
        if( !AppUtils.checkInternetConnection(PostAPI.activityContext)) {
            mScannerView.resumeCameraPreview(this);
            return;
        }
        final ProgressDialog pd = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.loading));
        ((CydeZaApplication) activity.getApplication()).updateEventOnGA("select_content", "Barcode Scan", "Barcode", "Scan-Manual", barcode);
        PostAPI.getInstance(activity).requestGetProductDetailsByBarcode(barcode, new PostAPI.PostResponseHandler() {
            @Override
            public void onPostResponse(JSONObject obj) {
                try {
                    // The dialog is closed before parsing, so it goes away on every outcome,
                    // including the exception path.
                    pd.cancel();
                } catch( Exception e ) {
                }

                try {

                    // Fresh lists replace the shared static ones before parsing, so details from
                    // the previous product never carry over into the next screen.
                    CydeZaApplication.nutritionDetailList = new ArrayList<>();
                    CydeZaApplication.ingredientLabelList = new ArrayList<>();
                    CydeZaApplication.ingredientDetailList = new ArrayList<>();
                    CydeZaApplication.allergyDetailList = new ArrayList<>();
                    CydeZaApplication.notesDetailList = new ArrayList<>();
                    JSONResponse response = JSONHelper.getInstance().parseGetProductDetails(obj, CydeZaApplication.allergyDetailList, CydeZaApplication.ingredientLabelList, CydeZaApplication.ingredientDetailList, CydeZaApplication.nutritionDetailList);
                    AppRater appRater = new AppRater(activity);
                    // The scan count rises for every response that reaches this point, failed
                    // lookups included.
                    appRater.incrementScansCount();
                    if (response.status != JSONHelper.STATUS_OK) {
                        // A new popup is built for each failure. Its dismiss listener is the only
                        // way the preview comes back after a failed lookup.
                        scanFailurePopup = new ScanFailurePopup(activity);
                        scanFailurePopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                mScannerView.resumeCameraPreview(ScanFragment.this);
                            }
                        });
                        scanFailurePopup.show();
                        setClickListeners();
                        ((CydeZaApplication) activity.getApplication()).updateEventOnGA("select_content", "Barcode Scan", "Barcode", "Scan-Failure", barcode);
                        return;
                    }
                    // The cast assumes an OK status comes with a GetProductDetailsResponse. Any
                    // other type throws and ends in the catch below, which resumes the preview.
                    JSONHelper.GetProductDetailsResponse data = (JSONHelper.GetProductDetailsResponse) response;
                    // Stored globally so other screens can read the last scanned product's
                    // details.
                    CydeZaApplication.productDetails = data;
                    // Copies the parsed fields into a ProductRow, which serves as both the
                    // returned result and the summary screen's argument.
                    ProductRow row = new ProductRow();
                    row.id = data.productID;
                    row.imageURL = data.productImageURL;
                    row.isUserFavorite = data.isUserFavorite;
                    row.isUserLiked = data.isUserLiked;
                    row.name = data.productName;
                    row.totalLikeCount = data.totalLikeCount;
                    row.sugarPer100g = data.sugarPer100g;

                    if (fragmentReturningResult != null) {
                        fragmentReturningResult.isValid = true;
                        fragmentReturningResult.requestCode = ShoppingListDetailFragment.RESULT_ADD_ITEM;
                        // The caller receives only the product id, tagged with RESULT_ADD_ITEM as
                        // the request code.
                        fragmentReturningResult.dataInt = row.id;
                        if (shoppingListDetailFragment != null) {
                            shoppingListDetailFragment.callToAdd(activity);
                        }
                        MainActivity ma = (MainActivity) activity;
                        ma.goBack();
                    } else {
                        ((CydeZaApplication) activity.getApplication()).updateEventOnGA("select_content", "Barcode Scan", "Barcode", "Scan-Success", barcode);
                        Bundle args = new Bundle();
                        args.putParcelable("productRow", row);
                        // The raw response JSON is passed as a string alongside the row, so the
                        // summary screen has the full details without a second request.
                        args.putString("getProductDetailsResponseObj", obj.toString());

                        // Static flags that tell the summary screen it came from a scan and that
                        // its details are not loaded yet.
                        ProductSummaryFragment.fromScan = true;
                        CydeZaApplication.detailsLoaded = false;
                        // The preview is resumed before navigating away, and onPause then stops
                        // the camera.
                        mScannerView.resumeCameraPreview(ScanFragment.this);
                        ((MainActivity) activity).gotoFragment(new ProductSummaryFragment(), args, true, true);
                    }
                } catch (Exception e) {

                    // Any exception while parsing or navigating is logged and the preview resumed,
                    // so the callback never crashes the app and scanning can go on.
                    Crashlytics.logException(e);
                    mScannerView.resumeCameraPreview(ScanFragment.this);
                }
            }
        });
    }

    /**
     * Routes the failure popup's three buttons to onClick, where returnScan and the back image
     * close it and alternatives opens product search.
     */
    private void setClickListeners() {
        scanFailurePopup.findViewById(R.id.returnScan).setOnClickListener(this);
        scanFailurePopup.findViewById(R.id.alternatives).setOnClickListener(this);
        ((ImageView) scanFailurePopup.findViewById(R.id.importantInformationBackImage)).setOnClickListener(this);
    }

}
