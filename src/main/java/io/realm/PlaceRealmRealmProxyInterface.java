/*
 * Declares paired accessors reading and writing a place id plus primary and secondary text
 * strings.
 */
package io.realm;

public interface PlaceRealmRealmProxyInterface {
    public String realmGet$placeId();
    public void realmSet$placeId(String value);
    public String realmGet$primaryTxt();
    public void realmSet$primaryTxt(String value);
    public String realmGet$secondaryTxt();
    public void realmSet$secondaryTxt(String value);
}
