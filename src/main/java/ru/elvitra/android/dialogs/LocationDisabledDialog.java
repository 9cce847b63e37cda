/*
 * Tells the user that location is turned off. One button just closes the dialog, and the other
 * opens system settings. It opens the location source screen when a handler for it exists,
 * otherwise the general settings screen, and otherwise nothing.
 */
package ru.elvitra.android.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.elvitra.android.R;
import ru.elvitra.android.utils.Utils;

public class LocationDisabledDialog extends OriginDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_location_disabled, null);

        view.findViewById(R.id.cancelTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        view.findViewById(R.id.settingsTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The dialog is dismissed before settings open, so it is gone when the user
                    // returns.
                    dismiss();
                    // Checks each intent before starting it, so the dialog does not fire an intent
                    // that nothing handles. Any exception is caught and printed, leaving the
                    // current screen as it is.
                    if (Utils.isIntentAvailable(getActivity(), Settings.ACTION_LOCATION_SOURCE_SETTINGS)) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    } else if (Utils.isIntentAvailable(getActivity(), Settings.ACTION_SETTINGS)) {
                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return view;
    }

}
