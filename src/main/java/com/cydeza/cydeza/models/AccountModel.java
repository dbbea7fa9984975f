package com.cydeza.cydeza.models;

/**
 * Account model to represent account identifier.
 */

public class AccountModel {

    public String AccountID;

}
