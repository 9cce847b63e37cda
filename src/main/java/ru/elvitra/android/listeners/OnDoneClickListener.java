/*
 * Finishes the activity with RESULT_OK and the given intent when the done button is clicked.
 */
package ru.elvitra.android.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import ru.elvitra.android.utils.Constants;

/**
 * Этот Listener устанавливается для Done ActionButton'а
 * 
 */
public class OnDoneClickListener implements View.OnClickListener {
	
	private Activity activity;
	
	private Intent intent;
	
	public OnDoneClickListener(Activity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	@Override
	public void onClick(View v) {
		// Copies the category id the activity was started with into the result, or 0 when that
		// extra is absent. The same intent object is modified on every click.
		intent.putExtra(Constants.EXTRA_CATEGORY_ID, activity.getIntent().getIntExtra(Constants.EXTRA_CATEGORY_ID, 0));
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

}
