/*
 * Login reply fields added to JSONResponse's error and status fields: account and profile ids plus
 * onboarding, tutorial, Evelina and terms flags. Both policy version numbers are 0 unless they are
 * set.
 */
package com.cydeza.cydeza;

import java.io.Serializable;

public class LoginResponse extends JSONResponse implements Serializable {
    public String accountID;
    public String emailAddress;
    public String password;
    public int appScreenID;
    public String primaryProfileId;
    public boolean isOnBoardingCompleted;
    public boolean isTutorialCompleted;
    public boolean isEvelinaUser;
    public int authenticationStatus;
    public boolean isTOCAccepted;
    public boolean isUpdatedTOCAccepted;


    public int TermsConditionsVersion = 0;

    public int PrivacyPolicyVersion = 0;
}
