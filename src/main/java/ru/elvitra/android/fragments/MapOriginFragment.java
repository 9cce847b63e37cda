/*
 * Shows a map of objects, limits the number of markers on it, and replaces objects that sit almost
 * on the same spot with one numbered marker. Three maps keyed by object ID hold the object, its
 * drawn marker and any group of nearby objects. markersList keeps the same IDs newest first, for
 * eviction and for scanning. addMarker draws pins and removes old ones. checkForNearMarkers builds
 * the groups, and checkForCollisions then draws the numbered markers, so the two must run in that
 * order.
 */
package ru.elvitra.android.fragments;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.WeakHashMap;

import ru.elvitra.android.R;
import ru.elvitra.android.activities.MapActivity;
import ru.elvitra.android.activities.MapNearObjectsActivity;
import ru.elvitra.android.activities.origin.OriginActivity;
import ru.elvitra.android.models.MapMarker;
import ru.elvitra.android.models.answers.DetailObjectOrigin;
import ru.elvitra.android.models.answers.SectionItem;
import ru.elvitra.android.singletons.HandlerSingleton;
import ru.elvitra.android.utils.ViewUtils;
import ru.elvitra.android.utils.map.IconGenerator;

public class MapOriginFragment extends SupportMapFragment {

	private static final float ZOOM_OFFSET = 0.8f;
	private static final long ZOOM_DELAY = 1000L;
	/**
	 * Distance in metres, as measured by Location.distanceBetween, under which two objects count
	 * as one group.
	 */
	private static final float COLLISION_DISTANCE = 2f;
	private static final String COLLISION_FORMAT = "collision_%s";

	/**
	 * Any ID starting with this prefix is a numbered group marker, so the group scans skip it.
	 */
	public static final String COLLISION_PREFIX = "collision_";

	public View mapView;
	/**
	 * Once this many markers are drawn, addMarker evicts one before it adds another.
	 */
	public int markersLimit = 40;

	/**
	 * Список ID добавленных маркеров на карте
	 */
	public List<String> markersList = new ArrayList<>(markersLimit);

	/**
	 * Filled by checkForNearMarkers with one synthetic item for each group found, and read by
	 * checkForCollisions.
	 */
	public List<SectionItem> collisionMarkers = new ArrayList<>();

	/**
	 * Словарь, где ключ - это ID маркера, а значение - это список всех
	 * находящихся рядом маркеров на расстоянии не более чем {@linkplain #COLLISION_DISTANCE}
	 */
	public WeakHashMap<String, ArrayList<MapMarker>> nearMarkersMap = new WeakHashMap<>();
	/**
	 * Словарь всех добавленных маркеров на карте, Key = ID. Значения - POJO
	 */
	public WeakHashMap<String, Object> markers = new WeakHashMap<>();
	/**
	 * Словарь всех добавленных маркеров на карте, Key = ID. Значения - Маркер
	 */
	public WeakHashMap<String, Marker> mapMarkers = new WeakHashMap<>();

	/**
	 * Numbered markers drawn by the last checkForCollisions, keyed by group ID, so the next run
	 * can remove them.
	 */
	private WeakHashMap<String, Marker> numbersMarkers = new WeakHashMap<>();
	/**
	 * excludeId and selectedId are never chosen for eviction while another candidate remains. A
	 * pin whose ID equals redId is drawn with a null selected flag.
	 */
	public String excludeId = "";
	public String selectedId = "";
	public String redId = "";

