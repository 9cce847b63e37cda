/*
 * Static helpers shared by the Android screens. They build image URLs and dial URIs, format phone
 * numbers and count-dependent word endings, launch activities with extras copied from the caller's
 * intent, register broadcast receivers while swallowing errors, and check whether filter
 * selections are active. No state is kept between calls; each method works only on its arguments
 * and the Context or Activity passed in. Every activity-launching overload passes through
 * prepareIntent, so extras are filled in before the launch call.
 */
package ru.elvitra.android.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Random;

import ru.elvitra.android.R;
import ru.elvitra.android.database.CitiesDAO;
import ru.elvitra.android.models.Agglomeration;
import ru.elvitra.android.models.SelectedDialogFilters;
import ru.elvitra.android.models.SelectedFilterBooleans;
import ru.elvitra.android.models.answers.SpecificItem;

public class Utils {

    /**
     * Regex that matches any single non-digit character; formatPhone deletes every match.
     */
    private static final String NOT_DECIMALS = "[^\\d]";
    private static final String IMAGE_FORMAT = "%s/scaled/poi/%s/%s/510x270.jpg";
    private static final String GUIDE_IMAGE_FORMAT = "%sguide/%s_820x0.jpg";
    private static final String PHONE_FORMAT = "tel:%s";
    /**
     * Five groups in order: country code, three-digit area code, then three, two and two digits.
     */
    private static final String PHONE_HUMAN_FORMAT = "+%s (%s) %s-%s-%s";

    /**
     * Only the "only new" flag counts here, and null filters are reported as inactive.
     */
    public static boolean booleanFiltersActive(SelectedFilterBooleans booleanFilters) {
        if (booleanFilters != null) {
            return booleanFilters.isSelectedOnlyNew();
        } else {
            return false;
        }
    }

    public static String getImageUrl(Context context, String objectId, String imageId) {
        // String.split treats the separator as a regular expression, and only the text before its
        // first occurrence is kept as the id in the path.
        String baseId = objectId.contains(Constants.SECTION_SPLIT) ? objectId.split(Constants.SECTION_SPLIT)[0] : objectId;
        return String.format(IMAGE_FORMAT, context.getString(R.string.image_host), baseId, imageId);
    }

