/*
 * Camera screen that shows a live preview in a CustomCameraFragment, takes one photo and returns
 * its file path as the activity result. While the shutter button is visible, a Handler runs
 * autofocus again every 5 seconds, and this loop is stopped on pause, on shooting and on accept.
 * After a shot, a Constants.ACTION_PICTURE_TAKED broadcast makes the screen load the saved file as
 * a preview, lock orientation and show accept and decline buttons. Decline deletes the file and
 * returns to shooting, and accept returns the path.
 */
package ru.elvitra.android.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

import ru.elvitra.android.R;
import ru.elvitra.android.activities.origin.OriginActivity;
import ru.elvitra.android.fragments.CustomCameraFragment;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.OrientationUtils;
import ru.elvitra.android.utils.Utils;

public class CameraActivity extends OriginActivity {
    /**
     * Milliseconds between automatic autofocus runs and after a manual focus tap.
     */
    private static final long AUTO_FOCUS_DELAY = 5000;
    /**
     * Milliseconds to wait before retrying a capture that threw.
     */
    private static final long ILLEGAL_STATE_DELAY = 1200;
    private Activity activity;
    private Handler handler = new Handler();

    private CustomCameraFragment cameraFragment;
    /**
     * Path of the last photo, copied from the outgoing fragment in updateFragment. Accept returns
     * it and decline deletes it.
     */
    private String savedImagePath;
    private Runnable repeatAutoFocusRunnable;


    @Override
    protected boolean isOrientationLocked() {
        // Orientation follows the device until a photo is taken and the receiver locks it.
        return false;
    }

    /**
     * Registered only between onResume and onPause. The path is read straight from the current
     * fragment, before updateFragment copies it.
     */
    private BroadcastReceiver takeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            findViewById(R.id.photoPreviewImageView).setVisibility(View.VISIBLE);
            Picasso.with(activity)
                    .load(new File(cameraFragment.savedImagePath))
                    .noFade()
                    .into(((ImageView)findViewById(R.id.photoPreviewImageView)), previewLoadingCallback);

            OrientationUtils.lockCurrentOrientation(activity);
        }
    };

    /**
     * A successful preview load replaces the fragment, which copies the shot's path into
     * savedImagePath, and only then shows accept and decline. On error the progress bar stays
     * visible and the shutter stays hidden.
     */
    private Callback previewLoadingCallback = new Callback() {
        @Override
        public void onSuccess() {
            updateFragment();

            findViewById(R.id.makePhotoView).setVisibility(View.GONE);
            findViewById(R.id.declinePhotoView).setVisibility(View.VISIBLE);
            findViewById(R.id.acceptPhotoView).setVisibility(View.VISIBLE);
            findViewById(R.id.progressBar).setVisibility(View.GONE);
        }

        @Override
        public void onError() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_layout);

        activity = this;

        if (repeatAutoFocusRunnable != null) {
            handler.removeCallbacks(repeatAutoFocusRunnable);
        }

        repeatAutoFocusRunnable = new RepeatAutoFocusRunnable();
        // On the first call there is no previous fragment, so savedImagePath stays null.
        updateFragment();

        handler.postDelayed(repeatAutoFocusRunnable, AUTO_FOCUS_DELAY);

        initClickListeners();
    }

    /**
     * Each call replaces the fragment with a new one, with its own host, and adds the transaction
     * to the back stack.
     */
    @TargetApi(11) private void updateFragment() {
        if (cameraFragment != null) {
            savedImagePath = cameraFragment.savedImagePath;
        }

        cameraFragment = new CustomCameraFragment();
        // The host is built as an inner-class instance tied to this fragment.
        cameraFragment.setHost(cameraFragment.new CustomCameraHost(this));
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentContainer, cameraFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void initClickListeners() {
        findViewById(R.id.cameraPreviewView).setOnClickListener(new AutoFocusClickListener());

        findViewById(R.id.makePhotoView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                takePicture();
            }
        });

        findViewById(R.id.acceptPhotoView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishCameraScreen();
            }
        });

        findViewById(R.id.declinePhotoView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // With no saved path, new File(null) throws and the catch logs it, so the rest
                    // of the reset still runs.
                    new File(savedImagePath).delete();
                    savedImagePath = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                OrientationUtils.unlockOrientation(activity);

                findViewById(R.id.photoPreviewImageView).setVisibility(View.GONE);

                // The autofocus loop restarts because it was stopped when the shot was taken.
                handler.postDelayed(repeatAutoFocusRunnable, AUTO_FOCUS_DELAY);

                findViewById(R.id.makePhotoView).setVisibility(View.VISIBLE);
                findViewById(R.id.declinePhotoView).setVisibility(View.GONE);
                findViewById(R.id.acceptPhotoView).setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        Utils.safeReceiverRegister(activity, takeReceiver, new IntentFilter(Constants.ACTION_PICTURE_TAKED));

        // Autofocus stopped at pause starts again, unless a taken photo is shown.
        if (findViewById(R.id.makePhotoView).getVisibility() == View.VISIBLE) {
            handler.removeCallbacks(repeatAutoFocusRunnable);
            handler.postDelayed(repeatAutoFocusRunnable, AUTO_FOCUS_DELAY);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        Utils.safeReceiverUnregister(activity, takeReceiver);
        // The camera is released while paused.
        handler.removeCallbacks(repeatAutoFocusRunnable);
    }

    private void finishCameraScreen() {
        Intent intent = new Intent();

        // Accept becomes visible only after updateFragment has copied the shot's path, so the new
        // photo's path is returned here.
        intent.putExtra(Constants.EXTRA_DATA, savedImagePath);

        handler.removeCallbacks(repeatAutoFocusRunnable);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void takePicture() {
        try {
            // Autofocus is stopped so it cannot run during capture.
            handler.removeCallbacks(repeatAutoFocusRunnable);
            cameraFragment.takePicture();
        } catch (Exception e) {

            // Any exception schedules another attempt 1.2 seconds later. This repeats until a call
            // returns without throwing, with the progress bar left visible.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    takePicture();
                }
            }, ILLEGAL_STATE_DELAY);
        }
    }

    private class AutoFocusClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (cameraFragment.isAutoFocusAvailable()) {
                cameraFragment.autoFocus();
            }

            // The timer restarts, so the next automatic focus comes 5 seconds after the tap.
            handler.removeCallbacks(repeatAutoFocusRunnable);
            handler.postDelayed(repeatAutoFocusRunnable, AUTO_FOCUS_DELAY);
        }
    }

    private class RepeatAutoFocusRunnable implements Runnable {
        @Override
        public void run() {

            if (cameraFragment.isAutoFocusAvailable()) {
                cameraFragment.autoFocus();
            }

            // The runnable posts itself again, so the loop runs until removeCallbacks stops it.
            handler.postDelayed(repeatAutoFocusRunnable, AUTO_FOCUS_DELAY);
        }
    }
}
