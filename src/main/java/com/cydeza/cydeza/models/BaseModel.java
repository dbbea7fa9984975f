/*
 * Base for models; validateString returns the default for null, empty, or the literal text "null".
 */
package com.cydeza.cydeza.models;

public class BaseModel
{

    BaseModel() {

    }

    public String validateString(String value, String defaultValue){

        return (value==null||value.equals("null")||value.isEmpty())? defaultValue: value;
    }
}
