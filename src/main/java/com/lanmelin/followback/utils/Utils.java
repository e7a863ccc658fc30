/*
 * Static helpers. They sort a count map highest first, shorten counts to k and m text, open a user
 * profile through a view intent and decode the app's own icon.
 */
package com.lanmelin.followback.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Utils {

    /**
     * The entries ordered by count, highest first; equal counts keep the map's order.
     */
    public static <K> LinkedHashMap<K, Integer> sortByValue(Map<K, Integer> map) {
        List<Map.Entry<K, Integer>> entries = new ArrayList<>(map.entrySet());
        // Collections.sort is stable, which keeps equal counts in the map's iteration order.
        // Comparing b to a gives descending order.
        Collections.sort(entries, new Comparator<Map.Entry<K, Integer>>() {
            @Override
            public int compare(Map.Entry<K, Integer> a, Map.Entry<K, Integer> b) {
                return b.getValue().compareTo(a.getValue());
            }
        });
        // LinkedHashMap keeps insertion order, so iterating the result follows the sorted list.
        LinkedHashMap<K, Integer> sorted = new LinkedHashMap<>();
        for (Map.Entry<K, Integer> entry : entries)
            sorted.put(entry.getKey(), entry.getValue());
        return sorted;
    }

    /**
     * A short text for a count: 950, 1.2k, 3.4m.
     */
    public static String formatNumber(int number) {
        if (number < 1000)
            return String.valueOf(number);
        if (number < 1000000)
            return trim(number / 1000.0) + "k";
        return trim(number / 1000000.0) + "m";
    }

    private static String trim(double value) {
        // Flooring to one decimal truncates rather than rounds. 1299 gives 1.299, the floor of
        // 12.99 is 12, so it shows 1.2k. 999999 shows 999.9k, not 1000k.
        String text = String.format(Locale.US, "%.1f", Math.floor(value * 10) / 10);
        // A whole value drops its decimal, so 2000 shows as 2k rather than 2.0k.
        return text.endsWith(".0") ? text.substring(0, text.length() - 2) : text;
    }

    public static void openUserProfileOnInstagram(Activity activity, String username) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/_u/" + username)));
    }

    public static Bitmap getAppIcon(Context context) throws PackageManager.NameNotFoundException {
        int icon = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).icon;
        return BitmapFactory.decodeResource(context.getResources(), icon);
    }
}
