/*
 * Loads the signed-in user's follows and followed-by lists from the Instagram API one page at a
 * time, then hands the finished lists to the drawer fragments. onCreate and reload both start the
 * two request chains together. Each response goes through addPage, which appends the page to a
 * working copy under lock. It then either requests the page at next_url or, on the last page,
 * publishes the list. When both lists are complete, the loading view is hidden and the fragment on
 * screen re-reads them; a failed page stops its chain and shows the no-connection message instead.
 */
package com.lanmelin.followback.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lanmelin.followback.R;
import com.lanmelin.followback.fragment.classes.FansFragment;
import com.lanmelin.followback.fragment.classes.NonFollowersFragment;
import com.lanmelin.followback.fragment.classes.RecentFollowersFragment;
import com.lanmelin.followback.fragment.classes.RecentUnfollowersFragment;
import com.lanmelin.followback.utils.CommonMethods;
import com.lanmelin.followback.utils.PrefsStore;
import com.lanmelin.followback.volley.AppController;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Free-features screen. It fetches the follows and followed-by lists on start and on reload, and
 * keeps them here and in AppController, where the drawer fragments read them.
 */
public class FreeFeaturesActivity extends NavigationDrawerActivity {

    /**
     * Tag on every list request, so logout and reload can cancel only the follows and followed-by
     * requests still queued.
     */
    static final String TAG2 = FreeFeaturesActivity.class.getSimpleName();
    /**
     * Complete lists, set only after the last page of each arrives; they are null before that and
     * after resetData.
     */
    private JSONArray followedBy, follows;
    /**
     * Working lists that grow by one page per response in addPage; they are read and written under
     * lock.
     */
    JSONArray followedByCopy, followsCopy;
    private Toolbar toolbar2;
    public TextView loadingText, noInternetView;
    PrefsStore prefs2;
    /**
     * Guards the working copies while pages are appended and published.
     */
    public Object lock;
    /**
     * Each becomes true when its list's last page is stored; the loading view is removed only once
     * both are true.
     */
    boolean followedByLoaded, followsLoaded;
    public View loadingView;

    public void setFollows(JSONArray follows) {
        this.follows = follows;

    }

    public JSONArray getFollows() {
        return follows;

    }


    public void setFollowedBy(JSONArray followedBy) {
        this.followedBy = followedBy;
    }

    public JSONArray getFollowedBy() {
        return followedBy;
    }

    public void setActionBarTitle(String title) {
        this.title = title;
        getSupportActionBar().setTitle(title);
    }


