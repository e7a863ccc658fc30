/*
 * Builds request URLs for the Instagram API by reading the access token, and for the follower
 * lists also the user id, from the Session singleton at call time. Nothing is cached, so each URL
 * reflects whatever the session holds when the method runs. The String overload of getBasicInfo
 * takes the token directly instead of reading the Session.
 */
package com.lanmelin.followback.utils;

import android.content.Context;

public class ApiUrlUtils {

    public static String getLikesForMedia(Context context, String media_id) {

        Session session = Session.getInstance(context);
        return "https://api.instagram.com/v1/media/" + media_id + "/likes?access_token=" + session.getValue("access_token");
    }

    public static String getCommentsForMedia(Context context, String media_id) {

        Session session = Session.getInstance(context);
        return "https://api.instagram.com/v1/media/" + media_id + "/comments?access_token=" + session.getValue("access_token");
    }

    public static String getFollowers(Context context) {

        Session session = Session.getInstance(context);
        String access_token = session.getValue("access_token");
        // The stored "id" is the account's own id, so both follower URLs describe the signed-in
        // user rather than an arbitrary one.
        String user_id = session.getValue("id");
        return "https://api.instagram.com/v1/users/" + user_id + "/followed-by?access_token=" + access_token;
    }

    public static String getFollowing(Context context) {

        Session session = Session.getInstance(context);
        String access_token = session.getValue("access_token");
        String user_id = session.getValue("id");
        return "https://api.instagram.com/v1/users/" + user_id + "/follows?access_token=" + access_token;
    }

    public static String getBasicInfo(Context context) {

        Session session = Session.getInstance(context);
        // "self" lets the server resolve the user from the token alone, so no stored id is needed
        // here.
        return "https://api.instagram.com/v1/users/self/?access_token=" + session.getValue("access_token");
    }

    public static String getBasicInfo(String token) {

        return "https://api.instagram.com/v1/users/self/?access_token=" + token;
    }

}
