/*
 * Lists accounts the user follows that are not in the followed-by list. onCreateView inflates the
 * layout, records a screen view, sets the title and calls parseJsonFeed. That starts
 * ParseJSONFeed: in the background it turns AppController's follows and followed-by JSON arrays
 * into UserInfo lists and subtracts followers from following. On the UI thread it then either
 * shows the everyone-following-back text or the list, adds a helper header once, and sets a
 * CustomUserAdapter. The public followed_by and follows fields hold the arrays last read by the
 * task.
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

public class NonFollowersFragment extends Fragment {


    /**
     * Assigned from the background task on each run.
     */
    public JSONArray followed_by, follows;
    private ListView lv_non_followers;
    private TextView everyoneFollowingBack;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.not_following_back_fragment, container, false);

        AnalyticsManager.initializeAnalyticsTracker(AppController.getInstance());
        AnalyticsManager.sendScreenView("Non Followers Screen View");


        ((FreeFeaturesActivity) getActivity()).setActionBarTitle("Non Followers");


        everyoneFollowingBack = (TextView) view.findViewById(R.id.everyone_following_back_txt);
        lv_non_followers = (ListView) view.findViewById(R.id.lv_nonfollow);

        // Called only after both views are found, because the task's onPreExecute and
        // onPostExecute use them.
        parseJsonFeed();


        return view;
    }


    /**
     * Creates a new task on each call, since an AsyncTask instance can run only once.
     */
    public void parseJsonFeed() {
        new ParseJSONFeed().execute();
    }

    private class ParseJSONFeed extends AsyncTask<Void, Void, Void> {

        /**
         * nonFollowers stays null unless both arrays are present and fully parsed, and
         * onPostExecute then leaves the screen untouched.
         */
        List<UserInfo> nonFollowers, following, followers;

        @Override
        protected void onPreExecute() {

            // The text is hidden during loading and shown again only if the result is empty.
            everyoneFollowingBack.setVisibility(View.GONE);

        }

        @Override
        protected Void doInBackground(Void... params) {

            followed_by = AppController.getInstance().getFollowedBy();
            follows = AppController.getInstance().getFollowing();


            // If either array has not been loaded yet, nothing is parsed.
            if (follows != null && followed_by != null) {

                try {
                    following = new ArrayList<>();

                    System.out.println("Following = " + follows.length());
                    for (int i = 0; i < follows.length(); i++) {
                        JSONObject obj = follows.getJSONObject(i);
                        // Any missing key stays an empty string, so UserInfo never receives null
                        // from these loops.
                        String id = "", username = "", fullname = "", profile_pic = "";
                        if (obj.has("id"))
                            id = obj.getString("id");

                        if (obj.has("username"))
                            username = obj.getString("username");

                        if (obj.has("full_name"))
                            fullname = obj.getString("full_name");

                        if (obj.has("profile_picture"))
                            profile_pic = obj.getString("profile_picture");


                        UserInfo user = new UserInfo(id,
                                username, fullname, profile_pic);

                        following.add(user);
                    }

                    // Parses the followed-by array the same way as the following array above.
                    followers = new ArrayList<>();


                    System.out.println("Followers = " + followed_by.length());
                    // Parsing json
                    for (int i = 0; i < followed_by.length(); i++) {
                        JSONObject obj = followed_by.getJSONObject(i);
                        String id = "", username = "", fullname = "", profile_pic = "";
                        if (obj.has("id"))
                            id = obj.getString("id");

                        if (obj.has("username"))
                            username = obj.getString("username");

                        if (obj.has("full_name"))
                            fullname = obj.getString("full_name");

                        if (obj.has("profile_picture"))
                            profile_pic = obj.getString("profile_picture");


                        UserInfo user = new UserInfo(id,
                                username, fullname, profile_pic);

                        followers.add(user);
                    }


                    // Copies following and removes every entry equal, by UserInfo.equals, to some
                    // follower. For example, following [A, B, C] and followers [B] leave [A, C].
                    // Repeated entries in following are all removed if they match.
                    nonFollowers = new ArrayList<>(following);
                    nonFollowers.removeAll(followers);


                    for (int i = 0; i < nonFollowers.size(); i++) {
                        // Tags each remaining user with the relation pair "none" / "following"
                        // before the list reaches the adapter.
                        nonFollowers.get(i).setRelationWithUser("none", "following");
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // The task can finish after the fragment is detached, and the resource and activity
            // calls below need it attached.
            if (!isAdded() || nonFollowers == null)
                return;

            // An empty result shows the message and hides the list. Otherwise the list is made
            // visible.
            if (nonFollowers.size() == 0) {
                everyoneFollowingBack.setVisibility(View.VISIBLE);
                lv_non_followers.setVisibility(View.GONE);
            } else {
                lv_non_followers.setVisibility(View.VISIBLE);
            }

            // A new header view is built on every run, but it is added only when the list has
            // none.
            TextViewPlus helperText = new TextViewPlus(getActivity());

            helperText.setText(R.string.txt_nonfollow);
            helperText.setCustomFont(getActivity(), getResources().getString(R.string.font_avenir));
            helperText.setTextColor(getResources().getColor(R.color.warm_grey));
            helperText.setTextSize(16);
            // getDimension returns pixels, truncated to int. Only left and top padding are set.
            helperText.setPadding((int) getResources().getDimension(R.dimen.dimen_16dp), (int) getResources().getDimension(R.dimen.dimen_16dp), 0, 0);

            // Keeps repeated runs from stacking headers. The header is added before setAdapter,
            // which older ListView versions require.
            if (lv_non_followers.getHeaderViewsCount() == 0) {
                lv_non_followers.addHeaderView(helperText);
            }

            CustomUserAdapter adapter = new CustomUserAdapter(nonFollowers, getActivity(), "NonFollowers");
            lv_non_followers.setAdapter(adapter);


        }
    }


}
