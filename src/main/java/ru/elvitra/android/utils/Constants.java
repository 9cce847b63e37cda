/*
 * Holds the app-wide constant values, grouped by use: numeric ids labelled as loaders, tab
 * positions, dialog tags, intent extra keys, broadcast actions, format strings, separators and
 * fixed identifier strings. It has no behavior or state, and nothing depends on call order. Keys
 * and actions only have to match between the code that sends a value and the code that reads it,
 * so changing a value affects both sides at once. For example, the review upload service puts
 * EXTRA_REVIEW, EXTRA_CATEGORY and EXTRA_TITLE into intents and sends ACTION_REFRESH_REVIEWS when
 * an upload succeeds.
 */
package ru.elvitra.android.utils;

/**
 * Stores all constants of application
 *
 */
public class Constants {
    /**
     * All twelve ids in this group are different numbers; a new one should not reuse any of them.
     */
    public static final int BOOKMARK_LOADER = 10;
    public static final int DETAIL_LOADER = 4;
    public static final int NEAR_OBJECTS_LOADER = 6;
    public static final int SECTION_LOADER = 3;
    public static final int SEARCH_LOADER = 5;
    public static final int REVIEWS_LOADER = 7;
    public static final int SIGN_IN_LOADER = 8;
    public static final int REGISTRATION_LOADER = 9;
    public static final int PROFILE_REVIEWS_LOADER = 11;
    public static final int RECOVERY_LOADER = 12;
    public static final int GET_USER_LOADER = 13;
    public static final int GUIDE_LOADER = 14;

    /**
     * Three consecutive positions starting at 0.
     */
    public static final int SECTION_LOADER_TAB_BEST = 0;
    public static final int SECTION_LOADER_TAB_DISTANCE = 1;
    public static final int SECTION_LOADER_TAB_RATING = 2;

    public static final String DATABASE = "data.sqlite";

    /**
     * Prefix and separator strings; what they join is decided by their callers.
     */
    public static final String PREFIX = "c-";
    public static final String SECTION_SPLIT = "af";
    /**
     * String.format replaces %s with its argument and keeps the fixed tail that follows it
     * unchanged.
     */
    public static final String CATEGORY_IMAGE_FORMAT = "category_%saf000000000000000000000";
    public static final String CATEGORY_FORMAT = "category_%s";
    public static final String CONTACT_TYPE_PHONE = "1af000000000000000000000";
    public static final String CONTACT_TYPE_EMAIL = "3af000000000000000000000";
    public static final String CONTACT_TYPE_SITE = "4af000000000000000000000";
    public static final String CONTACT_TYPE_FACEBOOK = "7af000000000000000000000";
    public static final String CONTACT_TYPE_TWITTER = "5af000000000000000000000";
    public static final String CONTACT_TYPE_VK = "6af000000000000000000000";

    /**
     * Tag strings; each group member has its own value, so a tag can identify one dialog.
     */
    public static final String TAG_DIALOG = "tagDialog";
    public static final String TAG_LOGIN_DIALOG = "tagLoginDialog";
    public static final String TAG_LOCATION_DIALOG = "tagLocationDialog";
    public static final String TAG_FORGOT_DIALOG = "tagForgotDialog";
    public static final String TAG_MAP_DIALOG = "tagMapDialog";
    public static final String TAG_STARS_DIALOG = "tagStarsDialog";
    public static final String TAG_LOADING_DIALOG = "loadingDialogTag";
    public static final String TAG_ERROR_DIALOG = "errorDialogTag";
    public static final String TAG_LOGOUT_DIALOG = "tagLogoutDialog";
    public static final String TAG_APP_RATER_DIALOG = "tagAppRaterDialog";
    public static final String TAG_CITY_DIALOG = "tagCityDialog";
    public static final String TAG_WORKING_TIME_DIALOG = "tagWorkingTimeDialog";
    public static final String TAG_AMENITIES_DIALOG = "tagAmenitiesDialog";
    public static final String TAG_PRICE_DIALOG = "tagPriceDialog";

    public static final String ATTRIBUTE_HEIGHT = "height";
    public static final String ATTRIBUTE_MARGIN = "margin";

