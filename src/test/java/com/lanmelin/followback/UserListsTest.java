/*
 * Checks the four user-list screens reached from the home tiles against the follow edges that
 * server holds. The screens list who is followed but does not follow back, who follows but is not
 * followed, and who recently stopped or started following. Each test changes edges through
 * server.follow and server.unfollow, then reopens a tile with shown, which rebuilds the screen and
 * reads every row of its list. The recent lists depend on tracking state that their first visit
 * stores, so those tests open the tile once before any change and expect an empty list then.
 */
package com.lanmelin.followback;

import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmelin.followback.activity.FreeFeaturesActivity;
import com.lanmelin.followback.activity.MainActivity;
import com.lanmelin.followback.adapter.CustomUserAdapter;
import com.lanmelin.followback.helperclass.UserInfo;
import com.lanmelin.followback.utils.FileHandling;
import com.lanmelin.followback.utils.Session;
import com.lanmelin.followback.volley.AppController;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class UserListsTest extends AppTest {

    /**
     * These are the expected rows in list order: the eight followed accounts that do not follow
     * back, and in FANS the eight followers that self does not follow; the tests that follow or
     * unfollow change these sets.
     */
    private static final List<String> NON_FOLLOWERS = Arrays.asList("2018", "2019", "2020", "2021", "2022", "2023", "2024", "2025");
    private static final List<String> FANS = Arrays.asList("2026", "2027", "2028", "2029", "2030", "2031", "2032", "2033");

    /**
     * Holds the screen opened by the latest shown call; tests read its views after shown returns,
     * so each call to shown replaces it.
     */
    private FreeFeaturesActivity screen;

    /**
     * The lists carry a header view, so ListView wraps the CustomUserAdapter in a
     * HeaderViewListAdapter. Rows and counts are read from the wrapped adapter, whose positions
     * leave the header out.
     */
    private static CustomUserAdapter users(ListView list) {
        return (CustomUserAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Opens the screen of a tile and returns the ids that its list shows, each with its button's
     * text when it has one ("2018:Unfollow").
     */
    private List<String> shown(int tile, int listId, boolean withButton) throws Exception {
        screen = openDrawerScreen(tile);
        final ListView list = (ListView) screen.findViewById(listId);
        List<String> ids = new ArrayList<>();
        // A screen that ends with no adapter or with a hidden list, as when it shows an
        // empty-state message instead, counts as listing nobody.
        if (list.getAdapter() == null || list.getVisibility() != View.VISIBLE)
            return ids;
        CustomUserAdapter adapter = users(list);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh with a null convertView, so the button text shows the
            // relation the adapter holds now rather than the text of a recycled row.
            Button button = (Button) adapter.getView(i, null, list).findViewById(R.id.bt_relation);
            ids.add(adapter.getItem(i).id + (withButton ? ":" + button.getText() : ""));
        }
        return ids;
    }

    private static boolean visible(FreeFeaturesActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void nonFollowersAreTheFollowedWhoDoNotFollowBack() throws Exception {
        assertEquals(NON_FOLLOWERS, shown(1, R.id.lv_nonfollow, false));
        ListView list = (ListView) screen.findViewById(R.id.lv_nonfollow);
        // Position 0 of the wrapping adapter is the header, a TextView that holds txt_nonfollow.
        assertEquals(screen.getString(R.string.txt_nonfollow), ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());

        // Once all eight follow back, the list is empty and the screen shows its
        // everyone-following-back text instead.
        for (String id : NON_FOLLOWERS)
            server.follow(id, server.selfId());
        assertEquals(Arrays.asList(), shown(1, R.id.lv_nonfollow, false));
        assertEquals(true, visible(screen, R.id.everyone_following_back_txt));
    }

    @Test
    public void fansAreTheFollowersNotFollowedBack() throws Exception {
        assertEquals(FANS, shown(2, R.id.lv_fans, false));

        for (String id : FANS)
            server.follow(server.selfId(), id);
        assertEquals(Arrays.asList(), shown(2, R.id.lv_fans, false));
        assertEquals(true, visible(screen, R.id.no_fans_txt));
    }

    @Test
    public void recentUnfollowersStayListedUntilTheyFollowAgain() throws Exception {
        String self = server.selfId();
        // The first visit only starts tracking, so nobody is listed yet and message_unfollow
        // shows; later visits compare against what that visit recorded.
        assertEquals(Arrays.asList(), shown(3, R.id.lv_recent_unfollowers, true));
        assertEquals(true, visible(screen, R.id.message_unfollow));

        server.unfollow("2001", self);
        server.unfollow("2026", self);
        // The button offers the next action from self's side. Self still follows 2001, so its
        // button says Unfollow; 2026 is one of FANS and is not followed, so its button says
        // Follow.
        assertEquals(Arrays.asList("2001:Unfollow", "2026:Follow"), shown(3, R.id.lv_recent_unfollowers, true));
        server.unfollow("2002", self);
        // A later unfollower is listed ahead of earlier ones: 2002 comes before 2001 and 2026.
        assertEquals(Arrays.asList("2002:Unfollow", "2001:Unfollow", "2026:Follow"), shown(3, R.id.lv_recent_unfollowers, true));
        server.follow("2001", self);
        server.follow("2002", self);
        server.follow("2026", self);
        // Following again removes a user from the list. Once tracking has run, an empty list shows
        // message_no_unfollowers rather than message_unfollow.
        assertEquals(Arrays.asList(), shown(3, R.id.lv_recent_unfollowers, true));
        assertEquals(true, visible(screen, R.id.message_no_unfollowers));
    }

    @Test
    public void recentFollowersStayListedWhileTheyFollow() throws Exception {
        String self = server.selfId();
        // As with unfollowers, the first visit starts tracking and lists nobody.
        assertEquals(Arrays.asList(), shown(4, R.id.lv_recent_followers, true));
        assertEquals(true, visible(screen, R.id.message_follow));

        server.follow("2034", self);
        server.follow("2018", self);
        // Self already follows 2018, so its button offers Unfollow, while 2034 is new and offers
        // Follow. The list is not in the order of the follow calls: 2018 followed last but is
        // listed first.
        assertEquals(Arrays.asList("2018:Unfollow", "2034:Follow"), shown(4, R.id.lv_recent_followers, true));
        server.follow("2035", self);
        server.unfollow("2018", self);
        // 2018 drops out as soon as it unfollows, while 2034 and 2035 stay.
        assertEquals(Arrays.asList("2034:Follow", "2035:Follow"), shown(4, R.id.lv_recent_followers, true));
    }

    @Test
    public void trackingStartsOnlyOnceTheFollowersAreIn() throws Exception {
        MainActivity main = startHome();
        Session session = Session.getInstance(main);
        String[] flags = {"tracking_unfollowers", "tracking_followers"};
        // Through flags[tile - 3], tile 3 pairs with the tracking_unfollowers flag and tile 4 with
        // tracking_followers.
        for (int tile = 3; tile <= 4; tile++) {
            String flag = flags[tile - 3];
            // Clearing the cached followers and storing a bad token makes the screen's load fail,
            // so the screen shows noInternetView and must not set the flag.
            AppController.getInstance().setFollowedBy(null);
            session.setValue("access_token", "wrong");
            session.commit();
            FreeFeaturesActivity activity = (FreeFeaturesActivity) openTile(main, tile).get();
            waitFor("screen without lists", () -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null
                    && activity.noInternetView.getVisibility() == View.VISIBLE);
            assertFalse(session.hasKey(flag));

            // With the real token back, the reload menu item retries the load; only then is the
            // flag set and the first-visit message shown.
            session.setValue("access_token", server.token());
            session.commit();
            shadowOf(activity).clickMenuItem(R.id.reload);
            waitFor("tracking", () -> session.hasKey(flag));
            assertEquals(true, visible(activity, tile == 3 ? R.id.message_unfollow : R.id.message_follow));
        }
    }

    @Test
    public void aMissingOrUnreadableTrackingFileListsNobody() throws Exception {
        shown(3, R.id.lv_recent_unfollowers, true);
        // shown already stored the tracking file on the first visit. Deleting that file leaves
        // nothing to compare against, so the unfollow of 2001 lists nobody and the screen shows
        // message_no_unfollowers.
        screen.deleteFile("followers_file_rf");
        server.unfollow("2001", server.selfId());
        assertEquals(Arrays.asList(), shown(3, R.id.lv_recent_unfollowers, true));
        assertEquals(true, visible(screen, R.id.message_no_unfollowers));

        // A cut-off JSON array written to the same file must also give an empty list, and the
        // loader must end hidden rather than keep spinning.
        FileHandling.storeToFile(screen, "[{\"id\": ", "followers_file_rf");
        server.unfollow("2002", server.selfId());
        assertEquals(Arrays.asList(), shown(3, R.id.lv_recent_unfollowers, true));
        assertEquals(View.GONE, screen.findViewById(R.id.loader).getVisibility());
    }

    @Test
    public void followAndUnfollowFromARowChangeTheRelationAndTheFollowingList() throws Exception {
        FreeFeaturesActivity activity = openDrawerScreen(1);
        ListView list = (ListView) activity.findViewById(R.id.lv_nonfollow);
        waitFor("list", () -> list.getAdapter() != null);
        CustomUserAdapter adapter = users(list);
        // Row 0 is 2018, which self follows, so its button unfollows. The button then turns to
        // Follow, the following list drops from 25 to 24 without 2018, and the non-followers list
        // reloads with the other seven.
        adapter.getView(0, null, list).findViewById(R.id.bt_relation).performClick();
        waitFor("unfollowed", () -> "Follow".equals(((Button) adapter.getView(0, null, list).findViewById(R.id.bt_relation)).getText().toString()));
        assertEquals(24, AppController.getInstance().getFollowing().length());
        assertEquals(false, AppController.getInstance().getFollowing().toString().contains("\"2018\""));
        assertEquals(NON_FOLLOWERS.subList(1, 8), shown(1, R.id.lv_nonfollow, false));

        activity = openDrawerScreen(2);
        ListView fans = (ListView) activity.findViewById(R.id.lv_fans);
        waitFor("fans", () -> fans.getAdapter() != null);
        CustomUserAdapter fansAdapter = users(fans);
        // Row 0 of the fans list is 2026. Following it turns the button to Unfollow, brings the
        // following list back to 25 with 2026 in it, and leaves the other seven fans.
        fansAdapter.getView(0, null, fans).findViewById(R.id.bt_relation).performClick();
        waitFor("followed", () -> "Unfollow".equals(((Button) fansAdapter.getView(0, null, fans).findViewById(R.id.bt_relation)).getText().toString()));
        assertEquals(25, AppController.getInstance().getFollowing().length());
        assertEquals(true, AppController.getInstance().getFollowing().toString().contains("\"2026\""));
        assertEquals(FANS.subList(1, 8), shown(2, R.id.lv_fans, false));
    }
}
