/*
 * Shows one of nine tutorial images in a slide page, chosen by an integer index. The index is read
 * from the arguments when the view is created. The image is set once the activity exists.
 */
package com.cydeza.cydeza;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A fragment showing a single tutorial image, chosen by the "no" argument.
 */
public class ScreenSlidePageFragment extends BaseMiddleFragment {

	ViewGroup rootView;
	ImageView imageView;
	int no = 0;

	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getArguments must be non-null here. A missing "no" key gives 0, which shows the first
		// image.
		no = getArguments().getInt("no");

		rootView = (ViewGroup) inflater
				.inflate(R.layout.fragment_screen_slide_page, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Looked up here from the root view stored in onCreateView, which always runs first.
		imageView = (ImageView) rootView.findViewById(R.id.imageView1);
		// Values 0 to 8 map to tut1 through tut9. Any other value leaves whatever image the layout
		// itself sets. For example, "no" = 3 shows tut4.
		switch (no) {
			case 0:
				imageView.setImageResource(R.drawable.tut1);
				break;
			case 1:
				imageView.setImageResource(R.drawable.tut2);
				break;
			case 2:
				imageView.setImageResource(R.drawable.tut3);
				break;
			case 3:
				imageView.setImageResource(R.drawable.tut4);
				break;
			case 4:
				imageView.setImageResource(R.drawable.tut5);
				break;
			case 5:
				imageView.setImageResource(R.drawable.tut6);
				break;
			case 6:
				imageView.setImageResource(R.drawable.tut7);
				break;
			case 7:
				imageView.setImageResource(R.drawable.tut8);
				break;
			case 8:
				imageView.setImageResource(R.drawable.tut9);
				break;
		}
	}
}
