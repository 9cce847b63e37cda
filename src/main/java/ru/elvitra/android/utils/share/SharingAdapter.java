/*
 * Lists the apps that can take a share intent as rows of icon and label, and starts the one the
 * user taps. SharingDialog passes in the resolved activities and the intent it queried with. It
 * then adds one AppModel per ResolveInfo in the same order, so a row's position indexes both the
 * adapter items and listOfApps. A tap dismisses the dialog, points the shared intent at the tapped
 * activity and starts it from the stored context.
 */
package ru.elvitra.android.utils.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.elvitra.android.R;
import ru.elvitra.android.utils.share.model.AppModel;

public class SharingAdapter extends ArrayAdapter<AppModel> {
	private SharingDialog sharingDialog;
	private Context context;
	private int listItem;

	/**
	 * Must stay in the same order as the added AppModel items, because onClick picks the activity
	 * by row position.
	 */
	private final List<ResolveInfo> listOfApps;
	private final Intent intent;

	public SharingAdapter(SharingDialog sharingDialog, List<ResolveInfo> listOfApps, Intent intent, Context context, int listItem) {
		// Only the context and layout id go to super, so the adapter starts empty and is filled
		// later through add().
		super(context, listItem);

		this.sharingDialog = sharingDialog;
		this.listOfApps = listOfApps;
		this.intent = intent;
		this.context = context;
		this.listItem = listItem;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;

		// Recycled rows are reused as they are; icon, title, divider and click listener are all
		// set again below, so nothing from the old position remains.
		if (convertView != null)
			view = convertView;
		else {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(listItem, null);
		}

		ImageView iconImage = (ImageView) view.findViewById(android.R.id.icon);

		// The icon is optional in the row layout, but the title and lineView are used without a
		// check, so the layout must contain them.
		if (iconImage != null)
			iconImage.setImageDrawable(getItem(position).getIcon());

		TextView titleText = (TextView) view.findViewById(android.R.id.title);
		titleText.setText(getItem(position).getName());

		View lineView = view.findViewById(R.id.lineView);

		// Only the last row loses its divider: with 4 apps, position 3 has no line below it.
		if (position == getCount() - 1)
			lineView.setVisibility(View.GONE);
		else
			lineView.setVisibility(View.VISIBLE);

		view.setBackgroundResource(R.drawable.simple_dark_selector);


		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sharingDialog.dismiss();
				
				ResolveInfo resolveInfo = listOfApps.get(position);
				
				// Every row and the dialog share one intent, so each tap overwrites the previous
				// target before starting it.
				intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
				context.startActivity(intent);
			}
		});

		return view;
	}

}
