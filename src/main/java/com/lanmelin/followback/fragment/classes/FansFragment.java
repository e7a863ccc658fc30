/*
 * Works out which followers the user does not follow back and lists them. onCreateView inflates
 * the layout, reports a screen view and starts a ParseJSONFeed task. The task's background step
 * reads both JSON lists held by AppController, turns them into UserInfo objects and removes
 * everyone who is followed. Its main-thread step then shows either the empty-state text or the
 * list, adding a header only once.
 */
package com.lanmelin.followback.fragment.classes;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmelin.followback.R;
import com.lanmelin.followback.activity.FreeFeaturesActivity;
import com.lanmelin.followback.adapter.CustomUserAdapter;
import com.lanmelin.followback.helperclass.UserInfo;
import com.lanmelin.followback.utils.AnalyticsManager;
import com.lanmelin.followback.utils.TextViewPlus;
import com.lanmelin.followback.volley.AppController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the followers that the user does not follow back.
 */
public class FansFragment extends Fragment {

    private ListView lv_fans;
    private TextView noFans;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fans_fragment, container, false);

        // The tracker must exist before sendScreenView runs, because that method uses it without a
        // null check. Calls after the first one change nothing.
        AnalyticsManager.initializeAnalyticsTracker(AppController.getInstance());
        AnalyticsManager.sendScreenView("Fans Screen View");

        ((FreeFeaturesActivity) getActivity()).setActionBarTitle("Fans");

        noFans = (TextView) view.findViewById(R.id.no_fans_txt);
        lv_fans = (ListView) view.findViewById(R.id.lv_fans);

        parseJsonFeed();

        return view;
    }

    public void parseJsonFeed() {
        new ParseJSONFeed().execute();
    }

    /**
     * optString turns missing fields into empty text. An element that is not an object throws
     * JSONException, which drops the whole result.
     */
    private static List<UserInfo> toUsers(JSONArray array) throws JSONException {
        List<UserInfo> users = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            users.add(new UserInfo(obj.optString("id"), obj.optString("username"),
                    obj.optString("full_name"), obj.optString("profile_picture")));
        }
        return users;
    }

    private class ParseJSONFeed extends AsyncTask<Void, Void, Void> {

        List<UserInfo> fans;

        @Override
        protected void onPreExecute() {
            noFans.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            JSONArray followed_by = AppController.getInstance().getFollowedBy();
            JSONArray follows = AppController.getInstance().getFollowing();

            // Nothing is shown until both lists are in.
            if (follows != null && followed_by != null) {
                try {
                    List<UserInfo> result = toUsers(followed_by);
                    // removeAll drops each follower that UserInfo.equals matches in the follows
                    // list. With followers A, B and C and follows B, the result is A and C, in
                    // follower order.
                    result.removeAll(toUsers(follows));
                    // Every user left here follows the user and is not followed back, so all of
                    // them get the same relation values.
                    for (UserInfo user : result)
                        user.setRelationWithUser("followed_by", "none");
                    fans = result;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // A task that finishes after the fragment is detached must not touch getActivity or
            // getResources. A null list means the data was not loaded yet or failed to parse.
            if (!isAdded() || fans == null)
                return;

            // An empty result hides the ListView, but the list still gets an adapter below.
            if (fans.size() == 0) {
                noFans.setVisibility(View.VISIBLE);
                lv_fans.setVisibility(View.GONE);
            } else {
                lv_fans.setVisibility(View.VISIBLE);
            }

            TextViewPlus helperText = new TextViewPlus(getActivity());
            helperText.setText(R.string.txt_fans);
            helperText.setCustomFont(getActivity(), getResources().getString(R.string.font_avenir));
            helperText.setTextColor(getResources().getColor(R.color.warm_grey));
            helperText.setTextSize(16);
            helperText.setPadding((int) getResources().getDimension(R.dimen.dimen_16dp), (int) getResources().getDimension(R.dimen.dimen_16dp), 0, 0);
            // Stops a second header being added when the task runs again on the same ListView.
            if (lv_fans.getHeaderViewsCount() == 0)
                lv_fans.addHeaderView(helperText);

            lv_fans.setAdapter(new CustomUserAdapter(fans, getActivity(), "FansFragment"));
        }
    }
}
