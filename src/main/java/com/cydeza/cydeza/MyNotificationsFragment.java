/*
 * Shows the user's notifications as a list that loads one page at a time as the user scrolls. The
 * scroll listener calls getNotifications whenever the last row is in view, guarded by loadingMore
 * and moreItemsAvailable. The response handler parses each page into listNotifications, which the
 * adapter is bound to, then advances pageNo. An empty first page swaps the list for the
 * no-notifications message. Tapping a row opens a CommonDialogFragment with that notification's
 * title and description.
 */
package com.cydeza.cydeza;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydeza.cydeza.adapters.MyNotificationsAdapter;
import com.cydeza.cydeza.models.FeedInformation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyNotificationsFragment extends BaseMiddleFragment {
    private TextView viewNoNotifications;
    private View viewProgress;
    private List<FeedInformation> listNotifications;
    private ListView lvNotifications;
    private MyNotificationsAdapter notificationsAdapter;
    /**
     * Set when a page request goes out and cleared only after a page parses with STATUS_OK, so
     * repeated onScroll callbacks send no duplicate request; after any other outcome it stays set
     * and no further pages are requested.
     */
    boolean loadingMore = false;
    /**
     * Next page to request, starting at 1; in the handler a value of 1 also marks the first load,
     * where an empty result means there are no notifications at all.
     */
    private int pageNo = 1;
    private boolean moreItemsAvailable = true;
    PopupWindow popupMessage;
    View layoutOfPopup;

    public static MyNotificationsFragment newInstance() {
        return new MyNotificationsFragment();
    }

    public MyNotificationsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent because it becomes the content of the PopupWindow built in
        // onActivityCreated, not part of the fragment's own layout.
        layoutOfPopup = inflater.inflate(R.layout.popup_notification_detail, null);
        return inflater.inflate(R.layout.fragment_my_notifications, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created before the adapter so that both share this one list.
        listNotifications = new ArrayList<>();
        viewNoNotifications = (TextView) getView().findViewById(R.id.tv_no_notifications);
        viewProgress = getView().findViewById(R.id.pb_notifications_feed);

        popupMessage = new PopupWindow(layoutOfPopup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupMessage.setContentView(layoutOfPopup);
        popupMessage.getContentView().findViewById(R.id.btn_dialog_close).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                popupMessage.dismiss();
            }
        });


        notificationsAdapter = new MyNotificationsAdapter(getContext(), listNotifications);
        lvNotifications = (ListView) getView().findViewById(R.id.lv_my_notifications);
        lvNotifications.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes listNotifications directly, which holds because the adapter was
                // built on that same list.
                CommonDialogFragment dialog = CommonDialogFragment.newInstance(
                        listNotifications.get(position).getTitle(),
                        listNotifications.get(position).getDescription(),
                        null,
                        null,
                        true
                );
                dialog.show(getActivity().getSupportFragmentManager(), null);
            }
        });
        lvNotifications.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page once the end of the list is visible
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (!loadingMore && moreItemsAvailable) {
                        loadingMore = true;
                        getNotifications(getActivity());
                    }
                }
            }
        });
        lvNotifications.setAdapter(notificationsAdapter);
    }

    private void getNotifications(final Activity activity) {
        PostAPI.getInstance(activity).requestPostGetNotifications(pageNo, new PostAPI.PostResponseHandler() {
            @Override
            public void onPostResponse(JSONObject response) {
                try {
                    // getView() is null once the fragment's view is gone, so a late response is
                    // dropped instead of touching old views; a null response or one without a
                    // Notifications array is also ignored, and loadingMore stays set.
                    if (response != null && response.has("Notifications") && getView() != null) {
                        JSONArray array = response.getJSONArray("Notifications");
                        // An empty array ends paging; only on page 1 are the progress bar and list
                        // hidden and the empty message shown.
                        if (array.length() == 0) {
                            moreItemsAvailable = false;
                            if (pageNo == 1) {
                                viewProgress.setVisibility(View.GONE);
                                lvNotifications.setVisibility(View.GONE);
                                viewNoNotifications.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // The parser is handed the shared list, so this page's rows land where
                            // the adapter reads them before notifyDataSetChanged.
                            JSONResponse jsonResponse = JSONHelper.getInstance().parseGetNotifications(response, listNotifications);
                            if (jsonResponse.status == JSONHelper.STATUS_OK) {
                                // Advancing pageNo and clearing loadingMore here lets the next
                                // scroll to the end fetch the following page.
                                pageNo++;
                                loadingMore = false;
                                viewProgress.setVisibility(View.GONE);
                                notificationsAdapter.notifyDataSetChanged();
                            } else if (jsonResponse.status == JSONHelper.STATUS_NO_CONNECTION) {
                                // Only the no-connection status shows an error modal; other non-OK
                                // statuses change nothing on screen.
                                CydeZaApplication.showErrorModal(getActivity(), jsonResponse.error);
                            }
                        }
                    }
                } catch (JSONException je) {
                    AppUtils appUtils = new AppUtils();
                    appUtils.logCydeZaException(this.getClass().getSimpleName(), je);
                    je.printStackTrace();
                }
            }
        });
    }
}
