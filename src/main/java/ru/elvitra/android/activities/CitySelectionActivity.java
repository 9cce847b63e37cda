/*
 * Shows the city selection layout and sets the header title from the choose_city string in
 * onPostCreate, after the parent class has run its own post-create step.
 */
package ru.elvitra.android.activities;

import android.os.Bundle;

import ru.elvitra.android.R;
import ru.elvitra.android.activities.origin.OriginMenuActivity;

public class CitySelectionActivity extends OriginMenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_city_selection_layout);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        setHeaderTitle(getString(R.string.choose_city));
    }
}