	protected GoogleMap map;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// map stays null when onCreateView showed the placeholder image, so all map setup is
		// skipped.
		if (map != null) {
			map.getUiSettings().setZoomControlsEnabled(false);
			map.getUiSettings().setMyLocationButtonEnabled(false);

			map.getUiSettings().setMapToolbarEnabled(false);
			map.setMyLocationEnabled(true);
			// Only in these two activities, the camera zooms in by ZOOM_OFFSET one second after
			// the map appears. Starting at zoom 12, for example, it animates to 12.8.
			if (getActivity() instanceof MapActivity || getActivity() instanceof MapNearObjectsActivity) {
				HandlerSingleton.getInstance().postDelayed(new Runnable() {
					@Override
					public void run() {
						map.animateCamera(CameraUpdateFactory.zoomTo(map.getCameraPosition().zoom + ZOOM_OFFSET));
					}
				}, ZOOM_DELAY);
			}
		}
	}

	@Override
	public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
		// The XML attributes are dropped, so the map starts with default options.
		super.onInflate(activity, null, savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without Play Services no map exists and a static image takes its place.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) == ConnectionResult.SUCCESS) {

			mapView = super.onCreateView(inflater, container, savedInstanceState);
			map = getMap();

			return mapView;
		} else {
			ImageView noServicesImageView = new ImageView(getActivity());
			noServicesImageView.setImageResource(R.drawable.no_play_services);
			noServicesImageView.setScaleType(ImageView.ScaleType.CENTER);
			return noServicesImageView;
		}
	}

	/**
	 * Resets selection and all marker state but keeps excludeId, redId and collisionMarkers. If
	 * map is null, the collections are already empty when the exception is caught.
	 */
	public void clearMap() {
		try {
			selectedId = "";
			markersList.clear();
			markers.clear();
			mapMarkers.clear();
			nearMarkersMap.clear();
			numbersMarkers.clear();
			map.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized Marker addMarker(MapMarker mapMarker) {
		Marker marker;
		// An ID that is already drawn returns its existing marker and leaves its icon unchanged.
		if (mapMarkers.containsKey(mapMarker.getId())) {
			marker = mapMarkers.get(mapMarker.getId());
		} else {
			if (mapMarkers.size() >= markersLimit) {
				removeId(getNotSelectedId());
			}
			// If the map is null, or the ID is still listed but has no marker, the method returns
			// whatever mapMarkers holds, which may be null.
			if (map != null && !markersList.contains(mapMarker.getId())) {
				MarkerOptions markerOpt = new MarkerOptions();
				// The snippet carries the object ID, so a tapped Marker can be traced back to its
				// object.
				markerOpt.snippet(mapMarker.getId());
				markerOpt.position(new LatLng(mapMarker.getLat(), mapMarker.getLon()));
				// A count of zero means a plain category pin; any other count is drawn as a bubble
				// showing that number.
				if (mapMarker.getCollisionCount() == 0) {
					if (redId != null && redId.equals(mapMarker.getId())) {
						markerOpt.icon(ViewUtils.getMapPin((OriginActivity) getActivity(), mapMarker.getCategoryId(), null));
					} else {
						markerOpt.icon(ViewUtils.getMapPin((OriginActivity) getActivity(), mapMarker.getCategoryId(), mapMarker.isSelected()));
					}
				} else {
					IconGenerator iconGenerator = new IconGenerator(getActivity());
					markerOpt.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(String.valueOf(mapMarker.getCollisionCount()))));
				}
				marker = map.addMarker(markerOpt);
				mapMarkers.put(mapMarker.getId(), marker);
				markers.put(mapMarker.getId(), mapMarker.getObjectToSave());
				// Index 0 is the newest entry, so the oldest sits at the end, where eviction
				// starts.
				markersList.add(0, mapMarker.getId());
			} else {
				marker = mapMarkers.get(mapMarker.getId());
			}
		}
		return marker;
	}

	/**
	 * Ищет самый старый маркер, который не выбран и не исключён
	 */
	private String getNotSelectedId() {

		// Walks from the oldest entry toward the newest and never reads index 0. For [c, b, a]
		// with a selected, it skips a and returns b.
		int headIndex = markersList.size() - 1;
		String markerId = markersList.get(headIndex);
		int index = headIndex - 1;
		while (index > 0 && (markerId.equals(selectedId) || markerId.equals(excludeId))) {
			markerId = markersList.get(index);
			index--;
		}
		return markerId;
	}

	public void removeId(String id) {
		try {
			markers.remove(id);
			markersList.remove(id);
			// The marker must also be removed from the map, not just from the collections.
			Marker marker = mapMarkers.remove(id);
			if (marker != null) {
				marker.remove();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void checkForNearMarkers() {
		nearMarkersMap.clear();
		collisionMarkers.clear();
		try {
			for (String checkId : markersList) {
				Object checkItem = markers.get(checkId);
				// Objects of any type other than these two keep coordinates 0,0.
				if (checkItem != null && !checkId.startsWith(COLLISION_PREFIX)) {
					double checkItemLat = 0d;
					double checkItemLon = 0d;

					if (checkItem instanceof DetailObjectOrigin) {
						DetailObjectOrigin checkDetailObject = (DetailObjectOrigin) checkItem;
						checkItemLat = checkDetailObject.getLat();
						checkItemLon = checkDetailObject.getLon();
					} else if (checkItem instanceof SectionItem) {
						SectionItem checkSectionItem = (SectionItem) checkItem;
						checkItemLat = checkSectionItem.getLat();
						checkItemLon = checkSectionItem.getLon();
					}

					// The scan also matches the object with itself at distance zero, so its group
					// normally holds at least one entry, and a real group needs two.
					nearMarkersForItem(checkId, checkItemLat, checkItemLon);

					ArrayList<MapMarker> nearMarkers = nearMarkersMap.get(checkId);

					if (nearMarkers.size() > 1) {
						SectionItem sectionItem = new SectionItem();
						// The group gets a fresh random ID, stored under the prefix so that scans
						// skip it.
						sectionItem.setId(String.format(COLLISION_FORMAT, UUID.randomUUID().toString()));
						sectionItem.setLat(checkItemLat);
						sectionItem.setLon(checkItemLon);
						collisionMarkers.add(sectionItem);
						nearMarkersMap.put(sectionItem.getId(), nearMarkers);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void checkForCollisions() {
		// The numbered markers of the previous load are replaced by this load's.
		for (String numberId : new ArrayList<>(numbersMarkers.keySet())) {
			removeId(numberId);
		}
		numbersMarkers.clear();
		for (SectionItem sectionItem : collisionMarkers) {
			ArrayList<MapMarker> nearMarkers = nearMarkersMap.get(sectionItem.getId());
			int collisionCount = nearMarkers.size();
			for (MapMarker mapMarker : nearMarkers) {
				if (mapMarker.getId().startsWith(COLLISION_PREFIX)) {
					collisionCount--;
				} else {
					// Grouped pins are only taken off the map. They stay in mapMarkers, markers
					// and markersList, so later scans still find them and addMarker returns the
					// hidden Marker instead of drawing a new one.
					Marker marker = mapMarkers.get(mapMarker.getId());
					if (marker != null) {
						marker.remove();
					}
				}

			}
			if (collisionCount > 1) {
				Marker marker = numbersMarkers.get(sectionItem.getId());
				if (marker != null) {
					marker.remove();
				}
				MapMarker mapMarker = new MapMarker(sectionItem, collisionCount);
				// addMarker receives the group's prefixed ID and draws the count bubble, because
				// collisionCount is non-zero.
				marker = addMarker(mapMarker);
				numbersMarkers.put(sectionItem.getId(), marker);
			}
		}
	}

	private void nearMarkersForItem(String checkId, double checkItemLat, double checkItemLon) {
		// Compares the object with every listed object, so one full scan costs the square of the
		// list size.
		for (String nearId : markersList) {
			Object nearItem = markers.get(nearId);
			if (nearItem != null && !nearId.startsWith(COLLISION_PREFIX)) {
				double nearItemLat = 0d;
				double nearItemLon = 0d;


				if (nearItem instanceof DetailObjectOrigin) {
					DetailObjectOrigin nearDetailObject = (DetailObjectOrigin) nearItem;
					nearItemLat = nearDetailObject.getLat();
					nearItemLon = nearDetailObject.getLon();
				} else if (nearItem instanceof SectionItem) {
					SectionItem nearSectionItem = (SectionItem) nearItem;
					nearItemLat = nearSectionItem.getLat();
					nearItemLon = nearSectionItem.getLon();
				}

				float[] distance = new float[1];
				Location.distanceBetween(checkItemLat, checkItemLon, nearItemLat, nearItemLon, distance);
				if (distance[0] < COLLISION_DISTANCE) {

					if (nearMarkersMap.get(checkId) != null) {
						ArrayList<MapMarker> nearMarkers = nearMarkersMap.get(checkId);
						boolean isDuplicate = false;
						for (MapMarker savedNearMarker : nearMarkers) {
							if (savedNearMarker.getId().equals(nearId)) {
								isDuplicate = true;
								break;
							}
						}
						// Keeps one entry per ID in each group.
						if (!isDuplicate) {
							nearMarkers.add(new MapMarker(nearItem, false));
						}
					} else {
						ArrayList<MapMarker> nearMarkers = new ArrayList<>();
						nearMarkers.add(new MapMarker(nearItem, false));
						nearMarkersMap.put(checkId, nearMarkers);
					}
				}
			}
		}
	}
}
