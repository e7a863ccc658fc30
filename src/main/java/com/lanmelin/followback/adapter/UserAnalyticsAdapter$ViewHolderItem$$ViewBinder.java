/*
 * Fills a feature row holder's icon text, name text and circular background container by looking
 * each up by id in the source and casting it; unbind then clears all three fields.
 */
package com.lanmelin.followback.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.lanmelin.followback.R;

public class UserAnalyticsAdapter$ViewHolderItem$$ViewBinder<T extends UserAnalyticsAdapter.ViewHolderItem> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each of these ids must be present in the row layout, or the lookup throws an exception
        // that names the quoted field.
        view = finder.findRequiredView(source, R.id.icon_text, "field 'featureIcon'");
        target.featureIcon = finder.castView(view, R.id.icon_text, "field 'featureIcon'");
        view = finder.findRequiredView(source, R.id.feature_name, "field 'featureName'");
        target.featureName = finder.castView(view, R.id.feature_name, "field 'featureName'");
        view = finder.findRequiredView(source, R.id.circle, "field 'circle'");
        target.circle = finder.castView(view, R.id.circle, "field 'circle'");
    }

    @Override
    public void unbind(T target) {
        target.featureIcon = null;
        target.featureName = null;
        target.circle = null;
    }
}
