/*
 * Holds the values of a sign-up request, filled one at a time through setters; nothing here reads
 * them back, and any field never set stays null.
 */
package com.synemex.items.apidata;

/**
 * Body of register. Field names are the JSON keys.
 */
public class RegisterData {
    private String email;
    /**
     * All lower case, so the JSON key is spelled fullname and not fullName.
     */
    private String fullname;
    private String password;
    /**
     * Sent under its own key beside password.
     */
    private String repassword;
    private String language;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRepassword(String repassword) {
        this.repassword = repassword;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
