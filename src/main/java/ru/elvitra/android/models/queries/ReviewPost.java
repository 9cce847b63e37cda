/*
 * Request body for a review: photo ids wrapped as ReviewPhoto objects, a numeric rating, the
 * review text, an id under "_id", the rating as text and an edit timeout.
 */
package ru.elvitra.android.models.queries;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.elvitra.android.models.ReviewPhoto;

public class ReviewPost {
    private List<ReviewPhoto> photos;
    private int rating;
    private String review;
    @SerializedName("_id")
    private String id;
    private String userRating;
    private String editTimeout;

    public void setEditTimeout(final String editTimeout) {
        this.editTimeout = editTimeout;
    }

    public void setPhotos(final List<String> photos) {
        List<ReviewPhoto> reviewPhotos = new ArrayList<>();
        for (String photoId : photos) {
            reviewPhotos.add(new ReviewPhoto(photoId));
        }
        this.photos = reviewPhotos;
    }

    public void setId(final String id) {
        this.id = id;
    }

    /**
     * A non-null value is also parsed into the int rating, so "4" gives 4. Text that is not an
     * integer throws NumberFormatException, and null leaves rating as it was.
     */
    public void setUserRating(final String userRating) {
        this.userRating = userRating;
        if (userRating != null) {
            rating = Integer.parseInt(userRating);
        }
    }

    public void setReview(final String review) {
        this.review = review;
    }

}
