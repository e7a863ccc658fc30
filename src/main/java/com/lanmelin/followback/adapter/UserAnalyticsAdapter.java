/*
 * Drives a nine-row RecyclerView list: row 0 is a profile header filled from values kept in
 * Session, and rows 1 to 8 are feature entries with fixed labels and icon strings. getItemViewType
 * picks the row kind by position, onCreateViewHolder inflates the matching layout and builds a
 * holder whose views ButterKnife binds, and onBindViewHolder fills that holder. Taps on feature
 * rows pass the row position to the listener given to setOnItemClickListener, so that listener
 * must be set before a row can be tapped. The header's remove-ads container calls back into
 * MainActivity, so the context passed in must be that activity.
 */
package com.lanmelin.followback.adapter;

import android.content.Context;
import android.content.IntentSender;
import android.graphics.drawable.GradientDrawable;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanmelin.followback.R;
import com.lanmelin.followback.activity.MainActivity;
import com.lanmelin.followback.utils.OnItemClickListener;
import com.lanmelin.followback.utils.Session;
import com.lanmelin.followback.utils.Utils;
import com.lanmelin.followback.volley.AppController;
import com.squareup.picasso.Picasso;

public class UserAnalyticsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private OnItemClickListener mListener;
    private Session mSession;
    /**
     * Row kind constants returned by getItemViewType and tested in onCreateViewHolder; their
     * values only need to differ from each other.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_WIDTH_SPAN = 2;

    @Override
    public int getItemViewType(int position) {
        // Only the first row is the header; every other position, 1 to 8 given getItemCount, is a
        // feature item.
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    /**
     * The session is fetched once here and read again on each header bind, so the header shows
     * whatever the session holds at that moment.
     */
    public UserAnalyticsAdapter(Context context) {
        mContext = context;
        mSession = Session.getInstance(mContext);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null, and null is returned, when viewType matches none of the three constants.
        RecyclerView.ViewHolder holder = null;
        View view;
        if (viewType == TYPE_HEADER) {
            // attachToRoot is false because RecyclerView attaches the row itself; the parent is
            // still passed so the layout's size parameters apply.
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.user_analytics_header_list_item, parent, false);
            holder = new ViewHolderHeader(view);
        } else if (viewType == TYPE_ITEM) {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.free_features_list_item, parent, false);
            holder = new ViewHolderItem(view);
        } else if (viewType == TYPE_WIDTH_SPAN) {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.list_item_main_activity_span_2, parent, false);
            holder = new ViewHolderWidthSpan(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        if (viewHolder instanceof ViewHolderHeader) {
            ViewHolderHeader holder = (ViewHolderHeader) viewHolder;

            // Picasso shows the placeholder while the image named by the session's profile_picture
            // value loads.
            Picasso.with(mContext).load(mSession.getValue("profile_picture"))
                    .placeholder(R.drawable.no_profile_pic)
                    .into(holder.profileImg);

            holder.username.setText(mSession.getValue("username"));

            // Both branches set visibility, so a rebound header never keeps the state of an
            // earlier bind; a null or empty full name hides the field.
            if (TextUtils.isEmpty(mSession.getValue("full_name"))) {
                holder.fullname.setVisibility(View.GONE);
            } else {
                holder.fullname.setText(mSession.getValue("full_name"));
                holder.fullname.setVisibility(View.VISIBLE);
            }
            String bio = mSession.getValue("bio");
            if (!TextUtils.isEmpty(bio)) {
                holder.bio.setText(bio);
                holder.bio.setVisibility(View.VISIBLE);
            } else {
                holder.bio.setVisibility(View.GONE);
            }

            holder.postsCount.setText(mSession.getValue("media"));
            // followed_by and follows must hold integer strings: parseInt throws
            // NumberFormatException on null, empty or non-numeric values, which aborts the bind.
            // Utils.formatNumber turns each parsed count into display text, while the posts count
            // is shown exactly as stored.
            holder.followersCount.setText(Utils.formatNumber(
                    Integer.parseInt(mSession.getValue("followed_by"))));
            holder.followingCount.setText(Utils.formatNumber(
                    Integer.parseInt(mSession.getValue("follows"))));

            String website = mSession.getValue("website");
            if (!TextUtils.isEmpty(website)) {
                holder.website.setVisibility(View.VISIBLE);
                holder.website.setText(website);
            } else {
                holder.website.setVisibility(View.GONE);
            }

            // The container is hidden once AppController reports ads removed, and shown otherwise.
            if (AppController.getInstance().isRemoveAds()) {
                holder.removeAds.setVisibility(View.GONE);
            } else {
                holder.removeAds.setVisibility(View.VISIBLE);
            }
            holder.removeAds.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast requires the adapter to have been built with a MainActivity
                    // context; any other context throws ClassCastException on tap. Exceptions from
                    // removeAds are only printed, so the tap then has no visible effect.
                    if (mContext != null) {
                        MainActivity mainActivity = (MainActivity) mContext;
                        try {
                            mainActivity.removeAds();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        } else if (viewHolder instanceof ViewHolderItem) {

            ViewHolderItem holder = (ViewHolderItem) viewHolder;
            // The circle's background must be a GradientDrawable for this cast to succeed; its
            // fill is set to the primary color on every bind.
            GradientDrawable background = (GradientDrawable) holder.circle.getBackground();
            background.setColor(ContextCompat.getColor(mContext, R.color.primarycolor));

            // Position picks the label and icon text; for example, position 3 shows recent
            // unfollowers with its icon string. Position 0 never reaches here because it is the
            // header, and positions above 8 do not occur because getItemCount returns 9.
            switch (position) {
                case 1:
                    holder.featureName.setText("non followers");
                    holder.featureIcon.setText(mContext.getString(R.string.icon_text_non_followers));
                    break;

                case 2:
                    holder.featureName.setText("fans");
                    holder.featureIcon.setText(mContext.getString(R.string.icon_text_fans));
                    break;

                case 3:
                    holder.featureName.setText("recent unfollowers");
                    holder.featureIcon.setText(mContext.getString(R.string.icon_text_recent_unfollowers));
                    break;

                case 4:
                    holder.featureName.setText("recent followers");
                    holder.featureIcon.setText(mContext.getString(R.string.icon_text_recent_followers));
                    break;

                case 5:
                    holder.featureName.setText("relationship check");
                    holder.featureIcon.setText(mContext.getString(R.string.icon_text_relationship_check));
                    break;

                case 6:
                    holder.featureName.setText("tag race");
                    holder.featureIcon.setText(mContext.getString(R.string.icon_text_tag));
                    break;

                case 7:
                    holder.featureName.setText("media Insights");
                    holder.featureIcon.setText(mContext.getString(R.string.icon_text_account_insights));
                    break;
                case 8:
                    holder.featureName.setText("Followers engagement");
                    holder.featureIcon.setText(mContext.getString(R.string.icon_text_account_engagement));
                    break;
            }
            // position is captured when the row is bound, and the listener receives that same
            // number, 1 to 8. mListener is read only at click time, so a listener that is still
            // null then throws NullPointerException.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(position);
                }
            });
        } else if (viewHolder instanceof ViewHolderWidthSpan) {

            ViewHolderWidthSpan holder = (ViewHolderWidthSpan) viewHolder;

            // Forwards the bound position to the listener, as the feature rows do.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Fixed count of one header plus eight feature rows; it does not depend on any data.
        return 9;
    }

    /**
     * Holds the header row's profile views; ButterKnife.bind in the constructor fills every
     * annotated field through the matching view binder.
     */
    class ViewHolderHeader extends RecyclerView.ViewHolder {

        @Bind(R.id.cover_img)
        ImageView coverImg;
        @Bind(R.id.profile_img)
        ImageView profileImg;
        @Bind(R.id.username)
        TextView username;
        @Bind(R.id.fullname)
        TextView fullname;
        @Bind(R.id.bio)
        TextView bio;
        @Bind(R.id.website)
        TextView website;
        @Bind(R.id.post_count)
        TextView postsCount;
        @Bind(R.id.followers_count)
        TextView followersCount;
        @Bind(R.id.following_count)
        TextView followingCount;

        @Bind(R.id.remove_ads_container)
        View removeAds;

        public ViewHolderHeader(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    class ViewHolderItem extends RecyclerView.ViewHolder {

        @Bind(R.id.icon_text)
        TextView featureIcon;
        @Bind(R.id.feature_name)
        TextView featureName;
        @Bind(R.id.circle)
        RelativeLayout circle;

        /**
         * The whole row view, kept so onBindViewHolder can attach the click listener to the entire
         * row rather than to one child.
         */
        View view;

        public ViewHolderItem(View itemView) {
            super(itemView);
            this.view = itemView;
            ButterKnife.bind(this, itemView);
        }
    }

    class ViewHolderWidthSpan extends RecyclerView.ViewHolder {

        @Bind(R.id.card_holder)
        RelativeLayout cardHolder;

        View view;

        /**
         * Same pattern as the feature holder: the row view is kept for click handling, and
         * ButterKnife fills cardHolder.
         */
        public ViewHolderWidthSpan(View itemView) {
            super(itemView);
            view = itemView;
            ButterKnife.bind(this, itemView);
        }
    }
}
