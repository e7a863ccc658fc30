/*
 * Connects MediaInsightsActivity's eleven annotated view fields to views in its inflated layout.
 * bind finds each id in the source, casts the view to the field's type and assigns it, and unbind
 * clears those fields to null. The activity's ButterKnife.bind(this) call leads here, so the views
 * exist only after that call, including the five that bindClickListeners wires up.
 */
package com.lanmelin.followback.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanmelin.followback.R;

public class MediaInsightsActivity$$ViewBinder<T extends MediaInsightsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws if an id is absent from the source, and castView throws if the widget
   * type differs from the field's type. The layout must therefore hold every id below with a
   * matching type, and the direct assignments need package-visible fields.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.total_likes_count, "field 'totalLikesCount'");
    target.totalLikesCount = (TextView) finder.castView(view, R.id.total_likes_count, "field 'totalLikesCount'");
    view = finder.findRequiredView(source, R.id.total_comments_count, "field 'totalCommentsCount'");
    target.totalCommentsCount = (TextView) finder.castView(view, R.id.total_comments_count, "field 'totalCommentsCount'");
    // The id avg_likes_count goes into a field named avgLikes, so ids and field names need not
    // match; only the id decides which view is found.
    view = finder.findRequiredView(source, R.id.avg_likes_count, "field 'avgLikes'");
    target.avgLikes = (TextView) finder.castView(view, R.id.avg_likes_count, "field 'avgLikes'");
    view = finder.findRequiredView(source, R.id.own_pic_like_count, "field 'ownPicLikeCount'");
    target.ownPicLikeCount = (TextView) finder.castView(view, R.id.own_pic_like_count, "field 'ownPicLikeCount'");
    view = finder.findRequiredView(source, R.id.fav_filter, "field 'favFilter'");
    target.favFilter = (TextView) finder.castView(view, R.id.fav_filter, "field 'favFilter'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.fav_tags, "field 'favTags'");
    target.favTags = (TextView) finder.castView(view, R.id.fav_tags, "field 'favTags'");
    view = finder.findRequiredView(source, R.id.most_liked_media, "field 'mostLikedMedia'");
    target.mostLikedMedia = (TextView) finder.castView(view, R.id.most_liked_media, "field 'mostLikedMedia'");
    view = finder.findRequiredView(source, R.id.most_commented_media, "field 'mostCommentedMedia'");
    target.mostCommentedMedia = (TextView) finder.castView(view, R.id.most_commented_media, "field 'mostCommentedMedia'");
    view = finder.findRequiredView(source, R.id.least_liked_media, "field 'leastLikedMedia'");
    target.leastLikedMedia = (TextView) finder.castView(view, R.id.least_liked_media, "field 'leastLikedMedia'");
    view = finder.findRequiredView(source, R.id.least_commented_media, "field 'leastCommentedMedia'");
    target.leastCommentedMedia = (TextView) finder.castView(view, R.id.least_commented_media, "field 'leastCommentedMedia'");
  }

  /**
   * Setting the fields to null drops the activity's references to its views.
   */
  @Override public void unbind(T target) {
    target.totalLikesCount = null;
    target.totalCommentsCount = null;
    target.avgLikes = null;
    target.ownPicLikeCount = null;
    target.favFilter = null;
    target.toolbar = null;
    target.favTags = null;
    target.mostLikedMedia = null;
    target.mostCommentedMedia = null;
    target.leastLikedMedia = null;
    target.leastCommentedMedia = null;
  }
}
