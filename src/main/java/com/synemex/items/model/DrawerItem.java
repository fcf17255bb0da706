package com.synemex.items.model;

import com.synemex.enums.DrawerItemStyle;

/**
 * A row of the side menu. imgResID is a drawable id, used by the icon styles only.
 */
public class DrawerItem {
    private String itemName;
    private int imgResID;
    private DrawerItemStyle mDrawerItemStyle;

    public DrawerItem(String itemName, int imgResID, DrawerItemStyle drawerItemStyle) {
        this.itemName = itemName;
        this.imgResID = imgResID;
        this.mDrawerItemStyle = drawerItemStyle;
    }

    public String getItemName() {
        return itemName;
    }

    public int getImgResID() {
        return imgResID;
    }

    public DrawerItemStyle getmDrawerItemStyle() {
        return mDrawerItemStyle;
    }
}
