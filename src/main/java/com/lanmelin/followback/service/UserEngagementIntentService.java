/*
 * Runs the same like and comment tally as a queued background job, doing everything synchronously
 * on the IntentService worker thread for each intent. It fetches the signed-in account's recent
 * posts, then each post's likers and commenters, all as blocking Volley requests on a queue made
 * for that intent. Counts collect in two maps that are cleared at the start of each intent. The
 * maps then replace the TOP_LIKERS and TOP_COMMENTERS tables before a success
 * TopFollowersLoadedEvent is posted and a notification is shown. A failed likes or comments fetch
 * for one post is only logged, so that post adds nothing and the run goes on.
 */
package com.lanmelin.followback.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmelin.followback.R;
import com.lanmelin.followback.activity.AccountEngagementActivity;
import com.lanmelin.followback.dbhelper.DatabaseAdapter;
import com.lanmelin.followback.model.Comment;
import com.lanmelin.followback.model.Media;
import com.lanmelin.followback.model.User;
import com.lanmelin.followback.otto_events.TopFollowersLoadedEvent;
import com.lanmelin.followback.utils.ApiUrlUtils;
import com.lanmelin.followback.utils.Session;
import com.lanmelin.followback.utils.Utils;
import com.lanmelin.followback.volley.AppController;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserEngagementIntentService extends IntentService {

    private static final String LOG_TAG = "UserEngagementService";
    private static final String REQUEST_TAG = "user_engagement_request_tag";
    private RequestQueue requestQueue;
    private DatabaseAdapter databaseAdapter;
    private Session mSession;

    /**
     * Cleared for each intent handled, so every run counts afresh.
     */
    private Map<User, Integer> commentersMap = new HashMap<>();
    private Map<User, Integer> likersMap = new HashMap<>();


    public UserEngagementIntentService() {
        super(LOG_TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(LOG_TAG, "Service Started.");
        // get access token
        mSession = Session.getInstance(this);
        // Intents are handled one at a time on a single worker thread, so clearing here keeps the
        // counts of an earlier intent out of this run.
        likersMap.clear();
        commentersMap.clear();
        // A new queue is created for every intent handled, and stopped once it is handled.
        requestQueue = Volley.newRequestQueue(this);
        databaseAdapter = new DatabaseAdapter(this);
        fetchMediaInformation();
        // fetchMediaInformation returns only after every blocking wait has ended, so the queue is
        // no longer needed.
        requestQueue.stop();
    }

    private void fetchMediaInformation() {
        // make network call
        String URL = "https://api.instagram.com/v1/users/self/media/recent/?access_token="
                + mSession.getValue("access_token")
                + "&count=100";

        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        // The future acts as both listeners, and with a null body the request is a GET.
        JsonObjectRequest request = new JsonObjectRequest(
                URL,
                null,
                future,
                future
        );
        requestQueue.add(request);
        try {
            // On any failure here, the error is posted to the bus and no notification is shown.
            JSONObject response = future.get(10, TimeUnit.SECONDS);
            // crunchData does the rest of the run on this thread, and anything it throws also
            // lands in the catch below.
            List<Media> medias = parseJsonData(response);
            crunchData(medias);
        } catch (Exception e) {
            // Handed to the main looper so that the error event is posted on the main thread
            // rather than the worker.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AppController.bus.post(new TopFollowersLoadedEvent(true));
                }
            });
            e.printStackTrace();
        }
    }

    private List<Media> parseJsonData(JSONObject responseObj) {
        if (responseObj == null) {
            return null;
        }
        List<Media> medias = null;
        Type listType = new TypeToken<List<Media>>() {
        }.getType();
        try {
            medias = new Gson()
                    .fromJson(responseObj.getString("data"), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return medias;
    }

    private void crunchData(List<Media> medias) {

        // No posts, or a list that failed to parse, ends the run here without any event or
        // notification.
        if (medias == null || medias.size() == 0) {
            // return the function
            return;
        }
        // Failures inside each fetch are caught there, so one bad post does not end the loop. With
        // a 5-second wait per fetch, 100 posts wait at most 100 × 2 × 5 = 1000 seconds.
        for (Media media : medias) {
            fetchAndProcessLikers(media);
            fetchAndProcessCommenters(media);
        }
        try {
            // Tables are rewritten even when some posts failed, so they may hold tallies from only
            // the posts that succeeded.
            addLikersToDB();
            addCommentersToDB();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AppController.bus.post(new TopFollowersLoadedEvent(false));
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Also reached after a JSONException while building the arrays; then the notification
        // appears though no success event was posted.
        Log.i(LOG_TAG, "data fetched and successfully added to the database");
        createNotification();
    }

    private void createNotification() {

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        String title = "Follow Back";
        String message = "Data successfully loaded. Click to get a deeper insights" +
                " into your Instagram account.";

        mBuilder.setAutoCancel(true);
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        mBuilder.setContentTitle(title);//set title
        mBuilder.setContentText(message);
        mBuilder.setSmallIcon(R.drawable.notif_small_icon);

        try {
            mBuilder.setLargeIcon(Utils.getAppIcon(this));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mBuilder.setLights(Color.GREEN, 3000, 3000);
        mBuilder.setDefaults(Notification.DEFAULT_SOUND);//for default notification sound
        Intent launchIntent = new Intent(this, AccountEngagementActivity.class);
        // The request code taken from the current time gives each call its own PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                (int) System.currentTimeMillis(),
                launchIntent, PendingIntent
                        .FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);

        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A random id each time, so notifications from successive runs stack rather than replace
        // one another, unless two ids collide.
        mNotifyMgr.notify(new Random().nextInt(), mBuilder.build());
    }

    private void addLikersToDB() throws JSONException {

        // Clearing first means an empty map leaves the table holding just "[]".
        databaseAdapter.removeAllRows(DatabaseAdapter.Table.TOP_LIKERS);
        Map<User, Integer> sortedLikerMap = Utils.sortByValue(likersMap);
        Set<User> userSet = sortedLikerMap.keySet();

        JSONArray jsonArray = new JSONArray();
        for (User user : userSet) {
            JSONObject jsonObject = new JSONObject();
            // Each element pairs the Gson form of the User with its count, in the key-set order of
            // the map Utils.sortByValue returns.
            jsonObject.put("user", new JSONObject(new Gson().toJson(user)));
            jsonObject.put("count", sortedLikerMap.get(user));
            jsonArray.put(jsonObject);
        }

        databaseAdapter.addDataToTable(jsonArray.toString(), DatabaseAdapter.Table.TOP_LIKERS);
    }

    private void addCommentersToDB() throws JSONException {

        // Same layout as the likers table, with comment counts.
        databaseAdapter.removeAllRows(DatabaseAdapter.Table.TOP_COMMENTERS);
        Map<User, Integer> sortedCommenterMap = Utils.sortByValue(commentersMap);
        Set<User> userSet = sortedCommenterMap.keySet();

        JSONArray jsonArray = new JSONArray();
        for (User user : userSet) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user", new JSONObject(new Gson().toJson(user)));
            jsonObject.put("count", sortedCommenterMap.get(user));
            jsonArray.put(jsonObject);
        }

        databaseAdapter.addDataToTable(jsonArray.toString(), DatabaseAdapter.Table.TOP_COMMENTERS);
    }

    /**
     * Fetche comments
     * on a particular media and process data to determine
     * top engaged user of the media
     */
    private void fetchAndProcessCommenters(Media media) {

        // The wait lasts at most 5 seconds. A timeout, a Volley error or a JSONException is only
        // printed, and this post then adds no comment counts.
        String mediaCommentsUrl = ApiUrlUtils.getCommentsForMedia(this, media.getId());
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        JsonObjectRequest request = new JsonObjectRequest(
                mediaCommentsUrl,
                null,
                future,
                future);
        requestQueue.add(request);
        try {
            JSONObject response = future.get(5, TimeUnit.SECONDS);
            addCommentersToMap(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetche likes
     * on a particular media and process all its likers and stores them
     *  map with user being key and count as value
     *  On each call to this function, their is an increment in count
     *  by 1
     */
    private void fetchAndProcessLikers(Media media) {

        // Same 5-second wait as for comments; on any exception this post adds no like counts.
        String mediaLikesUrl = ApiUrlUtils.getLikesForMedia(this, media.getId());
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        JsonObjectRequest request = new JsonObjectRequest(
                mediaLikesUrl,
                null,
                future,
                future);
        requestQueue.add(request);
        try {
            JSONObject response = future.get(5, TimeUnit.SECONDS);
            addLikesToMap(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addLikesToMap(JSONObject response) throws JSONException {

        if (response == null) {
            // ignore and return
            return;
        }

        Type listType = new TypeToken<List<User>>() {
        }.getType();

        // getString yields the "data" array's JSON text for Gson. A missing "data" throws up to
        // fetchAndProcessLikers, which only logs it.
        List<User> likers = new Gson()
                .fromJson(response.getString("data"), listType);
        if (likers == null || likers.size() == 0) {
            return;
        }
        // If A and B like the first post and A likes the second, A ends at 2 and B at 1.
        for (User user : likers) {
            if (likersMap.containsKey(user)) {
                int prevCount = likersMap.get(user);
                likersMap.put(user, prevCount + 1);
            } else {
                likersMap.put(user, 1);
            }

        }
    }


    private void addCommentersToMap(JSONObject response) throws JSONException {

        if (response == null) {
            // ignore and return
            return;
        }

        Type listType = new TypeToken<List<Comment>>() {
        }.getType();
        List<Comment> commentors = new Gson()
                .fromJson(response.getString("data"), listType);
        if (commentors == null || commentors.size() == 0) {
            return;
        }

        for (Comment comment : commentors) {
            // Keyed by the comment's author, so two comments by one user on one post add 2.
            User user = comment.getFrom();
            if (commentersMap.containsKey(user)) {
                int prevCount = commentersMap.get(user);
                commentersMap.put(user, prevCount + 1);
            } else {
                commentersMap.put(user, 1);
            }
        }
    }

}
