/*
 * Entry screen that gets an access token, saves the account profile and loads both follower lists
 * before the feature tiles appear. onCreate either reuses the stored token or signs in first, and
 * both paths lead to fetchProfile. That stores the profile fields in Session and then runs
 * fetchLists, which chains the two list loads and finally builds the tile grid. Any failure along
 * the way swaps the loading text for the no-internet message and the chain stops there. Tile
 * clicks route to the feature screens, and a purchase event from the bus starts the billing flow.
 */
package com.lanmelin.followback.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandIn;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanmelin.followback.R;
import com.lanmelin.followback.adapter.UserAnalyticsAdapter;
import com.lanmelin.followback.otto_events.MediaInsightsPackPurchaseEvent;
import com.lanmelin.followback.utils.ApiUrlUtils;
import com.lanmelin.followback.utils.CommonMethods;
import com.lanmelin.followback.utils.OnItemClickListener;
import com.lanmelin.followback.utils.Session;
import com.lanmelin.followback.volley.AppController;
import com.squareup.otto.Subscribe;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import signin.InstagramSignIn;

/**
 * The start: signs in when there is no token, stores the profile, loads the follows and
 * followed-by lists and then shows the account header with the feature tiles.
 */
public class MainActivity extends BaseActivity implements OnItemClickListener {

    /**
     * Request code handed to startIntentSenderForResult when the purchase flow is launched.
     */
    private static final int BUY_REQUEST_CODE = 1001;

    private Session session;
    private RecyclerView recyclerView;
    private View loadingView;
    private TextView loadingText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        loadingView = findViewById(R.id.loadingview);
        loadingText = (TextView) findViewById(R.id.tv_loading);
        session = Session.getInstance(this);
        // Registering lets onMediaInsightsPackPurchase receive purchase events; onDestroy
        // unregisters.
        AppController.bus.register(this);

        // With a stored token the profile is fetched at once. Otherwise sign-in supplies the
        // token, which is saved before the profile URL is built from it.
        if (session.hasKey("access_token")) {
            fetchProfile(ApiUrlUtils.getBasicInfo(this));
        } else {
            InstagramSignIn.signIn(AppController.getInstance().getRequestQueue(), new Response.Listener<String>() {
                @Override
                public void onResponse(String token) {
                    session.setValue("access_token", token);
                    fetchProfile(ApiUrlUtils.getBasicInfo(token));
                }
            }, new LoadErrorListener());
        }
    }

    @Override
    protected void onDestroy() {
        AppController.bus.unregister(this);
        super.onDestroy();
    }

    private void fetchProfile(String url) {
        AppController.getInstance().addToRequestQueue(new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The lists are loaded only after the profile is stored. A response
                        // without "data" or "counts" therefore skips fetchLists and leaves the
                        // loading view up with its current text.
                        try {
                            storeProfile(response.getJSONObject("data"));
                            fetchLists();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new LoadErrorListener()));
    }

    private void storeProfile(JSONObject data) throws JSONException {
        // optString tolerates missing profile fields, but the counts below use getString and throw
        // for a missing key, so none of the values is committed in that case.
        for (String key : new String[]{"id", "username", "full_name", "bio", "website", "profile_picture"})
            session.setValue(key, data.optString(key));
        JSONObject counts = data.getJSONObject("counts");
        for (String key : new String[]{"media", "followed_by", "follows"})
            session.setValue(key, counts.getString(key));
        session.commit();
    }

    /**
     * Loads the followed-by list, then the follows list, and shows the tiles once both are in.
     */
    private void fetchLists() {
        final AppController controller = AppController.getInstance();
        // The follows load starts only inside the followed-by callback, so showHome runs at most
        // once per call. A failure in either load shows the no-internet text and the tiles never
        // appear.
        controller.fetchAllPages(ApiUrlUtils.getFollowers(this), null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray followers) {
                controller.setFollowedBy(followers);
                controller.fetchAllPages(ApiUrlUtils.getFollowing(MainActivity.this), null, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray following) {
                        controller.setFollowing(following);
                        showHome();
                    }
                }, new LoadErrorListener());
            }
        }, new LoadErrorListener());
    }

    private void showHome() {
        UserAnalyticsAdapter adapter = new UserAnalyticsAdapter(this);
        adapter.setOnItemClickListener(this);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        // The first item spans both columns of the 2-column grid and each other item takes one, so
        // items 1 and 2 share the next row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == 0 ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The loading view is hidden only here, after the adapter is set, so it covers the screen
        // through every step before.
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Tiles 1 to 5 open the drawer screen at the same position as in its drawer.
     */
    @Override
    public void onItemClick(int position) {
        Intent intent;
        // Any position up to 5, 0 included, goes to FreeFeaturesActivity with that position. 6
        // opens Tag Race, 7 Media Insights, and any higher position Account Engagement.
        if (position <= 5) {
            intent = new Intent(this, FreeFeaturesActivity.class);
            intent.putExtra("position", position);
        } else if (position == 6) {
            intent = new Intent(this, TagRaceActivity.class);
        } else if (position == 7) {
            intent = new Intent(this, MediaInsightsActivity.class);
        } else {
            intent = new Intent(this, AccountEngagementActivity.class);
        }
        startActivity(intent);
    }

    /**
     * Passes the billing exceptions to the caller, unlike the event path below, which catches and
     * prints them.
     */
    public void removeAds() throws RemoteException, IntentSender.SendIntentException {
        buy(AppController.SKU_REMOVE_ADS);
    }

    @Subscribe
    public void onMediaInsightsPackPurchase(MediaInsightsPackPurchaseEvent event) {
        try {
            buy(AppController.SKU_MEDIA_INSIGHTS);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks billing for the item's buy intent and starts it; a refusal is told to the user.
     */
    private void buy(String sku) throws RemoteException, IntentSender.SendIntentException {
        Bundle buyIntentBundle = AppController.getInstance().getBillingService()
                .getBuyIntent(3, getPackageName(), sku, "inapp", session.getValue("id"));
        // Only an OK response code carries a usable buy intent. Its PendingIntent is launched with
        // BUY_REQUEST_CODE and no extra flags, and any other code just shows the not-completed
        // message.
        if (buyIntentBundle.getInt(InAppBillingStandIn.RESPONSE_CODE) == InAppBillingStandIn.BILLING_RESPONSE_RESULT_OK) {
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(InAppBillingStandIn.BUY_INTENT);
            startIntentSenderForResult(pendingIntent.getIntentSender(), BUY_REQUEST_CODE, new Intent(), 0, 0, 0);
        } else {
            CommonMethods.ShowInfo(this, getString(R.string.purchase_not_completed));
        }
    }

    /**
     * Sign-in, the profile load and both list loads share this listener. It only replaces the
     * loading text, leaving the loading view visible, and nothing is retried.
     */
    private class LoadErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            loadingText.setText(R.string.no_internet);
        }
    }
}
