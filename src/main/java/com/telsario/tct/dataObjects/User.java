/*
 * Profile and sign-in record with a getter and setter for each field, plus value equality over the
 * profile fields. equals first compares the phone details through comparePhoneNumbers, then each
 * string through PhoneNumber.compare, and stops at the first mismatch. hashCode folds the same
 * eleven strings in a fixed order with the usual multiply-by-31 scheme, and adds the phone's three
 * parts only when a phone is set.
 */
package com.telsario.tct.dataObjects;

/**
 * Not Serializable, as PhoneNumber is not. equals and hashCode look only at the fields the profile
 * form edits, so the token and the two flags do not count.
 */
public class User {

    private String emailAddress;
    private boolean authenticated;
    private String token;
    private boolean emailAuthRequired;
    /**
     * Stored by reference. hashCode reads its three parts on every call, so changing them changes
     * this user's hash, which must not happen while the user is a key in a hashed collection.
     */
    private PhoneNumber phoneNumberDetails;
    private String firstName;
    private String lastName;
    private String idNumber;
    private String myConnectNumber;
    private String passport;
    private String address;
    private String postalCode;
    private String city;
    /**
     * Kept as a string, so no date format is checked or enforced here.
     */
    private String dateOfBirth;
    private String country;

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    /**
     * authenticated and emailAuthRequired are primitives, so both start false.
     */
    public boolean isAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isEmailAuthRequired() {
        return emailAuthRequired;
    }

    public void setEmailAuthRequired(boolean emailAuthRequired) {
        this.emailAuthRequired = emailAuthRequired;
    }

    public PhoneNumber getPhoneNumberDetails() {
        return phoneNumberDetails;
    }

    public void setPhoneNumberDetails(PhoneNumber phoneNumberDetails) {
        this.phoneNumberDetails = phoneNumberDetails;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getMyConnectNumber() {
        return myConnectNumber;
    }

    public void setMyConnectNumber(String myConnectNumber) {
        this.myConnectNumber = myConnectNumber;
    }

    public String getPassport() {
        return passport;
    }

    public void setPassport(String passport) {
        this.passport = passport;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Two nulls match; one null does not. Otherwise PhoneNumber.equals compares all three parts.
     */
    public static boolean comparePhoneNumbers(PhoneNumber first, PhoneNumber second) {
        if (first == null || second == null)
            return first == second;
        return first.equals(second);
    }

    @Override
    public boolean equals(Object o) {
        // The same instance short-cuts to true without comparing any fields.
        if (this == o)
            return true;
        // instanceof is false for null, so equals(null) returns false here.
        if (!(o instanceof User))
            return false;
        User other = (User) o;
        // && stops at the first field that differs, so later compare calls run only when all
        // earlier fields matched.
        return comparePhoneNumbers(phoneNumberDetails, other.phoneNumberDetails)
                && PhoneNumber.compare(emailAddress, other.emailAddress)
                && PhoneNumber.compare(firstName, other.firstName)
                && PhoneNumber.compare(lastName, other.lastName)
                && PhoneNumber.compare(idNumber, other.idNumber)
                && PhoneNumber.compare(myConnectNumber, other.myConnectNumber)
                && PhoneNumber.compare(passport, other.passport)
                && PhoneNumber.compare(address, other.address)
                && PhoneNumber.compare(postalCode, other.postalCode)
                && PhoneNumber.compare(city, other.city)
                && PhoneNumber.compare(dateOfBirth, other.dateOfBirth)
                && PhoneNumber.compare(country, other.country);
    }

    @Override
    public int hashCode() {
        // Starting from 0, a user with every counted string null and no phone hashes to 0.
        int result = 0;
        // int overflow wraps around silently, so the multiply steps never throw. For example, an
        // emailAddress of only "a" gives 97 here, and each later line multiplies by 31 before
        // adding.
        result = 31 * result + hash(emailAddress);
        result = 31 * result + hash(firstName);
        result = 31 * result + hash(lastName);
        result = 31 * result + hash(idNumber);
        result = 31 * result + hash(myConnectNumber);
        result = 31 * result + hash(passport);
        result = 31 * result + hash(address);
        result = 31 * result + hash(postalCode);
        result = 31 * result + hash(city);
        result = 31 * result + hash(dateOfBirth);
        result = 31 * result + hash(country);
        // With no phone, the three extra steps are skipped entirely, so the hash then covers the
        // eleven strings alone.
        if (phoneNumberDetails != null) {
            result = 31 * result + hash(phoneNumberDetails.getMobileNumber());
            result = 31 * result + hash(phoneNumberDetails.getRegionCode());
            result = 31 * result + hash(phoneNumberDetails.getLocalMobileNumber());
        }
        return result;
    }

    private static int hash(String value) {
        // Null maps to 0, so a null field adds nothing before the next multiply; otherwise
        // String.hashCode is used, which gives 97 for "a".
        return value == null ? 0 : value.hashCode();
    }
}
