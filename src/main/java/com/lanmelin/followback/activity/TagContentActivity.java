package com.lanmelin.followback.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.lanmelin.followback.R;

/**
 * Shows the tags of a built-in category, selectable so that they can be copied.
 */
public class TagContentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_content);
        setUpToolbar(R.id.toolbar, getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.tags)).setText(getIntent().getStringExtra("tags"));
    }
}
