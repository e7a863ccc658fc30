package com.lanmelin.followback.otto_events;

/**
 * Event is sent when user successfully purchases Media Insights Pack. It
 * us used to alter the UI
 */
public class MediaInsightsPackPurchaseEvent {

    /**
     * Carries no data; subscribers react to the event type alone.
     */
    public MediaInsightsPackPurchaseEvent() {
    }
}
