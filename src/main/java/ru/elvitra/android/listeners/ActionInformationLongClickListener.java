/*
 * Shows an action's name in a short toast placed under the long-pressed action button.
 */
package ru.elvitra.android.listeners;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class ActionInformationLongClickListener implements View.OnLongClickListener {

	private int actionTextResource;

	public ActionInformationLongClickListener(int actionTextResource) {
		this.actionTextResource = actionTextResource;
	}

	@SuppressLint("RtlHardcoded")
	@Override
	public boolean onLongClick(View v) {
		Toast toast = Toast.makeText(v.getContext().getApplicationContext(), actionTextResource, Toast.LENGTH_SHORT);
        // getLeft and getBottom are relative to the view's parent. With TOP|LEFT gravity, the
        // toast is offset to sit just below the button.
        toast.setGravity(Gravity.TOP | Gravity.LEFT, v.getLeft(), v.getBottom());
        toast.show();
		// Returning true consumes the long press, so no click follows it.
		return true;
	}

}
