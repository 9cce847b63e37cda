/*
 * Asks the user to confirm the city nearest to their location. The base class finds that city and
 * wires the OK button. This dialog's other button closes the current activity and opens city
 * selection. show records whether the dialog is on screen, so startChooseCity can also be called
 * without it ever being shown.
 */
package ru.elvitra.android.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.elvitra.android.R;
import ru.elvitra.android.activities.CitySelectionActivity;
import ru.elvitra.android.utils.Constants;

public class CityDialog extends CityOriginDialog {

    private boolean isShowed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_city_layout, null);

        // This has to run before the message is set, because it is what fills nearAgglomeration.
        finishViewCallback(view);

        ((TextView) view.findViewById(R.id.dialogMessageView)).setText(getString(R.string.city_confirm, nearAgglomeration.getName()));

        view.findViewById(R.id.cancelTextView).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startChooseCity(getActivity());
            }

        });

        return view;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        isShowed = true;
    }

    /**
     * Dismisses only when show was called on this instance, then finishes the given activity and
     * opens CitySelectionActivity with EXTRA_FLAG set to true.
     */
    public void startChooseCity(Activity activity) {
        if (isShowed) {
            dismiss();
        }
        activity.finish();
        Intent intent = new Intent(activity, CitySelectionActivity.class);
        intent.putExtra(Constants.EXTRA_FLAG, true);
        activity.startActivity(intent);
    }

}
