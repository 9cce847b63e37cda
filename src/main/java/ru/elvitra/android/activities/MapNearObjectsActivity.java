/*
 * Shows the near-objects map layout; all content comes from that layout, with OriginMenuActivity
 * providing the screen behaviour.
 */
package ru.elvitra.android.activities;

import android.os.Bundle;

import ru.elvitra.android.R;
import ru.elvitra.android.activities.origin.OriginMenuActivity;

public class MapNearObjectsActivity extends OriginMenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map_near_objects_layout);
    }

}
