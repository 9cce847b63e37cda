/*
 * Lists the map markers that share one spot so the user can choose among them. The caller's
 * markers are sorted, those with no category id are skipped, and the rest go into
 * CollisionAdapter. For each row, the adapter reads the display fields from whichever of two
 * payload types the marker carries. It then picks a top, middle or bottom icon by position, shows
 * the distance from the user's location, and binds a listener that opens the detail screen for
 * that item.
 */
package ru.elvitra.android.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import ru.elvitra.android.R;
import ru.elvitra.android.activities.ObjectDetailActivity;
import ru.elvitra.android.models.MapMarker;
import ru.elvitra.android.models.answers.DetailObjectOrigin;
import ru.elvitra.android.models.answers.SectionItem;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.LocationUtils;
import ru.elvitra.android.utils.Utils;
import ru.elvitra.android.utils.ViewUtils;

@SuppressLint("ValidFragment")
public class MapCollisionDialog extends OriginDialog {

    /**
     * The caller's list itself; it is sorted in place when the view is created, so the caller sees
     * the new order.
     */
    private ArrayList<MapMarker> mapMarkers;

    public MapCollisionDialog(ArrayList<MapMarker> mapMarkers) {
        this.mapMarkers = mapMarkers;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_map_collision_layout, null);

        ListView dialogListView = (ListView) view.findViewById(R.id.dialogListView);

        // Relies on MapMarker's natural ordering, and reorders the list that was passed in.
        Collections.sort(mapMarkers);

        CollisionAdapter collisionAdapter = new CollisionAdapter(getActivity());

        // Markers with a null category id are left out, so the adapter's positions and count refer
        // only to the kept markers.
        for (MapMarker mapMarker : mapMarkers)
            if(mapMarker.getCategoryId() != null) collisionAdapter.add(mapMarker);

        dialogListView.setAdapter(collisionAdapter);

        return view;
    }

    private class CollisionAdapter extends ArrayAdapter<MapMarker> {

        public CollisionAdapter(Context context) {
            // The layout id is only passed to the parent; getView inflates the row itself.
            super(context, R.layout.list_item_collision_item);
        }

        @Override
        @SuppressWarnings("all")
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is and only has its content rebound below.
            if(convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_collision_item, null);
            }

            ImageView iconMapView = (ImageView) convertView.findViewById(R.id.iconMapView);
            TextView titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
            TextView ratingTextView = (TextView) convertView.findViewById(R.id.ratingTextView);
            TextView categoryTextView = (TextView) convertView.findViewById(R.id.categoryTextView);
            TextView distanceTextView = (TextView) convertView.findViewById(R.id.distanceTextView);

            String itemName, itemId, itemRating, itemCategoryName, itemPrice, itemFree;
            double itemLat, itemLon;

            // Only SectionItem and DetailObjectOrigin payloads are bound; for any other payload
            // the row is returned without setting text or a listener.
            if(getItem(position).getObjectToSave() instanceof SectionItem) {
                SectionItem sectionItem = (SectionItem) getItem(position).getObjectToSave();

                itemName = sectionItem.getName();
                itemId  = sectionItem.getId();
                itemRating = sectionItem.getRating();
                itemCategoryName = sectionItem.getCategoryName();
                itemPrice = sectionItem.getPrice();
                itemFree = sectionItem.getFree();
                itemLat = sectionItem.getLat();
                itemLon = sectionItem.getLon();
            }
            else if(getItem(position).getObjectToSave() instanceof DetailObjectOrigin) {
                DetailObjectOrigin detailObjectOrigin = (DetailObjectOrigin) getItem(position).getObjectToSave();

                itemName = detailObjectOrigin.getName();
                itemId  = detailObjectOrigin.getId();
                itemRating = detailObjectOrigin.getRating();
                itemCategoryName = detailObjectOrigin.getCategory().getName();
                itemPrice = detailObjectOrigin.getPrice();
                // The boolean is turned into "true" or "false" so that both branches carry a
                // String.
                itemFree = String.valueOf(detailObjectOrigin.isFree());
                itemLat = detailObjectOrigin.getLat();
                itemLon = detailObjectOrigin.getLon();
            }
            else return convertView;

            // With three rows, position 0 gets the top icon, 2 the bottom and 1 the middle. With a
            // single row, position 0 takes the top icon because that check comes first.
            if(position == 0) iconMapView.setImageResource(R.drawable.icon_map_square_top);
            else if(position == (getCount() - 1)) iconMapView.setImageResource(R.drawable.icon_map_square_bottom);
            else iconMapView.setImageResource(R.drawable.icon_map_square_middle);

            titleTextView.setText(itemName);
            ratingTextView.setText(itemRating);
            categoryTextView.setText(itemCategoryName);

            // A row with no price keeps the plain category name. With a price,
            // ViewUtils.setMapCategoryText formats the category with the price and the free value.
            if(itemPrice == null) categoryTextView.setText(itemCategoryName);
            else {
                ViewUtils.setMapCategoryText(getActivity(), itemCategoryName, categoryTextView,
                        itemPrice, itemFree);
            }

            // The user's location is fetched again for every row that is bound.
            Location location = LocationUtils.getUserLocation(getActivity());
            distanceTextView.setText(LocationUtils.getDistanceString(getActivity(), LocationUtils.
                    distanceFrom(location.getLatitude(), location.getLongitude(), itemLat, itemLon)));

            // A new listener per bind captures this row's id and name, so a recycled view opens
            // the item it currently shows.
            convertView.setOnClickListener(new CustomOnClickListener(itemId, itemName));

            return convertView;
        }

        private class CustomOnClickListener implements View.OnClickListener {
            private String itemId, itemName;

            public CustomOnClickListener(String itemId, String itemName) {
                this.itemId = itemId; this.itemName = itemName;
            }

            @Override
            public void onClick(View v) {
                // Closes the dialog, then starts ObjectDetailActivity with the item id as
                // Constants.EXTRA_DATA, passing the name to Utils.startActivity.
                dismiss();
                Intent intent = new Intent(getActivity(), ObjectDetailActivity.class);
                intent.putExtra(Constants.EXTRA_DATA, itemId);
                Utils.startActivity(getActivity(), intent, itemName);
            }
        }
    }
}
