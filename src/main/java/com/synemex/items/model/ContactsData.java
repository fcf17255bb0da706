package com.synemex.items.model;

/**
 * A phone contact read by ContactLoader. check marks it as picked in the contacts list.
 */
public class ContactsData {
    private String name;
    private String numberPhone;
    private boolean check;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumberPhone() {
        return numberPhone;
    }

    public void setNumberPhone(String numberPhone) {
        this.numberPhone = numberPhone;
    }

    public boolean getCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
