/*
 * Lets the user search accounts by name and check their relationship with one of them. The search
 * button sends a GET to the users search endpoint with the session's access token, and
 * parseJSONFeed turns the "data" array into UserInfo rows for the list. Tapping a row sends a
 * relationship request for that account's id behind a progress dialog and, on reply, opens
 * CustomDialogClass with the outgoing and incoming status. Both requests go through
 * AppController's shared Volley queue, whose callbacks arrive on the main thread, so views are
 * updated directly.
 */
package com.lanmelin.followback.fragment.classes;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanmelin.followback.R;
import com.lanmelin.followback.activity.FreeFeaturesActivity;
import com.lanmelin.followback.adapter.CustomUserAdapter;
import com.lanmelin.followback.helperclass.UserInfo;
import com.lanmelin.followback.utils.AnalyticsManager;
import com.lanmelin.followback.utils.CommonMethods;
import com.lanmelin.followback.utils.CustomDialogClass;
import com.lanmelin.followback.utils.Session;
import com.lanmelin.followback.volley.AppController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelationshipCheckFragment extends Fragment implements View.OnClickListener {

    private ListView searchResult;
    private EditText query;
    private TextView bt_search, noSearchResult;
    private View loadingView;
    private Session session;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.relationship_check_fragment, container, false);

        AnalyticsManager.initializeAnalyticsTracker(AppController.getInstance());
        AnalyticsManager.sendScreenView("Relationship Check Screen View");

        String title = "Relationship Check";
        ((FreeFeaturesActivity) getActivity()).setActionBarTitle(title);

        noSearchResult = (TextView) view.findViewById(R.id.no_result_msg);
        query = (EditText) view.findViewById(R.id.query);
        loadingView = view.findViewById(R.id.loadingview);
        loadingView.setVisibility(View.GONE);

        bt_search = (TextView) view.findViewById(R.id.bt_search);
        searchResult = (ListView) view.findViewById(R.id.search_result_list);
        session = new Session(getActivity());

        bt_search.setOnClickListener(this);
        searchResult.setOnItemClickListener(new GetRelationshipStatus());

        return view;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.bt_search:

                // Any earlier no-result message is hidden before a new search starts.
                noSearchResult.setVisibility(View.GONE);
                String searchQuery = query.getText().toString().trim();

                // The query is trimmed first, so a blank or spaces-only entry sends nothing and
                // shows no loader.
                if (!searchQuery.equals("")) {

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    // Uri.encode escapes the query so spaces or ampersands cannot split the
                    // parameters, for example "john doe" becomes "john%20doe".
                    final String URL = "https://api.instagram.com/v1/users/search?q=" + Uri.encode(searchQuery) + "&access_token=" + session.getValue("access_token");
                    JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                parseJSONFeed(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure only the loading view is hidden; the list keeps its
                            // previous results and no message is shown.
                            loadingView.setVisibility(View.GONE);
                        }
                    });

                    // The loader is shown right after the request is queued and is hidden again by
                    // either callback.
                    AppController.getInstance().addToRequestQueue(objectRequest);
                    loadingView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * The loading view is hidden first, so a missing "data" array, which throws and is caught by
     * the caller, still leaves the loader off.
     */
    private void parseJSONFeed(JSONObject response) throws JSONException {

        loadingView.setVisibility(View.GONE);
        // The search box is cleared only after a successful reply; on error the typed text stays.
        query.setText(null);

        JSONArray users = response.getJSONArray("data");

        List<UserInfo> usersList = new ArrayList<>();

        for (int i = 0; i < users.length(); i++) {
            JSONObject object = users.getJSONObject(i);
            // Fields missing from a result default to empty strings so one incomplete entry does
            // not abort the whole list.
            String id = "", username = "", full_name = "", profile_picture = "";
            if (object.has("id")) id = object.getString("id");
            if (object.has("username")) username = object.getString("username");
            if (object.has("full_name")) full_name = object.getString("full_name");
            if (object.has("profile_picture"))
                profile_picture = object.getString("profile_picture");
            UserInfo user = new UserInfo(id, username, full_name, profile_picture);
            usersList.add(user);
        }

        // The adapter is still set when nothing matched, so an empty list replaces the previous
        // results under the no-result message.
        if (usersList.size() == 0)
            noSearchResult.setVisibility(View.VISIBLE);
        CustomUserAdapter adapter = new CustomUserAdapter(usersList, getActivity(), "RelationshipCheck");
        searchResult.setAdapter(adapter);
    }

    private class GetRelationshipStatus implements android.widget.AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final ProgressDialog dialog = new ProgressDialog(getActivity());
            // The dialog is cancelable. Cancelling it makes a later response be ignored, because
            // onResponse acts only while this tap's dialog is showing.
            dialog.setCancelable(true);
            dialog.setMessage("Fetching relation.");
            dialog.show();

            // The tapped row's item comes from the adapter, which holds UserInfo objects, and its
            // id goes into the request path.
            final UserInfo user = (UserInfo) searchResult.getItemAtPosition(position);
            String URL = "https://api.instagram.com/v1/users/" + user.id + "/relationship?access_token=" + session.getValue("access_token");
            JsonObjectRequest relationshipRequest = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                            // The dialog is dismissed before parsing, so a reply without "data"
                            // throws after the dialog is gone and only the stack trace is printed.
                            JSONObject data = response.getJSONObject("data");
                            displayRelationship(data, user);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The dialog is dismissed, and status 429 or 500 shows the notice.
                    if (dialog.isShowing())
                        dialog.dismiss();
                    // The null check covers failures with no HTTP reply at all, such as a lost
                    // connection, which show nothing beyond closing the dialog.
                    if (error.networkResponse != null && (error.networkResponse.statusCode == 429 || error.networkResponse.statusCode == 500))
                        CommonMethods.ShowInfo(getActivity(), getString(R.string.max_reuest));
                }
            });

            AppController.getInstance().addToRequestQueue(relationshipRequest);
        }

        /**
         * Statuses missing from the reply are passed on as empty strings, so the dialog still
         * opens with whatever is present.
         */
        private void displayRelationship(JSONObject data, UserInfo user) throws JSONException {
            String incoming_status = "", outgoing_status = "";
            if (data.has("outgoing_status"))
                outgoing_status = data.getString("outgoing_status");
            if (data.has("incoming_status"))
                incoming_status = data.getString("incoming_status");
            CustomDialogClass dialog = new CustomDialogClass(getActivity(), user, outgoing_status, incoming_status);
            dialog.show();
        }
    }


}
