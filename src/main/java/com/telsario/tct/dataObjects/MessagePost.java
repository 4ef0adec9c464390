/*
 * Write-only holder of one message string, which is set but never read here.
 */
package com.telsario.tct.dataObjects;

public class MessagePost {

    private String message;

    public void setMessage(String message) {
        this.message = message;
    }
}
