/*
 * Shows a list of amenity cards for one detail object. The creating constructor stores the object
 * id and the amenity ids in the fragment arguments. When the view is built, each id is looked up
 * through AmenityDAO and the matching records are put into an AmenityCardAdapter.
 */
package ru.elvitra.android.dialogs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import ru.elvitra.android.R;
import ru.elvitra.android.adapters.AmenityCardAdapter;
import ru.elvitra.android.database.AmenityDAO;
import ru.elvitra.android.models.database.Amenity;
import ru.elvitra.android.utils.Constants;

@SuppressLint("ValidFragment")
public class AmenitiesDialog extends OriginDialog {

    private List<String> amenities;
    private String detailObjectId;

    /** The framework recreates a restored dialog through this one; the arguments hold its data. */
    public AmenitiesDialog() {
    }

    /**
     * Data goes into the arguments rather than fields, so it survives when the dialog is rebuilt
     * through the no-argument constructor.
     */
    public AmenitiesDialog(String detailObjectId, List<String> amenities) {
        Bundle arguments = new Bundle();
        arguments.putString(Constants.EXTRA_ID, detailObjectId);
        // The list is copied into an ArrayList because putStringArrayList takes only that type.
        arguments.putStringArrayList(Constants.EXTRA_ARRAY, new ArrayList<>(amenities));
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        detailObjectId = getArguments().getString(Constants.EXTRA_ID);
        amenities = getArguments().getStringArrayList(Constants.EXTRA_ARRAY);
        View view = inflater.inflate(R.layout.dialog_amenities_layout, null);

        ListView amenitiesListView = (ListView) view.findViewById(R.id.amenitiesListView);

        AmenityDAO amenityDAO = new AmenityDAO(getActivity());

        AmenityCardAdapter amenityCardAdapter = new AmenityCardAdapter(this, getActivity(), detailObjectId);
        // Cards follow the order of the ids. An id with no matching row is skipped, so two known
        // ids out of three give two cards.
        for (String amenityId : amenities) {
            Amenity amenity = amenityDAO.readWhere(Amenity.COLUMN_ID, amenityId);
            if (amenity != null) {
                amenityCardAdapter.add(amenity);
            }
        }

        amenitiesListView.setAdapter(amenityCardAdapter);

        return view;
    }

}
