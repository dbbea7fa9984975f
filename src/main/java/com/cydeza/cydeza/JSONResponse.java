/*
 * Serializable reply holder: error texts, an access token, and a status that starts at STATUS_OK.
 */
package com.cydeza.cydeza;

import java.io.Serializable;

public class JSONResponse implements Serializable {
    public static final int STATUS_OK = 1;
    public String error;
    public String errorDescription;
    public String access_token;
    public int status = STATUS_OK;
}
