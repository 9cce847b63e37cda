/*
 * Plain holder pairing a drawable icon with a display name. Both fields stay null until their
 * setters run, and nothing validates them.
 */
package ru.elvitra.android.utils.share.model;

import android.graphics.drawable.Drawable;

/**
 * A share target: its icon and name.
 */
public class AppModel {
    private Drawable icon;
    private String name;

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
