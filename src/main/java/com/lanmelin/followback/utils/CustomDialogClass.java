/*
 * Shows a dialog comparing the signed-in user with a friend: both avatars and names, plus two
 * arrows stating whether each one follows the other. The constructor only stores the friend and
 * the two status strings. onCreate then inflates the layout, and init looks up the views and fills
 * them from the Session and the UserInfo. After that, two switches pick the green or red arrow,
 * text and colour. init must run before the switches, because they write to the views it looks up.
 */
package com.lanmelin.followback.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.lanmelin.followback.R;
import com.lanmelin.followback.helperclass.UserInfo;
import com.lanmelin.followback.volley.AppController;
import com.squareup.picasso.Picasso;

public class CustomDialogClass extends Dialog{

    public Activity activity;

    private ImageView relation_my_userpic;
    private ImageView relation_userpic;

    private ImageView outgoing_iv;
    private ImageView incoming_iv;
    private TextView outgoing_tv;
    private TextView incoming_tv;

    private String outgoing_stat;
    private String incoming_stat;

    private TextView relation_my_fullname;
    private TextView relation_my_username;
    private TextView relation_fullname;
    private TextView relation_username;

    private UserInfo friend;
    private Session session;
    private ImageLoader loader;

    /**
     * outgoing and incoming must be non-null, because a Java switch on a null String throws a
     * NullPointerException in onCreate.
     */
    public CustomDialogClass(Activity activity, UserInfo friend,String outgoing, String incoming) {
        super(activity);
        this.activity = activity;
        this.friend = friend;
        this.incoming_stat = incoming;
        this.outgoing_stat = outgoing;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, because Android rejects
        // window feature requests once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.relation_check_with_user);

        init();

        // Only the exact string "followed_by" counts as being followed. Any other value, including
        // an empty string, falls through to the red "Does not follow you" state.
        switch (incoming_stat){

            case "followed_by":
                incoming_iv.setImageDrawable(getContext().getResources().getDrawable(R.drawable.green_left));
                incoming_tv.setText("Follows you");
                incoming_tv.setTextColor(getContext().getResources().getColor(R.color.primarycolordark));
                break;

            default:
                incoming_iv.setImageDrawable(getContext().getResources().getDrawable(R.drawable.red_left));
                incoming_tv.setText("Does not follow you");
                incoming_tv.setTextColor(Color.RED);
                break;
        }

        // Only the exact string "follows" counts as following. For example, "requested" or "none"
        // both show the red "You don't follow" arrow.
        switch (outgoing_stat){

            case "follows":
                outgoing_iv.setImageDrawable(getContext().getResources().getDrawable(R.drawable.green_right));
                outgoing_tv.setText("You follow");
                outgoing_tv.setTextColor(getContext().getResources().getColor(R.color.primarycolordark));
                break;

            default:
                outgoing_iv.setImageDrawable(getContext().getResources().getDrawable(R.drawable.red_right));
                outgoing_tv.setText("You don't follow");
                outgoing_tv.setTextColor(Color.RED);
                break;
        }
    }

    private void init(){

        outgoing_iv = (ImageView) findViewById(R.id.relation_arrow_right);
        incoming_iv = (ImageView) findViewById(R.id.relation_arrow_left);

        outgoing_tv = (TextView) findViewById(R.id.relation_arrow_right_tv);
        incoming_tv = (TextView) findViewById(R.id.relation_arrow_left_tv);

        relation_my_userpic = (ImageView) findViewById(R.id.relation_my_userpic);

        relation_userpic = (ImageView) findViewById(R.id.relation_userpic);

        relation_my_fullname = (TextView) findViewById(R.id.relation_my_fullname);
        relation_my_username = (TextView) findViewById(R.id.relation_my_username);

        relation_fullname = (TextView) findViewById(R.id.relation_fullname);
        relation_username = (TextView) findViewById(R.id.relation_username);

        // Creates its own Session from the dialog's context, then reads the profile_picture,
        // full_name and username keys for the left-hand side.
        session = new Session(getContext());
        loader = AppController.getInstance().getImageLoader();

        // Picasso shows no_profile_pic while the image loads.
        Picasso.with(getContext()).load(session.getValue("profile_picture")).placeholder(R.drawable.no_profile_pic).into(relation_my_userpic);
        relation_my_fullname.setText(session.getValue("full_name"));
        relation_my_username.setText(session.getValue("username"));

        Picasso.with(getContext()).load(friend.profilepic).placeholder(R.drawable.no_profile_pic).into(relation_userpic);
        relation_fullname.setText(friend.fullname);
        relation_username.setText(friend.username);
    }
}
