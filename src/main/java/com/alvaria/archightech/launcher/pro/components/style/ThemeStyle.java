package com.alvaria.archightech.launcher.pro.components.style;

/**
 * Extra styling a theme may hand out through BaseLayoutProvider.getThemeStyle(). The home theme
 * has none (null), so this carries no members.
 */
public class ThemeStyle {
}
