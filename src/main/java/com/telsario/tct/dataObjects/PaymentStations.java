/*
 * Groups a list of PaymentStation entries with a map of extra named values, both created empty, so
 * a fresh object has no null collections.
 */
package com.telsario.tct.dataObjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentStations implements Serializable {

    private List<PaymentStation> paymentStations = new ArrayList<PaymentStation>();


    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     *
     * @return
     *     The paymentStations
     */
    public List<PaymentStation> getPaymentStations() {
        return paymentStations;
    }

    /**
     *
     * @param paymentStations
     *     The paymentStations
     */
    public void setPaymentStations(List<PaymentStation> paymentStations) {
        // Replaces the list wholesale; passing null makes getPaymentStations return null.
        this.paymentStations = paymentStations;
    }


    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * A repeated name replaces the previous value in the live map.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
}
