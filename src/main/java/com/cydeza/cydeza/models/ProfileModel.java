/*
 * Mutable profile summary: GUID, name, year of birth and an integer gender code, each with a
 * getter and setter. The fields are capitalised and have no SerializedName, so a reflective
 * serializer would use these exact names as keys.
 */
package com.cydeza.cydeza.models;

public class ProfileModel {
    private String ProfileGUID;

    private String ProfileName;

    private String YearOfBirth;

    private int Gender;

    public String getProfileGUID() {
        return ProfileGUID;
    }

    public void setProfileGUID(String profileGUID) {
        ProfileGUID = profileGUID;
    }

    public String getProfileName() {
        return ProfileName;
    }

    public void setProfileName(String profileName) {
        ProfileName = profileName;
    }

    public String getYearOfBirth() {
        return YearOfBirth;
    }

    public void setYearOfBirth(String yearOfBirth) {
        YearOfBirth = yearOfBirth;
    }

    public int getGender() {
        return Gender;
    }

    public void setGender(int gender) {
        Gender = gender;
    }
}
