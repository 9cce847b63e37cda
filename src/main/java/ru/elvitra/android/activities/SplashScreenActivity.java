/*
 * Shows a splash layout for two seconds, then routes the user using the stored agglomeration and
 * the last known location. A single Runnable, posted to HandlerSingleton in onCreate, does the
 * routing. onResume and onPause toggle isPaused so that the Runnable only acts while the screen is
 * in front. onDestroy removes the Runnable so it cannot fire after the screen is gone.
 */
package ru.elvitra.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import ru.elvitra.android.R;
import ru.elvitra.android.activities.origin.OriginActivity;
import ru.elvitra.android.activities.origin.OriginMenuActivity;
import ru.elvitra.android.dialogs.CityDialog;
import ru.elvitra.android.dialogs.CityNotNativeDialog;
import ru.elvitra.android.singletons.HandlerSingleton;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.LocationUtils;
import ru.elvitra.android.utils.SharedUtils;
import ru.elvitra.android.utils.Utils;

public class SplashScreenActivity extends OriginActivity {

    /**
     * Milliseconds, used both for the first post and for each re-post while paused.
     */
    private static final long DELAY = 2000L;

    /**
     * Holds this activity so the anonymous Runnable can pass it as a Context.
     */
    private Activity activity;

    /**
     * Starts false and is set only by onResume and onPause; the Runnable reads it each time it
     * fires.
     */
    private boolean isPaused;

    /**
     * Kept as a field so onDestroy can pass this same instance to removeCallbacks, and re-posts
     * use the same object.
     */
    private Runnable runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_layout);

        activity = this;

        // После задержки в 2 сек, проверяем, выбрана ли агломерация, и если да, то открываем поиск,
        // в противном случае открываем выбор города.
        runnable = new Runnable() {
            @Override
            public void run() {

                // Если Активити на паузе, ничего не делаем, и перезапускаем таск
                if (!isPaused) {

                    // Если агломерация выбрана, то можно запускать следующий экран
                    if (SharedUtils.getSelectedAgglomeration(activity).getId() != null) {
                        // A latitude and longitude both exactly 0 count as no known location, so a
                        // stored (0, 0) skips the non-native dialog and goes straight to the
                        // section screen.
                        Location userLocation = LocationUtils.getUserLocation(activity);
                        // Если агломерация не нативная и локация не нулевая
                        if (!Utils.isNativeCity(activity) && (userLocation.getLatitude() != 0 || userLocation.getLongitude() != 0)) {

                            CityNotNativeDialog dialog = new CityNotNativeDialog();

                            dialog.show(getSupportFragmentManager(), Constants.TAG_CITY_DIALOG);
                        } else {
                            // Opens the section screen in its nearby category, titled with the
                            // selected agglomeration's name; finish drops the splash so Back does
                            // not return to it.
                            Intent intent = new Intent(activity, SectionActivity.class);
                            intent.putExtra(Constants.EXTRA_CATEGORY, OriginMenuActivity.CATEGORY_NEAR);
                            intent.putExtra(Constants.EXTRA_TITLE, SharedUtils.getSelectedAgglomeration(activity).getName());

                            startActivity(intent);
                            finish();
                        }
                    } else {
                        Location userLocation = LocationUtils.getUserLocation(activity);

                        // Выбираем город
                        CityDialog dialog = new CityDialog();

                        // With a known location the city dialog is shown as a fragment; with none,
                        // startChooseCity is called on the dialog without showing it. The splash
                        // stays open in both cases.
                        if (userLocation.getLatitude() != 0 || userLocation.getLongitude() != 0) {
                            dialog.show(getSupportFragmentManager(), Constants.TAG_CITY_DIALOG);
                        } else {
                            dialog.startChooseCity(activity);
                        }
                    }
                } else {
                    // Waits another full delay instead of acting on resume, so after coming back
                    // the user may wait up to two more seconds.
                    HandlerSingleton.getInstance().postDelayed(this, DELAY);
                }
            }
        };

        // Posted once. The pause check inside keeps it alive until it runs while resumed, or until
        // the screen is destroyed.
        HandlerSingleton.getInstance().postDelayed(runnable, DELAY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels a pending or re-posted Runnable; without this it could fire after finish and
        // open a dialog or screen from a destroyed activity.
        HandlerSingleton.getInstance().removeCallbacks(runnable);
    }

    @Override
    protected void onResume() {
        super.onResume();

        isPaused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        isPaused = true;
    }

}
