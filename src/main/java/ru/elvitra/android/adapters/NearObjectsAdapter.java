/*
 * Lists nearby objects with title, category, distance, rating, an optional price and a preview
 * image, and opens an object's detail screen on tap. Each bind resets the recycled row's price and
 * spacer state before filling it, then attaches a listener that holds that row's object.
 */
package ru.elvitra.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ru.elvitra.android.R;
import ru.elvitra.android.activities.ObjectDetailActivity;
import ru.elvitra.android.models.answers.DetailObjectOrigin;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.LocationUtils;
import ru.elvitra.android.utils.Utils;
import ru.elvitra.android.utils.ViewUtils;

public class NearObjectsAdapter extends ArrayAdapter<DetailObjectOrigin> {

    public NearObjectsAdapter(Context context) {
        super(context, R.layout.list_item_near_object);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating against the parent without attaching it keeps the row's XML layout
            // parameters.
            convertView = inflater.inflate(R.layout.list_item_near_object, parent, false);
        }
        TextView titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
        TextView priceTextView = (TextView) convertView.findViewById(R.id.priceTextView);
        TextView categoryTextView = (TextView) convertView.findViewById(R.id.categoryTextView);
        TextView distanceTextView = (TextView) convertView.findViewById(R.id.distanceTextView);
        TextView ratingTextView = (TextView) convertView.findViewById(R.id.ratingTextView);
        ImageView photoImageView = (ImageView) convertView.findViewById(R.id.previewView);
        ImageView noPhotoImageView = (ImageView) convertView.findViewById(R.id.noPhotoView);
        final DetailObjectOrigin object = getItem(position);
        View spaceView = convertView.findViewById(R.id.categorySpaceView);
        // The spacer and price text are cleared first because a recycled row may still carry the
        // previous object's state.
        spaceView.setVisibility(View.GONE);
        priceTextView.setText(null);
        // Free objects show the "free" string; priced ones show the price with the ruble symbol.
        // An object with a null price that is not free hides the price, which turns on the spacer
        // below.
        if (object.getPrice() != null || object.isFree()) {
            if (!object.isFree()) {
                Utils.setPrice(priceTextView, String.valueOf(object.getPrice()), String.valueOf(object.isFree()), R.drawable.symbol_ruble);
            } else {
                priceTextView.setText(R.string.free);
            }
            priceTextView.setVisibility(View.VISIBLE);
        } else {
            priceTextView.setVisibility(View.GONE);
        }
        if (priceTextView.getVisibility() == View.GONE) {
            spaceView.setVisibility(View.VISIBLE);
        }
        titleTextView.setText(object.getName());
        categoryTextView.setText(object.getCategory().getName());
        // The distance comes from the object's stored meters and is not recomputed from the
        // current location.
        distanceTextView.setText(LocationUtils.getDistanceString(getContext(), object.getDistanceInMeters()));
        ratingTextView.setText(object.getRating());
        // Gets both the photo and the no-photo view, so the helper can choose which to fill for
        // this object and section.
        ViewUtils.loadImage(getContext(), noPhotoImageView, object.getId(), photoImageView, object.getCover(), object.getSection().getSectionId());
        convertView.setOnClickListener(new CustomOnClickListener(getContext(), object));
        return convertView;
    }

    /**
     * Opens the detail screen for its object by id, with the object name as title. Its context
     * must be an Activity for the cast to work.
     */
    private class CustomOnClickListener implements View.OnClickListener {

        private Context context;
        private DetailObjectOrigin detailObjectOrigin;

        public CustomOnClickListener(Context context, DetailObjectOrigin object) {
            this.context = context;
            this.detailObjectOrigin = object;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, ObjectDetailActivity.class);
            intent.putExtra(Constants.EXTRA_DATA, detailObjectOrigin.getId());
            Utils.startActivity((Activity) context, intent, detailObjectOrigin.getName());
        }

    }

}
