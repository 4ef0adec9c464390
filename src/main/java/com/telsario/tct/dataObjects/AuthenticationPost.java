package com.telsario.tct.dataObjects;

public class AuthenticationPost {

    private String emailAddress;
    private PhoneNumber phoneNumberDetails;

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public PhoneNumber getPhoneNumberDetails() {
        return phoneNumberDetails;
    }

    public void setPhoneNumberDetails(PhoneNumber phoneNumberDetails) {
        this.phoneNumberDetails = phoneNumberDetails;
    }
}
