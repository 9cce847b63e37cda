/*
 * Shows a live camera preview and saves shots as files. The camera is opened in onResume and
 * released in onPause, and the surface callback starts the preview once the surface exists. The
 * inner host writes each JPEG to a timestamped file, records its path in savedImagePath and sends
 * the picture-taken broadcast.
 */
package ru.elvitra.android.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import ru.elvitra.android.utils.Constants;

/**
 * A camera preview. A picture taken is saved by the host to a JPEG file, whose path is kept in
 * savedImagePath and announced with the "actionPictureTaked" broadcast.
 */
@SuppressWarnings("deprecation")
public class CustomCameraFragment extends Fragment implements SurfaceHolder.Callback {
    /**
     * Null until the first save succeeds, then the absolute path of the latest file.
     */
    public String savedImagePath;

    private Camera camera;
    private CustomCameraHost host;

    public void setHost(CustomCameraHost host) {
        this.host = host;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (host == null) {
            // A fragment created again after a shot keeps saving through a host of its own.
            host = new CustomCameraHost(inflater.getContext());
        }
        SurfaceView preview = new SurfaceView(inflater.getContext());
        preview.getHolder().addCallback(this);
        return preview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Camera.open() opens the first back-facing camera and returns null when there is none.
        camera = Camera.open();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers a pause after open returned null.
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Throws while the camera is not ready; the caller tries again.
     */
    public void takePicture() {
        // Only the JPEG callback is passed; the shutter and raw callbacks stay null.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                host.saveImage(data);
            }
        });
    }

    public boolean isAutoFocusAvailable() {
        // False while the camera is closed, so callers can check this before autoFocus.
        return camera != null && camera.getParameters().getSupportedFocusModes()
                .contains(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    public void autoFocus() {
        camera.autoFocus(null);
    }

    /**
     * Saves the pictures of the outer fragment.
     */
    public class CustomCameraHost {
        private final Context context;

        public CustomCameraHost(Context context) {
            // The application context is kept so that saving does not hold on to the activity.
            this.context = context.getApplicationContext();
        }

        void saveImage(byte[] data) {
            // Falls back to internal storage when the external pictures folder is unavailable;
            // mkdirs does nothing when the folder exists.
            File directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (directory == null) {
                directory = context.getFilesDir();
            }
            directory.mkdirs();
            // Names are stamped to the second, so two shots in the same second share a name and
            // the later one overwrites the earlier.
            File file = new File(directory, new SimpleDateFormat("'IMG_'yyyyMMdd_HHmmss'.jpg'", Locale.US).format(new Date()));
            try {
                FileOutputStream stream = new FileOutputStream(file);
                try {
                    // A null picture still yields an empty file, which is announced.
                    if (data != null) {
                        stream.write(data);
                    }
                } finally {
                    stream.close();
                }
                // Reached only after the stream closed without error; on an IOException the
                // previous path stays.
                savedImagePath = file.getAbsolutePath();
                context.sendBroadcast(new Intent(Constants.ACTION_PICTURE_TAKED));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
