/*
 * Runs the parent menu activity's creation and then shows the add-review layout, with no behaviour
 * of its own.
 */
package ru.elvitra.android.activities;

import android.os.Bundle;

import ru.elvitra.android.R;
import ru.elvitra.android.activities.origin.OriginMenuActivity;

public class AddReviewActivity extends OriginMenuActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_review_layout);
    }
}
