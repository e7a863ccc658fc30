/*
 * Connects MediaInsightPaidScreenActivity's annotated view fields to the views in its inflated
 * layout. bind looks each id up in the given source, casts the view to the field's type and
 * assigns it, and unbind sets the same nine fields back to null. The activity's
 * ButterKnife.bind(this) call in onCreate leads here, so the fields are null until that call and
 * again after unbind.
 */
package com.lanmelin.followback.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanmelin.followback.R;

public class MediaInsightPaidScreenActivity$$ViewBinder<T extends MediaInsightPaidScreenActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when an id is missing from the source, and castView throws when the
   * view is of another type. Each id here must therefore exist in the layout with a matching
   * widget type, and the direct assignments need the target fields to be non-private.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_txt, "field 'headerTxt'");
    target.headerTxt = (TextView) finder.castView(view, R.id.header_txt, "field 'headerTxt'");
    view = finder.findRequiredView(source, R.id.target_pic, "field 'targetPic'");
    target.targetPic = (ImageView) finder.castView(view, R.id.target_pic, "field 'targetPic'");
    view = finder.findRequiredView(source, R.id.target_pic_info, "field 'targetPicInfo'");
    target.targetPicInfo = (LinearLayout) finder.castView(view, R.id.target_pic_info, "field 'targetPicInfo'");
    view = finder.findRequiredView(source, R.id.comment_count, "field 'commentCount'");
    target.commentCount = (TextView) finder.castView(view, R.id.comment_count, "field 'commentCount'");
    view = finder.findRequiredView(source, R.id.likes_count, "field 'likesCount'");
    target.likesCount = (TextView) finder.castView(view, R.id.likes_count, "field 'likesCount'");
    view = finder.findRequiredView(source, R.id.comment_count_img, "field 'commentCountImg'");
    target.commentCountImg = (TextView) finder.castView(view, R.id.comment_count_img, "field 'commentCountImg'");
    view = finder.findRequiredView(source, R.id.likes_count_img, "field 'likesCountImg'");
    target.likesCountImg = (TextView) finder.castView(view, R.id.likes_count_img, "field 'likesCountImg'");
    view = finder.findRequiredView(source, R.id.tag_holder, "field 'tagHolder'");
    target.tagHolder = (LinearLayout) finder.castView(view, R.id.tag_holder, "field 'tagHolder'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  /**
   * Dropping these references lets the views be released while the activity object lives on.
   */
  @Override public void unbind(T target) {
    target.headerTxt = null;
    target.targetPic = null;
    target.targetPicInfo = null;
    target.commentCount = null;
    target.likesCount = null;
    target.commentCountImg = null;
    target.likesCountImg = null;
    target.tagHolder = null;
    target.toolbar = null;
  }
}
