package com.lanmelin.followback.model;

/**
 * A user as the API returns it. Two users are the same when their ids are.
 */
public class User {

    private String id;
    private String username;
    private String full_name;
    private String profile_picture;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getFullname() {
        return full_name;
    }

    public String getProfile_picture() {
        return profile_picture;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof User && id != null && id.equals(((User) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
