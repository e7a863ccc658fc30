package com.lanmelin.followback.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.lanmelin.followback.R;

/**
 * Hosts TagRaceFragment, whose toolbar becomes the action bar.
 */
public class TagRaceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_race);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_tagrace));
        getSupportActionBar().setTitle("Tag Race");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
