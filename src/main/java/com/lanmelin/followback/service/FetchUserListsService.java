/*
 * An IntentService whose handler returns at once, doing nothing with any intent.
 */
package com.lanmelin.followback.service;

import android.app.IntentService;
import android.content.Intent;

public class FetchUserListsService extends IntentService {

    public FetchUserListsService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }
}
