/*
 * Pass-through screen: it shows a plain black view, finishes itself and opens ReviewsActivity with
 * the extras of the intent that started it.
 */
package ru.elvitra.android.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import ru.elvitra.android.activities.origin.OriginActivity;

public class AddReviewBlankScreen extends OriginActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View v = new View(this);
        v.setBackgroundColor(Color.BLACK);
        this.setContentView(v);

        // finish only marks this activity to close, so the start request below still runs.
        finish();
        Intent intent = new Intent(this, ReviewsActivity.class);
        intent.putExtras(getIntent());
        startActivity(intent);
    }
}
