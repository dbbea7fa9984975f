/*
 * Fetches one alert feed over HTTP on a background thread and appends the parsed items to a list
 * shared by sibling tasks. Each sibling gets the same AtomicInteger and the same total count. When
 * a task finishes, onPostExecute increments the counter, and only the task that reaches the total
 * resets it and passes the whole list to the handler. If the fetch fails, the task logs the error
 * and posts a null response to the main thread, but it still counts toward the total.
 */
package com.cydeza.cydeza.models;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cydeza.cydeza.AppUtils;
import com.cydeza.cydeza.PostAPI;
import com.cydeza.cydeza.alertsmodels.ChannelItem;
import com.cydeza.cydeza.extras.AlertFeedParser;
import com.cydeza.cydeza.imageutils.Utils;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class MultipleFeedReaderAsyncTask extends AsyncTask<Void, Void, Void> {

    // Atomic counter to keep track of all kinds of requests that is processing
    private AtomicInteger asyncCounter;
    /**
     * Must equal the number of sibling tasks started with this counter. If it is larger, the final
     * callback never fires; if smaller, it fires before every feed is in.
     */
    private final int totalParallelRequestCount;
    private PostAPI.AlertFeedResponseHandler responseHnd;
    private String feedUrl;
    /**
     * Shared with every sibling task. Each task appends to it, and the whole list goes to the
     * handler once.
     */
    private List<ChannelItem> alerts;

    public MultipleFeedReaderAsyncTask(AtomicInteger asyncCounter, int totalParallelRequestCount, String feedUrl, PostAPI.AlertFeedResponseHandler responseHnd, List<ChannelItem> alerts) {
        this.totalParallelRequestCount = totalParallelRequestCount;
        this.asyncCounter = asyncCounter;
        this.feedUrl = feedUrl;
        this.responseHnd = responseHnd;
        this.alerts = alerts;
    }


    @Override
    protected Void doInBackground(Void... params) {
        try {
            // With no handler, nothing is fetched, but onPostExecute still counts this task toward
            // completion.
            if (responseHnd != null) {
                HttpClient httpClient = new Utils().getNewHttpClient();
                HttpGet httpGet = new HttpGet(feedUrl);
                HttpResponse httpResponse = httpClient.execute(httpGet);

                HttpEntity httpEntity = httpResponse.getEntity();
                InputStream inputStream = httpEntity.getContent();
                if (inputStream != null) {
                    String result = PostAPI.convertInputStreamToString(inputStream);
                    AlertFeedParser feedParser = new AlertFeedParser();
                    // Each "%" in the feed text is replaced by a run of underscores before
                    // parsing. Results are appended rather than assigned, so items from other
                    // feeds stay in the list.
                    alerts.addAll(feedParser.parse(result.replace("%", "________")));
                }
            }
        } catch (final Exception e) {
            new AppUtils().logCydeZaException(this.getClass().getSimpleName(), e);
            // The error callback is posted to the main looper so the handler runs on the UI
            // thread, the same thread as onPostExecute.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    responseHnd.onPostResponse(null);
                }
            });
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        handleFeedStateChange();
    }

    private void handleFeedStateChange() {
        // incrementAndGet lets only one task see the total. With 3 tasks the values run 1, 2, 3,
        // and only the third calls back. Resetting to 0 readies the counter for a new batch.
        if (totalParallelRequestCount == asyncCounter.incrementAndGet()) {
            asyncCounter.set(0);
            Log.i("", "All requests have been completed");
            if (responseHnd != null)
                responseHnd.onPostResponse(alerts);
        }
    }
}
