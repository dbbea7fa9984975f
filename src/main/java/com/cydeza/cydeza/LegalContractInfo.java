/*
 * Gson-mapped terms and privacy texts, URLs and version numbers, where the terms fields take JSON
 * keys containing an ampersand that Java names cannot hold.
 */
package com.cydeza.cydeza;

import com.google.gson.annotations.SerializedName;

public class LegalContractInfo {
    @SerializedName("Terms&ConditionsText")
    public String TermsConditionsText;
    public String PrivacyPolicyText;
    @SerializedName("Terms&ConditionsUrl")
    public String TermsConditionsUrl;
    public String PrivacyPolicyUrl;
    @SerializedName("Terms&ConditionsVersion")
    public int TermsConditionsVersion;
    public int PrivacyPolicyVersion;

}
