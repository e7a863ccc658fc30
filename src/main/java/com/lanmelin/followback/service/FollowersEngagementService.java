/*
 * Counts how often each user liked or commented on the signed-in account's recent posts, and
 * stores the ranked tallies for the engagement screens. onCreate starts the work: the post list
 * comes back on the main thread through AppController's queue. A worker thread then fetches each
 * post's likers and commenters one blocking request at a time on the service's own queue, adding
 * to two count maps. When every post succeeds, the TOP_LIKERS and TOP_COMMENTERS tables are
 * rewritten, a success TopFollowersLoadedEvent is posted and a notification is shown; a failed
 * fetch posts an error event instead.
 */
package com.lanmelin.followback.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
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
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowersEngagementService extends Service {

    private static final String LOG_TAG = "UserEngagementService";
    private RequestQueue requestQueue;
    private DatabaseAdapter databaseAdapter;
    private Session mSession;

    /**
     * Comments per author across all fetched posts. Tallies merge only where the User model's
     * equals and hashCode treat two objects as the same.
     */
    private Map<User, Integer> commentersMap = new HashMap<>();
    /**
     * Number of fetched posts on which each user appears among the likers.
     */
    private Map<User, Integer> likersMap = new HashMap<>();


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The work begins in onCreate, not here, so starting a service that is already running
        // begins no second fetch. START_STICKY lets the system recreate a killed service, and that
        // recreation runs onCreate and fetches again.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(LOG_TAG, "Service Started.");
        // get access token
        mSession = Session.getInstance(this);
        // Used for the blocking per-media requests, and stopped in onDestroy. The first media
        // request goes through AppController's queue instead.
        requestQueue = Volley.newRequestQueue(this);
        databaseAdapter = new DatabaseAdapter(this);
        fetchMediaInformation();
    }

    @Override
    public void onDestroy() {
        // Stops only the service's own queue; the post-list request went through AppController's
        // queue.
        requestQueue.stop();
        super.onDestroy();
    }

    /**
     * Fetch information about every media of particular user and store the
     * data in set - such that calculation of "Top followers" is easy.
     */
    private void fetchMediaInformation() {

        // count=100 asks for up to 100 recent posts, which bounds how many like and comment
        // fetches follow.
        String URL = "https://api.instagram.com/v1/users/self/media/recent/?access_token="
                + mSession.getValue("access_token")
                + "&count=100";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                URL,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Volley delivers this callback on the main thread.
                        final List<Media> medias = parseJsonData(response);
                        // A null list comes from a null response or a failed read of "data"; an
                        // empty list means no posts, and it is reported as an error too.
                        if (medias == null || medias.size() == 0) {
                            AppController.bus.post(new TopFollowersLoadedEvent(true));
                            stopSelf();
                        } else {
                            // crunchData blocks on RequestFuture.get for each post. On the main
                            // thread that would freeze the UI and also hold up the response
                            // delivery the future waits for, so it runs on a new thread.
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    crunchData(medias);
                                }
                            }.start();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppController.bus.post(new TopFollowersLoadedEvent(true));
                stopSelf();
            }
        });
        AppController.getInstance().addToRequestQueue(request);
    }

    private void crunchData(List<Media> medias) {

        // Posts are processed one at a time; each fetch blocks until it responds or times out.
        // A failed fetch has already reported the error and stopped the service: the run ends.
        for (Media media : medias) {
            // The || short-circuits, so when the likes fetch fails, that post's comments are never
            // requested. Each wait may last 10 seconds, so 100 posts can take up to 100 × 2 × 10 =
            // 2000 seconds.
            if (!fetchAndProcessLikers(media) || !fetchAndProcessCommenters(media))
                return;
        }
        try {
            // Reached only when every post succeeded, so a failed run leaves the previous tables
            // untouched.
            addLikersToDB();
            addCommentersToDB();
            // Handed to the main looper so that the event is posted from the main thread, not from
            // this worker.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AppController.bus.post(new TopFollowersLoadedEvent(false));
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Also reached after a JSONException while building the arrays: no success event was
        // posted then, yet the notification still appears.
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
        // The current time in milliseconds, cut to an int, gives each call its own request code
        // and so its own PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                (int) System.currentTimeMillis(),
                launchIntent, PendingIntent
                        .FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);

        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 100 makes a later run replace this notification rather than add another.
        mNotifyMgr.notify(100, mBuilder.build());
        stopSelf();
    }

    private void addLikersToDB() throws JSONException {

        // The old rows go first, so an empty map leaves the table holding just "[]".
        databaseAdapter.removeAllRows(DatabaseAdapter.Table.TOP_LIKERS);
        Map<User, Integer> sortedLikerMap = Utils.sortByValue(likersMap);
        Set<User> userSet = sortedLikerMap.keySet();

        JSONArray jsonArray = new JSONArray();
        for (User user : userSet) {
            JSONObject jsonObject = new JSONObject();
            // Each element is {"user": the User as Gson writes it, "count": n}, in the key-set
            // order of the map Utils.sortByValue returns. A user who liked 3 of the posts gets
            // count 3.
            jsonObject.put("user", new JSONObject(new Gson().toJson(user)));
            jsonObject.put("count", sortedLikerMap.get(user));
            jsonArray.put(jsonObject);
        }

        databaseAdapter.addDataToTable(jsonArray.toString(), DatabaseAdapter.Table.TOP_LIKERS);
    }

    private void addCommentersToDB() throws JSONException {

        // Same layout as the likers table, but counting comments.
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
    private boolean fetchAndProcessCommenters(Media media) {

        String mediaCommentsUrl = ApiUrlUtils.getCommentsForMedia(this, media.getId());
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        // With a null body this Volley constructor sends a GET. The future serves as both success
        // and error listener, so get() either returns the response or throws.
        JsonObjectRequest request = new JsonObjectRequest(
                mediaCommentsUrl,
                null,
                future,
                future);
        requestQueue.add(request);
        try {
            // Blocks this worker for at most 10 seconds. A timeout, a Volley error raised through
            // the future, an interrupt, or a JSONException from parsing all land in the catch.
            JSONObject response = future.get(10, TimeUnit.SECONDS);
            addCommentersToMap(response);
            return true;
        } catch (Exception e) {
            // Stops the service and reports an error; returning false makes crunchData skip the
            // remaining posts.
            stopSelf(); // stop the service
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AppController.bus.post(new TopFollowersLoadedEvent(true));
                }
            });
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Fetche likes
     * on a particular media and process all its likers and stores them
     *  map with user being key and count as value
     *  On each call to this function, their is an increment in count
     *  by 1
     */
    private boolean fetchAndProcessLikers(Media media) {

        // Mirrors fetchAndProcessCommenters with the likes URL: it waits 10 seconds, and on any
        // exception it stops the service, posts an error and returns false.
        String mediaLikesUrl = ApiUrlUtils.getLikesForMedia(this, media.getId());
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        JsonObjectRequest request = new JsonObjectRequest(
                mediaLikesUrl,
                null,
                future,
                future);
        requestQueue.add(request);
        try {
            JSONObject response = future.get(10, TimeUnit.SECONDS);
            addLikesToMap(response);
            return true;
        } catch (Exception e) {
            stopSelf(); // stop the service
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AppController.bus.post(new TopFollowersLoadedEvent(true));
                }
            });
            stopSelf();
            e.printStackTrace();
            return false;
        }
    }

    private void addLikesToMap(JSONObject response) throws JSONException {

        if (response == null) {
            // ignore and return
            return;
        }

        Type listType = new TypeToken<List<User>>() {
        }.getType();

        // getString yields the "data" array's JSON text, which Gson turns into User objects. A
        // missing "data" throws JSONException to the caller, which counts it as a failed fetch.
        List<User> likers = new Gson()
                .fromJson(response.getString("data"), listType);
        if (likers == null || likers.size() == 0) {
            return;
        }
        // Each appearance adds one: if A and B like the first post and A likes the second, A ends
        // at 2 and B at 1.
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
            // Keyed by the comment's author, so a user with two comments on one post gains 2 from
            // that post alone.
            User user = comment.getFrom();
            if (commentersMap.containsKey(user)) {
                int prevCount = commentersMap.get(user);
                commentersMap.put(user, prevCount + 1);
            } else {
                commentersMap.put(user, 1);
            }
        }
    }

    private List<Media> parseJsonData(JSONObject responseObj) {
        // Returns null for a null response or when reading "data" throws, and onResponse reports
        // null as an error.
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

}
