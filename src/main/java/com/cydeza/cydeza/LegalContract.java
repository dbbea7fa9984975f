/*
 * Gson-mapped legal contract reply with a static slot for one shared instance. setLegalContract
 * replaces that instance, and getLegalContract returns null until it is first set.
 */
package com.cydeza.cydeza;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LegalContract {
    private static LegalContract legalContract;

    @SerializedName("ResultsetTimestamp")
    public String ResultSetTimestamp;

    public String Status;

    @SerializedName("LegalContractInfo")
    public ArrayList<LegalContractInfo> info;

    public static LegalContract getLegalContract() {
        return legalContract;
    }

    public static void setLegalContract(LegalContract contract) {
        legalContract = contract;
    }
}
