package com.lanmelin.followback.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens; each sets its Toolbar as the action bar.
 */
public class BaseActivity extends AppCompatActivity {
}
