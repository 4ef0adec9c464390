/*
 * Write-only: it has two setters and no getters, and the email and phone details stay null until
 * set.
 */
package com.telsario.tct.dataObjects;

public class AuthenticationPost {

    private String emailAddress;
    private PhoneNumber phoneNumberDetails;

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setPhoneNumberDetails(PhoneNumber phoneNumberDetails) {
        this.phoneNumberDetails = phoneNumberDetails;
    }
}
