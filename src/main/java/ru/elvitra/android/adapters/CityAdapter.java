/*
 * Shows the stored cities as a single-choice list with a check mark, and applies the choice only
 * when finish() is called. The constructor takes the starting selection from shared settings, or
 * the first city by ascending id when the saved id is empty. Row taps only change the in-memory
 * selection and redraw. finish() saves the selection, sends two refresh broadcasts and then leaves
 * the screen in one of two ways.
 */
package ru.elvitra.android.adapters;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ru.elvitra.android.R;
import ru.elvitra.android.activities.SectionActivity;
import ru.elvitra.android.activities.origin.OriginMenuActivity;
import ru.elvitra.android.database.CitiesDAO;
import ru.elvitra.android.models.Agglomeration;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.SharedUtils;

public class CityAdapter extends ArrayAdapter<Agglomeration> {

    private Activity activity;
    private String selectedId;
    private boolean isNeedFinishAfterSelect;
    private Agglomeration selectedAgglomeration;

    public CityAdapter(Activity activity, boolean isNeedFinishAfterSelect) {
        super(activity, R.layout.list_item_city);
        this.activity = activity;
        this.isNeedFinishAfterSelect = isNeedFinishAfterSelect;
        selectedId = SharedUtils.getSelectedAgglomeration(activity).getId();
        if (TextUtils.isEmpty(selectedId)) {
            // This fallback needs at least one city in the table, because get(0) on an empty
            // result throws.
            selectedAgglomeration = new CitiesDAO(activity).readAllWithOrder(Agglomeration.COLUMN_ID, Constants.ASC).get(0);
            selectedId = selectedAgglomeration.getId();
        } else {
            selectedAgglomeration = new CitiesDAO(activity).readWhere(Agglomeration.COLUMN_ID, selectedId);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_city, null);
        }
        // The row background depends on position. A lone row gets the single shape; otherwise,
        // with 3 items, positions 0, 1 and 2 get the top, middle and bottom shapes.
        if (getCount() == 1) {
            convertView.setBackgroundResource(R.drawable.item_single);
        } else if (position == 0) {
            convertView.setBackgroundResource(R.drawable.item_top);
        } else if (position == getCount() - 1) {
            convertView.setBackgroundResource(R.drawable.item_bottom);
        } else {
            convertView.setBackgroundResource(R.drawable.item_middle);
        }
        final Agglomeration agglomeration = getItem(position);
        TextView titleView = (TextView) convertView.findViewById(R.id.titleView);
        ImageView selectedView = (ImageView) convertView.findViewById(R.id.selectedView);
        // Exactly the row whose id equals selectedId shows the checked box; every other row,
        // including recycled ones, is reset to unchecked.
        if (selectedId != null && selectedId.equals(agglomeration.getId())) {
            selectedView.setImageResource(R.drawable.checkbox_checked);
        } else {
            selectedView.setImageResource(R.drawable.checkbox);
        }
        titleView.setText(agglomeration.getName());
        // A tap stores nothing yet. It updates selectedId and selectedAgglomeration and calls
        // notifyDataSetChanged so the check mark moves.
        convertView.findViewById(R.id.itemClickView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedId = agglomeration.getId();
                selectedAgglomeration = agglomeration;
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Must run after the user has chosen, since it saves selectedAgglomeration and broadcasts the
     * user refresh and the section list refresh with the city name.
     */
    public void finish() {
        SharedUtils.saveSelectedAgglomeration(getContext(), selectedAgglomeration);
        getContext().sendBroadcast(new Intent(Constants.ACTION_REFRESH_USER));
        Intent intentBroadcastUpdateList = new Intent(Constants.ACTION_REFRESH_SECTION_LIST);
        intentBroadcastUpdateList.putExtra(Constants.EXTRA_DATA, selectedAgglomeration.getName());
        getContext().sendBroadcast(intentBroadcastUpdateList);
        // When the flag is set, the screen opens the near-objects section titled with the city and
        // finishes itself; otherwise it only goes back.
        if (isNeedFinishAfterSelect) {
            Intent intent = new Intent(activity, SectionActivity.class);
            intent.putExtra(Constants.EXTRA_CATEGORY, OriginMenuActivity.CATEGORY_NEAR);
            intent.putExtra(Constants.EXTRA_TITLE, selectedAgglomeration.getName());
            activity.startActivity(intent);
            activity.finish();
        } else {
            activity.onBackPressed();
        }
    }

}
