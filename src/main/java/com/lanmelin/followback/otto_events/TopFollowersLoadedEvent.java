package com.lanmelin.followback.otto_events;

/**
 * Event is sent when data by UserEngagementService is successfully loaded into
 * DB or to inform user if there is some error
 */
public class TopFollowersLoadedEvent {

    /**
     * True on failure or no media; false once results are stored.
     */
    public boolean error;

    public TopFollowersLoadedEvent(boolean error){
        this.error = error;
    }
}
