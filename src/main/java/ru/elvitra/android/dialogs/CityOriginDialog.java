/*
 * Base for the city dialogs. finishViewCallback makes the dialog impossible to cancel, searches
 * all stored agglomerations for the one closest to the user's location, and wires an OK button
 * that saves that city and opens the "near" section for it. Subclasses call it from onCreateView
 * before they use nearAgglomeration.
 */
package ru.elvitra.android.dialogs;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import ru.elvitra.android.R;
import ru.elvitra.android.activities.SectionActivity;
import ru.elvitra.android.activities.origin.OriginMenuActivity;
import ru.elvitra.android.database.CitiesDAO;
import ru.elvitra.android.models.Agglomeration;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.LocationUtils;
import ru.elvitra.android.utils.SharedUtils;

public class CityOriginDialog extends OriginDialog {

    /**
     * Stays null until finishViewCallback runs, and stays null if there are no stored
     * agglomerations.
     */
    protected Agglomeration nearAgglomeration;

    protected void finishViewCallback(View view) {
        // The user has to choose one of the buttons; back and tapping outside do not close the
        // dialog.
        setCancelable(false);
        Integer nearDistance = null;
        Location userLocation = LocationUtils.getUserLocation(getActivity());
        for (Agglomeration agglomeration : new CitiesDAO(getActivity()).readAllAsc()) {
            Location cityLocation = new Location(LocationManager.PASSIVE_PROVIDER);
            cityLocation.setLatitude(agglomeration.getLatitude());
            cityLocation.setLongitude(agglomeration.getLongitude());
            // Distance in metres, cut to a whole number, so 1500.9 m counts as 1500.
            int distance = (int) userLocation.distanceTo(cityLocation);
            // The first city always wins because nearDistance starts as null. Later cities replace
            // it only when strictly closer, so on a tie the earlier city stays. For example, 3000
            // then 1200 then 1200 picks the second city.
            if (nearDistance == null || nearDistance > distance) {
                nearDistance = distance;
                nearAgglomeration = agglomeration;
            }
        }

        view.findViewById(R.id.okTextView).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedUtils.saveSelectedAgglomeration(getActivity(), nearAgglomeration);
                dismiss();
                Intent intent = new Intent(getActivity(), SectionActivity.class);
                intent.putExtra(Constants.EXTRA_CATEGORY, OriginMenuActivity.CATEGORY_NEAR);
                // The title is read back from what was just saved, so it is the name of
                // nearAgglomeration.
                intent.putExtra(Constants.EXTRA_TITLE, SharedUtils.getSelectedAgglomeration(v.getContext()).getName());
                startActivity(intent);
                // The current activity finishes after the new one is started, so going back does
                // not return to it.
                getActivity().finish();
            }

        });
    }

}
