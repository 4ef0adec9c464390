/*
 * Keeps a mobile number in three forms: region code, local number, and the two joined. Only the
 * two-argument constructor derives the joined form; each setter changes one field and leaves the
 * others as they were.
 */
package com.telsario.tct.dataObjects;

public class PhoneNumber {

    private String mobileNumber;
    private String regionCode;
    private String localMobileNumber;

    public PhoneNumber() {
    }

    public PhoneNumber(String regionCode, String number) {

        // Plain string concatenation; for example, region "12" and number "345" give "12345", and
        // a null part becomes the text "null".
        mobileNumber = regionCode + number;
        this.regionCode = regionCode;
        localMobileNumber = number;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public String getLocalMobileNumber() {
        return localMobileNumber;
    }

    public void setLocalMobileNumber(String localMobileNumber) {
        this.localMobileNumber = localMobileNumber;
    }

    /**
     * Compares the local, full and region values in that order and returns false at the first
     * mismatch; compareNumber must be non-null.
     */
    public boolean equals(PhoneNumber compareNumber) {
        if (!compare(this.getLocalMobileNumber(), compareNumber.getLocalMobileNumber()))
            return false;
        else if (!compare(this.getMobileNumber(), compareNumber.getMobileNumber()))
            return false;
        else if (!compare(this.getRegionCode(), compareNumber.getRegionCode()))
            return false;
        return true;
    }

    /**
     * Null-safe equality: two nulls match, while one null against a value does not.
     */
    public static boolean compare(String str1, String str2) {
        return (str1 == null ? str2 == null : str1.equals(str2));
    }
}
