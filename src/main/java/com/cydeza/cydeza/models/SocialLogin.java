/*
 * Mutable holder for a sign-in through an outside provider: the provider's user ID, first and last
 * name, email, provider name and the provider's access token. The fields are capitalised and have
 * no SerializedName, so a reflective serializer would emit these exact names as keys.
 */
package com.cydeza.cydeza.models;

public class SocialLogin {
    private String SocialID;
    private String FirstName;
    private String LastName;
    private String EmailAddress;
    private String Provider;
    /**
     * The token string is kept exactly as set; nothing here validates it or tracks expiry.
     */
    private String ExternalAccessToken;

    public String getSocialID() {
        return SocialID;
    }

    public void setSocialID(String socialID) {
        SocialID = socialID;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public String getEmailAddress() {
        return EmailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        EmailAddress = emailAddress;
    }

    public String getProvider() {
        return Provider;
    }

    public void setProvider(String provider) {
        Provider = provider;
    }

    public String getExternalAccessToken() {
        return ExternalAccessToken;
    }

    public void setExternalAccessToken(String externalAccessToken) {
        ExternalAccessToken = externalAccessToken;
    }
}
