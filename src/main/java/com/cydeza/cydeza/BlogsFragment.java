/*
 * Blog feed screen: a list of tips below a header that holds a pager of important links with a
 * circle indicator. Once the activity exists, it wires up the adapters and then fetches the feed,
 * which is parsed straight into the list the adapter already holds. Tapping an item sends an
 * analytics event for tips that have an ID and opens the tip's link in a browser.
 */
package com.cydeza.cydeza;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cydeza.cydeza.adapters.BlogFeedsAdapter;
import com.cydeza.cydeza.adapters.ImportantLinksAdapter;
import com.cydeza.cydeza.customviews.CircleIndicator;
import com.cydeza.cydeza.models.HomeTip;

import java.util.ArrayList;

import org.json.JSONObject;

public class BlogsFragment extends BaseMiddleFragment
        implements AdapterView.OnItemClickListener {
    /**
     * Shares alstHomeTips with fetchBlogArticles, so parsed tips reach the screen through
     * notifyDataSetChanged alone.
     */
    BlogFeedsAdapter blogFeedsAdapter;
    private ArrayList<HomeTip> alstHomeTips;
    private ImportantLinksAdapter importantLinksAdapter;

    private View view;
    private ViewPager vpImportantLinks;
    private CircleIndicator ciImportantLinks;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blog, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView is non-null here because onCreateView returned the inflated layout.
        view = this.getView();
        alstHomeTips = new ArrayList<>();
        importantLinksAdapter = new ImportantLinksAdapter(getContext());
        blogFeedsAdapter = new BlogFeedsAdapter(getActivity(), alstHomeTips);
        lvBlogs = (ListView) view.findViewById(R.id.lv_blog_feeds);
        // Inflated with the list as parent but not attached to it, so its layout params suit a
        // list row.
        View headerView = LayoutInflater.from(getContext())
                .inflate(R.layout.fodmap_blog_top_layout, lvBlogs, false);
        vpImportantLinks = (ViewPager) headerView.findViewById(R.id.fragment_blog_vp_important_links);
        ciImportantLinks = (CircleIndicator) headerView.findViewById(R.id.fragment_blog_ci_important_links);
        // Added before setAdapter, which ListView requires on older Android releases; the false
        // argument makes the header row unselectable.
        lvBlogs.addHeaderView(headerView, null, false);
        lvBlogs.setAdapter(blogFeedsAdapter);
        lvBlogs.setOnItemClickListener(this);
        vpImportantLinks.setAdapter(importantLinksAdapter);
        ciImportantLinks.setViewPager(vpImportantLinks);
        // Called last, so the list and adapter already exist when the callback notifies the
        // adapter.
        fetchBlogArticles(getActivity());
    }

    ListView lvBlogs;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition on the ListView accounts for the header, so position 1 maps to the
        // first tip.
        HomeTip tip = (HomeTip) lvBlogs.getItemAtPosition(position);
        if(tip.ID != null) {
            ((CydeZaApplication)getActivity().getApplication()).updateEventOnGA("select_content", "Blogs Screen",
                    "Blog", "View", tip.ShortSummary);
        }

        String strUrl = tip.ReferTargetURL;
        if(strUrl != null && !strUrl.isEmpty()) {
            if (!strUrl.startsWith("http://") && !strUrl.startsWith("https://"))
                strUrl = "http://" + strUrl;
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
            startActivity(i);
        }
    }

    /**
     * Tips are parsed into alstHomeTips, the list the adapter already holds, so
     * notifyDataSetChanged shows them. A non-1 status hides the progress bar and returns early. A
     * null response only hides it.
     */
    private void fetchBlogArticles(final Activity activity) {
        PostAPI postAPI = PostAPI.getInstance(activity);
        postAPI.requestBlogsFeed(new PostAPI.PostResponseHandler() {
            @Override
            public void onPostResponse(JSONObject response) {
                if (response != null) {
                    JSONHelper helper = JSONHelper.getInstance();
                    JSONResponse resp = helper.parseGetRequestTips(response, alstHomeTips);
                    if (resp.status == JSONHelper.STATUS_OK) {
                        blogFeedsAdapter.notifyDataSetChanged();
                    } else {
                        if (resp.status == JSONHelper.STATUS_NO_CONNECTION) {
                            // Error occurred
                            CydeZaApplication.showErrorModal(getActivity(), resp.error);
                        }
                        view.findViewById(R.id.pb_blog_feed).setVisibility(View.GONE);
                        return;
                    }
                }
                view.findViewById(R.id.pb_blog_feed).setVisibility(View.GONE);
            }
        }, 100);
    }
}
