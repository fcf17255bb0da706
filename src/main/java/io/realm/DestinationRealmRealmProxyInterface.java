/*
 * Declares paired accessors for a name, an address and two coordinates.
 */
package io.realm;

public interface DestinationRealmRealmProxyInterface {
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$address();
    public void realmSet$address(String value);
    /**
     * Boxed Double, so a coordinate can be null.
     */
    public Double realmGet$longitude();
    public void realmSet$longitude(Double value);
    public Double realmGet$latitude();
    public void realmSet$latitude(Double value);
}
