/*
 * Realm record for a place: an id with primary and secondary display text, built in one step
 * through create or field by field through the setters.
 */
package com.synemex.items.realmmodel;

import io.realm.RealmObject;

public class PlaceRealm extends RealmObject {
    private String placeId;
    private String primaryTxt;
    private String secondaryTxt;

    /**
     * Builds an unmanaged instance with all three fields set. It belongs to no Realm until the
     * caller saves it, for example with copyToRealm. No argument is checked, so a null passed in
     * is stored as null.
     */
    public static PlaceRealm create(String placeId, String primaryTxt, String secondaryTxt) {
        PlaceRealm placeRealm = new PlaceRealm();
        placeRealm.setPlaceId(placeId);
        placeRealm.setPrimaryTxt(primaryTxt);
        placeRealm.setSecondaryTxt(secondaryTxt);
        return placeRealm;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getPrimaryTxt() {
        return primaryTxt;
    }

    public void setPrimaryTxt(String primaryTxt) {
        this.primaryTxt = primaryTxt;
    }

    public String getSecondaryTxt() {
        return secondaryTxt;
    }

    public void setSecondaryTxt(String secondaryTxt) {
        this.secondaryTxt = secondaryTxt;
    }
}
