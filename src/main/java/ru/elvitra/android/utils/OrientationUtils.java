/*
 * Pins an activity to its current orientation and releases it again. The lock maps the display's
 * rotation and the configuration's orientation onto one of four fixed screen orientations.
 */
package ru.elvitra.android.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;

/**
 * Locks a screen in the orientation it has now, reverse orientations included, and frees it.
 */
public class OrientationUtils {

    public static void lockCurrentOrientation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // Rotations of 180 and 270 degrees count as reversed: a landscape configuration at
        // ROTATION_270 locks to reverse landscape, and at ROTATION_90 to plain landscape.
        boolean reverse = rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270;
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(reverse
                    ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(reverse
                    ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public static void unlockOrientation(Activity activity) {
        // UNSPECIFIED hands the choice of orientation back to the system.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
