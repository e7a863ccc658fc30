package com.lanmelin.followback.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.w;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lanmelin.followback.R;
import com.lanmelin.followback.ui.fragments.FansFragment;
import com.lanmelin.followback.ui.fragments.NonFollowersFragment;
import com.lanmelin.followback.ui.fragments.RecentFollowersFragment;
import com.lanmelin.followback.ui.fragments.RecentUnfollowersFragment;
import com.lanmelin.followback.utils.PrefsStore;
import com.lanmelin.followback.volley.AppController;

import org.json.JSONArray;

/**
 * Home screen. It fetches the follows and followed-by lists on start and on reload, and keeps them
 * here for the drawer fragments to read through the getters and setters.
 */
public class HomeActivity extends NavigationDrawerActivity {

    static final String TAG2 = HomeActivity.class.getSimpleName();
    /**
     * These stay null until a response is stored. resetData sets them back to null before a
     * refetch.
     */
    private JSONArray followedBy, follows;
    JSONArray followedByCopy, followsCopy;
    private Toolbar toolbar2;
    public TextView loadingText, noInternetView;
    PrefsStore prefs2;
    /**
     * Created in onCreate before any request is queued, so it is null before onCreate runs.
     */
    public Object lock;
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


    /**
     * Shows the loading view, then queues the request. Tagging with TAG2 lets logout and reload
     * cancel it through cancelPendingRequests.
     */
    public void fetchFollows(String url) {
        showLoading();
        w req = new w(0,
                url, null,
                new FollowedByListener(this), new FollowedByErrorListener(this));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req, TAG2);
    }

    public void showLoading() {
        // The drawer header takes list position 0, so position 5 is Relationship Check, which
        // never gets the loading overlay.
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
     * This does not call showLoading, because in the shown code it always runs right after
     * fetchFollows, which already shows it.
     */
    final void fetchFollowedBy(String url) {
        w req = new w(0,
                url, null,
                new FollowsListener(this), new FollowsErrorListener(this));
        AppController.getInstance().addToRequestQueue(req, TAG2);
    }

    public void showNoInternet(String msg) {
        // The text only changes while the view is hidden, so a message already on screen stays
        // until hideNoInternet.
        if (noInternetView.getVisibility() == View.GONE || noInternetView.getVisibility() == View.INVISIBLE) {
            noInternetView.setText(msg);
            noInternetView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The tags looked up here must match the currentFragmentTag values set in selectItem. A
     * checked position of -1 is treated as the first screen.
     */
    private void refreshFragment(int position) {

        // No checked drawer item yet means the first screen is shown
        switch (position == -1 ? 1 : position) {
            case 1:
                NonFollowersFragment nonFollowersFragment = (NonFollowersFragment) f().a("NonFollowers");


                nonFollowersFragment.refresh();
                break;
            case 2:

                FansFragment fansFragment = (FansFragment) f().a("FansFragment");

                fansFragment.refresh();
                break;
            case 3:
                RecentUnfollowersFragment recentUnfollowersFragment = (RecentUnfollowersFragment) f().a("RecentUnfollowers");

                // Once "tracking_unfollowers" is stored, refreshTracking replaces the plain
                // refresh.
                if (!prefs2.has("tracking_unfollowers")) {

                    recentUnfollowersFragment.refresh();
                } else
                    recentUnfollowersFragment.refreshTracking();
                break;
            case 4:
                RecentFollowersFragment recentFollowersFragment = (RecentFollowersFragment) f().a("RecentFollowers");
                if (!prefs2.has("tracking_followers")) {
                    recentFollowersFragment.refresh();
                } else
                    recentFollowersFragment.refreshTracking();
                break;

            default:

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // This must follow setContentView, because setupDrawer finds the drawer views in that
        // layout.
        super.setupDrawer();
        toolbar2 = (Toolbar) findViewById(R.id.toolbar);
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

        a(toolbar2);

        String urlJsonArray = "https://api.instagram.com/v1/users/" + prefs2.get("id") + "/follows?access_token=" + prefs2.get("access_token");
        String urlJsonArray2 = "https://api.instagram.com/v1/users/" + prefs2.get("id") + "/followed-by?access_token=" + prefs2.get("access_token");

        // Opens Non Followers. The fragment itself is shown 200 ms later by selectItem.
        selectItem(1);

        // These are queued last, after loadingView and drawerList exist, because showLoading reads
        // both.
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

            // Only requests tagged TAG2 are cancelled. Profile and picture requests are queued
            // without a tag and keep running.
            AppController.getInstance().cancelPendingRequests(TAG2);

            showLogoutDialog();
        }
        if (id == R.id.reload) {
            int position = drawerList.getCheckedItemPosition();
            hideNoInternet();
            String urlJsonArray1, urlJsonArray2;
            urlJsonArray1 = "https://api.instagram.com/v1/users/" + prefs2.get("id") + "/follows?access_token=" + prefs2.get("access_token");
            urlJsonArray2 = "https://api.instagram.com/v1/users/" + prefs2.get("id") + "/followed-by?access_token=" + prefs2.get("access_token");
            // Lists are refetched only for positions 1 to 4, or -1 when nothing is checked.
            // Relationship Check and Tag Race ignore reload.
            switch (position) {
                case 1:
                case 2:
                case 3:
                case 4:
                case -1:
                    // Old requests are cancelled before the data is cleared, so late responses
                    // from the earlier fetch cannot mix with the new lists.
                    AppController.getInstance().cancelPendingRequests(TAG2);
                    resetData();
                    fetchFollows(urlJsonArray1);

                    fetchFollowedBy(urlJsonArray2);

                    break;

            }
            // The picture is fetched again only if it has not loaded yet.
            if (!profileLoaded)
                fetchProfilePicture(prefs2.get("profile_picture"));
        }

        // The superclass gives the drawer toggle the first look at the item.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Clears both lists, their copies and both loaded flags, so the next fetch starts from empty.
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

        // This reverses the base class. When drawerLayout.f(Gravity.START) is true the activity
        // finishes; otherwise drawerLayout.d is called and back does not leave.
        if (drawerLayout.f(Gravity.START)) {
            HomeActivity.this.finish();
            super.onBackPressed();

            return;
        }
        drawerLayout.d(Gravity.START);

    }


}
