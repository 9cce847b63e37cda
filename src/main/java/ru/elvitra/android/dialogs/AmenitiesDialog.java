package ru.elvitra.android.dialogs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import ru.elvitra.android.R;
import ru.elvitra.android.adapters.AmenityCardAdapter;
import ru.elvitra.android.database.AmenityDAO;
import ru.elvitra.android.models.database.Amenity;

/**
 * The constructor takes arguments, so the ValidFragment lint check is suppressed.
 */
@SuppressLint("ValidFragment")
public class AmenitiesDialog extends OriginDialog {

    private List<String> amenities;
    private String detailObjectId;

    public AmenitiesDialog(String detailObjectId, List<String> amenities) {
        this.detailObjectId = detailObjectId;
        this.amenities = amenities;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_amenities_layout, null);

        ListView amenitiesListView = (ListView) view.findViewById(R.id.amenitiesListView);

        AmenityDAO amenityDAO = new AmenityDAO(getActivity());

        AmenityCardAdapter amenityCardAdapter = new AmenityCardAdapter(this, getActivity(), detailObjectId);
        // Ids with no matching row are skipped; the rest keep the order of the given list.
        for (String amenityId : amenities) {
            Amenity amenity = amenityDAO.readWhere("id", amenityId);
            if (amenity != null) {
                amenityCardAdapter.add(amenity);
            }
        }

        amenitiesListView.setAdapter(amenityCardAdapter);

        return view;
    }

}
