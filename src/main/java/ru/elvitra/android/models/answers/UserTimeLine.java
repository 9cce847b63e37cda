/*
 * A user's timeline as a list of Items. Each Item is a review with an id from the JSON key _id,
 * text, a when string, a rating, the reviewed place as a SectionItem, a changed flag and photos.
 * All members are getters over parsed data.
 */
package ru.elvitra.android.models.answers;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.elvitra.android.models.ReviewPhoto;

public class UserTimeLine implements Serializable {
    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }

    public class Item implements Serializable {
        @SerializedName("_id")
        private String id;
        private String review;
        private String when;
        /**
         * The rating is a string here, unlike the int in ReviewsResultExtended.Review.
         */
        private String rating;
        private SectionItem object;

        private boolean changed;
        private ArrayList<ReviewPhoto> photos;

        public boolean isChanged() {
            return changed;
        }

        public ArrayList<ReviewPhoto> getPhotos() {
            return photos;
        }

        public String getReview() {
            return review;
        }

        public String getWhen() {
            return when;
        }

        public String getId() {
            return id;
        }

        public SectionItem getObject() {
            return object;
        }

        public String getRating() {
            return rating;
        }
    }
}
