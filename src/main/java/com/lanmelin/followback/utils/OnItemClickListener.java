/*
 * Callback that hands the clicked item's list position to the listener.
 */
package com.lanmelin.followback.utils;

public interface OnItemClickListener {
    public void onItemClick(int position);
}
