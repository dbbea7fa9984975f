/*
 * Read-only Gson mapping of a profile: GUID, first and last name, date of birth, gender and a
 * diagnosis field, each filled from its JSON key. It is Serializable, so a whole instance can be
 * passed along, and it has getters only.
 */
package com.cydeza.cydeza.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProfileDetails  implements Serializable{

    @SerializedName("ProfileGUID")
    private String profileGUID;

    @SerializedName("FirstName")
    private String firstName;

    @SerializedName("LastName")
    private String lastName;

    @SerializedName("DateOfBirth")
    private String dateOfBirth;

    /**
     * Gender arrives as an integer code, and a missing key leaves 0. Date of birth and the
     * diagnosis field stay as raw strings with no parsing.
     */
    @SerializedName("Gender")
    private int gender;

    @SerializedName("IsMedicallyDiagnosed")
    private String isMedicallyDiagnosed;

    public String getProfileGUID() {
        return profileGUID;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public int getGender() {
        return gender;
    }

    public String getIsMedicallyDiagnosed() {
        return isMedicallyDiagnosed;
    }
}
