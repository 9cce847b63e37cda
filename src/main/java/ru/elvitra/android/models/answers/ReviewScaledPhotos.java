/*
 * Holds the small, medium and large URLs of one review photo; each size has a getter and a setter
 * and stays null until it is set or read.
 */
package ru.elvitra.android.models.answers;

import java.io.Serializable;

/**
 * The URLs of one review photo in three sizes.
 */
public class ReviewScaledPhotos implements Serializable {
    private String small;
    private String medium;
    private String large;

    public String getSmall() {
        return small;
    }

    public void setSmall(String small) {
        this.small = small;
    }

    public String getMedium() {
        return medium;
    }

    public void setMedium(String medium) {
        this.medium = medium;
    }

    public String getLarge() {
        return large;
    }

    public void setLarge(String large) {
        this.large = large;
    }
}
