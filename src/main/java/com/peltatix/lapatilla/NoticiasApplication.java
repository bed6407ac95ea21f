/*
 * Builds the objects the whole app shares, each made at most once per process. onCreate sets up
 * the remote config with its defaults. The Volley request queue, the bitmap memory cache behind
 * the image loader and one analytics tracker per name are each made on first use. Every network
 * address passes through a rewriter that can send news-host requests elsewhere, which lets tests
 * serve the API locally.
 */
package com.peltatix.lapatilla;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the app-wide Volley queue and image loader, the remote config and the analytics trackers.
 */
public class NoticiasApplication extends Application {

    private static final String TAG = NoticiasApplication.class.getSimpleName();
    /**
     * System property naming another address for the news API host, such as a server on this
     * machine ("http://127.0.0.1:8080"). When it is absent the addresses are used as they are.
     */
    public static final String API_SETTING = "noticias.api";
    private static final String API_HOST = "https://api.noticias.example";
    private static final String TRACKING_ID = "UA-00000000-1";

    public static FirebaseRemoteConfig firebaseRemoteConfig;
    private static NoticiasApplication mInstance;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    public enum TrackerName {
        APP_TRACKER
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        mInstance = this;
        // Values the app reads until the remote ones arrive: the image prefix and no promo card.
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("url", API_HOST + "/");
        defaults.put("show_ad", false);
        defaults.put("ad", "{}");
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        firebaseRemoteConfig.setDefaults(defaults);
    }

    public static synchronized NoticiasApplication getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        // Created lazily, so the first caller starts the worker threads; start() must run before
        // any request is served.
        if (mRequestQueue == null) {
            HurlStack stack = new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String url) {
                    // The property is read on every request, so it still applies when it is set
                    // after the queue exists. When it names a local server, an address on the API
                    // host keeps its path and only the host part is swapped. Addresses on other
                    // hosts pass through unchanged.
                    String api = System.getProperty(API_SETTING);
                    return api == null ? url : url.replace(API_HOST, api);
                }
            });
            mRequestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")), new BasicNetwork(stack));
            mRequestQueue.start();
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // Holds at most 20 bitmaps, counted per entry because sizeOf is not overridden;
                // the least recently used entry is dropped first.
                private final LruCache<String, Bitmap> cache = new LruCache<>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Every request carries the same tag, the class's simple name, so they can all be matched
        // or cancelled together.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public synchronized Tracker getTracker(TrackerName trackerId) {
        // Each tracker name gets one tracker, made on its first request and reused afterwards;
        // synchronized keeps two threads from creating two trackers.
        if (!mTrackers.containsKey(trackerId)) {
            mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID));
        }
        return mTrackers.get(trackerId);
    }
}
