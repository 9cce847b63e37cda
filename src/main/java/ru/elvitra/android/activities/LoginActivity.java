/*
 * Shows the login screen from its layout, and closes itself whenever a result arrives with
 * RESULT_OK, whatever its request code, so the user is returned to the screen that opened login.
 */
package ru.elvitra.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import ru.elvitra.android.R;
import ru.elvitra.android.activities.origin.OriginMenuActivity;

/**
 * Hosts LoginFragment. Closes once a sign-in, registration or social sign-in it started succeeds.
 */
public class LoginActivity extends OriginMenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_layout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled or failed result leaves the login screen open.
        if (resultCode == Activity.RESULT_OK) {
            finish();
        }
    }
}
