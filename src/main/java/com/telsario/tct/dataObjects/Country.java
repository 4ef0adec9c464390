/*
 * Country record whose dial code has no setter. It defines no equals, so list lookups and
 * comparisons go by identity.
 */
package com.telsario.tct.dataObjects;

public class Country {

    private String code;
    private String dialCode;
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDialCode() {
        return dialCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
