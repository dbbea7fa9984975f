package com.cydeza.cydeza.interfaces;

/**
 * Provides the Allow, Deny click events, to be triggered on permission model dialog click event.
 */

public interface CustomAlertInterface {

    void btnAllowClick();

    void btnDenyClick();
}
