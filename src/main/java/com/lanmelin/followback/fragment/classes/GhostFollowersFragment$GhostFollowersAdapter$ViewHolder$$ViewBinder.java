/*
 * Wires the three views of one ghost-follower row to the matching fields of the adapter's
 * ViewHolder, and drops those references again in unbind.
 */
package com.lanmelin.followback.fragment.classes;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanmelin.followback.R;

public class GhostFollowersFragment$GhostFollowersAdapter$ViewHolder$$ViewBinder<T extends com.lanmelin.followback.fragment.classes.GhostFollowersFragment.GhostFollowersAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up in source by id and cast to the field's type. ButterKnife's
   * findRequiredView throws if the id is missing, and the quoted text names the field in that
   * error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_userpic, "field 'userpic'");
    target.userpic = finder.castView(view, R.id.iv_userpic, "field 'userpic'");
    view = finder.findRequiredView(source, R.id.tv_username, "field 'username'");
    target.username = finder.castView(view, R.id.tv_username, "field 'username'");
    view = finder.findRequiredView(source, R.id.tv_fullname, "field 'fullname'");
    target.fullname = finder.castView(view, R.id.tv_fullname, "field 'fullname'");
  }

  /**
   * Nulling the fields lets the holder stop referencing the row's views.
   */
  @Override public void unbind(T target) {
    target.userpic = null;
    target.username = null;
    target.fullname = null;
  }
}
