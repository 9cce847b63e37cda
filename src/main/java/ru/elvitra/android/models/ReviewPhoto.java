/*
 * Holds one review photo: its id, which is set at construction and can be replaced, plus preview
 * images and scaled versions. The previews and scaled versions stay null until their setters are
 * called.
 */
package ru.elvitra.android.models;

import java.io.Serializable;
import java.util.ArrayList;

import ru.elvitra.android.models.answers.ReviewScaledPhotos;

public class ReviewPhoto implements Serializable {
    private ArrayList<ReviewPhotoPreview> previews;
    private ReviewScaledPhotos scaled;
    private String url;
    private String id;

    public ReviewScaledPhotos getScaled() {
        return scaled;
    }

    public void setScaled(ReviewScaledPhotos scaled) {
        this.scaled = scaled;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPreviews(ArrayList<ReviewPhotoPreview> previews) {
        this.previews = previews;
    }

    public ArrayList<ReviewPhotoPreview> getPreviews() {
        return previews;
    }

    public String getId() {
        return id;
    }

    public ReviewPhoto(String id) {
        this.id = id;
    }


}
