package signin;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * Stand-in for Instagram's sign-in page (the OAuth implicit flow in a web view), which cannot be
 * shown here. It asks the API stand-in's /oauth/authorize/ for the signed-in account's access
 * token and hands that token on, as the real page does through its redirect.
 */
public class InstagramSignIn {

    private static final String AUTHORIZE_URL =
            "https://api.instagram.com/oauth/authorize/?client_id=followback&response_type=token";

    public static void signIn(RequestQueue queue, final Response.Listener<String> tokenListener,
                              Response.ErrorListener errorListener) {
        queue.add(new JsonObjectRequest(Request.Method.GET, AUTHORIZE_URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        tokenListener.onResponse(response.optString("access_token"));
                    }
                }, errorListener));
    }
}
