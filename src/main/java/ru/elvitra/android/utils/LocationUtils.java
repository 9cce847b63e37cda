package ru.elvitra.android.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.text.DecimalFormat;

import ru.elvitra.android.R;

/**
 * Util class for Location operations. Here stored last known User Location. Use
 * it for all your distance calculations around app.
 *
 */
public class LocationUtils {

	// Constants
	private static final String FORMAT_BIG_RADIUS = ">300 %s";
	private static final String FORMAT_SMALL_RADIUS = "%d %s";
	private static final String FORMAT_NORMAL_RADIUS = "%s %s";
	private static final String FORMAT_NEAR_RADIUS = "<10 %s";

	private static final DecimalFormat decimalFormat = new DecimalFormat("#.#");

	/**
	 * The radius is in miles, and METER_CONVERSION turns miles into meters.
	 */
	private static final double EARTH_RADIUS = 3958.75;
	private static final int METER_CONVERSION = 1609;

	/**
	 * One location is cached for the whole process. getUserLocation fills it once, and only a
	 * non-null updateUserLocation replaces it.
	 */
	private static Location userLocation;

	private LocationUtils() {

	}

	/**
	 * This action is use for restore current user location.
	 *
	 * @param locationManager
	 *            LocationManager with current providers. It must return last
	 *            known user Location.
	 * @return Location.
	 */
	private static Location getBestLastKnowLocation(
			LocationManager locationManager) {

		Location newLocation = locationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		// A fix at exactly 0,0 is treated as no fix, so the lookup falls through to GPS and then
		// to the passive provider.
		if (newLocation == null
				|| (newLocation.getLatitude() == 0 && newLocation.getLongitude() == 0)) {
			newLocation = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}

		// Whatever the passive provider returns is accepted, even 0,0.
		if (newLocation == null
				|| (newLocation.getLatitude() == 0 && newLocation.getLongitude() == 0)) {
			newLocation = locationManager
					.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		}
		// This never returns null. With no fix, an empty Location with latitude and longitude 0 is
		// returned.
		if (newLocation == null) {
			newLocation = new Location("");
		}
		return newLocation;
	}

	/**
	 * This action return user Location or looking for it.
	 *
	 * @param context
	 *            Context to get LocationManager.
	 * @return last known User Location.
	 */
	public static Location getUserLocation(Context context) {
		// Once cached, the providers are not queried again, even when the cached value is the
		// empty fallback.
		if (userLocation == null) {
			LocationManager locationManager = (LocationManager) context
					.getApplicationContext().getSystemService(
							Context.LOCATION_SERVICE);
			userLocation = LocationUtils.getBestLastKnowLocation(locationManager);
		}
		return userLocation;
	}

	/**
	 * This action return is some active providers for geolocation.
	 *
	 * @param locationManager
	 *            Manager for geolocation.
	 * @return is active GPS provider or Network provider exist.
	 */
	public static boolean isLocationsEnabled(LocationManager locationManager) {
		return locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
				|| locationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static void updateUserLocation(Location location) {
		if (location != null) {
			userLocation = location;
		}
	}

	/**
	 * Method for getting the best provider for geolocation args Context and
	 * LocationManager
	 */
	public static String getBestProvider(Context context,	LocationManager locationManager) {
		String providerName = null;
		// Try use network location
		if (null == providerName
				&& locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			providerName = LocationManager.NETWORK_PROVIDER;
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			int simState = telephonyManager.getSimState();
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// The network provider is kept only if the SIM is ready or Wi-Fi is connected.
			if (!(simState == TelephonyManager.SIM_STATE_READY ||
					wifiInfo.isConnected())) {
				providerName = null;
			}
		}
		// Try use gps provider
		if ((providerName == null || userLocation != null)
				&& locationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			providerName = LocationManager.GPS_PROVIDER;
		}
		// use passive provider
		if (null == providerName) {
			providerName = LocationManager.PASSIVE_PROVIDER;
		}
		return providerName;
	}

	/**
	 * This action calculate distance between two latitude and longitude
	 * position.
	 *
	 * @param lat1
	 *            Latitude of first coordinate.
	 * @param lng1
	 *            Longitude of first coordinate.
	 * @param lat2
	 *            Latitude of second coordinate.
	 * @param lng2
	 *            Longitude of second coordinate.
	 * @return distance between input coordinates.
	 */
	public static double distanceFrom(double lat1, double lng1, double lat2,
			double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double sindLat = Math.sin(dLat / 2);
		double sindLng = Math.sin(dLng / 2);
		double a = sindLat * sindLat
				+ Math.cos(Math.toRadians(lat1))
						* Math.cos(Math.toRadians(lat2)) * sindLng * sindLng;
		// Haversine formula. One degree of latitude apart gives about 69.09 miles, which times
		// 1609 is about 111,170 meters.
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		double dist = EARTH_RADIUS * c;
		return dist * METER_CONVERSION;
	}

	/**
	 * This action is use for getting info about distance.
	 *
	 * @param context
	 *            Context to get string for distance.
	 * @param distance
	 *            Distance between two locations.
	 * @return String value of distance between locations.
	 */
	public static String getDistanceString(Context context, double distance) {
		String distanceString;
		// The distance is in meters. 5 gives "<10" plus the meters postfix. 523.7 is truncated to
		// 523. 1234 gives "1.2" kilometers with the default locale's separator. Exactly 300000
		// still gives "300", and only values above it give ">300".
		if (distance < 10) {
			distanceString = String.format(FORMAT_NEAR_RADIUS,
					context.getString(R.string.postfix_meters));
		} else if (distance < 1000) {
			distanceString = String.format(FORMAT_SMALL_RADIUS, (int) distance,
					context.getString(R.string.postfix_meters));
		} else if (distance > 300000) {
			distanceString = String.format(FORMAT_BIG_RADIUS,
					context.getString(R.string.postfix_kilometers));
		} else {
			distanceString = String.format(FORMAT_NORMAL_RADIUS,
					decimalFormat.format(distance / 1000),
					context.getString(R.string.postfix_kilometers));
		}
		return distanceString;
	}
}
