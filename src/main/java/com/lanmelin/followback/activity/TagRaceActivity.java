/*
 * Shows the Tag Race layout under a titled toolbar whose up button closes the screen.
 */
package com.lanmelin.followback.activity;

import android.os.Bundle;

import com.lanmelin.followback.R;

/**
 * Hosts TagRaceFragment, whose toolbar becomes the action bar.
 */
public class TagRaceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_race);
        setUpToolbar(R.id.toolbar_tagrace, "Tag Race");
    }
}
