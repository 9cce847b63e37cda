/*
 * Shows a swipeable full-screen gallery of review photos passed in the launching intent. onCreate
 * reads the photo list and builds one view per photo with getPhotoView. It hands those views to a
 * pager adapter and keeps a "current of total" counter in step through
 * GalleryOnPageChangeListener, which writes to the shared countPagerView field. Each photo view
 * loads its image asynchronously with Picasso, and ImageCallback hides that view's progress bar
 * once loading ends. Tapping the grey navigation button or any photo closes the screen through
 * onBackPressed.
 */
package ru.elvitra.android.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import ru.elvitra.android.R;
import ru.elvitra.android.activities.origin.OriginActivity;
import ru.elvitra.android.adapters.SimplePagerAdapter;
import ru.elvitra.android.models.ReviewPhoto;
import ru.elvitra.android.utils.Constants;

public class GalleryActivity extends OriginActivity {

    /**
     * Assigned early in onCreate, before the listener is created, because
     * GalleryOnPageChangeListener writes its text on every page selection.
     */
    private TextView countPagerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallery_layout);

        countPagerView = (TextView) findViewById(R.id.countPagerView);

        findViewById(R.id.navigationGreyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The intent must carry an ArrayList of ReviewPhoto under EXTRA_DATA, since the loop below
        // reads it without a null check.
        @SuppressWarnings("unchecked")
        ArrayList<ReviewPhoto> photos = (ArrayList<ReviewPhoto>) getIntent().getSerializableExtra(Constants.EXTRA_DATA);
        List<View> photosViews = new ArrayList<>();

        for (ReviewPhoto photo : photos) {
            photosViews.add(getPhotoView(photo));
        }

        // The counter starts 1-based, so with 5 photos the first page reads as position 1 of 5.
        countPagerView.setText(getString(R.string.pager_count_format, 1, photos.size()));

        GalleryOnPageChangeListener galleryOnPageChangeListener = new GalleryOnPageChangeListener(photos.size());

        ((ViewPager) findViewById(R.id.galleryViewPager)).setOnPageChangeListener(galleryOnPageChangeListener);
        ((ViewPager) findViewById(R.id.galleryViewPager)).setAdapter(new SimplePagerAdapter(photosViews));

        // An index of 0 is skipped because the pager already opens on the first page. For any
        // other index the listener is called directly, so the counter matches the requested page:
        // index 2 of 5 photos shows 3.
        if (getIntent().getIntExtra(Constants.EXTRA_ID, 0) != 0) {
            int index = getIntent().getIntExtra(Constants.EXTRA_ID, 0);
            ((ViewPager) findViewById(R.id.galleryViewPager)).setCurrentItem(index);
            galleryOnPageChangeListener.onPageSelected(index);
        }

        ViewHelper.setAlpha(findViewById(R.id.countPagerView), 0.5f);
        ViewHelper.setAlpha(findViewById(R.id.navigationGreyButton), 0.8f);
    }

    private View getPhotoView(ReviewPhoto reviewPhoto) {
        View rootView = getLayoutInflater().inflate(R.layout.part_photo_view, null);

        ImageView imageView = (ImageView) rootView.findViewById(R.id.photoView);
        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        ImageCallback imageCallback = new ImageCallback(progressBar);
        // Density thresholds pick the image size: at or above XXXHDPI uses the large image, at or
        // above XXHDPI the medium one, and anything lower keeps the small default.
        float density = getResources().getDisplayMetrics().density;
        String url = reviewPhoto.getScaled().getSmall();

        if (density >= Constants.XXXHDPI) {
            url = reviewPhoto.getScaled().getLarge();
        } else if (density >= Constants.XXHDPI) {
            url = reviewPhoto.getScaled().getMedium();
        }

        Picasso.with(this).load(url).into(imageView, imageCallback);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        return rootView;
    }

    /**
     * Bound to one photo view's progress bar. Both success and error hide it, so the spinner never
     * stays visible after a finished or failed load.
     */
    private class ImageCallback implements com.squareup.picasso.Callback {

        private ProgressBar progressBar;

        public ImageCallback(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onSuccess() {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onError() {
            progressBar.setVisibility(View.GONE);
        }

    }

    private class GalleryOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Total page count, used as the denominator in the counter text.
         */
        private int maxElements;

        public GalleryOnPageChangeListener(int maxElements) {
            this.maxElements = maxElements;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // ignore this
        }

        @Override
        public void onPageSelected(int position) {
            // The pager's position is zero-based, hence the +1: position 2 with maxElements 5
            // displays 3 of 5.
            countPagerView.setText(getString(R.string.pager_count_format, position + 1, maxElements));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // ignore this
        }

    };

}
