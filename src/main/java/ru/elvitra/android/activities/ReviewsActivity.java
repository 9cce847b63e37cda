/*
 * Hosts the ReviewsFragment declared in the layout and forwards every activity result to it.
 */
package ru.elvitra.android.activities;

import android.content.Intent;
import android.os.Bundle;

import ru.elvitra.android.R;
import ru.elvitra.android.activities.origin.OriginMenuActivity;
import ru.elvitra.android.fragments.ReviewsFragment;

public class ReviewsActivity extends OriginMenuActivity {
    private ReviewsFragment reviewsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reviews_layout);

        reviewsFragment = (ReviewsFragment) getSupportFragmentManager().findFragmentById(R.id.reviewsFragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Forwarded whatever the request code, so the fragment receives results of the activities
        // it launches.
        reviewsFragment.onActivityResult(requestCode, resultCode, intent);
    }
}
