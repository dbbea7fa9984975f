/*
 * Shows a merged list of items from the selected feeds and lets the user change the selection.
 * onActivityCreated binds the adapter to listAlerts and calls getAlertsFeed. That method reads
 * which feed URLs are enabled in the activity's preferences, clears the list and passes the URLs
 * and the list to PostAPI.sendAlertRequest. The callback sorts the items newest first and
 * refreshes the adapter. The settings icon opens AlertFeedOptionsFragment with this fragment as
 * its target, and its onBackResult calls getAlertsFeed again, so each reload repeats the whole
 * path. Tapping a title opens that item's link.
 */
package com.cydeza.cydeza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cydeza.cydeza.adapters.AlertsFeedAdapter;
import com.cydeza.cydeza.alertsmodels.ChannelItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlertsFragment extends BaseMiddleFragment implements AlertFeedOptionsFragment.AlertFeedOptionsInteractionListener, AlertsFeedAdapter.AlertFeedsInterface {

    /**
     * These URLs are the preference keys shared with AlertFeedOptionsFragment and must stay
     * identical to its list.
     */
    private final String[] feedUrls = {"https://www.food.gov.uk/news-updates/allergynews-rss"
            , "http://www.food.gov.uk/foodalerts-rss"
            , "http://www.food.gov.uk/news-updates/news-rss"};

    private AlertsFeedAdapter alertsFeedAdapter;
    private View parentView;
    /**
     * The adapter holds this same list instance, so it must only be cleared or filled, never
     * replaced after onActivityCreated.
     */
    private List<ChannelItem> listAlerts;
    /**
     * Rebuilt on each load from the enabled feeds only.
     */
    private List<String> alertsUrls = new ArrayList<>();
    private TextView viewNoAlerts;
    private View viewProgress;

    public AlertsFragment() {
    }

    public static AlertsFragment newInstance() {
        return new AlertsFragment();
    }

    /**
     * Called by the adapter with the row position. The index refers to listAlerts, so the list
     * must not have changed since that row was drawn.
     */
    @Override
    public void onTitleClick(int position) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(listAlerts.get(position).getLink()));
        startActivity(intent);
    }


    /**
     * Both views are looked up again on every call, so the method depends on parentView being set
     * by onActivityCreated.
     */
    private void getAlertsFeed(Activity context) {
        viewNoAlerts = (TextView) parentView.findViewById(R.id.tv_no_alerts);
        viewProgress = parentView.findViewById(R.id.pb_alerts_feed);
        alertsUrls.clear();

        SharedPreferences sharedPreferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Feeds never configured before are enabled by default
        for (String feedUrl : feedUrls) {
            if (!sharedPreferences.contains(feedUrl)) {
                editor.putBoolean(feedUrl, true);
            }
        }
        // apply updates the in-memory values at once, so the loop below sees the true defaults
        // just written.
        editor.apply();

        for (String feedUrl : feedUrls) {
            if (sharedPreferences.getBoolean(feedUrl, false)) {
                alertsUrls.add(feedUrl);
            }
        }

        // The list is cleared before the request, so items from the previous selection never mix
        // with new results.
        listAlerts.clear();

        // With at least one feed enabled, the spinner shows while waiting. With none enabled, the
        // message explains why, and the cleared list is redrawn empty without any request.
        if (!alertsUrls.isEmpty()) {
            viewProgress.setVisibility(View.VISIBLE);
            viewNoAlerts.setVisibility(View.GONE);
        } else {
            viewNoAlerts.setText(R.string.no_alert_options_selected);
            viewNoAlerts.setVisibility(View.VISIBLE);
            alertsFeedAdapter.notifyDataSetChanged();
            return;
        }

        // listAlerts is handed to the request together with the URLs, and the callback receives a
        // list under the same name, which hides the field inside the callback.
        PostAPI.getInstance(context).sendAlertRequest(alertsUrls, listAlerts, new PostAPI.AlertFeedResponseHandler() {
            @Override
            public void onPostResponse(List<ChannelItem> listAlerts) {
                try {
                    // Sorts the list given to the callback. Reversing the operands (o2 against o1)
                    // orders by pubDate descending, so the newest item comes first.
                    Collections.sort(listAlerts, new Comparator<ChannelItem>() {
                        @Override
                        public int compare(ChannelItem o1, ChannelItem o2) {
                            return o2.getPubDate().compareTo(o1.getPubDate());
                        }
                    });



                    alertsFeedAdapter.notifyDataSetChanged();

                    viewProgress.setVisibility(View.GONE);

                    // The empty check reads the field explicitly, not the callback parameter,
                    // because the adapter displays the field.
                    if (AlertsFragment.this.listAlerts.isEmpty()) {
                        viewNoAlerts.setText(R.string.no_alerts_found);
                        viewNoAlerts.setVisibility(View.VISIBLE);
                    } else {
                        viewNoAlerts.setVisibility(View.GONE);

                    }

                    viewProgress.setVisibility(View.INVISIBLE);

                } catch (Exception e) {

                    // If sorting or any view update throws, the error is logged and the no-alerts
                    // view is shown with whatever text it last had.
                    AppUtils appUtils = new AppUtils();
                    appUtils.logCydeZaException(getClass().getSimpleName(), e);
                    viewNoAlerts.setVisibility(View.VISIBLE);
                    viewProgress.setVisibility(View.GONE);
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alerts, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            parentView = getView();

            // This list is created once per view and shared with the adapter and with every later
            // request.
            listAlerts = new ArrayList<>();
            ListView lvAlerts = (ListView) parentView.findViewById(R.id.lv_alerts_feed);


            parentView.findViewById(R.id.iv_alert_settings).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAlertOptionsDialog();

                }
            });

            // The fragment passes itself as the AlertFeedsInterface, so title taps come back to
            // onTitleClick.
            alertsFeedAdapter = new AlertsFeedAdapter(getActivity(), this, listAlerts);
            lvAlerts.setAdapter(alertsFeedAdapter);
            // The first load runs as soon as the view and adapter are ready.
            getAlertsFeed(getActivity());
        } catch (Exception e) {
            AppUtils appUtils = new AppUtils();
            appUtils.logCydeZaException(getClass().getSimpleName(), e);
        }
    }

    /**
     * Makes this fragment the target, so the dialog's save button can call back into onBackResult.
     */
    private void showAlertOptionsDialog() {
        // This code is passed to setTargetFragment, and nothing in this class reads it back.
        final int ALERT_OPTIONS_REQUEST_CODE = 300;

        FragmentManager fm = getFragmentManager();
        AlertFeedOptionsFragment alertFeedOptionsFragment = AlertFeedOptionsFragment.newInstance();
        alertFeedOptionsFragment.setTargetFragment(this, ALERT_OPTIONS_REQUEST_CODE);
        alertFeedOptionsFragment.show(fm, null);
    }

    @Override
    public void onBackResult() {
        // The dialog may call back after this fragment has lost its activity; in that case the
        // reload is skipped.
        if (getActivity() != null) {
            getAlertsFeed(getActivity());
        }
    }
}
