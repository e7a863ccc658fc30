/*
 * Keeps one process-wide analytics tracker and reports screen names through it.
 * initializeAnalyticsTracker has to run before sendScreenView, which reads the static tracker
 * without a null check.
 */
package com.lanmelin.followback.utils;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Holds the analytics tracker and sends it the screen views.
 */
public class AnalyticsManager {

    private static final String TRACKING_ID = "UA-followback";
    private static Tracker tracker;

    public static synchronized void initializeAnalyticsTracker(Application application) {
        // synchronized together with the null check means repeated or concurrent calls create the
        // tracker only once.
        if (tracker == null)
            tracker = GoogleAnalytics.getInstance(application).newTracker(TRACKING_ID);
    }

    public static void sendScreenView(String screenName) {
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
