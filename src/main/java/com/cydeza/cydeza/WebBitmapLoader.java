package com.cydeza.cydeza;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

/**
 * Singleton that downloads bitmaps through RESIZE_API and keeps them in a shared LRU cache. It
 * either binds them to ImageViews or refreshes an adapter.
 */
public class WebBitmapLoader {
    /**
     * There should be only one instance of this class per application - so running this in singleton-mode
     **/
    private static WebBitmapLoader instance = null;
    /** Memory cache of downloaded bitmaps **/
    private static LruCache<String, Bitmap> mMemoryCache;
    /** This is used in order to associate AsyncTask with an ImageView (so a new URL can be queued to a running task) **/
    private final HashMap<ImageView, WebBitmapAsyncTask> imageThreadMap = new HashMap<ImageView, WebBitmapAsyncTask>();

    /**
     * This class is responsible to handle web-bitmap downloading and caching.
     * Bitmaps are loaded from web using an ASYNC task and are then inserted into LRU cache.
     */

    /** singleton-mode stuff **/
    private WebBitmapLoader() {
    }

    public static WebBitmapLoader getInstance() {
        if (instance == null) {
            instance = new WebBitmapLoader();

            // setup memory cache
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            // Both values are in kilobytes: a 256 MB heap gives a maxMemory of 262144 and a cache
            // of 32768 KB.
            final int cacheSize = maxMemory / 8; // Use 1/8th of the available memory for this memory cache.

            mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // The cache size will be measured in kilobytes rather than number of items.
                    return bitmap.getByteCount() / 1024;
                }
            };
        }

        return instance;
    }

    /**
     * save bitmap into cache unless a bitmap is already cached for the key
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // Every key gets the same rewrite, e.g. "a/b" becomes "a%%b". Applying it twice changes
        // nothing, so the nested lookup below still matches.
        key = key.replaceAll("/", "%%"); // replace '/' with %'s
        // The first bitmap cached for a key stays; later ones for the same key are dropped.
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }

    }

    /**
     * get bitmap from memory cache
     */
    public Bitmap getBitmapFromMemCache(String key) {
        key = key.replaceAll("/", "%%"); // replace '/' with %'s
        return mMemoryCache.get(key);
    }

    public WebBitmapAsyncTask getImageDownloaderInstance(BaseAdapter adapter) {
        return new WebBitmapAsyncTask(adapter);
    }

    /**
     * Linking WebBitmap (according to URL) with imageView (using imageThreadMap or mMemoryCache)
     */
    public void bindWebBitmapToImageView(String url, ImageView imageView) {
        Bitmap bitmap;
        bitmap = getBitmapFromMemCache(url);
        // Call on the main thread: imageThreadMap is an unsynchronized HashMap that is also
        // changed from runnables posted to the main looper.
        if (bitmap == null) {
            // Get existing imageThread which was associated with the ImageView if exists
            WebBitmapAsyncTask bitmapLoader = imageThreadMap.get(imageView);
            // One task per ImageView. A running task only gets its URL replaced, so a reused view
            // ends up showing its newest URL.
            if (bitmapLoader == null) {
                WebBitmapAsyncTask t = new WebBitmapAsyncTask(imageView, imageThreadMap);
                t.queueUrl(url);
                imageThreadMap.put(imageView, t);
                // With the default serial executor, tasks run one at a time. An ImageView task
                // loops until its image is set, so later tasks wait behind it.
                t.execute();
            } else {
                // replace the current task with a new url.
                bitmapLoader.queueUrl(url);
            }
        } else if (imageView != null) { // retrieve bitmap from cache
            imageView.setImageBitmap(bitmap);
            // A task still pending for an older URL of this view is moved to this one, so it does
            // not set the older image over this one.
            WebBitmapAsyncTask bitmapLoader = imageThreadMap.get(imageView);
            if (bitmapLoader != null) {
                bitmapLoader.queueUrl(url);
            }
        }

    }

    private class WebBitmapAsyncTask extends AsyncTask {
        private static final String TAG = "WebBitmapAsyncTask";
        private static final String RESIZE_API = "http://image-resizer.example/api/fetchImage.php?url=";
        private static final String NOT_FOUND_IMAGE_NAME = "notfound.jpg";
        /**
         * Debounce window. A URL queued at 0 ms and replaced at 200 ms is fetched at about 500 ms,
         * since the wait is polled every 50 ms.
         */
        private static final long DELAY_TIME = 300; /*ms*/
        private final ImageView imageView;
        private final HashMap<ImageView, WebBitmapAsyncTask> imageThreadMap;
        private long lastQueueTime;
        private String queuedURL;
        private BaseAdapter adapter;

        WebBitmapAsyncTask(ImageView imageView, HashMap<ImageView, WebBitmapAsyncTask> imageThreadMap) {
            this.imageView = imageView;
            this.imageThreadMap = imageThreadMap;
        }

        WebBitmapAsyncTask(BaseAdapter adapter) {
            this.imageView = null;
            this.imageThreadMap = null;
            this.adapter = adapter;
        }

        void queueUrl(String url) {
            queuedURL = url;
            lastQueueTime = System.currentTimeMillis();
        }

        private void sleep() {
            try {
                Thread.sleep(50);
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
        }

        /**
         * The URL comparison and the map removal happen together on the main thread. A URL queued
         * by bindWebBitmapToImageView therefore either reaches this task before the check, or
         * finds no task and starts a new one. Returns false when a newer URL was queued, which
         * makes doInBackground loop again.
         */
        private boolean setImageViewInMainThread(final ImageView imageView, final Bitmap bmp, final String downloadedURL) {
            final Semaphore semaphore = new Semaphore(0);
            /**
             * this ref for setting an image, it will be set to true in case the image has been loaded.
             **/
            final Status isNewImageSet = new Status();

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    // This is where you do your work in the UI thread.
                    // Your worker method will block until this completes.

                    if (downloadedURL.equals(queuedURL)) {
                        if (bmp != null && imageView != null) { // image loaded
                            imageView.setImageBitmap(bmp);
                        } else if (imageView != null) { // image not found
                            // Also reached when the download failed, since any exception leaves
                            // bmp null.
                            imageView.setImageResource(R.drawable.item_not_found);
                        }

                        // remove this task from the image/task map
                        imageThreadMap.remove(imageView);
                        isNewImageSet.status = true;
                    } else {
                        isNewImageSet.status = false;
                    }

                    // release semaphore for blocking
                    semaphore.release();
                }
            });

            // Block calling thread until ui is updated (above snippet is ran by UI main thread)
            try {
                semaphore.acquire();
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }

            return isNewImageSet.status;
        }

        @Override
        protected Object doInBackground(Object[] objects) {

            // Adapter mode makes a single attempt with no debounce for the URL given to execute.
            // The result reaches the screen only through the cache and the adapter refresh.
            if (imageView == null && imageThreadMap == null){ // running download for an adapter
                HttpURLConnection connection = null;
                try {
                    queuedURL = (String) objects[0];
                    URL url = new URL(RESIZE_API + URLEncoder.encode(queuedURL, "UTF-8"));
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    Bitmap bmp = BitmapFactory.decodeStream(input);
                    if (bmp != null) {
                        addBitmapToMemoryCache(queuedURL, bmp);
                        notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            } else { // running downloading for ImageView bitmap
            boolean ready = false;
                while (!ready) {
                    Bitmap bmp = null;
                    String imageURL = null;

                    // Wait until no new URL has been queued for DELAY_TIME.
                    while ((System.currentTimeMillis() - lastQueueTime) < DELAY_TIME) {
                        sleep();
                    }

                    imageURL = this.queuedURL;
                    // URLs naming this file skip the network and show the placeholder directly.
                    if (imageURL.contains(NOT_FOUND_IMAGE_NAME)) { // skip not found images
                        ready = setImageViewInMainThread(imageView, null, imageURL);
                    } else {
                        HttpURLConnection connection = null;
                        try {
                            URL url = new URL(RESIZE_API + URLEncoder.encode(imageURL, "UTF-8"));
                            connection = (HttpURLConnection) url.openConnection();
                            connection.connect();
                            InputStream input = connection.getInputStream();
                            bmp = BitmapFactory.decodeStream(input);
                        } catch (Exception e) {
                            Log.d(TAG, e.toString());
                        } finally {
                            if (connection != null) {
                                connection.disconnect();
                            }
                        }

                        ready = setImageViewInMainThread(imageView, bmp, imageURL);
                    }

                    // store bitmap in cache
                    if (bmp != null) {
                        // Cached even when a newer URL superseded it, so binding this URL again
                        // later is a cache hit.
                        addBitmapToMemoryCache(imageURL, bmp);
                    }
                }
            }

            return null;
        }

        /**
         * Blocks the calling (background) thread until the adapter has been notified on the UI thread.
         */
        public void notifyDataSetChanged() {
            final Semaphore semaphore = new Semaphore(0);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    if (adapter != null) {
                       adapter.notifyDataSetChanged();
                    }
                    semaphore.release();
                }
            });

            // Block calling thread until ui is updated (above snippet is ran by UI main thread)
            try {
                semaphore.acquire();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /** Value holder for usage in inner-class **/
        private class Status {
            /**
             * Written on the main thread before semaphore.release(). Since release happens-before
             * acquire, the waiting thread reads the final value.
             */
            boolean status;
        }
    }
}
