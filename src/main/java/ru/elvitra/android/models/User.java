/*
 * Describes a user read from the server by Gson and passed between screens as a Serializable. The
 * id comes from the JSON field _id. The picture is resolved on each read from either the single
 * picture field or the nested set of sizes, through Pictures.pick, which other models share.
 */
package ru.elvitra.android.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A user as the server gives it. The token is never in the answer: it is set after sign-in.
 */
public class User implements Serializable {
    @SerializedName("_id")
    private String id;
    private String token;
    private String name;
    private String email;
    private String picture;
    private Pictures pictures;
    /**
     * The stored own user has no group, so it is empty rather than null.
     */
    private String group = "";
    private int ratingCount;
    private int reviewCount;
    /**
     * No empty default is set, so this may be null when the answer has no bookmarks.
     */
    private List<String> bookmarks;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPicture() {
        // When picture is set, the sizes are never consulted.
        return Pictures.pick(picture, pictures);
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getGroup() {
        return group;
    }

    public int getRatingCount() {
        return ratingCount;
    }

    public void setRatingCount(int ratingCount) {
        this.ratingCount = ratingCount;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public void setReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
    }

    public List<String> getBookmarks() {
        return bookmarks;
    }

    public void setBookmarks(List<String> bookmarks) {
        this.bookmarks = bookmarks;
    }

    public static class Pictures implements Serializable {
        private String big;
        private String medium;
        private String small;

        public String getBig() {
            return big;
        }

        public String getMedium() {
            return medium;
        }

        public String getSmall() {
            return small;
        }

        /**
         * Picks the picture, else the big, medium and small sizes of the pictures.
         */
        public static String pick(String picture, Pictures pictures) {
            // Worked case: with picture null, big null and medium set, it returns medium; with all
            // three sizes null it returns null, as it does when both arguments are null.
            if (picture != null || pictures == null) {
                return picture;
            } else if (pictures.getBig() != null) {
                return pictures.getBig();
            } else if (pictures.getMedium() != null) {
                return pictures.getMedium();
            }
            // Reached only with non-null pictures whose big and medium are null; small may itself
            // be null.
            return pictures.getSmall();
        }
    }
}
