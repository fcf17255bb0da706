/*
 * Declares three fixed drawer item style constants with no data or behavior.
 */
package com.synemex.enums;

public enum DrawerItemStyle {
    DRAWER_HAVE_ICON,
    DRAWER_NOT_ICON,
    DRAWER_SILENT_ALARM
}
