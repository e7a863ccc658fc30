/*
 * Looks up the card container of a wide row by id and stores it on the holder; unbind sets it back
 * to null so the holder stops referencing the view.
 */
package com.lanmelin.followback.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.lanmelin.followback.R;

public class UserAnalyticsAdapter$ViewHolderWidthSpan$$ViewBinder<T extends UserAnalyticsAdapter.ViewHolderWidthSpan> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.card_holder, "field 'cardHolder'");
        target.cardHolder = finder.castView(view, R.id.card_holder, "field 'cardHolder'");
    }

    @Override
    public void unbind(T target) {
        target.cardHolder = null;
    }
}
