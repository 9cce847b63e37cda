/*
 * Asks the user to rate the app on a five-star row. One to three stars open an email to support
 * and four or five open the store page, both through a chooser. There are also "later" and "close"
 * buttons. Each button sets isUserInteracted before it dismisses, and onDismiss uses that flag to
 * postpone the prompt only when the dialog went away some other way.
 */
package ru.elvitra.android.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.elvitra.android.R;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.SharedUtils;

public class AppRaterDialog extends OriginDialog {

    /**
     * Stays false unless a button was used, for example when the dialog is dismissed with back or
     * by tapping outside.
     */
    private boolean isUserInteracted;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_app_rater_layout, null);

        // Low ratings go to email and high ratings to the store, but both also block future
        // prompts.
        view.findViewById(R.id.appRaterStar1).setOnClickListener(new AppRaterEmailOnClickListener());
        view.findViewById(R.id.appRaterStar2).setOnClickListener(new AppRaterEmailOnClickListener());
        view.findViewById(R.id.appRaterStar3).setOnClickListener(new AppRaterEmailOnClickListener());
        view.findViewById(R.id.appRaterStar4).setOnClickListener(new AppRaterStoreOnClickListener());
        view.findViewById(R.id.appRaterStar5).setOnClickListener(new AppRaterStoreOnClickListener());

        view.findViewById(R.id.appRaterLater).setOnClickListener(new AppRaterLaterOnClickListener());

        view.findViewById(R.id.appRaterClose).setOnClickListener(new AppRaterCloseOnClickListener());

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Treats a dismissal without a button the same as the "later" button.
        if (!isUserInteracted) {
            SharedUtils.laterAppRater(getActivity());
        }
    }

    private class AppRaterCloseOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            isUserInteracted = true;
            // Blocks future prompts before dismissing. Because isUserInteracted is set first,
            // onDismiss does not postpone the prompt again.
            SharedUtils.blockAppRater(v.getContext());
            dismiss();
        }

    }

    private class AppRaterLaterOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            isUserInteracted = true;
            // Postpones the prompt directly. The flag stops onDismiss from calling laterAppRater a
            // second time.
            SharedUtils.laterAppRater(v.getContext());
            dismiss();
        }

    }

    private class AppRaterStoreOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            isUserInteracted = true;
            // Blocking comes before the store is opened, so future prompts are off even if the
            // chooser is cancelled.
            SharedUtils.blockAppRater(v.getContext());
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(v.getContext().getString(R.string.app_market_uri)));
            v.getContext().startActivity(Intent.createChooser(browserIntent, v.getContext().getString(R.string.open_in)));
            dismiss();
        }

    }

    private class AppRaterEmailOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            isUserInteracted = true;
            SharedUtils.blockAppRater(v.getContext());
            // A mailto URI built from parts, with the support address from resources, starts a
            // message to that address through ACTION_SENDTO.
            final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    Constants.MAIL_TO, v.getContext().getString(R.string.app_support_address), null));
            v.getContext().startActivity(Intent.createChooser(emailIntent, v.getContext().getString(R.string.open_in)));
            dismiss();
        }

    }

}
