/*
 * Lets the user preview a photo from a file path given in the intent, turn it in 90-degree steps
 * and write the turned result back over the same file. onCreate first reads only the image bounds
 * to reject an unreadable path. It then waits for the ImageView's first layout so Picasso can
 * scale the file to the view's measured size. The rotate buttons turn the shown bitmap and keep a
 * running angle in rotation. Done decodes the file again near screen size, applies that total
 * angle, saves it as JPEG and returns the same path as the result.
 */
package ru.elvitra.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ru.elvitra.android.R;
import ru.elvitra.android.activities.origin.OriginActivity;
import ru.elvitra.android.utils.ScreenUtils;
import ru.elvitra.android.utils.Utils;
import ru.elvitra.android.utils.ViewUtils;

public class AddReviewPhotoEditActivity extends OriginActivity {
    public static final String EXTRA_DATA = "data";

    private static final int GOOD_SAMPLE_SIZE = 7;
    private static final int ROTATE_ANGLE = 90;

    /**
     * Net angle in degrees applied when saving: left adds 90 and right subtracts 90, so left then
     * right gives 0. It is not wrapped, so three right turns give -270.
     */
    private int rotation;
    private ImageView photoImageView;
    private Activity activity;
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.activity = this;
        setContentView(R.layout.activity_add_review_photo_edit_layout);

        // The starting intent must carry extras, and the path is read from its EXTRA_DATA string.
        imagePath = getIntent().getExtras().getString(EXTRA_DATA);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only width and height are filled into options, and no pixel memory is allocated.
        options.inJustDecodeBounds = true;

        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);

        // A size of zero (nothing read) or -1 (the decoder's mark for an error) means the path
        // could not be read or decoded as an image, so the screen closes.
        if (options.outHeight <= 0 || options.outWidth <= 0) {
            Toast.makeText(this, R.string.toast_file_not_reached, Toast.LENGTH_LONG).show();
            finish();
        } else {
            // A bounds-only decode normally returns null, so recycling happens only if a bitmap
            // came back.
            if (bitmap != null) {
                bitmap.recycle();
            }

            photoImageView = (ImageView) findViewById(R.id.photoImageView);
            // The view's width and height are zero before layout, so loading waits for the first
            // global layout.
            photoImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener is removed first, so the image is loaded once and not on every
                    // later layout pass.
                    ViewUtils.removeOnGlobalLayoutListener(photoImageView, this);

                    Picasso.with(activity).load(new File(imagePath)).resize(photoImageView.getWidth(), photoImageView.getHeight()).centerInside().into(photoImageView);
                }
            });

            initClickListeners();
        }
    }

    private void initClickListeners() {
        findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.buttonDone).setOnClickListener(new DoneClickListener());
        findViewById(R.id.rotateLeftButton).setOnClickListener(new RotateLeftClickListener());
        findViewById(R.id.rotateRightButton).setOnClickListener(new RotateRightClickListener());
    }

    /**
     * Returns a BitmapDrawable's own bitmap unchanged and null for null. Any other drawable is
     * drawn into a new ARGB_8888 bitmap of its intrinsic size.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable)drawable).getBitmap();
        } else if (drawable == null) {
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Returns the largest power of two for which both halved dimensions, divided by it, stay above
     * the request. Example: a 3000x4000 image with a 1080x1920 request has halves 1500 and 2000.
     * These pass at 1 and fail at 2 because 1000 is not above 1920, so the result is 2. Zero or -1
     * sizes return 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Two passes: a bounds-only decode sizes the sample, then a real decode reads the pixels. The
     * result is null when BitmapFactory cannot decode the file.
     */
    public static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;

        return BitmapFactory.decodeFile(path, options);
    }

    private class DoneClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // System.gc only requests a collection, here before and after the large decode in
                // saveBitmap.
                System.gc();

                Intent intent = new Intent();

                // If saveBitmap throws, the catch below logs it, and the screen stays open with no
                // result set.
                saveBitmap();
                System.gc();

                intent.putExtra(EXTRA_DATA, imagePath);
                setResult(RESULT_OK, intent);

                finish();
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        private void saveBitmap() throws IOException {
            Bitmap bitmap;
            FileOutputStream out = null;

            try {
                // The shown bitmap is recycled and the view cleared before the new decode. A
                // drawable that is not a BitmapDrawable goes to the ClassCastException catch,
                // which logs it and returns normally, so Done still finishes with RESULT_OK.
                BitmapDrawable bitmapDrawable = (BitmapDrawable) photoImageView.getDrawable();
                Bitmap shownBitmap = bitmapDrawable.getBitmap();

                if (shownBitmap != null) {
                    photoImageView.setImageBitmap(null);
                    shownBitmap.recycle();
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inDither = true;
                options.inSampleSize = GOOD_SAMPLE_SIZE;
                // The file is read again from disk rather than taken from the view, so the saved
                // resolution follows the file and the screen size, not the view.
                bitmap = decodeSampledBitmapFromPath(imagePath, ScreenUtils.getScreenWidth(activity), ScreenUtils.getScreenHeight(activity));
                // The net angle from the buttons is used here, so the saved orientation matches
                // the preview.
                bitmap = Utils.rotateBitmap(bitmap, rotation);
                // The source is deleted once the rotated image is made, and that image is written
                // to the same path, so callers keep using one path.
                new File(imagePath).delete();
                out = new FileOutputStream(imagePath);

                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                bitmap.recycle();
                activity = null;
            } catch (ClassCastException exception) {
                exception.printStackTrace();
            } catch (Exception exception) {
                Toast.makeText(activity, R.string.toast_file_not_reached, Toast.LENGTH_LONG).show();
                // The caller gets no result for a photo that was not saved.
                throw exception;
            } finally {
                // The stream is closed whenever it was opened, including when compress throws.
                if (out != null) {
                    out.close();
                    out.flush();
                }
            }
        }
    }

    private class RotateLeftClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The running angle and the shown bitmap are turned by the same amount, so the preview
            // matches what Done will save.
            rotation += ROTATE_ANGLE;
            Bitmap bitmap = drawableToBitmap(photoImageView.getDrawable());

            if (bitmap != null) {
                bitmap = Utils.rotateBitmap(bitmap, ROTATE_ANGLE);
            }

            // A null drawable leaves the view set to null.
            photoImageView.setImageBitmap(bitmap);
        }
    }

    private class RotateRightClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Mirror of the left turn: subtracts 90 from the running angle and turns the preview
            // by -90.
            rotation -= ROTATE_ANGLE;
            Bitmap bitmap = drawableToBitmap(photoImageView.getDrawable());

            if (bitmap != null) {
                bitmap = Utils.rotateBitmap(bitmap, -ROTATE_ANGLE);
            }

            photoImageView.setImageBitmap(bitmap);
        }
    }
}
