package com.lanmelin.followback.utils;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONArray;

/**
 * Small helpers shared by the screens.
 */
public class CommonMethods {

    /**
     * A new array with the items of a, then those of b. Either may be null; null when both are.
     */
    public static JSONArray concatArray(JSONArray a, JSONArray b) {
        if (a == null && b == null)
            return null;
        JSONArray result = new JSONArray();
        for (JSONArray array : new JSONArray[]{a, b}) {
            if (array != null) {
                for (int i = 0; i < array.length(); i++)
                    result.put(array.opt(i));
            }
        }
        return result;
    }

    public static void ShowInfo(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
