package com.lanmelin.followback.model;

/**
 * A comment on a media, with its author.
 */
public class Comment {

    private User from;

    public User getFrom() {
        return from;
    }
}
