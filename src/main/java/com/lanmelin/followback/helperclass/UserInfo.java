package com.lanmelin.followback.helperclass;

/**
 * Class UserInfo
 *
 * This class is used to easily parse and transfer user related information
 * throughout the app
 */
public class UserInfo {

    /**
     * id alone is the identity key for equals and hashCode; the other fields play no part.
     */
    public String id;
    public String username;
    public String fullname;
    public String profilepic;
    public String incoming_relation;
    public String outgoing_relation;

    /**
     *
     * @param id user id
     * @param username username
     * @param fullname user's full name
     * @param profilepic profile picture url
     */
    public UserInfo(String id, String username, String fullname, String profilepic) {
        this.id = id;
        this.username = username;
        this.fullname = fullname;
        this.profilepic = profilepic;
    }

    /**
     * Id-only form, enough for equality lookups; every other field stays null.
     */
    public UserInfo(String id){
        this.id = id;
    }

    /**
     *
     * @param id user id
     * @param username username
     * @param fullname user's full name
     * @param profilepic profile picture url
     * @param incoming_relation incoming relation with the current user
     * @param outgoing_relation outgoing relation with the current user
     */
    public UserInfo(String id, String username, String fullname, String profilepic, String incoming_relation, String outgoing_relation) {
        this.id = id;
        this.username = username;
        this.fullname = fullname;
        this.profilepic = profilepic;
        this.incoming_relation = incoming_relation;
        this.outgoing_relation = outgoing_relation;
    }

    /**
     * Used to set relation between current user and other user
     * @param incoming_relation
     * @param outgoing_relation
     */
    public void setRelationWithUser(String incoming_relation, String outgoing_relation) {
        this.incoming_relation = incoming_relation;
        this.outgoing_relation = outgoing_relation;
    }

    /**
     * set incoming relation between current user and other user
     * @param incoming_relation
     */
    public void setIncomingRelation(String incoming_relation) {
        this.incoming_relation = incoming_relation;
    }

    /**
     * set outgoing relation between current user and other user
     * @param outgoing_relation
     */
    public void setOutgoingRelation(String outgoing_relation) {
        this.outgoing_relation = outgoing_relation;
    }



    /*
    * Two users are the same if they have the same userID
     */
    @Override
    public boolean equals(Object o) {
        // Ids are compared after trimming, so " 42" and "42" are the same user. A non-UserInfo
        // argument throws ClassCastException, and a null id on either side throws
        // NullPointerException.
        UserInfo t = (UserInfo) o;
        return this.id.trim().equals(t.id.trim());
    }


    @Override
    public int hashCode() {
        // must match equals, which compares only the trimmed id
        return this.id == null ? 0 : this.id.trim().hashCode();
    }

    @Override
    public String toString() {
        // Returns null for users built with only an id, because fullname is never set for them.
        return this.fullname;
    }
}
