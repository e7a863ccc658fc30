/*
 * Fetches the signed-in user's recent media from the Instagram API, totals its likes and comments,
 * and shows summary figures. It also keeps the most and least liked and commented pictures and the
 * top tags in fields for a detail screen. onCreate queues a Volley request whose response runs
 * parseJsonData, which fills medias, and then crunchData, which writes the views and the picture
 * and tag fields. onClick later copies those fields into extras for
 * MediaInsightPaidScreenActivity, or posts a purchase event and closes when access is not granted;
 * onDestroy cancels the request by its tag.
 */
package com.lanmelin.followback.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmelin.followback.R;
import com.lanmelin.followback.model.Media;
import com.lanmelin.followback.otto_events.MediaInsightsPackPurchaseEvent;
import com.lanmelin.followback.utils.AnalyticsManager;
import com.lanmelin.followback.utils.CommonMethods;
import com.lanmelin.followback.utils.Session;
import com.lanmelin.followback.utils.Utils;
import com.lanmelin.followback.volley.AppController;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaInsightsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The media request is queued under this tag, so that onDestroy can cancel it.
     */
    private static final String ACCOUNT_INSIGHTS_TAG = "account_insights_tag";

    @Bind(R.id.total_likes_count)
    TextView totalLikesCount;
    @Bind(R.id.total_comments_count)
    TextView totalCommentsCount;
    @Bind(R.id.avg_likes_count)
    TextView avgLikes;
    @Bind(R.id.own_pic_like_count)
    TextView ownPicLikeCount;
    @Bind(R.id.fav_filter)
    TextView favFilter;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.fav_tags)
    TextView favTags;
    @Bind(R.id.most_liked_media)
    TextView mostLikedMedia;
    @Bind(R.id.most_commented_media)
    TextView mostCommentedMedia;
    @Bind(R.id.least_liked_media)
    TextView leastLikedMedia;
    @Bind(R.id.least_commented_media)
    TextView leastCommentedMedia;

    private Session mSession;
    /**
     * Null until a response parses; crunchData does nothing while it stays null.
     */
    private List<Media> medias;

    /**
     * Until crunchData runs, these keep Java defaults, 0 and null, and onClick sends them as they
     * are.
     */
    int maxCommentsInAPic, maxLikesInAPic, leastLikesInAPic, leastCommentsInAPic;
    String mostCommentedPicUrl, mostLikedPicUrl, leastLikedPicUrl, leastCommentedPicUrl;

    /**
     * Filled by crunchData and sent to the detail screen under "top_tags".
     */
    ArrayList<String> topTags = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_insights);
        ButterKnife.bind(this);
        // The tracker is set up with the application object before the first screen view is sent.
        AnalyticsManager.initializeAnalyticsTracker(AppController.getInstance());
        AnalyticsManager.sendScreenView("Account Insights Screen View");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Account Insights");
        // The session must be set here, before fetchAccountInsights reads the token and the media
        // count from it.
        mSession = Session.getInstance(this);
        fetchAccountInsights();
        bindClickListeners();
    }

    private void bindClickListeners() {
        favTags.setOnClickListener(this);
        mostCommentedMedia.setOnClickListener(this);
        mostLikedMedia.setOnClickListener(this);
        leastCommentedMedia.setOnClickListener(this);
        leastLikedMedia.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void fetchAccountInsights() {
        // Both the token and the item count come from stored session values, so the number of
        // items requested is whatever was stored under "media".
        String URL = "https://api.instagram.com/v1/users/self/media/recent/?access_token="
                + mSession.getValue("access_token") + "&count=" + mSession.getValue("media");
        JsonObjectRequest mediaRequest = new JsonObjectRequest(Request.Method.GET, URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // crunchData works on medias, so it has to run after parseJsonData; a
                        // parse failure leaves medias unchanged.
                        parseJsonData(response);
                        crunchData();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley error, whatever its cause, shows the same no-internet message and
                // leaves the views as inflated.
                CommonMethods.ShowInfo(MediaInsightsActivity.this, getString(R.string.no_internet));
            }
        });
        AppController.getInstance().addToRequestQueue(mediaRequest, ACCOUNT_INSIGHTS_TAG);
    }

    @Override
    protected void onDestroy() {
        // Cancelling before super.onDestroy stops Volley from delivering a late response to this
        // activity's listeners.
        AppController.getInstance().cancelPendingRequests(ACCOUNT_INSIGHTS_TAG);
        super.onDestroy();
    }

    private void parseJsonData(JSONObject response) {
        if (response != null) {
            // The anonymous TypeToken subclass keeps the generic type, so Gson builds a List of
            // Media rather than raw maps.
            Type listType = new TypeToken<List<Media>>() {
            }.getType();
            try {
                // getString throws JSONException when the response has no "data" key, and the
                // catch then leaves medias unchanged.
                medias = new Gson().fromJson(response.getString("data"), listType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void crunchData() {
        if (medias != null) {
            int totalLikes = 0, totalComments = 0, myMediasLikedByMeCount = 0;
            // Resetting the extremes makes each run start fresh; the least values begin at
            // Integer.MAX_VALUE so that the first item always replaces them.
            maxCommentsInAPic = 0;
            mostCommentedPicUrl = null;
            maxLikesInAPic = 0;
            mostLikedPicUrl = null;
            leastLikesInAPic = Integer.MAX_VALUE;
            leastLikedPicUrl = null;
            leastCommentsInAPic = Integer.MAX_VALUE;
            leastCommentedPicUrl = null;

            Map<String, Integer> filterMap = new HashMap<>();
            Map<String, Integer> tagMap = new HashMap<>();
            for (Media media : medias) {
                // Null entries add nothing to any total or map.
                if (media != null) {
                    // Counts items whose user_has_liked flag is set; the request reads the user's
                    // own recent media.
                    if (media.isUser_has_liked()) {
                        myMediasLikedByMeCount++;
                    }
                    totalLikes += media.getLikes().getCount();
                    totalComments += media.getComments().getCount();
                    // Maxima use > and minima use <=, so ties go to the first item for most and to
                    // the last item for least. With likes 3, 7, 3, the second item is most liked
                    // and the third is least liked. Because the maxima start at 0,
                    // mostCommentedPicUrl stays null if no item has a comment.
                    if (media.getComments().getCount() > maxCommentsInAPic) {
                        maxCommentsInAPic = media.getComments().getCount();
                        mostCommentedPicUrl = media.getImages().getStandard_resolution().getUrl();
                    }
                    if (media.getLikes().getCount() > maxLikesInAPic) {
                        maxLikesInAPic = media.getLikes().getCount();
                        mostLikedPicUrl = media.getImages().getStandard_resolution().getUrl();
                    }
                    if (media.getComments().getCount() <= leastCommentsInAPic) {
                        leastCommentedPicUrl = media.getImages().getStandard_resolution().getUrl();
                        leastCommentsInAPic = media.getComments().getCount();
                    }
                    if (media.getLikes().getCount() <= leastLikesInAPic) {
                        leastLikesInAPic = media.getLikes().getCount();
                        leastLikedPicUrl = media.getImages().getStandard_resolution().getUrl();
                    }

                    // filterMap counts how many items used each filter name; for example, two
                    // items with one filter and one item with another give counts of 2 and 1.
                    if (filterMap.containsKey(media.getFilter())) {
                        int prevCount = filterMap.get(media.getFilter());
                        filterMap.put(media.getFilter(), prevCount + 1);
                    } else {
                        filterMap.put(media.getFilter(), 1);
                    }

                    // Each occurrence of a tag adds one, so tagMap counts tag uses across all
                    // items.
                    for (String tag : media.getTags()) {
                        if (tagMap.containsKey(tag)) {
                            int prevCount = tagMap.get(tag);
                            tagMap.put(tag, prevCount + 1);
                        } else {
                            tagMap.put(tag, 1);
                        }
                    }
                }
            }
            // Both maps are reordered by Utils.sortByValue, and the code below takes the first key
            // of each result as the most used.
            LinkedHashMap<String, Integer> sortedFilterMap = Utils.sortByValue(filterMap);
            LinkedHashMap<String, Integer> sortedTagMap = Utils.sortByValue(tagMap);

            totalLikesCount.setText(String.valueOf(totalLikes));
            totalCommentsCount.setText(String.valueOf(totalComments));
            // The divisor is the number of items received, which may be fewer than requested.
            // Integer division truncates, so 103 likes over 20 gives 5, and no items show "0".
            int mediaCount = medias.size();
            if (mediaCount != 0) {
                avgLikes.setText(String.valueOf(totalLikes / mediaCount));
            } else {
                avgLikes.setText("0");
            }
            ownPicLikeCount.setText("I have liked " + myMediasLikedByMeCount + " of my own pics.");
            if (sortedFilterMap != null) {
                try {
                    // If the sorted filter map has no keys, next() throws NoSuchElementException
                    // and the not-available text is shown instead.
                    String filtername = sortedFilterMap.keySet().iterator().next();
                    favFilter.setText("My favorite filter is " + filtername + ".");
                } catch (NoSuchElementException e) {
                    favFilter.setText(R.string.data_not_available);
                }
            }

            // Keep at most the 25 most used tags
            int count = 0;
            // Tags are taken in the order of sortedTagMap's key set, so which 25 are kept depends
            // on that order.
            for (String tag : sortedTagMap.keySet()) {
                count++;
                if (count <= 25)
                    topTags.add(tag);
                else
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The access check runs on every click, before any extras are used.
        Intent intent = new Intent(this, MediaInsightPaidScreenActivity.class);
        Bundle extras = new Bundle();
        if (!AppController.getInstance().isMediaInsightsAccessible()) {
            // Without access, a purchase event goes on the shared bus and this screen closes
            // without starting the detail screen.
            AppController.bus.post(new MediaInsightsPackPurchaseEvent());
            finish();
        } else {
            switch (v.getId()) {
                case R.id.fav_tags:
                    // Each case sets TARGET_SCREEN to the constant the detail screen switches on,
                    // plus the extras that case reads: "top_tags" for tags, or "target_media_url"
                    // and "count" for a picture.
                    extras.putInt(MediaInsightPaidScreenActivity.TARGET_SCREEN, MediaInsightPaidScreenActivity.FAV_TAGS);
                    extras.putStringArrayList("top_tags", topTags);
                    break;
                case R.id.most_liked_media:
                    extras.putInt(MediaInsightPaidScreenActivity.TARGET_SCREEN, MediaInsightPaidScreenActivity.MOST_LIKED_MEDIA);
                    extras.putString("target_media_url", mostLikedPicUrl);
                    extras.putInt("count", maxLikesInAPic);
                    break;
                case R.id.most_commented_media:
                    extras.putInt(MediaInsightPaidScreenActivity.TARGET_SCREEN, MediaInsightPaidScreenActivity.MOST_COMMENTED_MEDIA);
                    extras.putString("target_media_url", mostCommentedPicUrl);
                    extras.putInt("count", maxCommentsInAPic);
                    break;
                case R.id.least_liked_media:
                    extras.putInt(MediaInsightPaidScreenActivity.TARGET_SCREEN, MediaInsightPaidScreenActivity.LEAST_LIKED_MEDIA);
                    extras.putString("target_media_url", leastLikedPicUrl);
                    extras.putInt("count", leastLikesInAPic);
                    break;
                case R.id.least_commented_media:
                    extras.putInt(MediaInsightPaidScreenActivity.TARGET_SCREEN, MediaInsightPaidScreenActivity.LEAST_COMMENTED_MEDIA);
                    extras.putString("target_media_url", leastCommentedPicUrl);
                    extras.putInt("count", leastCommentsInAPic);
                    break;
                // Other ids still start the detail screen, but without TARGET_SCREEN, so it reads
                // -1 and shows its bare layout.
                default:
                    // Do nothing
                    break;
            }
            intent.putExtras(extras);
            startActivity(intent);
        }
    }
}
