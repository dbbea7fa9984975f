/*
 * Shows one home tip as a slide page: its short summary, its content and an image loaded through
 * ImageLoader. The tip is picked by the "no" argument from the shared static list
 * CydeZaApplication.homeTips, so that list must be filled before the page's activity is created.
 * Tapping the image opens the tip's ReferTargetURL with an ACTION_VIEW intent. Nothing happens if
 * that link is null or blank.
 */
package com.cydeza.cydeza;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydeza.cydeza.imageutils.ImageLoader;
import com.cydeza.cydeza.models.HomeTip;

public class ScreenSlideTipFragment extends BaseMiddleFragment implements View.OnClickListener {

	ViewGroup rootView;
	ImageView imageView;
	TextView readyMadeText;
	TextView readyMadeDesc;
	int no = 0;
	HomeTip homeTip;

	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Index into CydeZaApplication.homeTips. It must be below that list's size when the
		// activity is created.
		no = getArguments().getInt("no");

		rootView = (ViewGroup) inflater
				.inflate(R.layout.home_tips_section, container, false);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// homeTip is non-null by the time of any click, because this listener is attached in
		// onActivityCreated after homeTip is set.
		openBrowserLink(homeTip.ReferTargetURL);
	}

	private void openBrowserLink(String link) {
		// Trimming makes a link of only spaces count as blank, so it is skipped like null.
		if( link != null && !link.trim().equals("")) {
			final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(link));
			startActivity(intent);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Throws if "no" is not below the size of homeTips at this point.
		homeTip = CydeZaApplication.homeTips.get(no);
		imageView = (ImageView) rootView.findViewById(R.id.readyMadeImage);
		readyMadeText = (TextView) rootView.findViewById(R.id.readyMadeText);
		readyMadeDesc = (TextView) rootView.findViewById(R.id.readyMadeDesc);
		readyMadeText.setText(homeTip.ShortSummary);
		readyMadeDesc.setText(homeTip.Content);
		ImageLoader loader = new ImageLoader(getContext());
		loader.DisplayImage(homeTip.ImageURL, imageView);
		// Only the image is clickable; the summary and content texts have no listener.
		imageView.setOnClickListener(this);
	}
}
