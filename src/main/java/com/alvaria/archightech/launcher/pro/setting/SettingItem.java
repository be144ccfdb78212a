/*
 * Mutable holder for one settings-list entry, carrying an int icon value, a title, an action
 * string and two flags, each exposed through a getter and setter with no checks.
 */
package com.alvaria.archightech.launcher.pro.setting;

public class SettingItem {
    /**
     * Until a setter runs, fields keep Java defaults: 0 for iconRes, null for title and action,
     * and false for both flags, so readers of the strings must allow null.
     */
    private int iconRes;
    private String title;
    private String action;
    private boolean header;
    private boolean withoutDivider;

    public int getIconRes()
    {
        return iconRes;
    }

    public String getTitle()
    {
        return title;
    }

    public String getAction()
    {
        return action;
    }

    public boolean isHeader()
    {
        return header;
    }

    public boolean isWithoutDivider()
    {
        return withoutDivider;
    }

    public void setIconRes(int iconRes)
    {
        this.iconRes = iconRes;
    }

    public void setHeader(boolean header)
    {
        this.header = header;
    }

    public void setWithoutDivider(boolean withoutDivider)
    {
        this.withoutDivider = withoutDivider;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setAction(String action)
    {
        this.action = action;
    }
}