    /**
     * Intent extra keys; a sender and its receiver must use the same constant for a value to
     * arrive.
     */
    public static final String EXTRA_SECTION = "extraSection";
    public static final String EXTRA_ID = "extraId";
    public static final String EXTRA_OBJECT_ID = "extraObjectId";
    public static final String EXTRA_NET = "extraNet";
    public static final String EXTRA_CATEGORY = "extraCategory";
    public static final String EXTRA_CATEGORY_ID = "extraCategoryId";
    public static final String EXTRA_CATEGORY_NAME = "extraCategoryName";
    public static final String EXTRA_SELECTED_FILTERS = "extraSelectedFilters";
    public static final String EXTRA_SELECTED_FILTER = "extraSelectedFilter";
    public static final String EXTRA_SELECTED_BOOLEANS_FILTERS = "extraSelectedBooleansFilters";
    public static final String EXTRA_UNSELECTED_FILTERS = "extraUnselectedFilters";
    public static final String EXTRA_SELECTED_DIALOG_FILTERS = "extraSelectedDialogFilters";
    public static final String EXTRA_IS_ENTER_QUERY = "extraIsEnterQuery";
    public static final String EXTRA_NOT_RECOGNIZED_CATEGORY = "extraNotRecognizedCategory";
    public static final String EXTRA_SEARCH_CATEGORY = "extraSearchCategory";
    public static final String EXTRA_SKIP_NEXT_SCREEN = "extraSkipNextScreen";
    /**
     * The review upload service reads the review under this key, and on failure puts it back under
     * the same key for the editor.
     */
    public static final String EXTRA_REVIEW = "extraReview";
    public static final String EXTRA_DATA = "extraData";
    public static final String EXTRA_MAP_IS_CATEGORY = "extraIsMapCategory";
    public static final String EXTRA_MAP_SECTION = "extraMapSection";
    public static final String EXTRA_MAP_ID = "extraMapId";
    public static final String EXTRA_MAP_FILTER = "extraMapFilter";
    public static final String EXTRA_NAME = "extraName";
    public static final String EXTRA_ARRAY = "extraArray";
    public static final String EXTRA_REFRESH_REVIEWS = "extraRefreshReviews";
    public static final String EXTRA_CHOOSE_FROM_GALLERY = "extraChooseFromGallery";
    public static final String EXTRA_TOAST = "extraToast";
    public static final String EXTRA_FLAG = "extraFlag";
    public static final String EXTRA_WHAT = "extraWhat";
    public static final String EXTRA_FILTERS = "extraFilters";
    public static final String EXTRA_TITLE = "extraTitle";

    public static final String PROFILE_STAR_USER = "STAR_USER";
    public static final String PROFILE_EXPERT_USER = "EXPERT_USER";

    /**
     * Density scale factors: 3.0 and 4.0 times the baseline density.
     */
    public static final float XXHDPI = 3.0f;
    public static final float XXXHDPI = 4.0f;

    public static final long MEDIUM_DELAY = 500;

    public static final String COMMA = ", ";
    /**
     * A single dash, used as text rather than left blank.
     */
    public static final String UNKNOWN = "—";
    /**
     * The upload service replaces the scaled-image prefix with this, which deletes it from the
     * path.
     */
    public static final String EMPTY = "";
    public static final String SPACE = " ";
    /**
     * Separator the upload service splits an image path on to read its id.
     */
    public static final String SLASH = "/";
    /**
     * Two-argument patterns; FORMAT_COUNT turns "Cafes" and 12 into "Cafes (12)".
     */
    public static final String FORMAT_SLASH = "%s/%s";
    public static final String FORMAT_COMMA = "%s, %s";
    public static final String FORMAT_COUNT = "%s (%s)";
    /**
     * Joins two values with no separator.
     */
    public static final String FORMAT_GLUED = "%s%s";

    /**
     * Date patterns: day number, full month name and year for display; year-month-day with a T,
     * time and milliseconds, without a zone, for server values.
     */
    public static final String USER_FORMAT = "d MMMM yyyy";
    public static final String SERVER_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";

