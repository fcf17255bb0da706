package com.synemex.items.model;

/**
 * One guardian: a name and a phone number. The field names are the JSON keys, both in the
 * server's bodyguard lists and in the trip list PreferenceUtils stores.
 */
public class BodyguardsListItem {
    private String name;
    private String phone;

    public BodyguardsListItem(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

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
