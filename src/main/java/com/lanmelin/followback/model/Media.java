/*
 * Holds one media as parsed from the API's JSON and exposes it only through getters. The nested
 * Count, Images and Image classes mirror the nested objects that carry the like and comment counts
 * and the standard-resolution picture URL.
 */
package com.lanmelin.followback.model;

import java.util.List;

/**
 * A media of the user's recent media, as the API returns it.
 */
public class Media {

    private String id;
    private boolean user_has_liked;
    private Count likes;
    private Count comments;
    private Images images;
    private String filter;
    private List<String> tags;

    public String getId() {
        return id;
    }

    public boolean isUser_has_liked() {
        return user_has_liked;
    }

    public Count getLikes() {
        return likes;
    }

    public Count getComments() {
        return comments;
    }

    public Images getImages() {
        return images;
    }

    public String getFilter() {
        return filter;
    }

    public List<String> getTags() {
        return tags;
    }

    /**
     * Likes and comments share this shape, and only the count is kept from each.
     */
    public static class Count {
        private int count;

        public int getCount() {
            return count;
        }
    }

    public static class Images {
        private Image standard_resolution;

        public Image getStandard_resolution() {
            return standard_resolution;
        }
    }

    public static class Image {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
