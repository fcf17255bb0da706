/*
 * Realm record pairing a name with a phone number. Both are plain strings that stay null until
 * set.
 */
package com.synemex.items.realmmodel;

import io.realm.RealmObject;

public class BodyguardRealm extends RealmObject {
    private String name;
    private String phone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
