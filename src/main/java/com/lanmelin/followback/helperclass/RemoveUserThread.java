/*
 * Updates the following list held by AppController after the user acts on someone shown in one of
 * the list fragments. addOrRemoveUserFromLists maps the fragment tag to one of two actions: append
 * the user's JSON record, or drop every entry with that user's id. Both actions read the list with
 * getFollowing and write it back with setFollowing, and all of it runs synchronously on the
 * calling thread.
 */
package com.lanmelin.followback.helperclass;

import com.lanmelin.followback.volley.AppController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoveUserThread {
    private String fragmentTag;
    private UserInfo user;

    public RemoveUserThread(UserInfo user, String fragmentTag) {
        this.fragmentTag = fragmentTag;
        this.user = user;
    }

    public void addOrRemoveUserFromLists() {
        // Any tag other than the four below changes nothing, and a null tag makes the switch throw
        // NullPointerException.
        switch (fragmentTag) {
            // if list is NON-FOLLOWERS -> remove the user from following List
            // if list is RECENT FOLLOWERS -> add user to following List
            // if list is RECENT UNFOLLOWERS -> remove user from following List
            // if list is FANS -> add user to following List
            case "FansFragment":
                try {
                    addUserToFollowing();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "NonFollowers":
                try {
                    removeUserFromFollowing();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "RecentFollowers":
                try {
                    addUserToFollowing();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "RecentUnfollowers":
                try {
                    removeUserFromFollowing();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

        }


    }

    private void removeUserFromFollowing() throws JSONException {
        JSONArray original = AppController.getInstance().getFollowing();
        // create temporary array
        JSONArray result = new JSONArray();
        // Copies every entry whose id differs from user.id, so all entries with that id are
        // dropped. If any entry lacks "id", getString throws before setFollowing runs and the
        // stored list stays as it was.
        for (int i = 0; i < original.length(); i++) {
            JSONObject obj = original.getJSONObject(i);
            if (!obj.getString("id").equals(user.id)) {
                result.put(obj);
            }
        }
        // send the array to the repository
        AppController.getInstance().setFollowing(result);
    }

    private void addUserToFollowing() throws JSONException {
        JSONArray original = AppController.getInstance().getFollowing();
        JSONObject userToAdd = new JSONObject();
        // org.json drops a key whose value is null, so a UserInfo built from the id alone gives a
        // record holding only "id". No check is made for an existing entry, so adding the same
        // user twice appends two records.
        userToAdd.put("id", user.id);
        userToAdd.put("profile_picture", user.profilepic);
        userToAdd.put("full_name", user.fullname);
        userToAdd.put("username", user.username);
        original.put(userToAdd);

        AppController.getInstance().setFollowing(original);
    }


}
