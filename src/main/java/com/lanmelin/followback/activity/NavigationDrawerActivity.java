/*
 * Base screen with the navigation drawer that feature activities extend. setupDrawer builds the
 * drawer list from a profile header, six feature rows and a footer of store, share and mail links,
 * and wires the toolbar toggle. The header first shows profile values stored in prefs, then
 * refreshes them from a cached or fresh profile response, which parseProfile saves back before
 * fetching the picture. Choosing a row goes through selectItem, which creates the row's fragment
 * and tag; 200 ms later ShowFragmentRunnable puts it on screen and records the row as selected. A
 * subclass must set a layout holding the drawer views before calling setupDrawer.
 */
package com.lanmelin.followback.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanmelin.followback.R;
import com.lanmelin.followback.adapter.DrawerAdapter;
import com.lanmelin.followback.adapter.DrawerItem;
import com.lanmelin.followback.fragment.classes.FansFragment;
import com.lanmelin.followback.fragment.classes.NonFollowersFragment;
import com.lanmelin.followback.fragment.classes.RecentFollowersFragment;
import com.lanmelin.followback.fragment.classes.RecentUnfollowersFragment;
import com.lanmelin.followback.fragment.classes.RelationshipCheckFragment;
import com.lanmelin.followback.utils.ImageUtils;
import com.lanmelin.followback.utils.PrefsStore;
import com.lanmelin.followback.volley.AppController;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NavigationDrawerActivity extends BaseActivity
        implements AdapterView.OnItemClickListener {

    /**
     * Used only in the profile error log.
     */
    static final String TAG = NavigationDrawerActivity.class.getSimpleName();
    /**
     * Parallel to drawerIcons: index i appears at list position i + 1 because the header takes
     * position 0. So Non Followers is 1 and Tag Race is 6, the numbers selectItem and the
     * subclasses switch on.
     */
    private String[] drawerTitles = {
            "Non Followers",
            "Fans",
            "Recent Unfollowers",
            "Recent Followers",
            "Relationship Check",
            "Tag Race",

    };
    /**
     * Needs at least as many entries as drawerTitles, since setupDrawer indexes both by the
     * titles' length.
     */
    private int[] drawerIcons = {R.drawable.unfollow, R.drawable.fans, R.drawable.recent_unfollowers, R.drawable.recent_followers, R.drawable.relationship_check, R.drawable.tag_race};
    protected ActionBarDrawerToggle drawerToggle;
    protected DrawerLayout drawerLayout;
    protected ListView drawerList;
    protected Toolbar toolbar;
    /**
     * Set by selectItem and read when the delayed runnable runs; FreeFeaturesActivity also uses
     * the tag to find the fragment on screen.
     */
    String currentFragmentTag;
    Fragment currentFragment;
    /**
     * Row whose fragment is on screen, -1 until the first one is shown; only ShowFragmentRunnable
     * sets it.
     */
    protected int selectedPosition;
    /**
     * FreeFeaturesActivity reads this on reload to decide whether to fetch the picture again.
     */
    public boolean profileLoaded;
    protected ImageView profileImage;
    protected TextView usernameView, fullNameView, followersView, followingView;
    protected LinearLayout headerLayout, parentLayout;
    private PrefsStore prefs;
    /**
     * Title shown when the drawer closes; setupDrawer starts it at the app name and selectItem
     * sets it per screen.
     */
    protected String title;

    /**
     * Saves the counts, names and picture URL from the response's data object to prefs, shows them
     * in the header, then fetches the picture. The first missing key throws JSONException, which
     * is caught, so the later steps are skipped, including the commit and the picture fetch.
     */
    private void parseProfile(JSONObject response) {
        System.out.println("Response =" + response);


        try {
            prefs.put("media", response.getJSONObject("data").getJSONObject("counts").getString("media"));
            prefs.put("followed_by", response.getJSONObject("data").getJSONObject("counts").getString("followed_by"));
            prefs.put("follows", response.getJSONObject("data").getJSONObject("counts").getString("follows"));
            prefs.put("username", response.getJSONObject("data").getString("username"));
            prefs.put("full_name", response.getJSONObject("data").getString("full_name"));
            prefs.put("profile_picture", response.getJSONObject("data").getString("profile_picture"));
            prefs.commit();

            // Header text is read back from prefs, so it matches what was just stored.
            usernameView.setText(prefs.get("username"));
            fullNameView.setText(prefs.get("full_name"));
            followersView.setText(prefs.get("followed_by"));
            followingView.setText(prefs.get("follows"));

            String profilePictureUrl = response.getJSONObject("data").getString("profile_picture");

            fetchProfilePicture(profilePictureUrl);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addFooter() {
        View view = getLayoutInflater().inflate(R.layout.drawer_bottom_view, null);
        TextView rateUs = (TextView) view.findViewById(R.id.rateUs);
        TextView shareApp = (TextView) view.findViewById(R.id.shareApp);
        TextView contactUs = (TextView) view.findViewById(R.id.contactUs);
        rateUs.setOnClickListener(new RateUsListener(this));
        shareApp.setOnClickListener(new ShareAppListener(this));
        contactUs.setOnClickListener(new ContactUsListener(this));

        // Not selectable, so taps on the footer reach only its three listeners, never onItemClick.
        drawerList.addFooterView(view, null, false);
    }

    private void addHeader() {
        // Also the cache key looked up below, so the lookup finds a response stored by an earlier
        // GET of this URL.
        String urlJsonObj = "https://api.instagram.com/v1/users/" + prefs.get("id") + "/?access_token=" + prefs.get("access_token");
        View view = getLayoutInflater().inflate(R.layout.drawer_topview, null);
        usernameView = (TextView) view.findViewById(R.id.username);
        fullNameView = (TextView) view.findViewById(R.id.fullname);
        profileImage = (ImageView) view.findViewById(R.id.profilepic);
        headerLayout = (LinearLayout) view.findViewById(R.id.llyout);
        parentLayout = (LinearLayout) view.findViewById(R.id.parent_layout);
        followersView = (TextView) view.findViewById(R.id.followers_count);
        followingView = (TextView) view.findViewById(R.id.following_count);
        // Added before setupDrawer sets the adapter. The header is position 0 and not selectable,
        // which moves the feature rows to positions 1 to 6.
        drawerList.addHeaderView(view, null, false);
        final Bitmap defaultImage = BitmapFactory.decodeResource(getResources(), R.drawable.no_profile_pic);
        // The placeholder stays until PictureListener replaces it.
        profileImage.setImageBitmap(ImageUtils.processBitmap(defaultImage, 0));

        // Values from the last session fill the header at once, each pair only when both keys are
        // stored.
        if (prefs.has("full_name") && prefs.has("username")) {
            usernameView.setText(prefs.get("username"));
            fullNameView.setText(prefs.get("full_name"));
        }
        if (prefs.has("followed_by") && prefs.has("follows")) {
            followingView.setText(prefs.get("follows"));
            followersView.setText(prefs.get("followed_by"));
        }
        Cache cache = AppController.getInstance().getRequestQueue().getCache();


        // A cache entry is used as it is, whatever its age, and no request is made; otherwise the
        // profile is requested with up to three retries.
        Cache.Entry entry = cache.get(urlJsonObj);
        if (entry != null) {
            try {
                String data = new String(entry.data, "UTF-8");
                if (data != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        parseProfile(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {

            // making fresh volley request and getting profile
            // data from the server
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                    urlJsonObj, null,
                    new ProfileListener(this), new ProfileErrorListener(this)
            );
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding request to request queue

            AppController.getInstance().addToRequestQueue(jsonObjReq);

        }

    }


    /**
     * Closes the drawer, then for rows 1 to 5 creates the fragment, its tag and its title; the
     * title reaches the toolbar when the drawer closes. Any other position leaves currentFragment
     * null, so nothing is posted.
     */
    protected void selectItem(int position) {
        // update the main content by replacing fragments
        drawerLayout.closeDrawers();
        currentFragment = null;
        currentFragmentTag = "";
        switch (position) {

            case 1:
                currentFragment = new NonFollowersFragment();
                currentFragmentTag = "NonFollowers";
                title = "Non Followers";

                break;
            case 2:
                currentFragment = new FansFragment();
                currentFragmentTag = "FansFragment";
                title = "Fans";


                break;
            case 3:
                currentFragment = new RecentUnfollowersFragment();
                currentFragmentTag = "RecentUnfollowers";
                title = "Recent Unfollowers";


                break;
            case 4:
                currentFragment = new RecentFollowersFragment();
                currentFragmentTag = "RecentFollowers";
                title = "Recent Followers";


                break;
            case 5:
                currentFragment = new RelationshipCheckFragment();
                currentFragmentTag = "RelationshipCheck";
                title = "Relationship Check";
                break;
            case 6:
                // Tag Race opens its own activity instead of a fragment. Single choice mode has
                // already checked row 6, so the row on screen is checked again.
                startActivity(new Intent(getApplicationContext(), TagRaceActivity.class));
                drawerLayout.closeDrawers();
                drawerList.setItemChecked(selectedPosition, true);
                break;

            default:

                break;
        }

        if (currentFragment != null) {


            // The runnable reads currentFragment and currentFragmentTag when it runs, not when
            // posted, so two selections within 200 ms both commit the later fragment.
            Handler handler = new Handler();

            handler.postDelayed(new ShowFragmentRunnable(this, position), 200);
        }


    }

    /**
     * Requests the image without scaling, since max width and height are 0, with up to ten
     * retries. Success sets profileLoaded and failure clears it.
     */
    public void fetchProfilePicture(String url) {
        ImageRequest pictureRequest =
                new ImageRequest(url,
                        new PictureListener(this), 0, 0, null,
                        new PictureErrorListener(this));
        pictureRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 10, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue

        AppController.getInstance().addToRequestQueue(pictureRequest);


    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // If the nav drawer is open, hide action items related to the content view
        boolean drawerOpen = drawerLayout.isDrawerOpen(Gravity.START);
        // Reload is hidden on Relationship Check and whenever the drawer is open.
        if (drawerList.getCheckedItemPosition() == 5 || drawerOpen) {
            MenuItem reloadItem = menu.findItem(R.id.reload);
            reloadItem.setVisible(false);

        } else {
            if (!drawerOpen) {
                MenuItem reloadItem = menu.findItem(R.id.reload);
                reloadItem.setVisible(true);
            }
        }


        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {

        // With the drawer open, back only closes it; otherwise normal back handling runs.
        if (drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawers();
        else {
            super.onBackPressed();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Pass any configuration change to the drawer toggle
        drawerToggle.onConfigurationChanged(config);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_navigation_drawer, menu);
        return true;
    }


    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        // Tapping the row already on screen only closes the drawer, so its fragment is not
        // recreated.
        if (selectedPosition != position)
            selectItem(position);
        else
            drawerLayout.closeDrawers();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Let the drawer toggle handle the event first
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the toggle icon in line with the drawer state after onCreate.
        drawerToggle.syncState();
    }

    /**
     * Must run after setContentView. It also builds the header, which starts the profile load.
     */
    protected void setupDrawer() {

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerList = (ListView) findViewById(R.id.list);

        prefs = new PrefsStore(this);
        title = getResources().getString(R.string.app_name);
        selectedPosition = -1;

        List<DrawerItem> dItems = new ArrayList<DrawerItem>();

        for (int i = 0; i < drawerTitles.length; i++)
            dItems.add(new DrawerItem(drawerTitles[i], drawerIcons[i]));

        DrawerAdapter adapter = new DrawerAdapter(this, dItems);


        // Header and footer go in before setAdapter, as ListView requires on older platform
        // versions.
        addHeader();
        addFooter();
        // Set the adapter for the list view
        drawerList.setAdapter(adapter);
        // Keeps one row checked; subclasses read it with getCheckedItemPosition.
        drawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        drawerList.setOnItemClickListener(this);

        setSupportActionBar(toolbar);

        // The same activity is passed as context and as the host whose title and menu the toggle
        // updates.
        drawerToggle = new DrawerToggle(this, this, drawerLayout, toolbar, 0, 0);

        // Set the drawer toggle as the DrawerListener
        drawerLayout.setDrawerListener(drawerToggle);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

    }

    /**
     * Shows the profile that the header request returns.
     */
    static class ProfileListener implements Response.Listener<JSONObject> {
        private final NavigationDrawerActivity activity;

        ProfileListener(NavigationDrawerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(JSONObject response) {
            activity.parseProfile(response);
        }
    }

    /**
     * The header keeps the values stored in an earlier session.
     */
    static class ProfileErrorListener implements Response.ErrorListener {
        private final NavigationDrawerActivity activity;

        ProfileErrorListener(NavigationDrawerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            VolleyLog.d(TAG, "Profile of " + activity.prefs.get("id") + " not loaded: " + error);
        }
    }

    /**
     * Replaces the placeholder with the round profile picture.
     */
    static class PictureListener implements Response.Listener<Bitmap> {
        private final NavigationDrawerActivity activity;

        PictureListener(NavigationDrawerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(Bitmap bitmap) {
            activity.profileImage.setImageBitmap(ImageUtils.processBitmap(bitmap, 0));
            // FreeFeaturesActivity reads this on reload; while it is true, the picture is not
            // fetched again.
            activity.profileLoaded = true;
        }
    }

    /**
     * The placeholder stays, and reload fetches the picture again.
     */
    static class PictureErrorListener implements Response.ErrorListener {
        private final NavigationDrawerActivity activity;

        PictureErrorListener(NavigationDrawerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            activity.profileLoaded = false;
        }
    }

    static class RateUsListener implements View.OnClickListener {
        private final NavigationDrawerActivity activity;

        RateUsListener(NavigationDrawerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Opens the app's store page through a market URI built from the package name.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName())));
        }
    }

    static class ShareAppListener implements View.OnClickListener {
        private final NavigationDrawerActivity activity;

        ShareAppListener(NavigationDrawerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text));
            // The chooser lets the user pick any app that accepts plain text.
            activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share_app)));
        }
    }

    static class ContactUsListener implements View.OnClickListener {
        private final NavigationDrawerActivity activity;

        ContactUsListener(NavigationDrawerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // SENDTO with a mailto URI limits the choice to mail apps; the subject is the app
            // name.
            Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.contact_email)));
            mail.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
            activity.startActivity(mail);
        }
    }

    /**
     * Puts the fragment that selectItem created into the content frame and checks its row.
     */
    static class ShowFragmentRunnable implements Runnable {
        private final NavigationDrawerActivity activity;
        private final int position;

        ShowFragmentRunnable(NavigationDrawerActivity activity, int position) {
            this.activity = activity;
            this.position = position;
        }

        @Override
        public void run() {
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, activity.currentFragment, activity.currentFragmentTag)
                    .commit();
            // The row is checked and recorded only after the commit, so until then onItemClick
            // still compares against the previous row.
            activity.drawerList.setItemChecked(position, true);
            activity.selectedPosition = position;
        }
    }

    /**
     * The toolbar's drawer button. The title shows the app while the drawer is open and the
     * screen when it is closed, and the menu is prepared again so that reload hides and shows.
     */
    static class DrawerToggle extends ActionBarDrawerToggle {
        private final NavigationDrawerActivity host;

        DrawerToggle(Activity activity, NavigationDrawerActivity host, DrawerLayout drawerLayout,
                     Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
            super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
            this.host = host;
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            host.getSupportActionBar().setTitle(R.string.app_name);
            host.invalidateOptionsMenu();
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
            host.getSupportActionBar().setTitle(host.title);
            host.invalidateOptionsMenu();
        }
    }
}
