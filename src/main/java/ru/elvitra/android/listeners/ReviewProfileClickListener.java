/*
 * Opens the profile screen of a review's author when the author's name is clicked. The user id
 * goes in as EXTRA_ID, the GuideAuthor as EXTRA_DATA, and the user name is passed as the title
 * argument.
 */
package ru.elvitra.android.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import ru.elvitra.android.activities.ProfileActivity;
import ru.elvitra.android.models.database.GuideAuthor;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.Utils;

/**
 * ClickListener для названия пользователя в элементах ленты отзывов
 * 
 */
public class ReviewProfileClickListener implements View.OnClickListener {

	private GuideAuthor guideAuthor;

	private String userId;

	private String userName;

	public ReviewProfileClickListener(String userId, String userName, GuideAuthor guideAuthor) {
		this.userId = userId;
		this.userName = userName;
		this.guideAuthor = guideAuthor;
	}

	@Override
	public void onClick(View v) {
		Intent profileIntent = new Intent(v.getContext(), ProfileActivity.class);
		profileIntent.putExtra(Constants.EXTRA_ID, userId);
		profileIntent.putExtra(Constants.EXTRA_DATA, guideAuthor);
		// The view's context is cast to Activity, so the clicked view must have been inflated with
		// an Activity context, or the cast throws ClassCastException.
		Utils.startActivity((Activity) v.getContext(), profileIntent, userName);
	}

}
