/*
 * Drives the camera screen through its life with a Robolectric controller and a shadow camera
 * whose takePicture returns JPEG bytes compressed from a new 64 by 48 bitmap. Native graphics mode
 * lets that bitmap really be compressed. The test pauses and resumes the screen to check the
 * autofocus task, then takes a shot, declines it, takes another and accepts it. It reads the saved
 * path by field name and the result from the shadow activity. It starts no stub server, so it does
 * not extend AppTestCase and closes its own screen.
 */
package ru.elvitra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.elvitra.android.activities.CameraActivity;

/** J26 the camera: a shot is saved and returned as a file, decline deletes it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraTest.CameraWithPictures.class)
public class CameraTest {
    private ActivityController<CameraActivity> controller;

    /** A device camera whose shots are real JPEG pictures. */
    @org.robolectric.annotation.Implements(android.hardware.Camera.class)
    public static class CameraWithPictures extends org.robolectric.shadows.ShadowCamera {
        @org.robolectric.annotation.Implementation
        @Override
        protected void takePicture(android.hardware.Camera.ShutterCallback shutter, android.hardware.Camera.PictureCallback raw,
                                   android.hardware.Camera.PictureCallback jpeg) {
            // Only the JPEG callback is called, with the compressed bytes and a null camera; the
            // shutter and raw callbacks are ignored.
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    @Test
    public void cameraShotIsSavedAndReturnedAndDeclineDeletesIt() throws Exception {
        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity camera = controller.get();
        // Autofocus stops while the screen is paused, as its camera is released, and comes back.
        android.os.Handler handler = (android.os.Handler) SectionTest.field(camera, "handler");
        Runnable focus = (Runnable) SectionTest.field(camera, "repeatAutoFocusRunnable");
        controller.pause();
        assertFalse(handler.hasCallbacks(focus));
        controller.resume();
        assertTrue(handler.hasCallbacks(focus));
        camera.findViewById(R.id.makePhotoView).performClick();
        // waitFor runs the main looper until the accept button shows, which marks here that the
        // shot has been handled and saved.
        AppTestCase.waitFor(() -> camera.findViewById(R.id.acceptPhotoView).getVisibility() == View.VISIBLE);
        String first = (String) SectionTest.field(camera, "savedImagePath");
        assertTrue(new File(first).exists());

        // Declining removes the saved file and brings back the shutter button, so a second shot
        // can be taken.
        camera.findViewById(R.id.declinePhotoView).performClick();
        assertFalse(new File(first).exists());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.makePhotoView).getVisibility());

        camera.findViewById(R.id.makePhotoView).performClick();
        AppTestCase.waitFor(() -> camera.findViewById(R.id.acceptPhotoView).getVisibility() == View.VISIBLE);
        camera.findViewById(R.id.acceptPhotoView).performClick();
        // The accepted shot's path comes back as the result's extraData string, and the screen
        // finishes itself.
        String shot = shadowOf(camera).getResultIntent().getStringExtra("extraData");
        assertTrue(new File(shot).exists());
        assertTrue(camera.isFinishing());
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }
}
