/*
 * Declares paired accessors reading and writing the name and phone strings.
 */
package io.realm;

public interface BodyguardRealmRealmProxyInterface {
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$phone();
    public void realmSet$phone(String value);
}
