/*
 * Shows one paid insight in detail, chosen by the integer extra under TARGET_SCREEN that
 * MediaInsightsActivity.onClick sets: either a list of hashtags or one picture with a single like
 * or comment count. onCreate inflates and binds the layout, sets up the toolbar, then switches on
 * that extra. The four picture cases share displayTargetPic and hide whichever counter does not
 * apply, while FAV_TAGS hides the picture block and fills tagHolder through displaysTopTags.
 */
package com.lanmelin.followback.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanmelin.followback.R;
import com.lanmelin.followback.utils.TextViewPlus;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MediaInsightPaidScreenActivity extends BaseActivity {

    public static final String TARGET_SCREEN = "target_screen";
    /**
     * These are the only values the switch in onCreate handles, and the sender must put the same
     * ones; any other value shows the bare layout.
     */
    public static final int FAV_TAGS = 0;
    public static final int MOST_LIKED_MEDIA = 1;
    public static final int MOST_COMMENTED_MEDIA = 2;
    public static final int LEAST_LIKED_MEDIA = 3;
    public static final int LEAST_COMMENTED_MEDIA = 4;

    @Bind(R.id.header_txt)
    TextView headerTxt;
    @Bind(R.id.target_pic)
    ImageView targetPic;
    @Bind(R.id.target_pic_info)
    LinearLayout targetPicInfo;
    @Bind(R.id.comment_count)
    TextView commentCount;
    @Bind(R.id.likes_count)
    TextView likesCount;
    @Bind(R.id.comment_count_img)
    TextView commentCountImg;
    @Bind(R.id.likes_count_img)
    TextView likesCountImg;
    @Bind(R.id.tag_holder)
    LinearLayout tagHolder;
    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_insights_paid_screen);
        // Binding must come after setContentView, because the views come from that layout, and
        // before setSupportActionBar, which would otherwise get a null toolbar.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing extra gives -1, which reaches the default case and leaves the inflated layout
        // as it is, with no title set.
        int targetScreen = getIntent().getIntExtra(TARGET_SCREEN, -1);
        switch (targetScreen) {
            case FAV_TAGS:
                getSupportActionBar().setTitle("Favorite Tags");
                ArrayList<String> topTags = getIntent().getStringArrayListExtra("top_tags");
                displaysTopTags(topTags);
                break;
            case MOST_LIKED_MEDIA:
                getSupportActionBar().setTitle("Most Liked Media");
                headerTxt.setText("Most Liked Media");
                displayTargetPic(getIntent());
                // count is declared in this case but is in scope for the whole switch block, so
                // the later cases assign it without redeclaring it; a missing extra shows 0.
                int count = getIntent().getIntExtra("count", 0);
                // The two like screens hide the comment counter and its icon so that only the like
                // count stays visible; the comment screens below do the reverse.
                commentCountImg.setVisibility(View.GONE);
                commentCount.setVisibility(View.GONE);
                likesCount.setText(String.valueOf(count));
                break;
            case MOST_COMMENTED_MEDIA:
                getSupportActionBar().setTitle("Most Commented Media");
                headerTxt.setText("Most Commented Media");
                displayTargetPic(getIntent());
                count = getIntent().getIntExtra("count", 0);
                likesCountImg.setVisibility(View.GONE);
                likesCount.setVisibility(View.GONE);
                commentCount.setText(String.valueOf(count));
                break;
            case LEAST_LIKED_MEDIA:
                getSupportActionBar().setTitle("Least Liked Media");
                headerTxt.setText("Least Liked Media");
                displayTargetPic(getIntent());
                count = getIntent().getIntExtra("count", 0);
                commentCountImg.setVisibility(View.GONE);
                commentCount.setVisibility(View.GONE);
                likesCount.setText(String.valueOf(count));
                break;
            case LEAST_COMMENTED_MEDIA:
                getSupportActionBar().setTitle("Least Commented Media");
                headerTxt.setText("Least Commented Media");
                displayTargetPic(getIntent());
                count = getIntent().getIntExtra("count", 0);
                likesCountImg.setVisibility(View.GONE);
                likesCount.setVisibility(View.GONE);
                commentCount.setText(String.valueOf(count));
                break;
            default:
                // Do nothing
                break;
        }
    }

    private void displayTargetPic(Intent intent) {
        String targetPicUrl = intent.getStringExtra("target_media_url");
        // The picture is resized to a square whose side is the 300dp dimension in pixels, and
        // centerCrop trims the longer side to fill it; Picasso needs resize before centerCrop.
        Picasso.with(this).load(targetPicUrl).resize(getResources().getDimensionPixelOffset(R.dimen.dimen_300dp),
                getResources().getDimensionPixelOffset(R.dimen.dimen_300dp)).centerCrop().into(targetPic);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen, returning to whatever started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each tag becomes a full-width, centered TextViewPlus appended to tagHolder in list order
     * with a '#' prefix, so 'sunset' shows as '#sunset'. A null list leaves tagHolder empty, while
     * the picture block is still hidden.
     */
    private void displaysTopTags(ArrayList<String> topTags) {
        headerTxt.setText("My Favorite Tags");
        targetPic.setVisibility(View.GONE);
        targetPicInfo.setVisibility(View.GONE);
        if (topTags != null) {
            for (String tag : topTags) {
                TextViewPlus tv = new TextViewPlus(this);
                tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                tv.setGravity(Gravity.CENTER);
                tv.setText("#" + tag);
                tv.setCustomFont(this, getString(R.string.font_avenir));
                tv.setTextSize(18.0f);
                tv.setTextColor(getResources().getColor(R.color.md_deep_purple_A700));
                tagHolder.addView(tv);
            }
        }
    }
}
