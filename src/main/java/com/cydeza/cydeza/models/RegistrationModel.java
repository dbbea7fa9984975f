/*
 * Gson mapping of one registration question from the server: numeric ID, code, name, dimension,
 * data type, a required flag and a validation message, each with a getter and setter. Strings are
 * stored as received; nothing here checks or converts them.
 */
package com.cydeza.cydeza.models;

import com.google.gson.annotations.SerializedName;

public class RegistrationModel {
    @SerializedName("ValidationMessage")
    private String validationMessage;

    /**
     * Mapped to an int, so a response without this key leaves 0.
     */
    @SerializedName("RegistrationQuestionID")
    private int registrationQuestionId;

    @SerializedName("RegistrationQuestionCode")
    private String registrationQuestionCode;

    @SerializedName("RegistrationQuestionName")
    private String registrationQuestionName;

    @SerializedName("RegistrationQuestionDimension")
    private String registrationQuestionDimension;

    /**
     * The data type arrives as a free-form string; nothing here limits it to a known set of
     * values.
     */
    @SerializedName("RegistrationQuestionDataType")
    private String registrationQuestionDataType;

    /**
     * An absent key leaves false, so a question counts as optional unless the server marks it
     * required.
     */
    @SerializedName("IsRequired")
    private boolean isRequired;

    public String getValidationMessage() {
        return validationMessage;
    }

    public void setValidationMessage(String validationMessage) {
        this.validationMessage = validationMessage;
    }

    public int getRegistrationQuestionId() {
        return registrationQuestionId;
    }

    public void setRegistrationQuestionId(int registrationQuestionId) {
        this.registrationQuestionId = registrationQuestionId;
    }

    public String getRegistrationQuestionCode() {
        return registrationQuestionCode;
    }

    public void setRegistrationQuestionCode(String registrationQuestionCode) {
        this.registrationQuestionCode = registrationQuestionCode;
    }

    public String getRegistrationQuestionName() {
        return registrationQuestionName;
    }

    public void setRegistrationQuestionName(String registrationQuestionName) {
        this.registrationQuestionName = registrationQuestionName;
    }

    public String getRegistrationQuestionDimension() {
        return registrationQuestionDimension;
    }

    public void setRegistrationQuestionDimension(String registrationQuestionDimension) {
        this.registrationQuestionDimension = registrationQuestionDimension;
    }

    public String getRegistrationQuestionDataType() {
        return registrationQuestionDataType;
    }

    public void setRegistrationQuestionDataType(String registrationQuestionDataType) {
        this.registrationQuestionDataType = registrationQuestionDataType;
    }

    /**
     * The getter uses the is- prefix and the setter is setRequired, giving a bean property named
     * "required" rather than "isRequired".
     */
    public boolean isRequired() {
        return isRequired;
    }

    public void setRequired(boolean required) {
        isRequired = required;
    }
}
