/*
 * Dialog shown when a barcode lookup fails, using the scan_failure_popup layout in the
 * transparent_dialog style. Both constructors apply that same style, and ScanFragment wires its
 * buttons.
 */
package com.cydeza.cydeza;

import android.app.Dialog;
import android.content.Context;

import java.util.ArrayList;

public class ScanFailurePopup extends Dialog {
	public static String productName;
	public static ArrayList<AllergyDetail> allergies;
	public static MainActivity mainActivity;

	public ScanFailurePopup(Context context, int theme) {
		super(context, R.style.transparent_dialog);
		init();
	}

	public ScanFailurePopup(Context context) {
		super(context, R.style.transparent_dialog);
		init();
	}

	private void init() {
		setContentView(R.layout.scan_failure_popup);
	}


}
