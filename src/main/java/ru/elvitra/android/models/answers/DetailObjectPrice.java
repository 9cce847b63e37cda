/*
 * Price entry of a place: a name, flags read from the JSON keys free and main, and an integer
 * from/to pair. Absent keys leave false or zero, and getters return the values as read.
 */
package ru.elvitra.android.models.answers;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DetailObjectPrice implements Serializable {
    private String name;
    @SerializedName("free")
    private boolean isFree;
    @SerializedName("main")
    private boolean isMain;
    private int from;
    private int to;

    public String getName() {
        return name;
    }

    public boolean isFree() {
        return isFree;
    }

    public boolean isMain() {
        return isMain;
    }

    public int getFrom() {
        return from;
    }

    public int getTo() {
        return to;
    }
}
