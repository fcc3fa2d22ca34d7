package model;

import android.graphics.drawable.Drawable;

/**
 * One row of OurOtherAppActivity: an app with its store text, icon and whether it is installed.
 */
public class AppItem {

    public String name;
    public String packageName;
    public String description;
    public Drawable icon;
    public boolean installed;

    public AppItem(String name, String packageName, String description, Drawable icon, boolean installed) {
        this.name = name;
        this.packageName = packageName;
        this.description = description;
        this.icon = icon;
        this.installed = installed;
    }
}
