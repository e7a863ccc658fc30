/*
 * Lists hashtag categories from resources and opens a content screen for the tapped one. Rows from
 * index 3 on use a predefined tag string from R.array.tags, rewritten as hashtags and sent to
 * TagContentActivity; rows 0 to 2 are custom slots whose tags come from session keys "custom1" to
 * "custom3" and go to CustomTagContentActivity with their position. Both arrays are indexed by the
 * same row position, so their entries must line up one to one.
 */
package com.lanmelin.followback.fragment.classes;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanmelin.followback.R;
import com.lanmelin.followback.activity.CustomTagContentActivity;
import com.lanmelin.followback.activity.TagContentActivity;
import com.lanmelin.followback.utils.AnalyticsManager;
import com.lanmelin.followback.utils.Session;
import com.lanmelin.followback.volley.AppController;

public class TagRaceFragment extends Fragment implements AdapterView.OnItemClickListener {

    private Toolbar toolbar;

    private LinearLayout layout;
    private ListView tag_categories_lv;
    private String[] tags;
    private String[] categories;
    private Session session;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.tag_race_activity, container, false);

        AnalyticsManager.initializeAnalyticsTracker(AppController.getInstance());
        AnalyticsManager.sendScreenView("Tag Race Screen View");

        toolbar = (Toolbar) view.findViewById(R.id.toolbar_tagrace);

        layout = (LinearLayout) view.findViewById(R.id.tagrace_llayout);
        tag_categories_lv = (ListView) view.findViewById(R.id.tag_categories_lv);

        session = new Session(getActivity());

        addTagCategories();
        tag_categories_lv.setOnItemClickListener(this);

        return view;
    }


    /**
     * The tag strings are loaded together with the category titles because onItemClick reads both
     * arrays at the tapped position.
     */
    private void addTagCategories() {
        tags = getResources().getStringArray(R.array.tags);
        categories = getResources().getStringArray(R.array.tag_categories);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, categories);
        tag_categories_lv.setAdapter(adapter);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent;
        String tag_result = "";

        // Each space-separated word gets a "#" prefix and a trailing space, for example "cats
        // kittens" becomes "#cats #kittens " with the final space kept.
        if (position >= 3) {

            String[] arr = tags[position].split(" ");
            for (int i = 0; i < arr.length; i++) {
                arr[i] = "#".concat(arr[i]);
                tag_result = tag_result.concat(arr[i]).concat(" ");
            }
            intent = new Intent(getActivity(), TagContentActivity.class);
            intent.putExtra("tags", tag_result);
            intent.putExtra("title", categories[position]);

            startActivity(intent);
        } else {

            // A custom slot with no saved value sends an empty tag string, so the next screen is
            // opened even before the slot has been filled.
            switch (position) {
                case 0:
                    if (session.hasKey("custom1"))
                        tag_result = session.getValue("custom1");
                    break;
                case 1:
                    if (session.hasKey("custom2"))
                        tag_result = session.getValue("custom2");
                    break;
                case 2:
                    if (session.hasKey("custom3"))
                        tag_result = session.getValue("custom3");
                    break;
            }
            intent = new Intent(getActivity(), CustomTagContentActivity.class);
            intent.putExtra("tags_custom", tag_result);
            intent.putExtra("title", categories[position]);
            // The position is passed along so the receiving screen can tell the three custom slots
            // apart beyond their title and tags.
            intent.putExtra("position", position);
            startActivity(intent);
        }

    }
}
