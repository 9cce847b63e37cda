/*
 * Shows the sign-in screen: after the base activity's setup it only inflates the sign-in layout.
 */
package ru.elvitra.android.activities;

import android.os.Bundle;

import ru.elvitra.android.R;
import ru.elvitra.android.activities.origin.OriginMenuActivity;

/**
 * Hosts SignInFragment.
 */
public class SignInActivity extends OriginMenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_in_layout);
    }
}
