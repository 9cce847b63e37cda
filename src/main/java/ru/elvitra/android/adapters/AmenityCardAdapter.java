/*
 * Fills list rows with an amenity icon and name, and turns a tap on a row into a filtered section
 * screen for the given object. The adapter keeps the dialog that shows the list and the object id
 * it was built with. A tap dismisses that dialog, packs the amenity into a filter item and starts
 * the next screen from the hosting activity.
 */
package ru.elvitra.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ru.elvitra.android.R;
import ru.elvitra.android.activities.SectionActivity;
import ru.elvitra.android.activities.origin.OriginMenuActivity;
import ru.elvitra.android.dialogs.AmenitiesDialog;
import ru.elvitra.android.models.answers.SpecificItem;
import ru.elvitra.android.models.database.Amenity;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.Utils;

public class AmenityCardAdapter extends ArrayAdapter<Amenity> {

    private AmenitiesDialog amenitiesDialog;
    private String objectId;

    public AmenityCardAdapter(AmenitiesDialog amenitiesDialog, Context context, String objectId) {
        super(context, R.layout.list_item_card);
        this.amenitiesDialog = amenitiesDialog;
        this.objectId = objectId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating with a null root means no parent layout parameters are applied to the new row;
        // recycled rows are reused as they are.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_card, null);
        }
        final Amenity amenity = getItem(position);
        ImageView logoImageView = (ImageView) convertView.findViewById(R.id.logoImageView);
        TextView titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
        // The icon is looked up by resource name "amenity_<id>". getIdentifier returns 0 when no
        // such drawable exists, and then the row shows no icon, not a recycled row's one.
        int resId = getContext().getResources().getIdentifier(String.format(Constants.AMENITY_FORMAT, amenity.getId()), Constants.RESOURCE_DRAWABLE, getContext().getPackageName());
        logoImageView.setImageResource(resId);
        titleTextView.setText(amenity.getName());
        // The listener is set again on every bind so that a recycled row opens its current
        // amenity, not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amenitiesDialog.dismiss();
                // The cast requires the adapter's context to be an OriginMenuActivity; any other
                // context throws ClassCastException on tap.
                OriginMenuActivity activity = (OriginMenuActivity) getContext();
                Intent intent = new Intent(activity, SectionActivity.class);
                SpecificItem specificItem = new SpecificItem();
                specificItem.setCategory(Constants.PARAMETER_TYPE_AMENITY);
                specificItem.setId(amenity.getId());
                specificItem.setName(amenity.getName());
                intent.putExtra(Constants.EXTRA_OBJECT_ID, objectId);
                intent.putExtra(Constants.EXTRA_SELECTED_FILTER, specificItem);
                intent.putExtra(Constants.EXTRA_TOAST, activity.getString(R.string.toast_filter, amenity.getName()));
                // The screen title comes from the EXTRA_CATEGORY of the intent that started the
                // host activity, with 0 when that extra is absent.
                Utils.startActivity(activity, intent, activity.getTitle(activity.getIntent().getIntExtra(Constants.EXTRA_CATEGORY, 0)));
            }
        });
        // The divider is made visible first because rows are recycled. Only the last row hides it:
        // with 5 items, only position 4 shows no line.
        convertView.findViewById(R.id.lineView).setVisibility(View.VISIBLE);
        if (position == getCount() - 1) {
            convertView.findViewById(R.id.lineView).setVisibility(View.GONE);
        }
        return convertView;
    }

}