    public static final String RESOURCE_STRING = "string";
    public static final String RESOURCE_DRAWABLE = "drawable";

    /**
     * Formats an int as uppercase hexadecimal, so 255 becomes FF.
     */
    public static final String COLOR_FORMAT = "%X";

    public static final String AMENITY_FORMAT = "amenity_%s";
    public static final int PARAMETER_TYPE_CATEGORY = 1;
    public static final int PARAMETER_TYPE_KITCHEN = 2;
    public static final int PARAMETER_TYPE_AMENITY = 3;
    public static final int PARAMETER_TYPE_NEIGHBORHOOD = 4;
    public static final int PARAMETER_TYPE_METRO = 5;
    /**
     * Builds a name=value pair; the upload service uses it for the token cookie header.
     */
    public static final String FORMAT_PARAMETER = "%s=%s";
    public static final String PREFIX_NULL = "is_null_id";
    /**
     * Appends an underscore and the argument to the PREFIX_NULL text.
     */
    public static final String PREFIX_NULL_FORMAT = "is_null_id_%s";
    public static final String METRO_IMAGE_FORMAT = "%saf000000000000000000000";
    public static final String CATEGORY_GUIDE_IMAGE_FORMAT = "guide_%saf000000000000000000000";

    /**
     * Separators between and inside key=value pairs.
     */
    public static final String AMPERSAND = "&";
    public static final String EQUALS = "=";

    /**
     * Counts kept as plain ints; their meaning comes from the code that reads them.
     */
    public static final int MAP_PAGE_SIZE = 40;
    public static final int PAGE_LIMIT = 5;
    public static final int PAGE_SIZE = 15;

    public static final String OPTION_ALL_OBJECTS = "0";

    public static final String ASC = "asc";

    /**
     * Mail MIME type and the mailto URI scheme.
     */
    public static final String EMAIL_TYPE = "message/rfc822";
    public static final String MAIL_TO = "mailto";
    /**
     * A single line break.
     */
    public static final String DIVIDER = "\n";
    /**
     * Takes three values: leading text, a color placed after # in the font tag, and the colored
     * text.
     */
    public static final String FORMAT_SNIPPET = "%s, <font color=\"#%s\">%s</font>";
    public static final String AMENITY_IMAGE_FORMAT = "amenity_%saf000000000000000000000";

    /**
     * Broadcast actions; only intents with exactly these strings match.
     */
    public static final String ACTION_REFRESH_PROFILE = "actionRefreshProfile";
    public static final String ACTION_REFRESH_USER = "actionRefreshUser";
    public static final String ACTION_REFRESH_SECTION_LIST = "actionRefreshSectionList";
    public static final String ACTION_PICTURE_TAKED = "actionPictureTaked";
    public static final String ACTION_REFRESH_GUIDES = "actionRefreshGuides";
    public static final String ACTION_REFRESH_REVIEWS = "actionRefreshReviews";
    /**
     * Sent as a sticky broadcast after a successful review upload, so a receiver registered later
     * still gets it.
     */
    public static final String ACTION_STICKY_REFRESH_REVIEWS = "actionStickyRefreshReviews";
    public static final String ACTION_FINISH = "actionFinish";

    public static final String MENU_SECTION_SHOP = "2af000000000000000000000";
    public static final String MENU_SECTION_SIGHT = "3af000000000000000000000";
    public static final String MENU_SECTION_FUN = "4af000000000000000000000";
    public static final String MENU_SECTION_CHILDREN = "1af000000000000000000000";
    public static final String MENU_SECTION_TRAVEL = "7af000000000000000000000";
    public static final String MENU_SECTION_ART = "6af000000000000000000000";
    public static final String MENU_SECTION_HOTEL = "8af000000000000000000000";
    public static final String MENU_SECTION_NIGHTLIFE = "9af000000000000000000000";
    public static final String MENU_SECTION_ACTIVE = "10af00000000000000000000";
    public static final String MENU_SECTION_BEAUTY = "13af00000000000000000000";
    public static final String MENU_SECTION_RESTAURANT = "11af00000000000000000000";
}