    /**
     * Shows the loading view and queues one page request. addPage calls it again with each
     * next_url, so the view stays up across pages.
     */
    public void fetchFollows(String url) {
        showLoading();
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new FollowsListener(this), new FollowsErrorListener(this));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req, TAG2);
    }

    public void showLoading() {
        // Row 5 is Relationship Check (see selectItem), and no loading view is shown while it is
        // checked.
        if (drawerList.getCheckedItemPosition() != 5) {
            if (loadingView.getVisibility() == View.GONE || loadingView.getVisibility() == View.INVISIBLE) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideLoading() {
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void hideNoInternet() {
        if (noInternetView.getVisibility() == View.VISIBLE) {
            noInternetView.setVisibility(View.GONE);

        }
    }

    /**
     * Unlike fetchFollows, this does not show the loading view; both chains start together, so the
     * follows request has already shown it.
     */
    final void fetchFollowedBy(String url) {
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new FollowedByListener(this), new FollowedByErrorListener(this));
        AppController.getInstance().addToRequestQueue(req, TAG2);
    }

    public void showNoInternet(String msg) {
        // The text is set only while the view is hidden, so a second error during the message
        // keeps the first text.
        if (noInternetView.getVisibility() == View.GONE || noInternetView.getVisibility() == View.INVISIBLE) {
            noInternetView.setText(msg);
            noInternetView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes the fragment on screen re-read the lists. It finds the fragment by the tag selectItem
     * gave it, so each case must use that same tag. Positions 5 and 6 fall to default and do
     * nothing.
     */
    private void refreshFragment(int position) {

        // No checked drawer item yet means the first screen is shown
        switch (position == -1 ? 1 : position) {
            case 1:
                NonFollowersFragment nonFollowersFragment = (NonFollowersFragment) getSupportFragmentManager().findFragmentByTag("NonFollowers");


                nonFollowersFragment.parseJsonFeed();
                break;
            case 2:

                FansFragment fansFragment = (FansFragment) getSupportFragmentManager().findFragmentByTag("FansFragment");

                fansFragment.parseJsonFeed();
                break;
            case 3:
                RecentUnfollowersFragment recentUnfollowersFragment = (RecentUnfollowersFragment) getSupportFragmentManager().findFragmentByTag("RecentUnfollowers");

                // Once "tracking_unfollowers" is stored, displayUnfollowers replaces starting the
                // tracking.
                if (!prefs2.has("tracking_unfollowers")) {

                    recentUnfollowersFragment.startTrackingUnfollowers();
                } else
                    recentUnfollowersFragment.displayUnfollowers();
                break;
            case 4:
                RecentFollowersFragment recentFollowersFragment = (RecentFollowersFragment) getSupportFragmentManager().findFragmentByTag("RecentFollowers");
                // Same choice as Recent Unfollowers, keyed on tracking_followers instead.
                if (!prefs2.has("tracking_followers")) {
                    recentFollowersFragment.startTrackingFollowers();
                } else
                    recentFollowersFragment.displayFollowers();
                break;

            default:

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupDrawer, which looks up the drawer, list and toolbar
        // in it.
        setContentView(R.layout.activity_home);
        super.setupDrawer();
        toolbar2 = (Toolbar) findViewById(R.id.toolbar);
        // Created before the fetches below, so addPage always has a monitor to lock.
        lock = new Object();
        noInternetView = (TextView) findViewById(R.id.no_internet_connection);

        prefs2 = new PrefsStore(this);
        loadingView = findViewById(R.id.loadingview);
        loadingText = (TextView) loadingView.findViewById(R.id.tv_loading);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        if ("free".equals("free")) {
            mAdView.loadAd(new AdRequest.Builder().build());
        } else
            mAdView.setVisibility(View.GONE);

        setSupportActionBar(toolbar2);

        // Both first-page URLs are built from the id and access_token stored at sign-in; later
        // pages come from each response's next_url.
        String urlJsonArray = "https://api.instagram.com/v1/users/" + prefs2.get("id") + "/follows?access_token=" + prefs2.get("access_token");
        String urlJsonArray2 = "https://api.instagram.com/v1/users/" + prefs2.get("id") + "/followed-by?access_token=" + prefs2.get("access_token");

        // Opens the screen of the tile that started this activity, Non Followers by default. The
        // fragment itself is shown 200 ms later by selectItem.
        selectItem(getIntent().getIntExtra("position", 1));

        fetchFollows(urlJsonArray);
        fetchFollowedBy(urlJsonArray2);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.action_logout) {

            // Stops list pages still in flight before asking; the profile and picture requests
            // carry no tag and are not cancelled.
            AppController.getInstance().cancelPendingRequests(TAG2);

            showLogoutDialog();
        }
        if (id == R.id.reload) {
            int position = drawerList.getCheckedItemPosition();
            hideNoInternet();
            String urlJsonArray1, urlJsonArray2;
            urlJsonArray1 = "https://api.instagram.com/v1/users/" + prefs2.get("id") + "/follows?access_token=" + prefs2.get("access_token");
            urlJsonArray2 = "https://api.instagram.com/v1/users/" + prefs2.get("id") + "/followed-by?access_token=" + prefs2.get("access_token");
            // Only the four list screens and the unchecked state (-1) reload the lists;
            // Relationship Check and other rows leave them as they are.
            switch (position) {
                case 1:
                case 2:
                case 3:
                case 4:
                case -1:
                    // Cancel first, so Volley drops any response of the old chains rather than
                    // appending it to the lists reset on the next line.
                    AppController.getInstance().cancelPendingRequests(TAG2);
                    resetData();
                    fetchFollows(urlJsonArray1);

                    fetchFollowedBy(urlJsonArray2);

                    break;

            }
            // Retries the header picture after an earlier failure, using the URL parseProfile
            // stored.
            if (!profileLoaded)
                fetchProfilePicture(prefs2.get("profile_picture"));
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Returns to the state before the first load, so the next first page starts a new working list
     * instead of extending the old one, and both flags must be set again.
     */
    private void resetData() {
        follows = null;
        followedBy = null;
        followsCopy = null;
        followedByCopy = null;
        followedByLoaded = false;
        followsLoaded = false;
    }

    private void showLogoutDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.logout_confirm))
                .setCancelable(false)
                .setPositiveButton("Yes", new LogoutYesListener(this))
                .setNegativeButton("No", new LogoutNoListener(this));
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onBackPressed() {

        // This reverses the base class. When the drawer is open the activity finishes; otherwise
        // the drawer is opened and back does not leave.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            finish();
            super.onBackPressed();

            return;
        }
        drawerLayout.openDrawer(Gravity.START);

    }

    /**
     * Adds one page of a list. After the last page the list is stored here and in AppController,
     * where the fragments read it; once both lists are in, the loading view goes and the shown
     * fragment is refreshed.
     */
    private void addPage(JSONObject response, boolean isFollows) {
        // A missing pagination object or an empty next_url marks the last page. With three pages,
        // for example, the first two each append their data and request the next URL, and only the
        // third publishes the full list.
        JSONObject pagination = response.optJSONObject("pagination");
        String next = pagination == null ? "" : pagination.optString("next_url");
        boolean lastPage = TextUtils.isEmpty(next);
        // The lock covers only the append and publish; the next request and the UI changes run
        // after it.
        synchronized (lock) {
            if (isFollows) {
                followsCopy = CommonMethods.concatArray(followsCopy, response.optJSONArray("data"));
                if (lastPage) {
                    // Published only once complete, so readers here and in AppController never see
                    // a partial list.
                    setFollows(followsCopy);
                    AppController.getInstance().setFollowing(followsCopy);
                    followsLoaded = true;
                }
            } else {
                followedByCopy = CommonMethods.concatArray(followedByCopy, response.optJSONArray("data"));
                if (lastPage) {
                    setFollowedBy(followedByCopy);
                    AppController.getInstance().setFollowedBy(followedByCopy);
                    followedByLoaded = true;
                }
            }
        }
        if (!lastPage) {
            if (isFollows)
                fetchFollows(next);
            else
                fetchFollowedBy(next);
        } else if (followsLoaded && followedByLoaded) {
            // Reached only by whichever list finishes second; the first to finish just stores its
            // list.
            hideLoading();
            // The fragment is shown 200 ms after selectItem; until then it reads the lists itself.
            if (getSupportFragmentManager().findFragmentByTag(currentFragmentTag) != null)
                refreshFragment(drawerList.getCheckedItemPosition());
        }
    }

    /**
     * A failed page of either list ends that chain and its loaded flag stays false. The other
     * list's last page then neither hides the loading view nor refreshes the fragment, and reload
     * starts both over.
     */
    private void onListError() {
        hideLoading();
        showNoInternet(getString(R.string.no_internet));
    }

    /**
     * Clears the session and the shared lists and goes back to the start, which signs in again.
     */
    private void logout() {
        // Removes every stored value, including the id and access token that the request URLs are
        // built from.
        prefs2.clear();
        AppController.getInstance().setFollowing(null);
        AppController.getInstance().setFollowedBy(null);
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK removes this activity and all below it, so back from the start
        // screen cannot return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Static nested listener holding the activity in a field; each follows page goes to addPage
     * with isFollows true.
     */
    static class FollowsListener implements Response.Listener<JSONObject> {
        private final FreeFeaturesActivity activity;

        FollowsListener(FreeFeaturesActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(JSONObject response) {
            activity.addPage(response, true);
        }
    }

    /**
     * Same as FollowsListener, but for followed-by pages, so isFollows is false.
     */
    static class FollowedByListener implements Response.Listener<JSONObject> {
        private final FreeFeaturesActivity activity;

        FollowedByListener(FreeFeaturesActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(JSONObject response) {
            activity.addPage(response, false);
        }
    }

    /**
     * Both error listeners end in onListError, which does not record which list failed.
     */
    static class FollowsErrorListener implements Response.ErrorListener {
        private final FreeFeaturesActivity activity;

        FollowsErrorListener(FreeFeaturesActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            activity.onListError();
        }
    }

    static class FollowedByErrorListener implements Response.ErrorListener {
        private final FreeFeaturesActivity activity;

        FollowedByErrorListener(FreeFeaturesActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            activity.onListError();
        }
    }

    /**
     * Yes in the logout dialog; logout also finishes this activity.
     */
    static class LogoutYesListener implements DialogInterface.OnClickListener {
        private final FreeFeaturesActivity activity;

        LogoutYesListener(FreeFeaturesActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.logout();
        }
    }

    /**
     * Closes the dialog and keeps everything.
     */
    static class LogoutNoListener implements DialogInterface.OnClickListener {
        LogoutNoListener(FreeFeaturesActivity activity) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }
}
