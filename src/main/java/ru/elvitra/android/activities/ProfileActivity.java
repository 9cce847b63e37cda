/*
 * Logs a Profile event, shows the profile layout and reports itself to OriginMenuActivity as a
 * profile activity through isProfileActivity.
 */
package ru.elvitra.android.activities;

import android.os.Bundle;

import com.flurry.android.FlurryAgent;

import ru.elvitra.android.R;
import ru.elvitra.android.activities.origin.OriginMenuActivity;

public class ProfileActivity extends OriginMenuActivity {

    @Override
    protected boolean isProfileActivity() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FlurryAgent.logEvent("Profile");

        setContentView(R.layout.activity_profile_layout);
    }

}
