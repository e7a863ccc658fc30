/*
 * Tests of the media insights screen opened from tile 7. They cover the totals, average,
 * own-picture likes and favourite filter computed from the recent media, a refused request, an
 * account without media, and detail rows that are locked behind a billing pack. openInsights
 * treats a non-empty total likes text as the sign that the media have loaded. openRow taps a row,
 * checks the media URL in the intent it starts, builds the detail activity and compares the count
 * shown there.
 */
package com.lanmelin.followback;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandIn;
import com.lanmelin.followback.activity.MediaInsightPaidScreenActivity;
import com.lanmelin.followback.activity.MainActivity;
import com.lanmelin.followback.activity.MediaInsightsActivity;
import com.lanmelin.followback.utils.Session;
import com.lanmelin.followback.volley.AppController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MediaInsightsTest extends AppTest {

    /**
     * The URL prefix of the media pictures, to which each row's expected file name is added.
     */
    private static final String PICTURES = "https://api.instagram.com/pictures/";

    private MediaInsightsActivity openInsights() throws Exception {
        return openInsights(startHome());
    }

    private MediaInsightsActivity openInsights(MainActivity main) throws Exception {
        MediaInsightsActivity insights = (MediaInsightsActivity) openTile(main, 7).get();
        // The total stays empty until the media arrive, so any text means the insights are
        // computed.
        waitFor("insights", () -> text(insights, R.id.total_likes_count).length() > 0);
        return insights;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Taps a row and opens the detail screen that it starts.
     */
    private static MediaInsightPaidScreenActivity openRow(MediaInsightsActivity insights, int row, String url, int count) {
        insights.findViewById(row).performClick();
        Intent intent = shadowOf(insights).getNextStartedActivity();
        assertEquals(url, intent.getStringExtra("target_media_url"));
        MediaInsightPaidScreenActivity detail = Robolectric.buildActivity(MediaInsightPaidScreenActivity.class, intent).setup().get();
        // The tags row passes a null URL and has no count. Otherwise the detail shows either likes
        // or comments, and the count is read from whichever is visible.
        if (url != null) {
            boolean likes = detail.findViewById(R.id.likes_count).getVisibility() == View.VISIBLE;
            assertEquals(String.valueOf(count), text(detail, likes ? R.id.likes_count : R.id.comment_count));
        }
        return detail;
    }

    @Test
    public void insightsAreComputedFromTheRecentMedia() throws Exception {
        MediaInsightsActivity insights = openInsights();
        // 64 likes over 8 posts give an average of 8.
        assertEquals("64", text(insights, R.id.total_likes_count));
        assertEquals("22", text(insights, R.id.total_comments_count));
        assertEquals("8", text(insights, R.id.avg_likes_count));
        assertEquals("I have liked 2 of my own pics.", text(insights, R.id.own_pic_like_count));
        assertEquals("My favorite filter is Clarendon.", text(insights, R.id.fav_filter));

        // Two posts deleted since sign-in: 10 are asked for, the 8 left come, and they make the average.
        MainActivity main = startHome();
        Session session = Session.getInstance(main);
        // The session claims 10 posts while the server returns 8. The average stays 64 / 8 = 8 and
        // not 64 / 10, so it divides by the media that actually came.
        session.setValue("media", "10");
        session.commit();
        assertEquals("8", text(openInsights(main), R.id.avg_likes_count));
    }

    @Test
    public void aRefusedMediaRequestSaysSo() throws Exception {
        MainActivity main = startHome();
        Session session = Session.getInstance(main);
        session.setValue("access_token", "wrong");
        session.commit();
        // The server refuses the wrong token, and the screen reports it with the no-connection
        // toast.
        openTile(main, 7);
        waitFor("refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAccountWithoutMediaAveragesZeroAndHasNoFavouriteFilter() throws Exception {
        Session session = new Session(AppController.getInstance());
        // The token of an account that has no media. The average shows 0 rather than dividing by
        // zero, and the filter reads data_not_available.
        session.setValue("access_token", "1002.theo-token-2b8e41");
        session.commit();
        MediaInsightsActivity insights = openInsights();
        assertEquals("0", text(insights, R.id.total_likes_count));
        assertEquals("0", text(insights, R.id.avg_likes_count));
        assertEquals(insights.getString(R.string.data_not_available), text(insights, R.id.fav_filter));
    }

    @Test
    public void withoutThePackARowOffersItUnpaidAndTheScreenCloses() throws Exception {
        MediaInsightsActivity insights = openInsights();
        // Without the pack, the tap leads to a purchase that is not completed: a toast, the screen
        // finishing, and no detail started.
        insights.findViewById(R.id.most_liked_media).performClick();
        assertEquals("The purchase was not completed.", ShadowToast.getTextOfLatestToast());
        assertTrue(insights.isFinishing());
        assertNull(shadowOf(insights).getNextStartedActivity());
    }

    @Test
    public void withThePackEachRowOpensItsDetail() throws Exception {
        // The media insights pack is marked as owned before the screen opens, so the rows open
        // their detail.
        InAppBillingStandIn.setOwned(AppController.SKU_MEDIA_INSIGHTS, true);
        MediaInsightsActivity insights = openInsights();

        // The tags row opens a detail with 25 tag views, and the first is #travel.
        LinearLayout tags = (LinearLayout) openRow(insights, R.id.fav_tags, null, 0).findViewById(R.id.tag_holder);
        assertEquals(25, tags.getChildCount());
        assertEquals("#travel", ((TextView) tags.getChildAt(0)).getText().toString());

        // Ties: the first media at the most wins, the last at the least (newest media come first).
        openRow(insights, R.id.most_liked_media, PICTURES + "big_wave.png", 12);
        openRow(insights, R.id.least_liked_media, PICTURES + "city_lights.png", 4);
        openRow(insights, R.id.most_commented_media, PICTURES + "mountain_sunrise.png", 6);
        openRow(insights, R.id.least_commented_media, PICTURES + "city_lights.png", 0);
    }
}
