package com.lanmelin.followback.otto_events;

/**
 * Event is sent when user successfully purchases Engagement Pack. It
 * us used to alter the UI
 */
public class EngagementPackPurchaseEvent {

    /**
     * Carries no data; subscribers react to the event type alone.
     */
    public EngagementPackPurchaseEvent() {
    }
}
