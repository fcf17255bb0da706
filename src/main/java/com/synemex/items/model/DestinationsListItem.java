package com.synemex.items.model;

/**
 * A row of the saved destinations screen; only the name is shown.
 */
public class DestinationsListItem {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
