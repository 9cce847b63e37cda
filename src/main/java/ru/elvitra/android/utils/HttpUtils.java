package ru.elvitra.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import ru.elvitra.android.R;
import ru.elvitra.android.models.User;

/**
 * Static helpers for building service URLs, reading HTTP responses and refreshing the stored user.
 * All JSON parsing shares one Gson instance.
 */
public class HttpUtils {
	// Debug
	private static final String TAG = "localDebugTag";

	// Constants
	public static final String TRUE = "1";
	public static final String JSON_TYPE = "application/json";

	// headers

	public static final String HEADER_CONTENT_ENCODING = "Content-Encoding";

	// orders

	public static final String ASC = "asc";
	public static final String DESC = "desc";

	// parameters

	public static final String PARAMETER_NET = "netId";
	public static final String PARAMETER_SECTION = "section";
	public static final String PARAMETER_WHAT = "what";
	public static final String PARAMETER_TOP_LEFT_LAT = "topLeftLatitude";
	public static final String PARAMETER_TOP_LEFT_LON = "topLeftLongitude";
	public static final String PARAMETER_BOTTOM_RIGHT_LAT = "bottomRightLatitude";
	public static final String PARAMETER_BOTTOM_RIGHT_LON = "bottomRightLongitude";
	public static final String PARAMETER_LATITUDE = "latitude";
	public static final String PARAMETER_LONGITUDE = "longitude";
	public static final String PARAMETER_SCOPE = "scope";
	public static final String PARAMETER_ONLY_NEW = "onlyNew";
	public static final String PARAMETER_CATEGORY_NAME = "categoryName";
	public static final String PARAMETER_TOKEN = "token";
	public static final String PARAMETER_QUERY = "query";
	public static final String PARAMETER_SELECTED_POI = "selectedPoi";
	public static final String PARAMETER_HOTEL_STARS = "hotelStars";
	public static final String PARAMETER_FOLD_NETWORKS = "foldNetworks";
	public static final String PARAMETER_MINIMUM_PRICE = "priceFrom";
	public static final String PARAMETER_MAXIMUM_PRICE = "priceTo";
	public static final String PARAMETER_DISTRICT_NAME = "districtName";
	public static final String PARAMETER_METRO_NAME = "metroName";
	public static final String PARAMETER_SCHEDULE = "schedule";
	public static final String PARAMETER_SORT_DIRECTION = "sort.dir";
	public static final String PARAMETER_SORT = "sort";
	public static final String PARAMETER_GZIP = "gzip";
	public static final String PARAMETER_AMENITY = "amenityName";
	public static final String PARAMETER_CUISINE = "cuisineName";

	// PARAMETER_COOKIE header
	public static final String PARAMETER_COOKIE = "Cookie";

	// PARAMETER_SORT values

	public static final String VALUE_RELEVANCE = "relevance";
	public static final String VALUE_GEO_DISTANCE = "geoDistance";
	public static final String VALUE_WORD_SCORE = "wordScore";

	// Filter values

	public static final String VALUE_FOLD_NETWORKS = "0";

	public static final String VALUE_ALL_DAY = "ALL_DAY";
	public static final String VALUE_TILL_NIGHT = "TILL_NIGHT";
	public static final String VALUE_TILL_TWO_HOURS = "TILL_TWO_HOURS";
	public static final String VALUE_TILL_MORNING = "TILL_MORNING";

	public static final String VALUE_ONE_STAR = "ONE_STAR";
	public static final String VALUE_TWO_STARS = "TWO_STARS";
	public static final String VALUE_THREE_STARS = "THREE_STARS";
	public static final String VALUE_FOUR_STARS = "FOUR_STARS";
	public static final String VALUE_FIVE_STARS = "FIVE_STARS";

	private static final Gson gson = new Gson();

	/**
	 * This action is use to get string for REST-service and files downloading.
	 *
	 * @param context
	 *            Context for getting string resources.
	 * @param string
	 *            Part of url for returning correct url.
	 * @return Correct String for REST-service and files downloading.
	 */
	public static String getUrl(Context context, String string) {
		// The host resource is the format pattern, so the path goes wherever the resource puts its
		// placeholder.
		return String.format(
				context.getString(R.string.host), string);
	}

	/**
	 * This action is use to get string for REST-service of Image server.
	 *
	 * @param context
	 *            Context for getting string resources.
	 * @param string
	 *            Part of url for returning correct url.
	 * @return Correct String for REST-service and files downloading.
	 */
	public static String getImageUrl(Context context, String string) {
		// The host and path are joined with a single slash. A path that already starts with "/"
		// produces a double slash.
		return String.format(Constants.FORMAT_SLASH,
				context.getString(R.string.image_host), string);
	}

