/*
 * Binds each DrawerItem to one TextView row inflated from drawer_list_item. The row shows the
 * item's title, with its icon drawn to the left of the text.
 */
package com.lanmelin.followback.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanmelin.followback.R;

import java.util.List;

/**
 * The rows of the navigation drawer, each its icon beside its title.
 */
public class DrawerAdapter extends ArrayAdapter<DrawerItem> {

    public DrawerAdapter(Context context, List<DrawerItem> items) {
        super(context, R.layout.drawer_list_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires drawer_list_item's root to be a TextView. A recycled row is reused as
        // it is, because both the text and the icon are set again below.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.drawer_list_item, parent, false));
        DrawerItem item = getItem(position);
        row.setText(item.title);
        row.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0);
        return row;
    }
}
