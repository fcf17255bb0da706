package com.synemex.items.model;

/**
 * A region of the region picker: its name and its dial code, e.g. "+84".
 */
public class CountryListItem {
    private String countryName;
    private String countryCode;

    public CountryListItem(String countryName, String countryCode) {
        this.countryName = countryName;
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
