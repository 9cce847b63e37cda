/*
 * Offers two ways to add a photo: take one, or pick one from the gallery. Built with an
 * ObjectDetailActivity and an id, each button dismisses the dialog and starts an
 * AddReviewClickListener flow for that object. Built with two click listeners, the buttons use
 * those instead. Each button picks its behaviour on its own when the view is created.
 */
package ru.elvitra.android.dialogs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.elvitra.android.R;
import ru.elvitra.android.activities.ObjectDetailActivity;
import ru.elvitra.android.listeners.AddReviewClickListener;

@SuppressLint("ValidFragment")
public class ChoosePhotoSourceDialog extends OriginDialog {

    private View.OnClickListener customPhotoButtonListener;
    private View.OnClickListener customGalleryButtonListener;
    private ObjectDetailActivity objectDetailActivity;
    private String id;

    public ChoosePhotoSourceDialog(ObjectDetailActivity objectDetailActivity, String id) {
        this.objectDetailActivity = objectDetailActivity;
        this.id = id;
    }

    public ChoosePhotoSourceDialog(View.OnClickListener customPhotoButtonListener, View.OnClickListener customGalleryButtonListener) {
        this.customPhotoButtonListener = customPhotoButtonListener;
        this.customGalleryButtonListener = customGalleryButtonListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_choose_source, null);

        // The default handler is used only when no custom listener was given and both the activity
        // and a non-empty id exist. Otherwise the custom listener is set, and it can be null,
        // which leaves the button with no click action.
        if (customPhotoButtonListener == null && objectDetailActivity != null && !TextUtils.isEmpty(id)) {
            view.findViewById(R.id.addPhotoButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the review flow starts, so it does not stay on top
                    // of what that flow opens.
                    ChoosePhotoSourceDialog.this.dismiss();
                    new AddReviewClickListener(true, true, objectDetailActivity, id).onClick(v);
                }
            });
        } else {
            view.findViewById(R.id.addPhotoButton).setOnClickListener(customPhotoButtonListener);
        }
        if (customGalleryButtonListener == null && objectDetailActivity != null && !TextUtils.isEmpty(id)) {
            view.findViewById(R.id.addGalleryPhoto).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChoosePhotoSourceDialog.this.dismiss();
                    AddReviewClickListener addReviewClickListener = new AddReviewClickListener(true, true, objectDetailActivity, id);
                    // Switches the same listener to gallery mode before the click is forwarded, so
                    // the one listener type covers both buttons.
                    addReviewClickListener.setChooseFromGallery();
                    addReviewClickListener.onClick(v);
                }
            });
        } else {
            view.findViewById(R.id.addGalleryPhoto).setOnClickListener(customGalleryButtonListener);
        }

        return view;
    }

}
