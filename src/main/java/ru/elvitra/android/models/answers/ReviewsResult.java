/*
 * Reviews answer read by Gson: a list of reviews, each with an id from _id, a rating, its text, a
 * when string, its author, its photos and a changed flag. The nested User adds nothing to the
 * reviews-answer user, so both answers map authors in the same way.
 */
package ru.elvitra.android.models.answers;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import ru.elvitra.android.models.ReviewPhoto;

/**
 * Reviews as they come inside a place: its top review, and the authors of guides.
 */
public class ReviewsResult implements Serializable {
    private ArrayList<Review> reviews;

    public ArrayList<Review> getReviews() {
        return reviews;
    }

    public static class Review implements Serializable {
        @SerializedName("_id")
        private String id;
        private int rating;
        private String review;
        /**
         * Kept as the server's text, not parsed into a date.
         */
        private String when;
        private User user;
        private ArrayList<ReviewPhoto> photos;
        private boolean changed;

        public String getId() {
            return id;
        }

        public int getRating() {
            return rating;
        }

        public String getReview() {
            return review;
        }

        public String getWhen() {
            return when;
        }

        public User getUser() {
            return user;
        }

        public ArrayList<ReviewPhoto> getPhotos() {
            return photos;
        }

        public boolean isChanged() {
            return changed;
        }
    }

    /**
     * The same user as in a reviews answer.
     */
    public static class User extends ReviewsResultExtended.User {
    }
}
