/*
 * Review list for one object identified by the JSON key _id. Each Review holds a numeric rating,
 * text, a when string, a title, photos, an edit timeout string, a changed flag and its author as
 * the nested User. Gson fills the data from JSON, while setters on Review and User let callers
 * fill or edit entries locally. User.getPicture picks one picture string from either a single
 * picture field or a set of sized pictures.
 */
package ru.elvitra.android.models.answers;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import ru.elvitra.android.models.ReviewPhoto;

public class ReviewsResultExtended implements Serializable {

    private ArrayList<Review> reviews;
    @SerializedName("_id")
    private String id;

    public ArrayList<Review> getReviews() {
        return reviews;
    }

    public String getId() {
        return id;
    }

    /**
     * Single review whose rating is an int, unlike the string rating of UserTimeLine.Item; its id
     * comes from the JSON key _id.
     */
    public class Review implements Serializable{
        private int rating;
        private String review;
        private String when;

        private User user;
        private ArrayList<ReviewPhoto> photos;
        private String editTimeout;
        private boolean changed;

        private String reviewTitle;

        @SerializedName("_id")
        private String id;

        public boolean isChanged() {
            return changed;
        }

        public String getEditTimeout() {
            return editTimeout;
        }

        public ArrayList<ReviewPhoto> getPhotos() {
            return photos;
        }


        public String getReviewTitle() {
            return reviewTitle;
        }

        /**
         * The setters for title, rating, text, when and user allow changing a review after
         * parsing, while id, photos, editTimeout and changed have no setters.
         */
        public void setReviewTitle(String reviewTitle) {
            this.reviewTitle = reviewTitle;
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

        public void setRating(int rating) {
            this.rating = rating;
        }

        public void setReview(String review) {
            this.review = review;
        }

        public void setWhen(String when) {
            this.when = when;
        }

        public void setUser(User user) {
            this.user = user;
        }

        public String getId() {
            return id;
        }
    }
    /**
     * Static nested author model, with an id from the JSON key _id and setters for nearly every
     * field.
     */
    public static class User implements Serializable {
        private String name;
        private String group;
        private String picture;
        /**
         * Inside this file the name User means the nested class, so the other User type's Pictures
         * is written with its full package name.
         */
        private ru.elvitra.android.models.User.Pictures pictures;
        @SerializedName("_id")
        private String id;
        private String shortDescription;
        private String fullDescription;
        /**
         * Counts of the author's ratings and reviews, set either from JSON or through the setters
         * below.
         */
        private int ratingCount;
        private int reviewCount;

        public String getGroup() {
            return group;
        }

        public void setGroup(String group) {
            this.group = group;
        }

        public String getName() {
            return name;
        }

        /**
         * Prefers the single picture string, and otherwise falls back through pictures to big,
         * then medium, then small. With picture null and pictures holding only medium "m", it
         * returns "m"; with both picture and pictures null, it returns null.
         */
        public String getPicture() {
            if (picture != null) {
                return picture;
            } else if (pictures != null){
                if (pictures.getBig() != null){
                    return pictures.getBig();
                }else if (pictures.getMedium() != null){
                    return pictures.getMedium();
                }else {
                    return pictures.getSmall();
                }
            } else {
                return null;
            }
        }

        public String getShortDescription() {
            return shortDescription;
        }

        public String getFullDescription() {
            return fullDescription;
        }

        public ru.elvitra.android.models.User.Pictures getPictures() {
            return pictures;
        }

        public int getRatingCount() {
            return ratingCount;
        }

        public int getReviewCount() {
            return reviewCount;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPicture(String picture) {
            this.picture = picture;
        }

        public void setRatingCount(int ratingCount) {
            this.ratingCount = ratingCount;
        }

        public void setReviewCount(int reviewCount) {
            this.reviewCount = reviewCount;
        }

        public void setShortDescription(String shortDescription) {
            this.shortDescription = shortDescription;
        }

        public void setFullDescription(String fullDescription) {
            this.fullDescription = fullDescription;
        }

        public void setPictures(ru.elvitra.android.models.User.Pictures pictures) {
            this.pictures = pictures;
        }
    }
}
