/*
 * Acts as the process-wide holder reached through getInstance once onCreate has run. It builds the
 * Volley queue and an image loader on first use and keeps the Otto bus and the billing service. It
 * also stores the followed-by and following arrays for screens to read. fetchAllPages follows
 * pagination links and hands one combined array to its listener. Purchase checks look for an SKU
 * among the owned items and report false when the call fails.
 */
package com.lanmelin.followback.volley;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.vending.billing.InAppBillingStandIn;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.lanmelin.followback.utils.CommonMethods;
import com.squareup.otto.Bus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The application: it holds the Volley request queue, the Otto bus, the billing service and the
 * follows and followed-by lists that every screen reads.
 */
public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();
    public static final String SKU_REMOVE_ADS = "remove_ads";
    public static final String SKU_MEDIA_INSIGHTS = "media_insights_pack";

    /**
     * Static and assigned only in onCreate, so it is null until the application has been created.
     */
    public static Bus bus;

    private static AppController mInstance;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private InAppBillingStandIn billingService;

    /**
     * Null until loaded; the fragments read them in onCreateView.
     */
    private JSONArray followedBy, following;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        bus = new Bus();
        billingService = new InAppBillingStandIn();
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // sizeOf is not overridden, so the cache counts entries, not bytes: it holds at
                // most 20 bitmaps whatever their size.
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

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so cancelPendingRequests(TAG) also cancels those
        // requests.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        addToRequestQueue(req, TAG);
    }

    /**
     * If the queue was never created there is nothing to cancel, and calling getRequestQueue here
     * would build one.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Fetches a user list page by page: each page's "data" is added to gathered, and the whole
     * list is handed to listener once no pagination.next_url is left.
     */
    public void fetchAllPages(String url, final JSONArray gathered, final Response.Listener<JSONArray> listener,
                              final Response.ErrorListener errorListener) {
        addToRequestQueue(new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // concatArray returns a new array, so gathered itself is never changed. A page
                // without data carries the earlier items forward, and null for both becomes an
                // empty array below.
                JSONArray all = CommonMethods.concatArray(gathered, response.optJSONArray("data"));
                JSONObject pagination = response.optJSONObject("pagination");
                // A missing pagination object, or optString's empty result for a missing next_url,
                // ends the walk.
                String next = pagination == null ? "" : pagination.optString("next_url");
                // Each further page is a new request that carries the combined array. An error on
                // any page goes to errorListener, and the pages gathered so far are not delivered.
                if (TextUtils.isEmpty(next))
                    listener.onResponse(all == null ? new JSONArray() : all);
                else
                    fetchAllPages(next, all, listener, errorListener);
            }
        }, errorListener));
    }

    public JSONArray getFollowedBy() {
        return followedBy;
    }

    public void setFollowedBy(JSONArray followedBy) {
        this.followedBy = followedBy;
    }

    public JSONArray getFollowing() {
        return following;
    }

    public void setFollowing(JSONArray following) {
        this.following = following;
    }

    public InAppBillingStandIn getBillingService() {
        return billingService;
    }

    public boolean isRemoveAds() {
        return isOwned(SKU_REMOVE_ADS);
    }

    public boolean isMediaInsightsAccessible() {
        return isOwned(SKU_MEDIA_INSIGHTS);
    }

    private boolean isOwned(String sku) {
        try {
            ArrayList<String> items = billingService.getPurchases(3, getPackageName(), "inapp", null)
                    .getStringArrayList(InAppBillingStandIn.INAPP_PURCHASE_ITEM_LIST);
            // The SKU counts as owned only if it appears in the returned list. A missing list
            // counts as not owned.
            return items != null && items.contains(sku);
        } catch (RemoteException e) {
            // A failed remote call counts as not owned, so the check returns instead of throwing.
            e.printStackTrace();
            return false;
        }
    }
}
