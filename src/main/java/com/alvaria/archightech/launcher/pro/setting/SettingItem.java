package com.alvaria.archightech.launcher.pro.setting;

/**
 * Plain holder for one settings entry. Nothing is validated, and unset fields stay 0, null or
 * false.
 */
public class SettingItem {
    private int position;
    private String title;
    private String summary;
    private boolean enabled;
    private boolean checked;

    public int getPosition()
    {
        return position;
    }

    public String getTitle()
    {
        return title;
    }

    public String getSummary()
    {
        return summary;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public boolean isChecked()
    {
        return checked;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public void setChecked(boolean checked)
    {
        this.checked = checked;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setSummary(String summary)
    {
        this.summary = summary;
    }
}
