/*
 * Shows followers who are new since the follower list was last saved to a file. On first open,
 * with no tracking_followers session key, startTrackingFollowers saves the current followed-by
 * array to followers_file and sets the key. Later opens run DisplayFollowers, which reads
 * followers_file and recent_followers_file in the background and passes them to displayFollowers.
 * displayFollowers computes current followers minus old ones, tags each by whether the user
 * follows them too, and saves both files again. It posts the empty state and the list to the UI
 * thread, while the loader is shown for the task's duration.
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

public class RecentFollowersFragment extends Fragment {
    private TextView message, message_no_followers;
    private ListView lv_recent_followers;
    private ProgressBar mLoader;
    /**
     * Stores the tracking_followers flag that decides between first-time tracking and display.
     */
    private Session session;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recent_followers_fragment, container, false);

        AnalyticsManager.initializeAnalyticsTracker(AppController.getInstance());
        AnalyticsManager.sendScreenView("Recent Followers Screen View");


        ((FreeFeaturesActivity) getActivity()).setActionBarTitle("Recent Followers");

        session = new Session(getActivity());

        message = (TextView) view.findViewById(R.id.message_follow);
        message_no_followers = (TextView) view.findViewById(R.id.message_no_followers);

        lv_recent_followers = (ListView) view.findViewById(R.id.lv_recent_followers);

        mLoader = (ProgressBar) view.findViewById(R.id.loader);

        // Tints the indeterminate spinner yellow_500, replacing its own colour through SRC_IN.
        mLoader.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor
                (getActivity(), R.color.yellow_500), PorterDuff.Mode.SRC_IN);


        // Opens with a comparison only once a follower snapshot has been saved; otherwise it takes
        // the snapshot now.
        if (session.hasKey("tracking_followers"))
            displayFollowers();
        else
            startTrackingFollowers();


        return view;
    }

    // Storing all the followers to a file so we can display new recent followers. Until they are
    // loaded nothing is stored; the activity calls this again once they are in.
    public void startTrackingFollowers() {
        if (AppController.getInstance().getFollowedBy() == null)
            return;
        // Shows the message only while tracking starts; the display path never sets it.
        if (message.getVisibility() == View.GONE ||
                message.getVisibility() == View.INVISIBLE)
            message.setVisibility(View.VISIBLE);

                /*
                    *
                    * Storing to file so we can display the followers
                    *
                    *
                    * */

        FileHandling.storeToFile(getActivity(), AppController.getInstance().getFollowedBy().toString(),
                "followers_file");
        // The flag is set only after the file is written, so the next onCreateView goes to
        // displayFollowers. commit persists the value.
        session.setValue("tracking_followers", "true");
        session.commit();
    }

    /**
     * Starts a new task on each call, since an AsyncTask runs only once.
     */
    public void displayFollowers() {
        new DisplayFollowers().execute();
    }


    private class DisplayFollowers extends AsyncTask<Void, Void, Void> {
        /**
         * Raw JSON text read from the two files; displayFollowers treats null as no saved data.
         */
        String prev_followers;
        String prev_recent_followers;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            toggleLoader(true);

        }

        @Override
        protected Void doInBackground(Void... params) {
            prev_followers = FileHandling.readeFromFile(getActivity(), "followers_file");
            prev_recent_followers = FileHandling.readeFromFile(getActivity(), "recent_followers_file");

            try {
                // If followers have not loaded, nothing is computed and the loader is simply
                // hidden afterwards.
                if (AppController.getInstance().getFollowedBy() != null)
                    displayFollowers(prev_followers, prev_recent_followers);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread whether or not a list was produced.
            toggleLoader(false);
        }
    }

    /**
     * Runs on the background thread, so every view change below goes through the runOnUiThread
     * helpers. It throws JSONException if saved or current data is malformed, and DisplayFollowers
     * catches it.
     */
    private void displayFollowers(String prev_followers, String prev_recent_followers) throws JSONException {


        // Clears an earlier empty-state message before recomputing.
        if (message_no_followers.getVisibility() == View.VISIBLE) {
            hideEmptyStateMsg();
        }


        // Both arrays are needed: followed-by for the result and following for the relation tags.
        if (AppController.getInstance().getFollowing() != null && AppController.getInstance().getFollowedBy() != null) {

            JSONArray prev_followers_jarray = null, prev_recent_followers_jarray = null,
                    recent_extracted_followers;

            // Wrapping each JSONObject in MyJsonObj makes removeAll, contains and the
            // LinkedHashSet compare through MyJsonObj's equals and hashCode.
            List<MyJsonObj> final_recent_followers_converter = new ArrayList<>(),
                    previous_followers_converter = new ArrayList<>(),
                    extracted_recent_followers_converter = new ArrayList<>();

            if (prev_followers != null)
                prev_followers_jarray = new JSONArray(prev_followers);

            if (prev_recent_followers != null)
                prev_recent_followers_jarray = new JSONArray(prev_recent_followers);


            if (prev_recent_followers_jarray != null) {
                for (int idx = 0; idx < prev_recent_followers_jarray.length(); idx++) {
                    extracted_recent_followers_converter.add(new MyJsonObj(prev_recent_followers_jarray.getJSONObject(idx)));
                }
            }

            if (prev_followers_jarray != null) {
                for (int idx = 0; idx < prev_followers_jarray.length(); idx++) {
                    previous_followers_converter.add(new MyJsonObj(prev_followers_jarray.getJSONObject(idx)));
                }
            }


            // Old followers exclude anyone shown as recent last time, so those users count as new
            // again and stay listed while they still follow.
            previous_followers_converter.removeAll(extracted_recent_followers_converter);

            recent_extracted_followers = AppController.getInstance().getFollowedBy();

            for (int i = 0; i < recent_extracted_followers.length(); i++) {
                final_recent_followers_converter.add(new MyJsonObj(recent_extracted_followers.getJSONObject(i)));
            }


            List<MyJsonObj> user_following_converter = new ArrayList<>();
            JSONArray following_jarray = AppController.getInstance().getFollowing();

            for (int x = 0; x < following_jarray.length(); x++) {
                user_following_converter.add(new MyJsonObj(following_jarray.getJSONObject(x)));
            }


            // Worked example: saved followers [A, B], saved recent [], current [A, B, C] give [C].
            // On the next run, with current [A, B, C, D], old becomes [A, B, C] minus [C], which
            // is [A, B], so the result is [C, D].
            final_recent_followers_converter.removeAll(previous_followers_converter);
            // The LinkedHashSet drops repeats and keeps first-seen order.
            final_recent_followers_converter = new ArrayList<>(new LinkedHashSet<>(final_recent_followers_converter));

            List<UserInfo> recentFollowers = new ArrayList<>();

            JSONArray recent_followers = new JSONArray();

            for (int a = 0; a < final_recent_followers_converter.size(); a++) {
                JSONObject obj = final_recent_followers_converter.get(a).jObj;
                // Any missing key stays an empty string.
                String id = "", username = "", fullname = "", profile_pic = "";
                if (obj.has("id"))
                    id = obj.getString("id");

                if (obj.has("username"))
                    username = obj.getString("username");

                if (obj.has("full_name"))
                    fullname = obj.getString("full_name");

                if (obj.has("profile_picture"))
                    profile_pic = obj.getString("profile_picture");

                UserInfo user = new UserInfo(id, username, fullname, profile_pic);
                // The relation depends on whether this follower also appears in the user's
                // following list.
                if (user_following_converter.contains(new MyJsonObj(obj))) {
                    user.setRelationWithUser("followed_by", "following");
                } else {
                    user.setRelationWithUser("followed_by", "none");
                }

                // The raw object is collected so recent_followers_file saves the original JSON.
                recent_followers.put(obj);
                recentFollowers.add(user);

            }


            if (recentFollowers.size() == 0) {
                showEmptyStateMsg();
            } else {
                hideEmptyStateMsg();
            }

            // Saves this run's recent list, then replaces the snapshot with the current followers;
            // the next run compares against both.
            FileHandling.storeToFile(getActivity(), recent_followers.toString(), "recent_followers_file");

            FileHandling.storeToFile(getActivity(), AppController.getInstance().getFollowedBy().toString(),
                    "followers_file");


            setAdapter(recentFollowers);

        }
    }


    /**
     * Skipped when detached, because getActivity() would be null.
     */
    private void showEmptyStateMsg() {
        if (isAdded())
            this.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    message_no_followers.setVisibility(View.VISIBLE);
                    lv_recent_followers.setVisibility(View.GONE);
                }
            });
    }

    private void hideEmptyStateMsg() {
        if (isAdded())
            this.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    message_no_followers.setVisibility(View.GONE);
                    lv_recent_followers.setVisibility(View.VISIBLE);
                }
            });
    }


    private void setAdapter(final List<UserInfo> result) {
        if (isAdded())
            this.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // Checked again because the runnable runs later, by which time the fragment
                    // may have been detached.
                    if (getActivity() == null)
                        return;
                    TextViewPlus helperText = new TextViewPlus(getActivity());

                    helperText.setText(R.string.recent_followers_string);
                    helperText.setCustomFont(getActivity(), getResources().getString(R.string.font_avenir));
                    helperText.setTextColor(getResources().getColor(R.color.warm_grey));
                    helperText.setTextSize(16);
                    helperText.setPadding((int) getResources().getDimension(R.dimen.dimen_16dp),
                            (int) getResources().getDimension(R.dimen.dimen_16dp), 0, 0);


                    // Adds the header only once and before setAdapter, so repeated runs do not
                    // stack headers.
                    if (lv_recent_followers.getHeaderViewsCount() == 0) {
                        lv_recent_followers.addHeaderView(helperText);
                    }

                    CustomUserAdapter adapter = new CustomUserAdapter(result, getActivity(), "RecentFollowers");
                    lv_recent_followers.setAdapter(adapter);
                }
            });
    }

    /**
     * Called from onPreExecute and onPostExecute, which are already on the UI thread.
     */
    private void toggleLoader(boolean show) {
        if (isAdded())
            mLoader.setVisibility(show ? View.VISIBLE : View.GONE);
    }


}
