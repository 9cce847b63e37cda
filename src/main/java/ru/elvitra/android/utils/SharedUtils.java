package ru.elvitra.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

import ru.elvitra.android.models.Agglomeration;
import ru.elvitra.android.models.User;

/**
 * This class is use for working with all shared preferences.
 *
 */
public class SharedUtils {
	// Constants
	private static final String APP_SHARED_PREFERENCES = "ElviTraSharedPreferences";
	/**
	 * User data lives in its own file, so clearing it on logout leaves the agglomeration, database
	 * and app rater keys untouched.
	 */
	private static final String USER_SHARED_PREFERENCES = "userSharedPreferences";
	// Keys for Agglomeration
	private static final String PARAMETER_AGGLOMERATION_ID = "agglomerationId";
	private static final String PARAMETER_AGGLOMERATION_NAME = "agglomerationName";
	// Keys for user
	private static final String USER_ID = "userId";
	private static final String USER_NAME = "userName";
	private static final String USER_EMAIL = "userEmail";
	private static final String USER_PICTURE = "userPicture";
	private static final String USER_RATING_COUNT = "userRating";
	private static final String USER_REVIEW_COUNT = "userReviewCount";
	private static final String USER_TOKEN = "userToken";

	/**
	 * Bookmarks are stored as indexed keys bookmarksItem0, bookmarksItem1 and so on, plus a count.
	 * The count decides how many are read back.
	 */
	private static final String BOOKMARKS_FORMAT = "bookmarksItem%s";
	private static final String TAG_BOOKMARKS_SIZE = "bookmarksSize";

	// Welcome screen parameter key
	private static final String PARAMETER_WELCOME_SCREEN = "welcomeScreen";
	// Update delay
	private static final long UPDATE_DELAY = 3 * DateUtils.DAY_IN_MILLIS;
	// Key for database last time update
	private static final String PARAMETER_DATABASE_UPDATE = "databaseLastTimeUpdate";
	// App rater key values
	private static final String PARAMETER_APP_RATER_BLOCKED = "appRaterBlocked";
	private static final String PARAMETER_APP_STARTED_TIME = "appStartedTime";
	private static final String PARAMETER_APP_STARTED_COUNT = "appStartedCount";

	// Delay before app rater will show
	private static final long MINIMUM_APP_STARTED_COUNT = 5;
	/**
	 * Two days is 172,800,000 ms.
	 */
	private static final long DELAY_2_DAYS = 2 * DateUtils.DAY_IN_MILLIS;


	/**
	 * This method is used to get Agglomeration
	 * instance from SharedPreferences.
	 *
	 * @param context
	 *            Context for getting Agglomeration from SharedPreferences.
	 * @return Agglomeration from SharedPreferences.
	 */
	public static Agglomeration getSelectedAgglomeration(Context context) {
		// When nothing is stored, this returns an Agglomeration whose id and name are null, never
		// a null object.
		Agglomeration agglomeration = new Agglomeration();
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				APP_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		agglomeration.setId(sharedPreferences.getString(
				PARAMETER_AGGLOMERATION_ID, null));
		agglomeration.setName(sharedPreferences.getString(
				PARAMETER_AGGLOMERATION_NAME, null));
		return agglomeration;
	}

