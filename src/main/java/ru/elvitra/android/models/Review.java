package ru.elvitra.android.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A review being written or edited. id is the place's id, reviewId the edited review's id (empty
 * for a new review). images holds local file paths or already uploaded photo URLs.
 */
public class Review implements Serializable {
    private String id;
    private String reviewId;
    private String message;
    private int rating;
    private List<String> images = new ArrayList<String>();
    private String editTimeout;
    private boolean isEditReview;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReviewId() {
        return reviewId;
    }

    public void setReviewId(String reviewId) {
        this.reviewId = reviewId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public String getEditTimeout() {
        return editTimeout;
    }

    public void setEditTimeout(String editTimeout) {
        this.editTimeout = editTimeout;
    }

    public boolean isEditReview() {
        return isEditReview;
    }

    public void setIsEditReview(boolean isEditReview) {
        this.isEditReview = isEditReview;
    }
}
