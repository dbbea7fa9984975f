package com.cydeza.cydeza.interfaces;

/**
 * Listener to get callback event for runtime permission manager.
 */

public interface RuntimePermissionListener {

    /**
     * Method to inform and decide the flow of activity based on Permission status.
     */
    void permissionsAlreadyApproved();
}