    public static String getGuideImageUrl(Context context, String cover) {
        // R.string.host is itself a format string filled with R.string.get_image.
        // GUIDE_IMAGE_FORMAT puts no slash before "guide", so any separator has to come from the
        // host string.
        return String.format(GUIDE_IMAGE_FORMAT, context.getString(R.string.host, context.getString(R.string.get_image)), cover);
    }

    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // With filtering enabled the rotated pixels are smoothed. For angles that are not
        // multiples of 90 the result is the bounding box of the rotated image, so its size differs
        // from the source.
        return Bitmap.createBitmap(
                source,
                0,
                0,
                source.getWidth(),
                source.getHeight(),
                matrix,
                true
        );
    }

    /**
     * Returns true unless some other city is strictly closer to the saved user location than the
     * selected agglomeration; with no saved location the answer stays true.
     */
    public static boolean isNativeCity(Context context) {
        boolean isNativeCity = true;
        CitiesDAO citiesDAO = new CitiesDAO(context);
        Agglomeration nativeCity = citiesDAO.readWhere(Agglomeration.COLUMN_ID, SharedUtils.getSelectedAgglomeration(context).getId());
        Location savedLocation = LocationUtils.getUserLocation(context);

        if (savedLocation != null) {
            double nativeCityDistance = LocationUtils.distanceFrom(savedLocation.getLatitude(), savedLocation.getLongitude(), nativeCity.getLatitude(), nativeCity.getLongitude());
            for (Agglomeration city : citiesDAO.readAllAsc()) {
                // Skips the selected city so it is not compared with its own distance.
                if (!nativeCity.getId().equals(city.getId())) {
                    double cityDistance = LocationUtils.distanceFrom(city.getLatitude(), city.getLongitude(), savedLocation.getLatitude(), savedLocation.getLongitude());
                    // A strict comparison means a tie keeps the selected city native, and the
                    // first closer city ends the search.
                    if (cityDistance < nativeCityDistance) {
                        isNativeCity = false;
                        break;
                    }
                }
            }
        }
        return isNativeCity;
    }

    /**
     * Unregistering first keeps a receiver that is already registered from being added twice.
     * Unregistering a receiver that was never registered throws, which is caught here, so each
     * step fails on its own without stopping the other.
     */
    public static void safeReceiverRegister(Activity context, BroadcastReceiver refreshReceiver, IntentFilter intentFilter) {
        try {
            context.unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            context.registerReceiver(refreshReceiver, intentFilter);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void safeReceiverUnregister(Activity context, BroadcastReceiver refreshReceiver) {
        try {
            context.unregisterReceiver(refreshReceiver);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Drops (id length minus one) characters from the end of resourceFormat, then formats the
     * remainder with the id. A three-character id removes the last two characters, and a
     * one-character id leaves the format whole. Returns -1 when there is no item or id;
     * getIdentifier itself returns 0 when no drawable matches.
     */
    public static int getResourceId(Activity activity, String resourceFormat, SpecificItem item) {
        if (item != null && item.getId() != null) {
            int paramsLength = item.getId().length() - 1;
            String prefix = resourceFormat.substring(0, resourceFormat.length() - paramsLength);
            return activity.getResources().getIdentifier(String.format(prefix, item.getId()), Constants.RESOURCE_DRAWABLE, activity.getPackageName());
        } else {
            return -1;
        }
    }

    /**
     * Category (default 0) always overwrites any value already on the intent unless ignored.
     * Section is copied from the caller's intent only when the new intent has none, so a section
     * set by the caller wins. Title is always written, even when null.
     */
    private static void prepareIntent(Intent intent, boolean isNeedIgnoreCategory, boolean isNeedIgnoreSection, Activity context, String extraTitle) {
        if (!isNeedIgnoreCategory) {
            int extraCategoryType = context.getIntent().getIntExtra(Constants.EXTRA_CATEGORY, 0);
            intent.putExtra(Constants.EXTRA_CATEGORY, extraCategoryType);
        }
        intent.putExtra(Constants.EXTRA_TITLE, extraTitle);
        if (!isNeedIgnoreSection && intent.getStringExtra(Constants.EXTRA_SECTION) == null) {
            intent.putExtra(Constants.EXTRA_SECTION, context.getIntent().getStringExtra(Constants.EXTRA_SECTION));
        }
    }

    /**
     * Result launches use request code 0; the Fragment overload below uses 1, which keeps the two
     * apart in result handling.
     */
    public static void startActivity(Activity context, Intent intent, String extraTitle, boolean isNeedIgnoreSection, boolean isNeedIgnoreCategory, boolean startActivityForResult) {

        prepareIntent(intent, isNeedIgnoreCategory, isNeedIgnoreSection, context, extraTitle);

        if (startActivityForResult) {
            context.startActivityForResult(intent, 0);
        } else {
            context.startActivity(intent);
        }
    }

    public static void startActivityForResult(Fragment context, Intent intent, String extraTitle) {

        // Never skips category or section, and reads extras from the fragment's host activity
        // intent.
        prepareIntent(intent, false, false, context.getActivity(), extraTitle);
        context.startActivityForResult(intent, 1);

    }

    public static void startActivityForResult(Activity context, Intent intent, String extraTitle) {

        startActivity(context, intent, extraTitle, false, false, true);

    }

    public static void startActivity(Activity context, Intent intent, String extraTitle) {

        startActivity(context, intent, extraTitle, false, false, false);

    }

    /**
     * Digits are extracted first, and only 11, 12 or 13 digits are reformatted, with a country
     * code of one to three digits; any other length returns the input unchanged. Example: "8 (912)
     * 345-67-89" gives "89123456789", 11 digits, split 8/912/345/67/89 into "+8 (912) 345-67-89".
     */
    public static String formatPhone(String phoneNotFormatted){
        String phone = phoneNotFormatted;
        phoneNotFormatted = phoneNotFormatted.replaceAll(NOT_DECIMALS,"");
        if(phoneNotFormatted.length() == 11){
            phone = String.format(PHONE_HUMAN_FORMAT,
                    phoneNotFormatted.substring(0,1),
                    phoneNotFormatted.substring(1,4),
                    phoneNotFormatted.substring(4,7),
                    phoneNotFormatted.substring(7,9),
                    phoneNotFormatted.substring(9,11));
        }else if(phoneNotFormatted.length() == 12){
            phone = String.format(PHONE_HUMAN_FORMAT,
                    phoneNotFormatted.substring(0,2),
                    phoneNotFormatted.substring(2,5),
                    phoneNotFormatted.substring(5,8),
                    phoneNotFormatted.substring(8,10),
                    phoneNotFormatted.substring(10,12));
        }else if(phoneNotFormatted.length() == 13){
            phone = String.format(PHONE_HUMAN_FORMAT,
                    phoneNotFormatted.substring(0,3),
                    phoneNotFormatted.substring(3,6),
                    phoneNotFormatted.substring(6,9),
                    phoneNotFormatted.substring(9,11),
                    phoneNotFormatted.substring(11,13));
        }
        return phone;
    }

    private static boolean isBetween(int x, int lower, int upper) {
        return lower <= x && x <= upper;
    }

    /**
     * The count picks the form and the same count is inserted into the string.
     */
    public static String getAuthorsEnding(Context context, int count) {
        return getAuthorsEnding(context, count, count);
    }

    /**
     * Picks a string resource by count, while initial is the number inserted. Zero initial gives
     * an empty string. Counts outside 0 to 20 recurse on the last digit: 23 becomes 3, giving
     * author_several, and 30 becomes 0, giving author_many.
     */
    public static String getAuthorsEnding(Context context, int count, int initial){
        if(initial == 0){
            return "";
        }else if(isBetween(count, 1, 1)){
            return context.getString(R.string.author_few, initial);
        }else if(isBetween(count, 2, 4)){
            return context.getString(R.string.author_several, initial);
        }else if(isBetween(count, 5, 20) || count == 0){
            return context.getString(R.string.author_many, initial);
        }else{
            return getAuthorsEnding(context, count%10, initial);
        }
    }

    /**
     * Same count rules as getAuthorsEnding, but a count of one gives an empty ending and the
     * resources take no number.
     */
    private static String getNetEnding(Context context, int count, int initial){
        if (initial == 0) {
            return "";
        }else if(isBetween(count, 1, 1)){
            return "";
        }else if(isBetween(count, 2 , 4)){
            return context.getString(R.string.net_several);
        }else if(isBetween(count, 5, 20) || count == 0){
            return context.getString(R.string.net_many);
        }else{

            return getNetEnding(context, count%10, initial);
        }
    }

    public static String getNetEnding(Context context, int count){
        return getNetEnding(context, count, count);
    }

    /**
     * True when at least one activity accepts the bare action with MATCH_DEFAULT_ONLY, meaning it
     * declares the default category; no data URI is considered.
     */
    public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Integer.parseInt also throws NumberFormatException for null, so null yields false.
     */
    public static boolean isInteger(String s) {
        try {
            Integer.parseInt(s);
        } catch(NumberFormatException e) {
            return false;
        }
        return true;
    }

    /**
     * @return true if dial intent available, false otherwise
     */
    public static boolean makeDial(Context context, String phone){

        // ACTION_DIAL only opens the dialer with the number filled in and places no call. NEW_TASK
        // is set because the context need not be an Activity.
        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(String.format(PHONE_FORMAT, phone)));
        boolean isIntentAvailable = isIntentAvailable(context, callIntent.getAction());
        if (isIntentAvailable) {
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(callIntent);
        }else{
            ViewUtils.prepareToast(context, R.string.toast_no_application, Toast.LENGTH_LONG).show();
        }
        return isIntentAvailable;
    }

    /**
     * Integer prices use price_format, "true" (any case) in price or free shows the free text, and
     * anything else returns an empty span without touching the TextView. The && tests bind tighter
     * than ||.
     */
    public static SpannableString setPrice(TextView textViewPrice, String price, String free, int id) {
        SpannableString spannablePrice;
        if (Utils.isInteger(price)) {
            spannablePrice = new SpannableString(textViewPrice.getContext().getString(R.string.price_format, price));
            // The image span covers only the final character of the formatted text, so that
            // character is drawn as the drawable id.
            spannablePrice.setSpan(new ImageSpan(textViewPrice.getContext(), id, ImageSpan.ALIGN_BOTTOM), spannablePrice.length() - 1, spannablePrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textViewPrice.setText(spannablePrice);
        } else if (price != null && Boolean.parseBoolean(price) || free != null && Boolean.parseBoolean(free)) {
            spannablePrice = new SpannableString(textViewPrice.getContext().getString(R.string.free));
            textViewPrice.setText(spannablePrice);
        } else {
            spannablePrice = new SpannableString("");
        }
        return spannablePrice;
    }

    /**
     * From Honeycomb on, execute() runs tasks one after another, so the thread pool is used to let
     * tasks run in parallel.
     */
    public static void executeTask(AsyncTask<Void, Void, Void> task) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Active when the price range has a nonzero right index, or any stars or working-time entries
     * are selected; null sub-filters count as unselected.
     */
    public static boolean isDialogFiltersSelected(SelectedDialogFilters selectedDialogFilters) {
        if (selectedDialogFilters == null) {
            return false;
        } else {
            return (selectedDialogFilters.getPriceFilter() != null && selectedDialogFilters.getPriceFilter().getRightIndex() != 0) ||
                    (selectedDialogFilters.getStarsFilter() != null
                            && selectedDialogFilters.getStarsFilter().getSelectedStars() != null
                            && selectedDialogFilters.getStarsFilter().getSelectedStars().size() != 0) ||
                    (selectedDialogFilters.getWorkingTimeFilter() != null
                            && selectedDialogFilters.getWorkingTimeFilter().getSelectedTimeFilters() != null
                            && selectedDialogFilters.getWorkingTimeFilter().getSelectedTimeFilters().size() != 0);
        }
    }

    /**
     * Result lies in [prev, 65535] inclusive: prev 65000 gives range 536 and values 65000 to
     * 65535. A prev above 65535 makes the range non-positive, and nextInt then throws
     * IllegalArgumentException.
     */
    public static int randomImageId(int prev) {
        Random rand = new Random();
        int range = (65535 - prev) + 1;
        return rand.nextInt(range) + prev;
    }

    /**
     * Null or empty input returns null; only the first character changes, so "hello" gives
     * "Hello".
     */
    public static String capitalize(String line) {
        if (TextUtils.isEmpty(line)) {
            return null;
        }
        return Character.toUpperCase(line.charAt(0)) + line.substring(1);
    }
}
