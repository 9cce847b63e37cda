/*
 * When the view is clicked, passes the stored phone number to Utils.makeDial with the clicked
 * view's context.
 */
package ru.elvitra.android.listeners;

import android.view.View;

import ru.elvitra.android.utils.Utils;

public class PhoneClickListener implements View.OnClickListener {

	private String phoneNumber;

	public PhoneClickListener(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	@Override
	public void onClick(View v) {
		Utils.makeDial(v.getContext(), phoneNumber);
	}

}
