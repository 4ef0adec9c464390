/*
 * Serializable payment station record with plain getters and setters for descriptive strings, a
 * Point and three boolean flags. No setter checks its input, so any string may be null and the
 * point may be missing.
 */
package com.telsario.tct.dataObjects;

import java.io.Serializable;

public class PaymentStation implements Serializable {

    private String name;
    /**
     * Business hours, address and contact number are free text, and nothing here parses or formats
     * them.
     */
    private String businessHours;
    private String address;
    private String contactNumber;
    private Point point;
    /**
     * The three condition strings are stored apart from the three flags below; setting one does
     * not change the other.
     */
    private String loadCondition;
    private String saleCondition;
    private String moverCondition;
    /**
     * The type is an unchecked string, not an enum, so any value is kept as given.
     */
    private String paymentStationType;
    /**
     * Primitive booleans start false, so a station built without setting them reads as not mover,
     * no card sales and not loading.
     */
    private boolean mover;
    private boolean cardSales;
    private boolean loading;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBusinessHours() {
        return businessHours;
    }

    public void setBusinessHours(String businessHours) {
        this.businessHours = businessHours;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public Point getPoint() {
        return point;
    }

    public void setPoint(Point point) {
        this.point = point;
    }

    public String getLoadCondition() {
        return loadCondition;
    }

    public void setLoadCondition(String loadCondition) {
        this.loadCondition = loadCondition;
    }

    public String getSaleCondition() {
        return saleCondition;
    }

    public void setSaleCondition(String saleCondition) {
        this.saleCondition = saleCondition;
    }

    public String getMoverCondition() {
        return moverCondition;
    }

    public void setMoverCondition(String moverCondition) {
        this.moverCondition = moverCondition;
    }

    public String getPaymentStationType() {
        return paymentStationType;
    }

    public void setPaymentStationType(String paymentStationType) {
        this.paymentStationType = paymentStationType;
    }

    public boolean isMover() {
        return mover;
    }

    public void setMover(boolean mover) {
        this.mover = mover;
    }

    public boolean isCardSales() {
        return cardSales;
    }

    public void setCardSales(boolean cardSales) {
        this.cardSales = cardSales;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