	/**
	 * This method is use to save agglomeration to
	 * SharedPreferences.
	 *
	 * @param context
	 *            Context to get SharedPreferences.
	 * @param agglomeration
	 *            Instance of agglomeration to saving it to shared
	 *            preferences.
	 * @return Agglomeration from shared preferences.
	 */
	@SuppressLint("CommitPrefEdits")
	public static Agglomeration saveSelectedAgglomeration(Context context,
														  Agglomeration agglomeration) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				APP_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(PARAMETER_AGGLOMERATION_ID, agglomeration.getId());
		editor.putString(PARAMETER_AGGLOMERATION_NAME,
				agglomeration.getName());
		editor.commit();
		return agglomeration;
	}

	/**
	 * This method is use to get user from
	 * SharedPreferences.
	 *
	 * @param context
	 *            Context to get SharedPreferences.
	 * @return Current User if it exist.
	 */
	public static User getUser(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				USER_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		User user = new User();
		user.setId(sharedPreferences.getString(USER_ID, null));
		user.setToken(sharedPreferences.getString(USER_TOKEN, null));
		user.setName(sharedPreferences.getString(USER_NAME, null));
		user.setEmail(sharedPreferences.getString(USER_EMAIL, null));
		user.setPicture(sharedPreferences.getString(USER_PICTURE, null));
		user.setRatingCount(sharedPreferences.getInt(USER_RATING_COUNT, 0));
		user.setReviewCount(sharedPreferences.getInt(USER_REVIEW_COUNT, 0));
		user.setBookmarks(getBookmarks(sharedPreferences));
		// The token marks a logged-in user. Without one, null is returned even if other fields are
		// stored.
		if (user.getToken() == null) {
			user = null;
		}
		return user;
	}

	/**
	 * This method is use to save user object in
	 * SharedPreferences.
	 *
	 * @param context
	 *            Context to get SharedPreferences.
	 * @param user
	 *            Object to save.
	 */
	@SuppressLint("CommitPrefEdits")
	public static void saveUser(Context context, User user) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				USER_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Passing null logs out by wiping the whole user file, bookmarks included.
		if (user == null) {
			editor.clear();
			editor.commit();
		} else {
			editor.putString(USER_ID, user.getId());
			editor.putString(USER_TOKEN, user.getToken());
			editor.putString(USER_NAME, user.getName());
			editor.putString(USER_EMAIL, user.getEmail());
			editor.putString(USER_PICTURE, user.getPicture());
			editor.putInt(USER_RATING_COUNT, user.getRatingCount());
			editor.putInt(USER_REVIEW_COUNT, user.getReviewCount());
			if (user.getBookmarks() != null) {
				// saveBookmarks commits this same editor, so all the user fields above are written
				// at that point.
				saveBookmarks(editor, user.getBookmarks());
			} else {
				// Null bookmarks are saved as an empty list, which stores a count of 0.
				saveBookmarks(editor, new ArrayList<String>());
			}
			editor.commit();
		}
	}

	/**
	 * This method is used to save bookmarksItem in SharedPreferences.
	 *
	 * @param editor Editor of SharedPreferences for saving results.
	 * @param array List of bookmarksItem id's.
	 */
	private static boolean saveBookmarks(SharedPreferences.Editor editor,
			List<String> array) {
		// The count is the only bound on reading. Going from 5 bookmarks to 2 leaves items 2 to 4
		// stored but never read.
		editor.putInt(TAG_BOOKMARKS_SIZE, array.size());
		for (int i = 0; i < array.size(); i++) {
			editor.remove(String.format(BOOKMARKS_FORMAT, i));
			editor.putString(String.format(BOOKMARKS_FORMAT, i), array.get(i));
		}
		return editor.commit();
	}

	/**
	 * This method is use for restore bookmarksItem id's from
	 * SharedPreferences.
	 *
	 * @param sharedPreferences SharedPreferences for loading bookmarksItem Id.
	 * @return List of bookmarksItem id's.
	 */
	private static List<String> getBookmarks(
			SharedPreferences sharedPreferences) {
		List<String> bookmarks = new ArrayList<String>();
		// An index key that is missing comes back as a null entry in the list.
		int size = sharedPreferences.getInt(TAG_BOOKMARKS_SIZE, 0);
		for (int i = 0; i < size; i++) {
			bookmarks.add(sharedPreferences.getString(
					String.format(BOOKMARKS_FORMAT, i), null));
		}
		return bookmarks;
	}

	/**
	 * This method is use for remember when last time the database was updated.
	 *
	 * @param context   Context for save it to SharedPreferences.
	 * @param timeMills Time in mills when last time the database was updated.
	 */
	@SuppressLint("CommitPrefEdits")
	public static void setLastTimeDatabaseUpdate(Context context,
			long timeMills) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				APP_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong(PARAMETER_DATABASE_UPDATE, timeMills);
		editor.commit();
	}

	/**
	 * This method is use for detect if database is need update.
	 *
	 * @param context Context to get SharedPreferences.
	 * @return Is database need update.
	 */
	public static boolean isNeedUpdateDatabase(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				APP_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		// A missing time defaults to 0, so the first check always asks for an update. After that,
		// an update is due once more than three days have passed.
		return (sharedPreferences.getLong(PARAMETER_DATABASE_UPDATE, 0)
				+ UPDATE_DELAY < System.currentTimeMillis());
	}

	/**
	 * This method is use for getting info about welcome screen was showed.
	 *
	 * @param context Context to get SharedPreferences.
	 * @return Is welcome screen was showed.
	 */
	public static boolean isWelcomeComplete(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				APP_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(PARAMETER_WELCOME_SCREEN, false);
	}

	/**
	 * This method is use for remember about welcome screen complete.
	 *
	 * @param context Context for save it to SharedPreferences.
	 */
	@SuppressLint("CommitPrefEdits")
	public static void setWelcomeScreenComplete(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				APP_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(PARAMETER_WELCOME_SCREEN, true);
		editor.commit();
	}

	/**
	 * This method is use to save time, when app was started first time.
	 *
	 * @param context Context for working with SharedPreferences.
	 */
	public static void setAppStartedTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                APP_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // 0 means no start time is recorded yet, so the event is logged and the time stored only
        // on the first run. apply writes asynchronously.
        if (sharedPreferences.getLong(PARAMETER_APP_STARTED_TIME, 0) == 0) {
			FlurryAgent.logEvent("App_Installed");
            sharedPreferences.edit().putLong(PARAMETER_APP_STARTED_TIME,
                    System.currentTimeMillis()).apply();
        }
    }

	/**
	 * This method is use to define shall app rater be showed.
	 *
	 * @param context Context for working with SharedPreferences.
	 * @return Defined it is time to show app rater.
	 */
    public static boolean isNeedShowAppRater(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                APP_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // All four conditions must hold: the rater is not blocked, a start time is recorded, more
        // than two days have passed since then, and the count is strictly above 5. A sixth start
        // on day three qualifies.
        return !sharedPreferences.getBoolean(
                PARAMETER_APP_RATER_BLOCKED, false) && sharedPreferences.getLong(
                PARAMETER_APP_STARTED_TIME, 0) != 0 && System.currentTimeMillis()
                > sharedPreferences.getLong(
                PARAMETER_APP_STARTED_TIME, 0) + DELAY_2_DAYS &&
                sharedPreferences.getLong(PARAMETER_APP_STARTED_COUNT, 0) > MINIMUM_APP_STARTED_COUNT;
    }

	/**
	 * This method is use for increment count of starting the app. The app rater is shown once
	 * the app has been started more than 5 times and two days have passed since the first
	 * start.
	 *
	 * @param context Context for working with SharedPreferences.
	 */
	public static void incrementAppStartedCount(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				APP_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		long appStartedCount = sharedPreferences.getLong(
				PARAMETER_APP_STARTED_COUNT, 0);
		// The pre-increment stores the new value, so the first call stores 1.
		sharedPreferences.edit().putLong(PARAMETER_APP_STARTED_COUNT, ++appStartedCount).apply();
	}

	/**
	 * This method is use to save that user doesn't want to see app rater window.
	 *
	 * @param context Context for working with SharedPreferences.
	 */
	public static void blockAppRater(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				APP_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		// No method here clears this flag, so blocking is permanent.
		sharedPreferences.edit().putBoolean(PARAMETER_APP_RATER_BLOCKED, true).apply();
	}

	/**
	 * This method is use for postponing the app rater by resetting the app started count.
	 *
	 * @param context Context for working with SharedPreferences.
	 */
	public static void laterAppRater(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				APP_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		// Only the count is reset. The start time stays, so the two-day condition is already met,
		// and the rater returns after six more starts.
		sharedPreferences.edit().putLong(PARAMETER_APP_STARTED_COUNT, 0).apply();
	}

}
