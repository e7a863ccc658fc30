/*
 * Edits one custom tag slot. The screen opens with the title and current tags passed in the
 * intent, and Save writes the edited text to Session and closes.
 */
package com.lanmelin.followback.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lanmelin.followback.R;
import com.lanmelin.followback.utils.Session;

/**
 * Edits the tags of a custom slot; saving stores them under custom1 to custom3 by the slot's
 * position 0 to 2.
 */
public class CustomTagContentActivity extends BaseActivity {

    private EditText tags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_tag_content);
        setUpToolbar(R.id.toolbar, getIntent().getStringExtra("title"));
        tags = (EditText) findViewById(R.id.tags);
        tags.setText(getIntent().getStringExtra("tags_custom"));
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Session session = Session.getInstance(CustomTagContentActivity.this);
                // A missing position extra defaults to 0, so such a save goes to custom1, while
                // position 2 gives custom3.
                session.setValue("custom" + (getIntent().getIntExtra("position", 0) + 1), tags.getText().toString());
                session.commit();
                finish();
            }
        });
    }
}
