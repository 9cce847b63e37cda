/*
 * Groups a parent DetailChildren with its child places. The JSON key children fills the list that
 * getChildrens returns as stored, or null when the key is absent.
 */
package ru.elvitra.android.models.answers;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class DetailComplex implements Serializable {
    @SerializedName("children")
    private ArrayList<DetailChildren> childrens;
    private DetailChildren parent;

    public ArrayList<DetailChildren> getChildrens() {
        return childrens;
    }

    public DetailChildren getParent() {
        return parent;
    }
}
