/*
 * Tests of the account engagement feature. The screen starts FollowersEngagementService, and the
 * test runs that service by hand through a ServiceController. The tests then read the ranked
 * likers and commenters that it stores through DatabaseAdapter and check the notification posted
 * with id 100. They also cover the ghost follower list, refused requests, a screen destroyed while
 * work is pending, and the older UserEngagementIntentService. openAndRunService sets the screen
 * field that later assertions read.
 */
package com.lanmelin.followback;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lanmelin.followback.activity.AccountEngagementActivity;
import com.android.volley.NetworkDispatcher;
import com.lanmelin.followback.activity.MainActivity;
import com.lanmelin.followback.dbhelper.DatabaseAdapter;
import com.lanmelin.followback.otto_events.TopFollowersLoadedEvent;
import com.lanmelin.followback.service.FollowersEngagementService;
import com.lanmelin.followback.service.UserEngagementIntentService;
import com.lanmelin.followback.utils.Session;
import com.lanmelin.followback.volley.AppController;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EngagementTest extends AppTest {

    /**
     * Set by openAndRunService or directly by a test, and read by the assertions that follow in
     * the same test.
     */
    private AccountEngagementActivity screen;

    /**
     * Opens tile 8 and runs the service that the screen starts, until the screen has its answer.
     */
    private ServiceController<FollowersEngagementService> openAndRunService(MainActivity main) throws Exception {
        screen = (AccountEngagementActivity) openTile(main, 8).get();
        // Robolectric only records started services. The recorded intent is taken here and run
        // through onStartCommand with flags 0 and start id 1.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FollowersEngagementService.class.getName(), started.getComponent().getClassName());
        ServiceController<FollowersEngagementService> service =
                Robolectric.buildService(FollowersEngagementService.class, started).create().startCommand(0, 1);
        // The service's fetches finish asynchronously, so the wait lasts until it stops itself,
        // which marks the end of its work.
        waitFor("engagement", () -> shadowOf(service.get()).isStoppedBySelf());
        return service;
    }

    /**
     * The table's rows as "id=count", checking that the counts never rise.
     */
    private static List<String> ranking(DatabaseAdapter db, DatabaseAdapter.Table table) throws Exception {
        // getDataFromTable returns the rows as a JSON array text, and each row has a user object
        // with an id and a count.
        JSONArray rows = new JSONArray(db.getDataFromTable(table));
        List<String> ranking = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            ranking.add(rows.getJSONObject(i).getJSONObject("user").getString("id") + "=" + rows.getJSONObject(i).getInt("count"));
            // Each count must be at most the one before it. Counts 6, 5, 5 pass, while 5, 6 fails
            // at the second row.
            assertTrue(i == 0 || rows.getJSONObject(i).getInt("count") <= rows.getJSONObject(i - 1).getInt("count"));
        }
        return ranking;
    }

    @Test
    public void theServiceStoresTheRankedLikersAndCommentersAndItsNotificationOpensTheScreen() throws Exception {
        openAndRunService(startHome());
        DatabaseAdapter db = new DatabaseAdapter(screen);
        List<String> likers = ranking(db, DatabaseAdapter.Table.TOP_LIKERS);
        // 22 distinct likers, with user 2001 first at 6 likes.
        assertEquals(22, likers.size());
        assertEquals("2001=6", likers.get(0));
        List<String> commenters = ranking(db, DatabaseAdapter.Table.TOP_COMMENTERS);
        assertEquals(19, commenters.size());
        assertEquals(Arrays.asList("2002=3", "2027=2"), commenters.subList(0, 2));

        NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the id 100 that the service posts under.
        Notification notification = shadowOf(notifications).getNotification(100);
        assertNotNull(notification.getLargeIcon());
        // getSavedIntent yields the intent wrapped in the PendingIntent that a tap would send.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AccountEngagementActivity.class.getName(), tap.getComponent().getClassName());

        // Opened from the notification without the followers in, the screen loads them first.
        AppController.getInstance().setFollowedBy(null);
        Robolectric.buildActivity(AccountEngagementActivity.class, tap).setup();
        waitFor("followers", () -> AppController.getInstance().getFollowedBy() != null);
        assertEquals(25, AppController.getInstance().getFollowedBy().length());
        assertEquals(FollowersEngagementService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void ghostFollowersNeitherLikedNorCommentedAndTheirPictureOpensTheProfile() throws Exception {
        openAndRunService(startHome());
        // Both the fragment and its RecyclerView adapter appear later, so the wait checks both.
        waitFor("ghost followers", () -> screen.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null
                && ((RecyclerView) screen.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView()).getAdapter() != null);
        RecyclerView list = (RecyclerView) screen.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        List<String> ghosts = new ArrayList<>();
        RecyclerView.ViewHolder holder = null;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row is created and bound by hand through the adapter, so every position is read
            // whatever the RecyclerView has laid out. holder ends as the last row.
            holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            ghosts.add(((TextView) holder.itemView.findViewById(R.id.tv_username)).getText().toString());
        }
        // Nine ghost followers, in the order that the adapter gives them.
        assertEquals(Arrays.asList("leo_santos", "mia.rossi", "noah.fischer", "olivia.chen", "pablo.ruiz",
                "quinn.harper", "nina.holt", "oscar.lind", "priya.nair"), ghosts);
        assertEquals("Ghost Followers", screen.getSupportActionBar().getTitle());

        // holder is the last bound row, so the profile opened is that row's user, the last name in
        // the list.
        holder.itemView.findViewById(R.id.iv_userpic).performClick();
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, profile.getAction());
        assertTrue(profile.getDataString().endsWith("/priya.nair"));
    }

    @Test
    public void noMediaOrARefusedRequestStopsTheServiceAndTheScreenSaysSo() throws Exception {
        // The token of an account that has no media, per the test name, so the service gets
        // nothing to rank and stops with the error text.
        Session session = new Session(AppController.getInstance());
        session.setValue("access_token", "1002.theo-token-2b8e41");
        session.commit();
        openAndRunService(startHome());
        assertEquals(screen.getString(R.string.engagement_error), ((TextView) screen.findViewById(R.id.message)).getText().toString());

        // The valid token comes back so that startHome can sign in. Only then is it broken, so the
        // refusal hits the engagement requests alone.
        session.setValue("access_token", server.token());
        session.commit();
        MainActivity main = startHome();
        session.setValue("access_token", "wrong");
        session.commit();
        openAndRunService(main);
        assertEquals(screen.getString(R.string.engagement_error), ((TextView) screen.findViewById(R.id.message)).getText().toString());

        // The posts come, but their likes and comments are refused: no ranking, no notification.
        session.setValue("access_token", server.token());
        session.commit();
        screen = (AccountEngagementActivity) openTile(startHome(), 8).get();
        // The service is only created here, while the token is still valid. The token is broken
        // before its later requests, so the posts come and their likes and comments are refused.
        ServiceController<FollowersEngagementService> service = Robolectric.buildService(FollowersEngagementService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
        session.setValue("access_token", "wrong");
        session.commit();
        // Waiting also for every thread whose class name starts with the service's class name to
        // end makes sure that no late worker writes after the checks.
        waitFor("refusal", () -> shadowOf(service.get()).isStoppedBySelf() && Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getClass().getName().startsWith(FollowersEngagementService.class.getName())));
        // idle runs UI updates posted by the stopped service before the screen is read.
        idle();
        assertEquals(screen.getString(R.string.engagement_error), ((TextView) screen.findViewById(R.id.message)).getText().toString());
        assertNull(screen.getSupportFragmentManager().findFragmentById(R.id.content_frame));
        assertNull(shadowOf((NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100));
    }

    @Test
    public void ghostFollowersWorkedOutAfterTheScreenIsLeftCrashNothing() throws Exception {
        startHome();
        ActivityController<AccountEngagementActivity> controller = Robolectric.buildActivity(AccountEngagementActivity.class).setup();
        RecyclerView list;
        // The fragment's worker waits at AppController.getInstance() until the screen is gone.
        synchronized (AppController.class) {
            // With the top followers announced as loaded on the bus, the fragment starts working
            // out the ghost followers.
            AppController.bus.post(new TopFollowersLoadedEvent(false));
            idle();
            list = (RecyclerView) controller.get().getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
            controller.pause().stop().destroy();
        }
        // The adapter is set without an exception even though the screen is gone.
        waitFor("ghost followers", () -> list.getAdapter() != null);
    }

    /**
     * UserEngagementIntentService, the older form of the service: each intent counts afresh, and
     * stops the request queue that it made.
     */
    @Test
    public void eachIntentOfTheIntentServiceCountsAfreshAndStopsItsQueue() throws Exception {
        startHome();
        // Counts the dispatcher threads before the runs, so that the end check can see that each
        // run's queue was stopped.
        long dispatchers = dispatchers();
        ServiceController<UserEngagementIntentService> service = Robolectric.buildService(UserEngagementIntentService.class).create();
        // Two start commands make two runs, and each run counts afresh into the tables.
        service.startCommand(0, 1).startCommand(0, 2);
        NotificationManager notifications = (NotificationManager) service.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // Two notifications mean that both intents have finished.
        waitFor("two runs", () -> shadowOf(notifications).getAllNotifications().size() == 2);
        DatabaseAdapter db = new DatabaseAdapter(service.get());
        // Counting afresh, rather than adding the two runs together, leaves the top counts at 6
        // and 3.
        assertEquals("2001=6", ranking(db, DatabaseAdapter.Table.TOP_LIKERS).get(0));
        assertEquals("2002=3", ranking(db, DatabaseAdapter.Table.TOP_COMMENTERS).get(0));
        waitFor("queues stopped", () -> dispatchers() <= dispatchers);
    }

    /**
     * Counts live Volley NetworkDispatcher threads in the whole JVM, one group for each running
     * request queue.
     */
    private static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }
}
