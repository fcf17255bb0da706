/*
 * Wraps a list of phone numbers, which Gson serializes as one "phone" array.
 */
package com.synemex.items.apidata;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PhoneNew {

    @SerializedName("phone")
    private List<String> phoneList;
    public PhoneNew(List<String> phoneList){
        this.phoneList = phoneList;
    }
}