	public static Gson getGson() {
		return gson;
	}

	/**
	 * This action is use to get user from REST-service.
	 *
	 * @param client
	 *            HttpClient for working with cookie store.
	 * @param statusCode
	 *            Status code of http response.
	 * @param context
	 *            Context for service params.
	 * @param queryToken
	 *            If user request token this parameter is need.
	 *            If this parameter is null it is taken from the client's cookie store.
	 * @return Log in token for working with user cabinet, or queryToken if the
	 *         status code is not a success code.
	 * @throws IOException Error working with http.
	 */
	public static String queryGetUser(DefaultHttpClient client, int statusCode,
			Context context, String queryToken) throws IOException {
		// Only 200, 201 and 204 count as success here, while isPositiveAnswer accepts any 2xx. For
		// any other code, queryToken comes back unchanged and nothing is fetched or saved.
		if (statusCode == HttpStatus.SC_OK
				|| statusCode == HttpStatus.SC_CREATED
				|| statusCode == HttpStatus.SC_NO_CONTENT) {
			String token = queryToken;
			// A token passed in takes precedence. Otherwise the first cookie whose name matches
			// "token", ignoring case, is used.
			if (token == null) {
				for (Cookie cookie : client.getCookieStore().getCookies()) {
					if (cookie.getName().equalsIgnoreCase(
							PARAMETER_TOKEN)) {
						token = cookie.getValue();
						break;
					}
				}
			}
			// An empty token is treated like a missing one. The method then returns null and
			// stores nothing.
			if (token != null && token.length() > 0) {
				HttpGet httpGet = new HttpGet(getUrl(context,
						context.getString(R.string.get_user)));
				// The token is sent as an explicit Cookie header, so the request carries it even
				// when it came from queryToken and not from the cookie store.
				httpGet.setHeader(PARAMETER_COOKIE, String.format(Constants.FORMAT_PARAMETER,
						PARAMETER_TOKEN, token));
				HttpResponse response = client.execute(httpGet);
				// Only a success answer holds the user. An error answer or an empty body keeps
				// the stored user as it was.
				User user = !isPositiveAnswer(response.getStatusLine().getStatusCode()) ? null : HttpUtils
						.getGson()
						.fromJson(
								new InputStreamReader(response.getEntity()
										.getContent(), "UTF-8"), User.class);
				// The rest of the body is read, so the client's connection is free for its next
				// request.
				EntityUtils.consume(response.getEntity());
				if (user != null) {
					// The token is known from the request, so it is set on the parsed user before
					// saving and replaces whatever the body held.
					user.setToken(token);
					SharedUtils.saveUser(context, user);
					// The broadcast goes out only after saveUser, so receivers that read
					// SharedUtils.getUser see the new user.
					Intent intent = new Intent(Constants.ACTION_REFRESH_USER);
					context.sendBroadcast(intent);
				}
			} else {
				token = null;
			}
			return token;
		} else {
			return queryToken;
		}
	}

	/**
	 * This action is use to define if connection exist.
	 *
	 * @param context
	 *            Context for getting string resources.
	 * @return True if device has any connection to web.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active. A network that is still
		// connecting counts as online.
		return (connectivityManager.getActiveNetworkInfo() != null && connectivityManager
				.getActiveNetworkInfo().isConnectedOrConnecting());
	}

	/**
	 *
	 * @param response
	 *            Response from http client query.
	 * @return String from this response.
	 * @throws IOException Error working with http.
	 */
	public static String getStringData(HttpResponse response)
			throws IOException {
		// Only the first Content-Encoding header is checked, and "gzip" is matched ignoring case.
		// Any other encoding is read as is.
		Header header = response.getFirstHeader(HEADER_CONTENT_ENCODING);
		InputStream is = null;
		if (header != null && header.getValue().equalsIgnoreCase(PARAMETER_GZIP)) {
			is = new GZIPInputStream(response.getEntity().getContent());
		} else {
			is = response.getEntity().getContent();
		}
		// No charset is given, so the platform default is used. readLine strips line breaks, so
		// "a\nb" comes back as "ab".
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder textBuilder = new StringBuilder();
		String line = "";
		while ((line = reader.readLine()) != null) {
			textBuilder.append(line);
		}
		return textBuilder.toString();
	}

	/**
	 * Any 2xx code is true. 199 and 300 are false.
	 */
	public static boolean isPositiveAnswer(int statusCode) {
		return statusCode >= 200 && statusCode < 300;
	}

}
