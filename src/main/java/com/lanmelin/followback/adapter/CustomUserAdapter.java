/*
 * Binds users to list rows, reusing row views, and lets the user follow or unfollow someone from a
 * row. A click disables the button and posts the action to the relationship endpoint. The reply's
 * outgoing status is written back into the UserInfo, RemoveUserThread updates the shared lists for
 * this adapter's tag, and notifyDataSetChanged redraws so getView rebuilds the button from the new
 * relation. A failed request shows a message and redraws, which re-enables the button with its old
 * label.
 */
package com.lanmelin.followback.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanmelin.followback.R;
import com.lanmelin.followback.helperclass.RemoveUserThread;
import com.lanmelin.followback.helperclass.UserInfo;
import com.lanmelin.followback.utils.CommonMethods;
import com.lanmelin.followback.utils.Session;
import com.lanmelin.followback.volley.AppController;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user rows of the lists: picture, username and full name. A user with an outgoing relation
 * also gets a Follow or Unfollow button, which changes the relation on Instagram and then keeps
 * AppController's following list true through RemoveUserThread with the list's tag.
 */
public class CustomUserAdapter extends BaseAdapter {

    /**
     * The list reference is kept, so later changes to it appear after notifyDataSetChanged. The
     * tag is handed unchanged to RemoveUserThread.
     */
    private final List<UserInfo> users;
    private final Activity activity;
    private final String tag;

    public CustomUserAdapter(List<UserInfo> users, Activity activity, String tag) {
        this.users = users;
        this.activity = activity;
        this.tag = tag;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public UserInfo getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row keeps its old listener and button state, so every field is set again for
        // each position, including the button's visibility and enabled state.
        View row = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.listitem_custom_adapter, parent, false);
        final UserInfo user = getItem(position);
        ((TextView) row.findViewById(R.id.tv_username)).setText(user.username);
        ((TextView) row.findViewById(R.id.tv_fullname)).setText(user.fullname);
        // The placeholder shows until Picasso has loaded the picture into the row.
        Picasso.with(activity).load(user.profilepic).placeholder(R.drawable.no_profile_pic)
                .into((ImageView) row.findViewById(R.id.iv_userpic));

        final Button relationButton = (Button) row.findViewById(R.id.bt_relation);
        // A null relation hides the button. Any other value shows it, and only "following" labels
        // it Unfollow, so "none" or any other string offers Follow.
        if (user.outgoing_relation == null) {
            relationButton.setVisibility(View.GONE);
        } else {
            relationButton.setVisibility(View.VISIBLE);
            relationButton.setEnabled(true);
            final boolean following = "following".equals(user.outgoing_relation);
            relationButton.setText(following ? R.string.unfollow : R.string.follow);
            relationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabling at once keeps repeated taps from queuing a second request; the
                    // getView after the next notifyDataSetChanged enables it again.
                    relationButton.setEnabled(false);
                    changeRelationship(user, following ? "unfollow" : "follow");
                }
            });
        }
        return row;
    }

    private void changeRelationship(final UserInfo user, final String action) {
        String url = "https://api.instagram.com/v1/users/" + user.id + "/relationship?access_token="
                + Session.getInstance(activity).getValue("access_token");
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // "follows" maps to "following" and every other status to "none", the only two
                    // values getView distinguishes. So after an unfollow, a status other than
                    // "follows" turns the row back to Follow.
                    String outgoing = new JSONObject(response).getJSONObject("data").getString("outgoing_status");
                    user.setOutgoingRelation("follows".equals(outgoing) ? "following" : "none");
                    new RemoveUserThread(user, tag).addOrRemoveUserFromLists();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the relation is left as it was, and the redraw
                // restores the button with its previous label.
                CommonMethods.ShowInfo(activity, activity.getString(R.string.relation_change_failed));
                notifyDataSetChanged();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", action);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }
}
