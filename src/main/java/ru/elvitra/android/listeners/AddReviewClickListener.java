package ru.elvitra.android.listeners;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import ru.elvitra.android.R;
import ru.elvitra.android.activities.AddReviewActivity;
import ru.elvitra.android.activities.AddReviewBlankScreen;
import ru.elvitra.android.activities.ObjectDetailActivity;
import ru.elvitra.android.activities.ReviewsActivity;
import ru.elvitra.android.dialogs.LoginDialog;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.SharedUtils;
import ru.elvitra.android.utils.Utils;

/**
 * ClickListener для кнопки добавления нового отзыва
 * 
 */
public class AddReviewClickListener implements View.OnClickListener {

	private String id;

	private FragmentActivity fragmentActivity;

	private ObjectDetailActivity objectDetailActivity;

	/** Нажатие по кнопке добавления отзыва из списка отзывов */
	private boolean isThroughReviewsList;

	/** Дополнительное условие для перенаправления сразу к фотогалерее телефона  */
	private boolean isAddPhoto;

	/** Нужно ли производить сразу перенаправление в фотогалерею телефона  */
	private boolean isNeedChooseFromGallery;

	/**
	 * This constructor leaves objectDetailActivity null and both flags false, so a click opens
	 * AddReviewActivity directly.
	 */
	public AddReviewClickListener(FragmentActivity fragmentActivity, String id) {
		init(fragmentActivity, id);
	}

	public AddReviewClickListener(boolean isThroughReviewsList, ObjectDetailActivity objectDetailActivity, String id) {
		this.isThroughReviewsList = isThroughReviewsList;
		init(objectDetailActivity, id);
		this.objectDetailActivity = objectDetailActivity;
	}

	public AddReviewClickListener(boolean isThroughReviewsList, boolean isAddPhoto, ObjectDetailActivity objectDetailActivity, String id) {
		this.isAddPhoto = isAddPhoto;
		this.isThroughReviewsList = isThroughReviewsList;
		init(objectDetailActivity, id);
		this.objectDetailActivity = objectDetailActivity;
	}

	private void init(FragmentActivity fragmentActivity, String id) {
		this.fragmentActivity = fragmentActivity;
		this.id = id;
	}

	@Override
	public void onClick(View v) {
		// The actions are hidden before navigating, even when the login dialog is shown instead.
		if (objectDetailActivity != null) {
			objectDetailActivity.hideActionsAndShadow(false);
		}
		// A null user means nobody is logged in.
		if (SharedUtils.getUser(fragmentActivity) != null) {
			// Для кнопки, расположенной не в списке отзывов, запускаем по обычному экран написания отзыва
			if (!isThroughReviewsList) {
				Intent addReviewIntent = new Intent(fragmentActivity, AddReviewActivity.class);
				// В интент AddReviewActivity передаются флаги для пропуска экрана и перехода сразу к фотогалерее
				if (fragmentActivity != null) {
					// The skip and gallery flags are copied from the hosting activity's own intent
					// and default to false.
					addReviewIntent.putExtra(Constants.EXTRA_SKIP_NEXT_SCREEN, fragmentActivity.getIntent().getBooleanExtra(Constants.EXTRA_SKIP_NEXT_SCREEN, false));
					addReviewIntent.putExtra(Constants.EXTRA_CHOOSE_FROM_GALLERY, fragmentActivity.getIntent().getBooleanExtra(Constants.EXTRA_CHOOSE_FROM_GALLERY, false));
				}
				addReviewIntent.putExtra(Constants.EXTRA_DATA, id);
				Utils.startActivityForResult(fragmentActivity, addReviewIntent, fragmentActivity.getString(R.string.action_write_review));
			}
			// Иначе переходим на экран отзывов с параметром extraFlag
			else {
				Intent reviewsIntent = new Intent(fragmentActivity, ReviewsActivity.class);
				reviewsIntent.putExtra(Constants.EXTRA_DATA, id);
				reviewsIntent.putExtra(Constants.EXTRA_FLAG, true);

				// При добавлении фото сразу перенаправляемся к фотогалерее
				if (isAddPhoto) {
					// Перенаправляем на пустой экран добавления отзыва
					reviewsIntent.setClass(fragmentActivity, AddReviewBlankScreen.class);
					reviewsIntent.putExtra(Constants.EXTRA_SKIP_NEXT_SCREEN, true);
					// This stays false unless setChooseFromGallery was called first.
					reviewsIntent.putExtra(Constants.EXTRA_CHOOSE_FROM_GALLERY, isNeedChooseFromGallery);
				}

				Utils.startActivity(fragmentActivity, reviewsIntent, fragmentActivity.getString(R.string.reviews));
			}
		}
		// Выводим диалог логина в том случае, если пользователь не авторизован
		else {
			new LoginDialog(fragmentActivity.getString(R.string.error_need_login_review)).show(fragmentActivity.getSupportFragmentManager(), Constants.TAG_LOGIN_DIALOG);
		}

	}

	/** Метод удаляет skipNextScreen из интента с целью предотвращения дальнейших переходов */
	public void removeSkipNextScreen() {
		if (fragmentActivity != null) {
			// Once the flag is removed, later clicks copy false at the AddReviewActivity branch.
			fragmentActivity.getIntent().removeExtra(Constants.EXTRA_SKIP_NEXT_SCREEN);
		}
	}

	/** Метод включает запуск фотогалереи для телефона */
	public void setChooseFromGallery() {
		this.isNeedChooseFromGallery = true;
	}
}
