/*
 * Hosts the MapFragment declared in the layout and hands activity results and back presses to it.
 * Back leaves the screen only when the fragment's onBackPressed returns false.
 */
package ru.elvitra.android.activities;

import android.content.Intent;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;

import ru.elvitra.android.R;
import ru.elvitra.android.activities.origin.OriginMenuActivity;
import ru.elvitra.android.fragments.MapFragment;

public class MapActivity extends OriginMenuActivity {
    public MapFragment mapFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FlurryAgent.logEvent("Map");

        setContentView(R.layout.activity_map_layout);

        mapFragment = (MapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes every result on to the fragment, whatever the request code.
        mapFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the press first; a true return means it consumed the press, so the
        // activity stays open.
        if (!mapFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

}
