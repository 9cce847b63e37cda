/*
 * Opens a chooser of apps that can send an email to a fixed address. A subject is added only when
 * one was given to the constructor.
 */
package ru.elvitra.android.listeners;

import android.content.Intent;
import android.view.View;

import ru.elvitra.android.R;
import ru.elvitra.android.utils.Constants;

public class EmailSendClickListener implements View.OnClickListener {

	private String email;

	/** Тема письма, если задана */
	private String title;

	public EmailSendClickListener(String email) {
		this.email = email;
	}

	public EmailSendClickListener(String email, String title) {
		this.email = email;
		this.title = title;
	}

	@Override
	public void onClick(View v) {
		// Any exception while building or starting the chooser is printed and swallowed, so a
		// failed click leaves the screen unchanged.
		try {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType(Constants.EMAIL_TYPE);
			if (title != null) {
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
			}
			// EXTRA_EMAIL expects an array of recipients, hence the single-element array.
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
			v.getContext().startActivity(Intent.createChooser(emailIntent, v.getContext().getString(R.string.action_send_email)));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
