/*
 * Plain serializable holder of six text values with matching getters and setters. Nothing is
 * validated, so each value is null until set and may be null or empty afterwards.
 */
package com.telsario.tct.dataObjects;

import java.io.Serializable;

public class AboutTct implements Serializable {

    /**
     * Every field is a String, which is itself Serializable, so serializing this object needs
     * nothing more.
     */
    private String developer;
    private String webAddress;
    private String emailAddress;
    private String privacyPolicy;
    private String shareLink;
    private String shareText;

    public String getDeveloper() {
        return developer;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public String getWebAddress() {
        return webAddress;
    }

    public void setWebAddress(String webAddress) {
        this.webAddress = webAddress;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public void setPrivacyPolicy(String privacyPolicy) {
        this.privacyPolicy = privacyPolicy;
    }

    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }
}
