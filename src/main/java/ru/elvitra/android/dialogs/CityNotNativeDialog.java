/*
 * Tells the user that the nearest city differs from the one they saved, naming both. OK, wired in
 * the base class, saves the nearest city. The other button keeps the saved city and opens the
 * "near" section titled with it. Both paths finish the current activity.
 */
package ru.elvitra.android.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.elvitra.android.R;
import ru.elvitra.android.activities.SectionActivity;
import ru.elvitra.android.activities.origin.OriginMenuActivity;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.SharedUtils;

public class CityNotNativeDialog extends CityOriginDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_city_not_native_layout, null);

        // Has to run before the message is built, because it fills nearAgglomeration.
        finishViewCallback(view);

        ((TextView) view.findViewById(R.id.dialogMessageView)).setText(getString(R.string.dialog_city_choose,
                SharedUtils.getSelectedAgglomeration(getActivity()).getName(), nearAgglomeration.getName()));

        view.findViewById(R.id.cancelTextView).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The saved agglomeration is left as it is; only the nearest one found is ignored.
                dismiss();
                Intent intent = new Intent(getActivity(), SectionActivity.class);
                intent.putExtra(Constants.EXTRA_CATEGORY, OriginMenuActivity.CATEGORY_NEAR);
                intent.putExtra(Constants.EXTRA_TITLE, SharedUtils.getSelectedAgglomeration(v.getContext()).getName());
                startActivity(intent);
                getActivity().finish();
            }

        });

        return view;
    }

}
