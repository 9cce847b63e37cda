/*
 * Holds a ReviewPost as its single review field.
 */
package ru.elvitra.android.models.queries;

public class ReviewWrapperPost {
    private ReviewPost review;

    public ReviewWrapperPost() {

    }

    /**
     * Clears userRating on the given review object itself, while its parsed int rating keeps its
     * value.
     */
    public ReviewWrapperPost(ReviewPost reviewPost) {
        this.review = reviewPost;
        this.review.setUserRating(null);
    }
}
