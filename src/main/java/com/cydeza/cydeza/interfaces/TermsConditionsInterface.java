package com.cydeza.cydeza.interfaces;

/**
 * Provides method for Terms and Condition agree, disagree event.
 */

public interface TermsConditionsInterface {

    void onTermsAccept(boolean isAccept);

    void onTermsReject();
}
