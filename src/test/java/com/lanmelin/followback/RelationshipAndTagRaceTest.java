/*
 * Tests of the relationship check screen, row 5 of the drawer, and of the tag race screen, tile 6.
 * search types a query, presses the button and waits for the loading view beside the result list
 * to hide, and the tests then check the result count and the relation dialog drawn for a tapped
 * result. The relationship tests also cover blank queries, no matches and a refused relation
 * fetch. The tag race test checks built-in categories, which open fixed tags, and custom ones,
 * whose text is saved in the Session and shown again.
 */
package com.lanmelin.followback;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmelin.followback.activity.CustomTagContentActivity;
import com.lanmelin.followback.activity.FreeFeaturesActivity;
import com.lanmelin.followback.activity.TagContentActivity;
import com.lanmelin.followback.activity.TagRaceActivity;
import com.lanmelin.followback.helperclass.UserInfo;
import com.lanmelin.followback.utils.CustomDialogClass;
import com.lanmelin.followback.utils.Session;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RelationshipAndTagRaceTest extends AppTest {

    /**
     * The drawer screen under test, set at the start of each relationship test and used by search.
     */
    private FreeFeaturesActivity screen;

    private ListView search(String query) {
        EditText box = (EditText) screen.findViewById(R.id.query);
        shadowOf(screen).setCurrentFocus(box);
        box.setText(query);
        screen.findViewById(R.id.bt_search).performClick();
        // The loading view sits in the same parent as the result list and is found through that
        // parent.
        ListView results = (ListView) screen.findViewById(R.id.search_result_list);
        View loading = ((View) results.getParent()).findViewById(R.id.loadingview);
        // The search answers later, so the results are read once the loading view is no longer
        // visible.
        waitFor("search", () -> loading.getVisibility() != View.VISIBLE);
        return results;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void searchListsMatchesAndATappedResultShowsTheRelationBothWays() throws Exception {
        screen = openDrawerScreen(5);
        ListView results = search("martin");
        // "martin" matches two users, and each adapter item is a UserInfo.
        assertEquals(2, results.getAdapter().getCount());
        assertEquals("zoe.martin", ((UserInfo) results.getItemAtPosition(1)).username);

        // A null view is enough, because the result is picked by position.
        results.performItemClick(null, 1, 1);
        waitFor("relation", () -> ShadowDialog.getLatestDialog() instanceof CustomDialogClass);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The left side tells that the user follows you, in primarycolordark with the green arrow.
        // The right side tells that you don't follow them, in red with the red arrow.
        assertEquals("Follows you", text(dialog, R.id.relation_arrow_left_tv));
        assertEquals(screen.getResources().getColor(R.color.primarycolordark),
                ((TextView) dialog.findViewById(R.id.relation_arrow_left_tv)).getCurrentTextColor());
        assertEquals("You don't follow", text(dialog, R.id.relation_arrow_right_tv));
        assertEquals(Color.RED, ((TextView) dialog.findViewById(R.id.relation_arrow_right_tv)).getCurrentTextColor());
        assertEquals(R.drawable.green_left, shadowOf(((ImageView) dialog.findViewById(R.id.relation_arrow_left)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.red_right, shadowOf(((ImageView) dialog.findViewById(R.id.relation_arrow_right)).getDrawable()).getCreatedFromResId());
        assertEquals("maya.lens", text(dialog, R.id.relation_my_username));
        assertEquals("Maya Lens", text(dialog, R.id.relation_my_fullname));
        assertEquals("zoe.martin", text(dialog, R.id.relation_username));
        assertEquals("Zoe Martin", text(dialog, R.id.relation_fullname));
    }

    @Test
    public void blankQueriesSendNothingAndNoMatchSaysSo() throws Exception {
        screen = openDrawerScreen(5);
        EditText box = (EditText) screen.findViewById(R.id.query);
        // A query of spaces only sends nothing: the loading view stays gone and the box keeps its
        // text untrimmed.
        box.setText("   ");
        screen.findViewById(R.id.bt_search).performClick();
        View results = screen.findViewById(R.id.search_result_list);
        assertEquals(View.GONE, ((View) results.getParent()).findViewById(R.id.loadingview).getVisibility());
        assertEquals("   ", box.getText().toString());

        // A query with no match gives an empty adapter and shows the no-result message.
        assertEquals(0, search("zzz").getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_result_msg).getVisibility());
    }

    @Test
    public void aRefusedRelationFetchShowsNoRelation() throws Exception {
        screen = openDrawerScreen(5);
        ListView results = search("martin");
        Session session = Session.getInstance(screen);
        // The token is broken after the search, so only the relation fetch is refused.
        session.setValue("access_token", "wrong");
        session.commit();
        results.performItemClick(null, 0, 0);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The progress dialog closes on the refusal, and no relation dialog follows it.
        waitFor("refusal", () -> !progress.isShowing());
        assertFalse(ShadowDialog.getLatestDialog() instanceof CustomDialogClass);
    }

    @Test
    public void tagRaceShowsBuiltInTagsAndKeepsCustomOnes() throws Exception {
        TagRaceActivity tagRace = (TagRaceActivity) openTile(startHome(), 6).get();
        ListView categories = (ListView) tagRace.findViewById(R.id.tag_categories_lv);
        // Ten categories. Row 4 is the built-in Travel category, and row 1 is a custom one.
        assertEquals(10, categories.getAdapter().getCount());
        assertEquals("Travel", categories.getAdapter().getItem(4));

        categories.performItemClick(null, 4, 4);
        Intent intent = shadowOf(tagRace).getNextStartedActivity();
        TagContentActivity content = Robolectric.buildActivity(TagContentActivity.class, intent).setup().get();
        assertEquals("Travel", content.getSupportActionBar().getTitle());
        // Each built-in tag is followed by a space, so the text ends with one.
        assertEquals("#travel #wanderlust #vacation #adventure #explore #travelgram ",
                ((TextView) content.findViewById(R.id.tags)).getText().toString());

        categories.performItemClick(null, 1, 1);
        intent = shadowOf(tagRace).getNextStartedActivity();
        CustomTagContentActivity custom = Robolectric.buildActivity(CustomTagContentActivity.class, intent).setup().get();
        EditText tags = (EditText) custom.findViewById(R.id.tags);
        // A custom row starts empty until text is saved for it.
        assertEquals("", tags.getText().toString());
        tags.setText("#mine #own");
        custom.findViewById(R.id.save).performClick();
        assertTrue(custom.isFinishing());
        // Saving finishes the screen and stores row 1's tags in the session under custom2.
        assertEquals("#mine #own", Session.getInstance(custom).getValue("custom2"));

        categories.performItemClick(null, 1, 1);
        intent = shadowOf(tagRace).getNextStartedActivity();
        custom = Robolectric.buildActivity(CustomTagContentActivity.class, intent).setup().get();
        // Opening the same row again shows the saved tags.
        assertEquals("#mine #own", ((EditText) custom.findViewById(R.id.tags)).getText().toString());
    }
}
