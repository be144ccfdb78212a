package com.alvaria.archightech.launcher.pro.components.decoration;

/**
 * Decoration a theme may hand out for its lists through BaseLayoutProvider.getDecoration(). The
 * home theme has none (null), so this carries no members.
 */
public class ListDecoration {
}
