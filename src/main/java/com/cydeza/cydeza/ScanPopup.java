/*
 * Dialog for typing a barcode by hand, using the scan_popup layout in the transparent_dialog
 * style. Its back image closes it. ScanFragment finds the input field and Go button inside it and
 * handles them itself.
 */
package com.cydeza.cydeza;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

public class ScanPopup extends Dialog {
	public static String productName;
	public static ArrayList<AllergyDetail> allergies;
	public static MainActivity mainActivity;

	public ScanPopup(Context context, int theme) {
		super(context, R.style.transparent_dialog);
		init();
	}

	public ScanPopup(Context context) {
		super(context, R.style.transparent_dialog);
		init();
	}

	private void init() {
		setContentView(R.layout.scan_popup);
		((ImageView) findViewById(R.id.importantInformationBackImage)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScanPopup.this.dismiss();
			}
		});
	}

}
