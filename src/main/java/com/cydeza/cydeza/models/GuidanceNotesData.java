/*
 * Wraps the "EducationalContent" list; the getter returns null when that key is absent.
 */
package com.cydeza.cydeza.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GuidanceNotesData {

    @SerializedName("EducationalContent")
    private ArrayList<GuidanceNoteModel> guidanceNotes;

    public ArrayList<GuidanceNoteModel> getGuidanceNotes() {
        return guidanceNotes;
    }
}
