/*
 * Opens the detail screen of a child object when its row is clicked. The child's id goes in as
 * EXTRA_DATA, and its name is passed to Utils.startActivity as the title argument.
 */
package ru.elvitra.android.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import ru.elvitra.android.activities.ObjectDetailActivity;
import ru.elvitra.android.models.answers.DetailChildren;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.Utils;

public class ChildClickListener implements View.OnClickListener {

	private DetailChildren detailChildren;

	private Context context;

	public ChildClickListener(DetailChildren detailChildren, Context context) {
		this.detailChildren = detailChildren;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(context, ObjectDetailActivity.class);
		intent.putExtra(Constants.EXTRA_DATA, detailChildren.getId());
		// The stored context is cast to Activity. The listener must therefore be built with an
		// Activity context, or this cast throws ClassCastException.
		Utils.startActivity((Activity) context, intent, detailChildren.getName());
	}

}
