/*
 * Shows followers who neither liked nor commented, using the host activity's like and comment user
 * lists, in a RecyclerView built in code. onCreateView keeps the activity and starts initLists,
 * which reads both lists and hands off to calculateGhostFollowers on a new thread. That thread
 * merges likers and commenters, parses the followed-by JSON from AppController into User objects
 * with Gson, and appends every follower not in the merged list to ghostFollowers. Only after that
 * does it attach the adapter on the UI thread, and the adapter reads ghostFollowers for both its
 * count and its rows.
 */
package com.lanmelin.followback.fragment.classes;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmelin.followback.R;
import com.lanmelin.followback.activity.AccountEngagementActivity;
import com.lanmelin.followback.model.User;
import com.lanmelin.followback.utils.Utils;
import com.lanmelin.followback.volley.AppController;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GhostFollowersFragment extends Fragment {
    RecyclerView recyclerView;
    AccountEngagementActivity parentActivity;
    List<User> likesUserList;
    List<User> commentsUserList;
    /**
     * Filled by the background thread in calculateGhostFollowers and read by the adapter once it
     * is attached.
     */
    List<User> ghostFollowers;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutParams(params);
        // The host must be an AccountEngagementActivity, or this cast throws ClassCastException.
        parentActivity = (AccountEngagementActivity) getActivity();
        // Created before initLists so the background thread has a list to append to.
        ghostFollowers = new ArrayList<>();
        parentActivity.getSupportActionBar().setTitle("Ghost Followers");

        initLists();

        // The view starts with no adapter, so it is blank until setupRecyclerView runs.
        return recyclerView;
    }

    private void initLists() {
        likesUserList = parentActivity.getLikeUserList();
        commentsUserList = parentActivity.getCommentUserList();

        calculateGhostFollowers();
    }

    private void calculateGhostFollowers() {
        new Thread(){
            @Override
            public void run() {
                super.run();
                // Merges likers and commenters without repeats, using User.equals through
                // contains. For example, likes [A, B] and comments [B, C] give [A, B, C].
                List<User> combinedList = new ArrayList<>();
                combinedList.addAll
                        (likesUserList);
                for (User user : commentsUserList){
                    if (!combinedList.contains(user)) {
                        combinedList.add(user);
                    }
                }

                // The anonymous TypeToken subclass keeps the generic type List<User>, so Gson
                // builds User elements rather than generic maps.
                Type listType = new TypeToken<List<User>>() {
                }.getType();
                List<User> followersList = new Gson().fromJson(AppController.getInstance().getFollowedBy().toString(),listType);
                // Keeps followers who are absent from the merged list, in follower order. For
                // example, followers [A, C, D] against [A, B, C] leave [D].
                for (User user : followersList) {
                    if (!combinedList.contains(user)) {
                        ghostFollowers.add(user);
                    }
                }

                // The adapter and layout manager must be set on the UI thread. The activity held
                // since onCreateView is used, as getActivity() is null once the fragment is gone.
                parentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setupRecyclerView();
                    }
                });

            }
        }.start();
    }


    /**
     * Runs only after ghostFollowers is complete, so the adapter's first count is final.
     */
    private void setupRecyclerView() {
        recyclerView.setAdapter(new GhostFollowersAdapter());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }


    /**
     * Each row shows one entry of ghostFollowers, inflated from listitem_custom_adapter.
     */
    class GhostFollowersAdapter extends RecyclerView.Adapter<GhostFollowersAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_custom_adapter, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // position ranges from 0 to getItemCount() - 1, so it indexes ghostFollowers directly.
            final User user = ghostFollowers.get(position);
            holder.fullname.setText(user.getFullname());
            holder.username.setText(user.getUsername());
            // Picasso shows no_profile_pic until the remote picture loads.
            Picasso.with(getActivity()).load(user.getProfile_picture()).placeholder(R.drawable.no_profile_pic).into(holder.userpic);
            // The listener is set again on every bind because holders are reused. It captures the
            // final user, so a click opens the profile of the user shown now, through Utils.
            holder.userpic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.openUserProfileOnInstagram(getActivity(), user.getUsername());
                }
            });
        }

        @Override
        public int getItemCount() {
            return ghostFollowers.size();
        }



        /**
         * Holds one row's picture, username and full name. The fields are package-visible so the
         * generated ViewBinder can assign them.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.iv_userpic)
            ImageView userpic;
            @Bind(R.id.tv_username)
            TextView username;
            @Bind(R.id.tv_fullname)
            TextView fullname;

            public ViewHolder(View itemView) {
                super(itemView);
                // Fills the @Bind fields through the generated ViewBinder.
                ButterKnife.bind(this, itemView);
            }
        }
    }


}
