/*
 * Shows the ghost followers once the engagement data has been stored. onCreate registers on the
 * shared bus and makes sure AppController holds the followers, fetching every page when it does
 * not. Only then does it start FollowersEngagementService. When the service posts
 * TopFollowersLoadedEvent, the top likers and commenters are read back from the database into this
 * activity's two lists, and GhostFollowersFragment is put in the content frame. The getters expose
 * those lists, and the bus registration made in onCreate is undone in onDestroy.
 */
package com.lanmelin.followback.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lanmelin.followback.R;
import com.lanmelin.followback.dbhelper.DatabaseAdapter;
import com.lanmelin.followback.fragment.classes.GhostFollowersFragment;
import com.lanmelin.followback.model.User;
import com.lanmelin.followback.otto_events.TopFollowersLoadedEvent;
import com.lanmelin.followback.service.FollowersEngagementService;
import com.lanmelin.followback.utils.ApiUrlUtils;
import com.lanmelin.followback.volley.AppController;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Followers engagement: starts FollowersEngagementService and, once it has stored the top likers
 * and commenters, shows the ghost followers, who did neither.
 */
public class AccountEngagementActivity extends BaseActivity {

    /**
     * Only readUsers fills these, and it clears a list first, so a second event replaces its
     * contents instead of appending. Both lists stay empty until an event without error arrives.
     */
    private final List<User> likeUserList = new ArrayList<>();
    private final List<User> commentUserList = new ArrayList<>();
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_engagement);
        setUpToolbar(R.id.toolbar, "Followers Engagement");
        message = (TextView) findViewById(R.id.message);
        // Registering happens before any fetch or service start, so an event posted by the service
        // is not missed while this activity is alive.
        AppController.bus.register(this);

        // GhostFollowersFragment reads the followers, so they are loaded first when not yet in.
        final AppController controller = AppController.getInstance();
        if (controller.getFollowedBy() != null) {
            startEngagementService();
        } else {
            controller.fetchAllPages(ApiUrlUtils.getFollowers(this), null, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray followers) {
                    controller.setFollowedBy(followers);
                    startEngagementService();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed follower load only changes the message text. The service is never
                    // started, so no event arrives and no fragment is added.
                    message.setText(R.string.engagement_error);
                }
            });
        }
    }

    private void startEngagementService() {
        startService(new Intent(this, FollowersEngagementService.class));
    }

    @Override
    protected void onDestroy() {
        AppController.bus.unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onTopFollowersLoaded(TopFollowersLoadedEvent event) {
        // On error the message is shown, the lists keep their previous contents and no fragment is
        // added.
        if (event.error) {
            message.setText(R.string.engagement_error);
            message.setVisibility(View.VISIBLE);
            return;
        }
        // If the likers table throws, the commenters table is not read at all and that list keeps
        // its old contents. The fragment is still shown below either way.
        try {
            readUsers(DatabaseAdapter.Table.TOP_LIKERS, likeUserList);
            readUsers(DatabaseAdapter.Table.TOP_COMMENTERS, commentUserList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setVisibility(View.GONE);
        // commitAllowingStateLoss lets the transaction run even when the event arrives after the
        // activity's state was saved, at the cost of the change possibly being lost on restore.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new GhostFollowersFragment())
                .commitAllowingStateLoss();
    }

    /**
     * Reads a table's [{"user": ..., "count": n}] into the users, highest count first.
     */
    private void readUsers(DatabaseAdapter.Table table, List<User> users) throws JSONException {
        users.clear();
        String json = new DatabaseAdapter(this).getDataFromTable(table);
        // With no stored data the list stays empty, because it was cleared above.
        if (json == null)
            return;
        JSONArray rows = new JSONArray(json);
        Gson gson = new Gson();
        // Only each row's "user" object is mapped to User and "count" is never read, so the list
        // keeps the stored row order. For example, rows [{user A, count 9}, {user B, count 4}]
        // give [A, B].
        for (int i = 0; i < rows.length(); i++)
            users.add(gson.fromJson(rows.getJSONObject(i).getJSONObject("user").toString(), User.class));
    }

    public List<User> getLikeUserList() {
        return likeUserList;
    }

    public List<User> getCommentUserList() {
        return commentUserList;
    }
}
