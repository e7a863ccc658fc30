/*
 * Robolectric tests for the drawer screen of FreeFeaturesActivity. They check that drawer rows
 * swap the fragment in content_frame, that the header shows the profile, and that lists load
 * behind a loading view. They also cover the reload and logout menu items, the footer links and
 * back handling. The helpers find the shown fragment, click rows of the drawer ListView and read
 * the toolbar menu, and every wait goes through waitFor from AppTest. Tests change the fake server
 * and the AppController singleton, for example with unfollow or setFollowing(null), before they
 * open a screen, so that each screen loads from that state.
 */
package com.lanmelin.followback;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.lanmelin.followback.activity.FreeFeaturesActivity;
import com.lanmelin.followback.activity.MainActivity;
import com.lanmelin.followback.activity.TagRaceActivity;
import com.lanmelin.followback.fragment.classes.FansFragment;
import com.lanmelin.followback.fragment.classes.NonFollowersFragment;
import com.lanmelin.followback.fragment.classes.RecentFollowersFragment;
import com.lanmelin.followback.fragment.classes.RecentUnfollowersFragment;
import com.lanmelin.followback.fragment.classes.RelationshipCheckFragment;
import com.lanmelin.followback.utils.Session;
import com.lanmelin.followback.volley.AppController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerScreenTest extends AppTest {

    /**
     * Returns whatever fragment currently fills content_frame, or null before any transaction has
     * added one.
     */
    private static Fragment shown(FreeFeaturesActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static ListView drawerList(FreeFeaturesActivity activity) {
        return (ListView) activity.findViewById(R.id.list);
    }

    /**
     * The same number is passed as child index, adapter position and row id, which matches only
     * while the list is scrolled to the top and the row is laid out.
     */
    private static void clickRow(final FreeFeaturesActivity activity, int position) {
        ListView list = drawerList(activity);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /**
     * invalidateOptionsMenu only asks for the menu to be prepared again, so the reload item's
     * visibility is read after waitFor has let the looper run rather than at once.
     */
    private static boolean reloadVisible(FreeFeaturesActivity activity) {
        activity.invalidateOptionsMenu();
        waitFor("menu", () -> true);
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.reload).isVisible();
    }

    /**
     * The drawer slides on the frames that draw it: computeScroll moves it on the looper's clock.
     */
    private static void waitForDrawer(DrawerLayout drawer, boolean open) {
        // The same predicate serves both directions: it compares isDrawerOpen with the wanted
        // state after each manual scroll step.
        waitFor("drawer " + (open ? "open" : "closed"), () -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.START) == open;
        });
    }

    @Test
    public void drawerRowsOpenEachScreenWithItsTitleAndCheckedRow() throws Exception {
        // Row 0 holds the profile header, whose views the next test finds in this list, so screen
        // rows start at position 1 and row 1 is already shown here.
        final FreeFeaturesActivity activity = openDrawerScreen(1);
        Class<?>[] screens = {NonFollowersFragment.class, FansFragment.class, RecentUnfollowersFragment.class,
                RecentFollowersFragment.class, RelationshipCheckFragment.class};
        String[] titles = {"Non Followers", "Fans", "Recent Unfollowers", "Recent Followers", "Relationship Check"};
        for (int i = 0; i < screens.length; i++) {
            final int position = i + 1;
            final Class<?> screen = screens[i];
            // The first screen is opened by openDrawerScreen(1) itself, so clicking it again is
            // skipped.
            if (position > 1)
                clickRow(activity, position);
            // Fragment transactions commit later on the main looper, so the shown fragment is
            // polled before the title and checked row are asserted.
            waitFor(titles[i], () -> screen.isInstance(shown(activity)));
            assertEquals(titles[i], activity.getSupportActionBar().getTitle().toString());
            assertEquals(position, drawerList(activity).getCheckedItemPosition());
        }
        // Row 6 starts TagRaceActivity instead of swapping a fragment, so the checked row stays at
        // 5, the last fragment row.
        clickRow(activity, 6);
        assertEquals(TagRaceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(5, drawerList(activity).getCheckedItemPosition());

        // The shown row only closes the drawer.
        Fragment relationshipCheck = shown(activity);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Opening without animation makes the drawer open at once, so only the closing has to be
        // waited for.
        drawer.openDrawer(Gravity.START, false);
        clickRow(activity, 5);
        waitForDrawer(drawer, false);
        // The same instance proves that clicking the current row committed no new fragment.
        assertSame(relationshipCheck, shown(activity));
    }

    @Test
    public void drawerHeaderShowsTheProfileFromTheNetworkThenFromVolleysCache() throws Exception {
        // One follower removed on the server before the screen opens: the header must show 24,
        // which is 25 less one.
        server.unfollow("2001", server.selfId());
        final FreeFeaturesActivity activity = openDrawerScreen(1);
        final TextView followers = (TextView) drawerList(activity).findViewById(R.id.followers_count);
        waitFor("profile", () -> activity.profileLoaded && followers.getText().toString().equals("24"));
        assertEquals("maya.lens", ((TextView) drawerList(activity).findViewById(R.id.username)).getText().toString());

        // A second follower is removed after the first load. The new activity still shows 24, not
        // 23, so its count came from Volley's cache and not from a fresh network answer.
        server.unfollow("2002", server.selfId());
        FreeFeaturesActivity again = Robolectric.buildActivity(FreeFeaturesActivity.class).setup().get();
        waitFor("picture", () -> again.profileLoaded);
        assertEquals("24", ((TextView) drawerList(again).findViewById(R.id.followers_count)).getText().toString());
    }

    @Test
    public void listsLoadPageByPageBehindTheLoadingViewAndAFailedFetchSaysNoConnection() throws Exception {
        MainActivity main = startHome();
        // With no following list cached, the screen must fetch the lists itself instead of reusing
        // those from the home screen.
        AppController.getInstance().setFollowing(null);
        FreeFeaturesActivity activity = (FreeFeaturesActivity) openTile(main, 1).get();
        // Right after the tile opens, the lists are not in yet, so the loading view is still
        // visible.
        assertEquals(View.VISIBLE, activity.loadingView.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        waitFor("lists", () -> activity.loadingView.getVisibility() == View.GONE);
        // All 25 entries, across every page, end up both in the activity and in AppController's
        // two lists.
        assertEquals(25, activity.getFollows().length());
        assertEquals(25, AppController.getInstance().getFollowing().length());
        assertEquals(25, AppController.getInstance().getFollowedBy().length());

        Session session = Session.getInstance(activity);
        // The server refuses a wrong token, so the next activity's fetch fails and it swaps the
        // loading view for the no-connection text.
        session.setValue("access_token", "wrong");
        session.commit();
        FreeFeaturesActivity failed = Robolectric.buildActivity(FreeFeaturesActivity.class).setup().get();
        waitFor("error", () -> failed.noInternetView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, failed.loadingView.getVisibility());
        assertEquals(activity.getString(R.string.no_internet), failed.noInternetView.getText().toString());
    }

    @Test
    public void reloadRefetchesTheListsAndRefreshesTheScreenAndHidesWhereItDoesNothing() throws Exception {
        final FreeFeaturesActivity activity = openDrawerScreen(1);
        final ListView nonFollowers = (ListView) activity.findViewById(R.id.lv_nonfollow);
        waitFor("non followers", () -> nonFollowers.getAdapter() != null);
        // The adapter holds one row more than the users: 8 non-followers give 9 rows. After 2001
        // stops following, 9 users give 10 rows.
        assertEquals(8 + 1, nonFollowers.getAdapter().getCount());
        assertTrue(reloadVisible(activity));

        server.unfollow("2001", server.selfId());
        shadowOf(activity).clickMenuItem(R.id.reload);
        // The loading view is shown as soon as reload is clicked, before the refetch answers.
        assertEquals(View.VISIBLE, activity.loadingView.getVisibility());
        waitFor("refreshed list", () -> nonFollowers.getAdapter().getCount() == 9 + 1);
        assertEquals(View.GONE, activity.loadingView.getVisibility());

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        // Reload is hidden while the drawer is open, and again on the relationship check screen,
        // where the test name says it does nothing.
        assertFalse(reloadVisible(activity));
        clickRow(activity, 5);
        waitFor("relationship check", () -> shown(activity) instanceof RelationshipCheckFragment);
        assertFalse(reloadVisible(activity));
    }

    @Test
    public void logoutAsksFirstNoKeepsEverythingYesSignsInAgain() throws Exception {
        FreeFeaturesActivity activity = openDrawerScreen(1);
        Session session = Session.getInstance(activity);

        // Logout first asks in an AlertDialog, and the negative button leaves the token and the
        // cached lists in place.
        shadowOf(activity).clickMenuItem(R.id.action_logout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // idle runs the work that the click posted before the state is asserted.
        idle();
        assertNotNull(session.getValue("access_token"));
        assertNotNull(AppController.getInstance().getFollowing());

        shadowOf(activity).clickMenuItem(R.id.action_logout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button clears the session keys and both AppController lists, finishes the
        // activity and starts MainActivity.
        assertNull(session.getValue("access_token"));
        assertNull(session.getValue("username"));
        assertNull(AppController.getInstance().getFollowing());
        assertNull(AppController.getInstance().getFollowedBy());
        assertTrue(activity.isFinishing());
        Intent start = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());

        // Building MainActivity from the started intent runs sign-in again. The wait ends once the
        // stored token equals the server's and the following list is filled.
        Robolectric.buildActivity(MainActivity.class, start).setup();
        waitFor("signed in again", () -> server.token().equals(session.getValue("access_token"))
                && AppController.getInstance().getFollowing() != null);
    }

    @Test
    public void footerStartsRateShareAndContactAndBackIsReversed() throws Exception {
        FreeFeaturesActivity activity = openDrawerScreen(1);
        ListView list = drawerList(activity);
        // The footer views live inside the drawer list. getNextStartedActivity removes the intent
        // it returns, so each read sees the intent of the click just made.
        list.findViewById(R.id.rateUs).performClick();
        assertEquals("market://details?id=com.lanmelin.followback", shadowOf(activity).getNextStartedActivity().getDataString());
        list.findViewById(R.id.shareApp).performClick();
        // Share starts a chooser, and the ACTION_SEND intent it wraps travels in EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));
        list.findViewById(R.id.contactUs).performClick();
        assertEquals("mailto:support@lanmelin.com", shadowOf(activity).getNextStartedActivity().getDataString());

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // With the drawer closed, the first back press opens it instead of finishing. The second
        // press, once it is open, finishes the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        waitForDrawer(drawer, true);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
