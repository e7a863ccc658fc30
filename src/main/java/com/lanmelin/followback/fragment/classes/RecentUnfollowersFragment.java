/*
 * Finds the accounts that stopped following the user by comparing a saved follower snapshot with
 * the current follower list held by AppController. The first time the screen opens, when the
 * session lacks "tracking_unfollowers", the current followers are written to "followers_file_rf"
 * and the key is set. Later openings run a background task that reads that snapshot plus
 * "recent_unfollowers_file", removes everyone who still follows, and lists the rest. Both files
 * are rewritten after each comparison, so earlier unfollowers who have not followed back stay in
 * the list. UI changes made from the background thread are posted with runOnUiThread.
 */
package com.lanmelin.followback.fragment.classes;

import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanmelin.followback.R;
import com.lanmelin.followback.activity.FreeFeaturesActivity;
import com.lanmelin.followback.adapter.CustomUserAdapter;
import com.lanmelin.followback.helperclass.MyJsonObj;
import com.lanmelin.followback.helperclass.UserInfo;
import com.lanmelin.followback.utils.AnalyticsManager;
import com.lanmelin.followback.utils.CommonMethods;
import com.lanmelin.followback.utils.FileHandling;
import com.lanmelin.followback.utils.Session;
import com.lanmelin.followback.utils.TextViewPlus;
import com.lanmelin.followback.volley.AppController;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentUnfollowersFragment extends Fragment {

    private ListView lv_recent_unfollowers;
    private ProgressBar mLoader;
    private TextView message, message_no_unfollowers;
    private Session session;

    public RecentUnfollowersFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recent_unfollowers_fragment, container, false);

        AnalyticsManager.initializeAnalyticsTracker(AppController.getInstance());
        AnalyticsManager.sendScreenView("Recent unfollowers Screen View");

        String title = "Recent Unfollowers";
        ((FreeFeaturesActivity) getActivity()).setActionBarTitle(title);

        session = new Session(getActivity());
        message = (TextView) view.findViewById(R.id.message_unfollow);
        message_no_unfollowers = (TextView) view.findViewById(R.id.message_no_unfollowers);

        lv_recent_unfollowers = (ListView) view.findViewById(R.id.lv_recent_unfollowers);
        mLoader = (ProgressBar) view.findViewById(R.id.loader);
        mLoader.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.yellow_500), PorterDuff.Mode.SRC_IN);

        // The session key is the only sign that a snapshot was taken; without it there is nothing
        // to compare against yet, so this visit only records the baseline.
        if (session.hasKey("tracking_unfollowers"))
            displayUnfollowers();
        else
            startTrackingUnfollowers();

        return view;
    }


    /**
     * Until the followers are loaded nothing is stored; the activity calls this again once they
     * are in.
     */
    public void startTrackingUnfollowers() {
        // With no follower data the method returns before writing anything, so the key stays unset
        // and the next call takes the tracking path again.
        if (AppController.getInstance().getFollowedBy() == null)
            return;
        // The message view is made visible whenever it is hidden or gone, whichever of the two
        // states it was in.
        if (message.getVisibility() == View.GONE || message.getVisibility() == View.INVISIBLE)
            message.setVisibility(View.VISIBLE);

        // The snapshot file is written before the key is committed, so the comparison path is only
        // chosen once a baseline has been stored.
        FileHandling.storeToFile(getActivity(), AppController.getInstance().getFollowedBy().toString(), "followers_file_rf");
        session.setValue("tracking_unfollowers", "true");
        session.commit();

    }

    public void displayUnfollowers() {
        new DisplayUnFollowers().execute();
    }


    /**
     * Runs on the AsyncTask's background thread, which is why every view change below goes through
     * a helper that posts to the UI thread. Example: snapshot A,B,C, earlier unfollowers D,
     * current followers A,C,D gives A,B,C,D minus A,C,D, leaving B as the only unfollower.
     */
    private void displayUnfollowers(String prev_followers, String prev_recent_unfollowers) throws JSONException {

        // The empty-state message is cleared up front so a stale message from an earlier run does
        // not stay over a fresh result.
        if (message_no_unfollowers.getVisibility() == View.VISIBLE)
            hideEmptyStateMsg();

        JSONArray recent_extracted_followers, followed_users, unfollowers;

        // Both the following and followed-by lists must be loaded; otherwise nothing is shown and
        // neither file is touched, so the stored baseline survives for a later run.
        if (AppController.getInstance().getFollowing() != null && AppController.getInstance().getFollowedBy() != null) {

            JSONArray prev_recent_unfollowers_jarray = null;
            JSONArray prev_followers_jarray = null;
            JSONArray allFollowers;

            List<MyJsonObj> prev_followers_list = new ArrayList<>();
            List<MyJsonObj> followed_by_list = new ArrayList<>();
            List<MyJsonObj> followed_users_list = new ArrayList<>();

            // A file that could not be read leaves its array null; the combined result is
            // null-checked before it is walked.
            if (prev_followers != null)
                prev_followers_jarray = new JSONArray(prev_followers);
            if (prev_recent_unfollowers != null)
                prev_recent_unfollowers_jarray = new JSONArray(prev_recent_unfollowers);

            // The earlier unfollowers are merged in with the old followers so that someone who
            // left before and has not returned is found again and kept in the list.
            allFollowers = CommonMethods.concatArray(prev_followers_jarray, prev_recent_unfollowers_jarray);

            if (allFollowers != null) {
                for (int i = 0; i < allFollowers.length(); i++) {
                    prev_followers_list.add(new MyJsonObj(allFollowers.getJSONObject(i)));
                }
            }

            recent_extracted_followers = AppController.getInstance().getFollowedBy();
            for (int i = 0; i < recent_extracted_followers.length(); i++) {
                followed_by_list.add(new MyJsonObj(recent_extracted_followers.getJSONObject(i)));

            }

            followed_users = AppController.getInstance().getFollowing();

            for (int i = 0; i < followed_users.length(); i++) {
                followed_users_list.add(new MyJsonObj(followed_users.getJSONObject(i)));
            }

            // removeAll drops every entry equal to any current follower, using MyJsonObj's equals,
            // so the match is whatever that class compares.
            prev_followers_list.removeAll(followed_by_list);
            // Passing through a LinkedHashSet removes duplicates, for example an account present
            // both in the snapshot and in the earlier unfollowers, while keeping first-seen order.
            List<MyJsonObj> refinedList = new ArrayList<>(new LinkedHashSet<>(prev_followers_list));
            List<UserInfo> unfollow_list = new ArrayList<>();

            unfollowers = new JSONArray();
            for (int i = 0; i < refinedList.size(); i++) {

                JSONObject object = refinedList.get(i).jObj;
                // Fields missing from the stored object default to empty strings rather than
                // failing the parse.
                String id = "", username = "", full_name = "", profile_picture = "";
                if (object.has("id")) id = object.getString("id");
                if (object.has("username")) username = object.getString("username");
                if (object.has("full_name")) full_name = object.getString("full_name");
                if (object.has("profile_picture"))
                    profile_picture = object.getString("profile_picture");

                UserInfo user = new UserInfo(id, username, full_name, profile_picture);

                // The second relation value is "following" only when the user still follows this
                // account, checked against the following list with the same MyJsonObj equality.
                if (followed_users_list.contains(new MyJsonObj(object)))
                    user.setRelationWithUser("none", "following");
                else
                    user.setRelationWithUser("none", "none");


                // The raw JSON objects are collected alongside the UserInfo rows so the same list
                // can be saved and merged again on the next run.
                unfollowers.put(object);
                unfollow_list.add(user);
            }
            // An empty result switches to the empty-state message; a non-empty one brings the list
            // back.
            if (unfollow_list.size() == 0)
                showEmptyStateMsg();
            else
                hideEmptyStateMsg();

            // Saving the unfollowers and replacing the snapshot with today's followers means the
            // next run only finds accounts lost after now, plus this run's carried-over
            // unfollowers.
            FileHandling.storeToFile(getActivity(), unfollowers.toString(), "recent_unfollowers_file");
            FileHandling.storeToFile(getActivity(), AppController.getInstance().getFollowedBy().toString(), "followers_file_rf");
            setAdapter(unfollow_list);

        }
    }

    /**
     * Posted to the UI thread because callers run in doInBackground; the isAdded check skips the
     * update once the fragment is detached.
     */
    private void showEmptyStateMsg() {
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    message_no_unfollowers.setVisibility(View.VISIBLE);
                    lv_recent_unfollowers.setVisibility(View.GONE);
                }
            });
        }
    }

    private void hideEmptyStateMsg() {
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    message_no_unfollowers.setVisibility(View.GONE);
                    lv_recent_unfollowers.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * The adapter is rebuilt from scratch on each call, on the UI thread, and the inner
     * getActivity check skips the work if the fragment lost its activity before the runnable ran.
     */
    private void setAdapter(final List<UserInfo> unfollow_list) {
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        TextViewPlus helperText = new TextViewPlus(getActivity());
                        helperText.setText(R.string.recent_unfollowers_string);
                        helperText.setCustomFont(getActivity(), getResources().getString(R.string.font_avenir));
                        helperText.setTextColor(getResources().getColor(R.color.warm_grey));
                        helperText.setTextSize(16);
                        helperText.setPadding((int) getResources().getDimension(R.dimen.dimen_16dp),
                                (int) getResources().getDimension(R.dimen.dimen_16dp), 0, 0);
                        // The header is added only when none exists, so repeated runs do not stack
                        // a second copy of the helper text above the list.
                        if (lv_recent_unfollowers.getHeaderViewsCount() == 0)
                            lv_recent_unfollowers.addHeaderView(helperText);
                        CustomUserAdapter adapter = new CustomUserAdapter(unfollow_list, getActivity(), "RecentUnfollowers");
                        lv_recent_unfollowers.setAdapter(adapter);
                    }
                }
            });
        }
    }

    /**
     * Called from onPreExecute and onPostExecute, which AsyncTask runs on the UI thread, so no
     * runOnUiThread is needed here.
     */
    private void toggleLoader(final boolean show) {
        if (isAdded()) {
            mLoader.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Holds the two file contents read off the UI thread; the loader is shown before the work and
     * hidden after it, whatever the outcome.
     */
    private class DisplayUnFollowers extends AsyncTask<Void, Void, Void> {
        String prev_followers;
        String prev_recent_unfollowers;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            toggleLoader(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The snapshot and earlier unfollowers are read here, off the UI thread, and handed as
            // strings to the comparison method.
            prev_followers = FileHandling.readeFromFile(getActivity(), "followers_file_rf");
            prev_recent_unfollowers = FileHandling.readeFromFile(getActivity(), "recent_unfollowers_file");

            try {
                // Follower data is checked again because it may still be missing when the task
                // starts; in that case the task just hides the loader.
                if(AppController.getInstance().getFollowedBy()!=null)
                    RecentUnfollowersFragment.this.displayUnfollowers(prev_followers, prev_recent_unfollowers);
            } catch (JSONException e) {
                // A parse failure is only printed; onPostExecute still runs and hides the loader,
                // leaving whatever list was shown before.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            toggleLoader(false);
        }
    }
}
