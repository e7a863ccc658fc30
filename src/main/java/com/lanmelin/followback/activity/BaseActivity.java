package com.lanmelin.followback.activity;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Base of the app's screens; each sets its Toolbar as the action bar.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Sets the toolbar as the action bar, with the title and the up button, which closes the
     * screen.
     */
    protected void setUpToolbar(int toolbarId, CharSequence title) {
        setSupportActionBar((Toolbar) findViewById(toolbarId));
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
