/*
 * Account and profile lists shared by the food-profile edit requests. The constructor starts both
 * as empty lists.
 */
package com.cydeza.cydeza.models;

import java.util.ArrayList;

public class BaseModelEditFoodProfile {

    public BaseModelEditFoodProfile() {
        Account = new ArrayList<AccountModel>();
        Profile = new ArrayList<com.cydeza.cydeza.models.Profile>();
    }

    public ArrayList<AccountModel> Account;

    public ArrayList<Profile> Profile;
}
