/*
 * Opens the gallery screen for a review's photos, starting at the photo that was tapped.
 */
package ru.elvitra.android.listeners;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import ru.elvitra.android.activities.GalleryActivity;
import ru.elvitra.android.models.ReviewPhoto;
import ru.elvitra.android.utils.Constants;

/**
 * ClickListener для фото в элементах списка отзывов
 * 
 */
public class GalleryOnClickListener implements View.OnClickListener {

	private int index;

	private ArrayList<ReviewPhoto> photos;

	public GalleryOnClickListener(int index, ArrayList<ReviewPhoto> photos) {
		this.index = index;
		this.photos = photos;
	}

	@Override
	public void onClick(View v) {
		Intent galleryIntent = new Intent(v.getContext(), GalleryActivity.class);
		// index is the position in photos at which the gallery opens; it must fall within the
		// list.
		galleryIntent.putExtra(Constants.EXTRA_ID, index);
		// ArrayList matches the Serializable overload of putExtra, so every ReviewPhoto must be
		// serializable for the intent to be delivered.
		galleryIntent.putExtra(Constants.EXTRA_DATA, photos);
		v.getContext().startActivity(galleryIntent);
	}

}
