package com.lanmelin.followback;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.vending.billing.InAppBillingStandIn;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.lanmelin.followback.activity.FreeFeaturesActivity;
import com.lanmelin.followback.activity.MainActivity;
import com.lanmelin.followback.volley.AppController;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import apistub.ApiServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: starts the API stand-in once, resets its data and the billing stand-in before
 * each test, and drives the app from its start the way a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ApiServer server;

    @Before
    public void startServer() {
        server = ApiServer.start();
        server.reset();
        InAppBillingStandIn.setOwned(AppController.SKU_REMOVE_ADS, false);
        InAppBillingStandIn.setOwned(AppController.SKU_MEDIA_INSIGHTS, false);
    }

    /**
     * Answers still on their way belong to this test's app: they are dropped, not delivered into
     * the next test's.
     */
    @After
    public void stopRequests() {
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        queue.stop();
    }

    /**
     * Runs the main looper until the condition holds; network answers and background tasks post
     * to it.
     */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                if (condition.call())
                    return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Starts the app and waits for the home grid: the header and the eight tiles.
     */
    protected MainActivity startHome() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView grid = (RecyclerView) main.findViewById(R.id.recycler_view);
        waitFor("home grid", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                grid.layout(0, 0, 1080, 4000);
                return grid.getAdapter() != null && grid.getChildCount() == 9;
            }
        });
        return main;
    }

    /**
     * Taps a tile of the home grid and starts the screen that it opens.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> ActivityController<T> openTile(MainActivity main, int position) throws Exception {
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.recycler_view);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the app, taps a tile of 1 to 5 and waits until the drawer screen shows its fragment
     * with both lists loaded.
     */
    protected FreeFeaturesActivity openDrawerScreen(int tile) throws Exception {
        final FreeFeaturesActivity activity = (FreeFeaturesActivity) openTile(startHome(), tile).get();
        waitFor("drawer screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null
                        && activity.loadingView.getVisibility() == View.GONE;
            }
        });
        finishBackgroundTasks();
        return activity;
    }

    /**
     * The fragments compute their lists in AsyncTasks, which run one after another: once a task
     * queued now has run, so have theirs, and their results are on the main looper.
     */
    protected static void finishBackgroundTasks() {
        final CountDownLatch queued = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
        waitFor("background tasks", () -> queued.getCount() == 0);
        idle();
    }
}
