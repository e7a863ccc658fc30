/*
 * Drives the home screen through sign-in and checks what it shows and how the remove-ads banner
 * reacts to billing. Each test starts the home screen with startHome and then reads the state that
 * start leaves in the Session, AppController and the RecyclerView. The owned-item case sets
 * billing ownership before that start.
 */
package com.lanmelin.followback;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandIn;
import com.lanmelin.followback.activity.MainActivity;
import com.lanmelin.followback.utils.Session;
import com.lanmelin.followback.volley.AppController;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void signsInStoresTheProfileLoadsBothListsAndShowsTheHomeGrid() {
        MainActivity main = startHome();
        Session session = Session.getInstance(main);
        // The session must hold the same token and id that server reports for its signed-in
        // account, so that later API calls are made as that account.
        assertEquals(server.token(), session.getValue("access_token"));
        assertEquals(server.selfId(), session.getValue("id"));
        // Both lists are loaded in full, with 25 entries each, and the header's follower and
        // following counts below repeat those sizes.
        assertEquals(25, AppController.getInstance().getFollowing().length());
        assertEquals(25, AppController.getInstance().getFollowedBy().length());

        // Child 0 of the grid is the profile header, which also holds the remove-ads banner that
        // the next two tests use.
        View header = ((RecyclerView) main.findViewById(R.id.recycler_view)).getChildAt(0);
        assertEquals("maya.lens", text(header, R.id.username));
        assertEquals("Maya Lens", text(header, R.id.fullname));
        assertEquals("Small moments, big light.", text(header, R.id.bio));
        assertEquals("https://example.com/maya", text(header, R.id.website));
        assertEquals("8", text(header, R.id.post_count));
        assertEquals("25", text(header, R.id.followers_count));
        assertEquals("25", text(header, R.id.following_count));
        View lastTile = ((RecyclerView) main.findViewById(R.id.recycler_view)).getChildAt(8);
        assertEquals("Followers engagement", text(lastTile, R.id.feature_name));
    }

    @Test
    public void removeAdsIsRefusedUnpaidAndTheBannerStays() {
        View banner = ((RecyclerView) startHome().findViewById(R.id.recycler_view)).getChildAt(0)
                .findViewById(R.id.remove_ads_container);
        // InAppBillingStandIn.getBuyIntent answers BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE for
        // every item, so the click ends in this toast and the banner keeps its visibility.
        banner.performClick();
        assertEquals("The purchase was not completed.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void anOwnedRemoveAdsItemHidesTheBanner() {
        // The item is marked owned before startHome, so the list that
        // InAppBillingStandIn.getPurchases returns already holds it when the header is built.
        InAppBillingStandIn.setOwned(AppController.SKU_REMOVE_ADS, true);
        View banner = ((RecyclerView) startHome().findViewById(R.id.recycler_view)).getChildAt(0)
                .findViewById(R.id.remove_ads_container);
        assertEquals(View.GONE, banner.getVisibility());
    }
}
