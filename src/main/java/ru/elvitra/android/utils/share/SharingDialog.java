/*
 * Shows a dialog listing the activities that answer ACTION_SEND for a given MIME type. Both
 * constructors build the intent at once, so putExtra works before the dialog is shown. onCreate
 * queries the package manager and fills a SharingAdapter. It then attaches the adapter to the
 * ListView with id android.R.id.list inside backgroundLayout. The adapter starts this same intent
 * object on a tap, so extras must be put before a row is chosen.
 */
package ru.elvitra.android.utils.share;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.ListView;

import java.util.List;

import ru.elvitra.android.utils.share.model.AppModel;

public class SharingDialog extends Dialog {
	private List<ResolveInfo> listOfApps;
	private int backgroundLayout;
	private Context context;
	private int listItem;
	private Intent intent;

	public SharingDialog(Context context, String type, int backgroundLayout, int listItem) {
		super(context);
		this.context = context;
		this.backgroundLayout = backgroundLayout;
		this.listItem = listItem;
		intentInit(type);
	}

	public SharingDialog(Context context, int theme, String type, int backgroundLayout, int listItem) {
		super(context, theme);
		this.context = context;
		this.backgroundLayout = backgroundLayout;
		this.listItem = listItem;
		intentInit(type);
	}

	/**
	 * The type string, such as SharingTypes.TYPE_TEXT, sets the intent's MIME type, which decides
	 * which activities the query below returns.
	 */
	private void intentInit(String type) {
		intent = new Intent(Intent.ACTION_SEND);
		intent.setType(type);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(backgroundLayout);
		setCanceledOnTouchOutside(true);

		ListView listView = (ListView) findViewById(android.R.id.list);
		PackageManager packageManager = context.getPackageManager();

		// With no matching activity the list is empty and the dialog shows no rows.
		listOfApps = packageManager.queryIntentActivities(intent, 0);

		SharingAdapter sharingAdapter = new SharingAdapter(this, listOfApps, intent, context, listItem);

		// Items are added in listOfApps order, which the adapter relies on to map a row position
		// back to its ResolveInfo.
		for (ResolveInfo resolveInfo : listOfApps) {
			AppModel appItem = new AppModel();

			appItem.setIcon(resolveInfo.loadIcon(packageManager));
			appItem.setName(String.valueOf(resolveInfo.loadLabel(packageManager)));

			sharingAdapter.add(appItem);
		}

		listView.setAdapter(sharingAdapter);
	}

	/**
	 * Stored on the same intent the adapter launches, so it is sent with whichever app is tapped.
	 */
	public void putExtra(String name, String extra) {
		intent.putExtra(name, extra);
	}
}
