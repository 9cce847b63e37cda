/*
 * Opens an object's detail screen when the info window of a map marker is tapped. The id and name
 * are read from the shared MapInfoAdapter's public fields, not from the marker argument.
 */
package ru.elvitra.android.listeners;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import ru.elvitra.android.activities.ObjectDetailActivity;
import ru.elvitra.android.adapters.MapInfoAdapter;
import ru.elvitra.android.fragments.MapOriginFragment;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.Utils;

/**
 * ClickListener для MapInfoWindow (который появляется при нажатии на MapMarker)
 * 
 */
public class MapInfoWindowClickListener implements GoogleMap.OnInfoWindowClickListener {

	private MapInfoAdapter mapInfoAdapter;

	private FragmentActivity activity;

	public MapInfoWindowClickListener(MapInfoAdapter mapInfoAdapter, FragmentActivity activity) {
		this.mapInfoAdapter = mapInfoAdapter;
		this.activity = activity;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Taps are ignored while the adapter reports the window as locked, when its id is empty,
		// or when the id starts with COLLISION_PREFIX. Only other ids start the detail screen,
		// with the adapter's name as the title argument.
		if (!mapInfoAdapter.isInfoWindowLocked && !TextUtils.isEmpty(mapInfoAdapter.id) && !mapInfoAdapter.id.startsWith(MapOriginFragment.COLLISION_PREFIX)) {
			Intent intent = new Intent(activity, ObjectDetailActivity.class);
			intent.putExtra(Constants.EXTRA_DATA, mapInfoAdapter.id);
			Utils.startActivity(activity, intent, mapInfoAdapter.name);
		}
	}

}
