package com.lanmelin.followback.adapter;

/**
 * One row of the navigation drawer: its title and icon.
 */
public class DrawerItem {

    public String title;
    public int icon;

    public DrawerItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }
}
