/*
 * Holds a user profile: names, IDs, date of birth, email, gender and subscription flags, allergen,
 * intolerance and lifestyle selections with their counts, and account state. It is Parcelable, but
 * only some fields travel: the names, profile ID, date of birth, email, two flags, three counts
 * and the warning message. Everything else returns to defaults after a round trip. The three list
 * getters pass their field, with "None" as the fallback, to validateString from BaseModel.
 */
package com.cydeza.cydeza.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ProfileRow extends BaseModel implements Parcelable {
    /**
     * Private and never written to a Parcel, so a parceled copy loses both this and gpAccessToken.
     */
    private String googleId;
    private String gpAccessToken;

    /**
     * Not parceled, so a row rebuilt from a Parcel always starts unselected.
     */
    public boolean isSelected = false;
    public String profileGUID;
    public String allergenList;
    public String intoleranceList;
    public String lifestyleList;
    public boolean accountExpired;

    // Account expiry date
    public String accountExpiryDate;

    public int getNumOfAllergies() {
        return numOfAllergies;
    }

    public void setNumOfAllergies(int numOfAllergies) {
        this.numOfAllergies = numOfAllergies;
    }

    public int getNumOfIntolerances() {
        return numOfIntolerances;
    }

    public void setNumOfIntolerances(int numOfIntolerances) {
        this.numOfIntolerances = numOfIntolerances;
    }

    public int getNumOfLifeStyle() {
        return numOfLifeStyle;
    }

    public void setNumOfLifeStyle(int numOfLifeStyle) {
        this.numOfLifeStyle = numOfLifeStyle;
    }

    /**
     * These counts are set independently of the list strings above; nothing here derives one from
     * the other.
     */
    public int numOfAllergies;
    public int numOfIntolerances;
    public int numOfLifeStyle;

    public String firstName;
    public String lastName;
    public String profileID;
    public String dateOfBirth;
    public String email;

    public String fodmapWarningMessage;
    public boolean isEvelinaUser;

    public String getFodmapWarningMessage() {
        return fodmapWarningMessage;
    }

    public void setFodmapWarningMessage(String fodmapWarningMessage) {
        this.fodmapWarningMessage = fodmapWarningMessage;
    }

    public boolean genderFemale;
    public boolean emailSubscription;
    public boolean isTOCAccepted;

    /**
     * Lets a row be built field by field through setters instead of from a Parcel.
     */
    public ProfileRow() {

    }

    /**
     * Reads in exactly the order writeToParcel writes: five strings, two bytes as booleans, three
     * ints, then one string. Changing only one side shifts every later value, for example reading
     * a count into the wrong field.
     */
    public ProfileRow(Parcel in) {
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.profileID = in.readString();
        this.dateOfBirth = in.readString();
        this.email = in.readString();
        // A nonzero byte means true, matching the 1 or 0 written for each flag.
        this.genderFemale = in.readByte() != 0;
        this.emailSubscription = in.readByte() != 0;
        this.numOfAllergies = in.readInt();
        this.numOfIntolerances = in.readInt();
        this.numOfLifeStyle = in.readInt();
        this.fodmapWarningMessage = in.readString();
    }

    /**
     * The platform calls this to rebuild instances. newArray only allocates an array of the given
     * size, filled with nulls.
     */
    public static final Parcelable.Creator<ProfileRow> CREATOR = new Creator<ProfileRow>() {
        @Override
        public ProfileRow createFromParcel(Parcel source) {
            return new ProfileRow(source);
        }

        @Override
        public ProfileRow[] newArray(int size) {
            return new ProfileRow[size];
        }
    };

    /**
     * Returns 0 because only strings, bytes and ints are written, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each boolean is written as one byte, 1 or 0. profileGUID, the three list strings,
     * accountExpired, accountExpiryDate, isTOCAccepted, isSelected and isEvelinaUser are not
     * written, so they come back at their defaults.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.profileID);
        dest.writeString(this.dateOfBirth);
        dest.writeString(this.email);
        dest.writeByte(this.genderFemale ? (byte) 1 : (byte) 0);
        dest.writeByte(this.emailSubscription ? (byte) 1 : (byte) 0);
        dest.writeInt(this.numOfAllergies);
        dest.writeInt(this.numOfIntolerances);
        dest.writeInt(this.numOfLifeStyle);
        dest.writeString(this.fodmapWarningMessage);
    }

    public boolean getIsTOCAccepted() {
        return isTOCAccepted;
    }

    public void setTOCAccepted(boolean TOCAccepted) {
        isTOCAccepted = TOCAccepted;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getProfileID() {
        return profileID;
    }

    public void setProfileID(String profileID) {
        this.profileID = profileID;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isGenderFemale() {
        return genderFemale;
    }

    public void setGenderFemale(boolean genderFemale) {
        this.genderFemale = genderFemale;
    }

    public boolean isEmailSubscription() {
        return emailSubscription;
    }

    public void setEmailSubscription(boolean emailSubscription) {
        this.emailSubscription = emailSubscription;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getProfileGUID() {
        return profileGUID;
    }

    public void setProfileGUID(String profileGUID) {
        this.profileGUID = profileGUID;
    }

    /**
     * Returns genderFemale under another name: true means female, the same value as
     * isGenderFemale.
     */
    public boolean getGender() {
        return genderFemale;
    }

    /**
     * The setter stores the raw value; only this getter routes it through validateString with the
     * "None" fallback. The intolerance and lifestyle getters work the same way.
     */
    public String getAllergenList() {
        return validateString(allergenList, "None");
    }

    public void setAllergenList(String allergenList) {
        this.allergenList = allergenList;
    }

    public String getIntoleranceList() {
        return validateString(intoleranceList, "None");
    }

    public void setIntoleranceList(String intoleranceList) {
        this.intoleranceList = intoleranceList;
    }

    public String getLifestyleList() {
        return validateString(lifestyleList, "None");
    }

    public void setLifestyleList(String lifestyleList) {
        this.lifestyleList = lifestyleList;
    }

    public boolean isAccountExpired() {
        return accountExpired;
    }

    public void setAccountExpired(boolean accountExpired) {
        this.accountExpired = accountExpired;
    }
    
    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }

    public String getGpAccessToken() {
        return gpAccessToken;
    }

    public void setGpAccessToken(String gpAccessToken) {
        this.gpAccessToken = gpAccessToken;
    }
}
