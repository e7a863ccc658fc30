/*
 * Connects a profile header holder to its layout: bind looks up each view by id inside the source,
 * casts it to the field's type and stores it on the holder, and unbind sets those fields back to
 * null. The holder's constructor calls ButterKnife.bind, so these fields are filled before the
 * adapter sets any text or image on them.
 */
package com.lanmelin.followback.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.lanmelin.followback.R;

public class UserAnalyticsAdapter$ViewHolderHeader$$ViewBinder<T extends UserAnalyticsAdapter.ViewHolderHeader> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws an exception naming the quoted field when the id is absent from
        // the layout, so each of these ten views must exist in the header layout.
        view = finder.findRequiredView(source, R.id.cover_img, "field 'coverImg'");
        target.coverImg = finder.castView(view, R.id.cover_img, "field 'coverImg'");
        view = finder.findRequiredView(source, R.id.profile_img, "field 'profileImg'");
        target.profileImg = finder.castView(view, R.id.profile_img, "field 'profileImg'");
        view = finder.findRequiredView(source, R.id.username, "field 'username'");
        target.username = finder.castView(view, R.id.username, "field 'username'");
        view = finder.findRequiredView(source, R.id.fullname, "field 'fullname'");
        target.fullname = finder.castView(view, R.id.fullname, "field 'fullname'");
        view = finder.findRequiredView(source, R.id.bio, "field 'bio'");
        target.bio = finder.castView(view, R.id.bio, "field 'bio'");
        view = finder.findRequiredView(source, R.id.website, "field 'website'");
        target.website = finder.castView(view, R.id.website, "field 'website'");
        view = finder.findRequiredView(source, R.id.post_count, "field 'postsCount'");
        target.postsCount = finder.castView(view, R.id.post_count, "field 'postsCount'");
        view = finder.findRequiredView(source, R.id.followers_count, "field 'followersCount'");
        target.followersCount = finder.castView(view, R.id.followers_count, "field 'followersCount'");
        view = finder.findRequiredView(source, R.id.following_count, "field 'followingCount'");
        target.followingCount = finder.castView(view, R.id.following_count, "field 'followingCount'");
        view = finder.findRequiredView(source, R.id.remove_ads_container, "field 'removeAds'");
        // Stored without castView because the field is declared as a plain View.
        target.removeAds = view;
    }

    @Override
    public void unbind(T target) {
        // Clearing every field drops the holder's references, so the views can be released once
        // the holder is no longer used.
        target.coverImg = null;
        target.profileImg = null;
        target.username = null;
        target.fullname = null;
        target.bio = null;
        target.website = null;
        target.postsCount = null;
        target.followersCount = null;
        target.followingCount = null;
        target.removeAds = null;
    }
}
