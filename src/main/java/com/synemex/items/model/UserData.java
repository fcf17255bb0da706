/*
 * Plain holder of email, gender, Facebook id and name as public fields.
 */
package com.synemex.items.model;

public class UserData {
    public String email ;
    public String gender ;
    public String facebookID ;
    public String name ;
}
