package com.cydeza.cydeza.models;

import com.google.gson.annotations.SerializedName;

/**
 * Provides the model class for representating profile information.
 */
public class GetProfileInformationModel extends CommonApiResponseModel {

    @SerializedName("ProfileDetail")
    ProfileModel profileDetail;

    public ProfileModel getProfileDetail() {
        return profileDetail;
    }

}
