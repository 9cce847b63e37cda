/*
 * Shows a list of places with price, rating, category, preview image and distance from a stored
 * user location, and opens the detail screen or the chain's own screen on tap. Unless nets are
 * ignored or the screen already shows one net, add keeps only the first item of each net. That row
 * then shows the net's name, price and rating and the net's count, and a tap on it opens
 * SectionActivity for the net. On an item's first layout, CustomGlobalObserver works out whether
 * the distance label fits beside the category text and stores the answer on the item, so later
 * binds reuse it. setNet and ignoreNets change both add and getView, so they take effect only for
 * items added after the call; clear empties the net map and the id list.
 */
package ru.elvitra.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.elvitra.android.R;
import ru.elvitra.android.activities.ObjectDetailActivity;
import ru.elvitra.android.activities.SectionActivity;
import ru.elvitra.android.models.answers.Net;
import ru.elvitra.android.models.answers.SectionItem;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.LocationUtils;
import ru.elvitra.android.utils.Utils;
import ru.elvitra.android.utils.ViewUtils;

public class SectionAdapter extends ArrayAdapter<SectionItem> {

    /**
     * Category name followed by the net's count, for example "Cafe (5)".
     */
    private static final String COUNT_FORMAT = "%s (%s)";

    private SectionActivity sectionActivity;

    /**
     * Set by setNet; on a screen that already shows one net, its items are listed singly.
     */
    private boolean isNetScreen;
    private boolean isAnimationDisabled;
    private boolean isIgnoreNets;

    /**
     * Net id mapped to every item of that net seen so far, including the ones add did not list.
     */
    private Map<String, ArrayList<SectionItem>> netsItemsMap = new HashMap<>();
    /**
     * Ids already listed, so add can skip repeats; the contains check is a linear scan.
     */
    private List<String> idList = new ArrayList<>();

    /**
     * Cached here so getView can compute distances without asking for the location on every row.
     */
    private double userLatitude;
    private double userLongitude;

    /**
     * Tab code, checked only against SECTION_LOADER_TAB_BEST.
     */
    private int category;

    /**
     * With this constructor sectionActivity stays null, so getView never applies the
     * distance-hiding rule.
     */
    public SectionAdapter(Context context) {
        super(context, R.layout.list_item_section);

        init(context);
    }

    public SectionAdapter(SectionActivity sectionActivity, int category) {
        super(sectionActivity, R.layout.list_item_section);

        this.sectionActivity = sectionActivity;
        this.category = category;

        init(sectionActivity);
    }

    private void init(Context context) {
        updateLocation(LocationUtils.getUserLocation(context));
    }

    /**
     * Redraws every row so that all distances use the new coordinates; it also runs once during
     * construction.
     */
    public void updateLocation(Location location) {
        userLatitude = location.getLatitude();
        userLongitude = location.getLongitude();

        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        super.clear();

        netsItemsMap.clear();
        idList.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.list_item_section, null);
        }

        final SectionItem sectionItem = getItem(position);

        ImageView previewView = (ImageView) v.findViewById(R.id.previewView);
        final View shadowView = v.findViewById(R.id.shadowView);
        View noPhotoView = v.findViewById(R.id.noPhotoView);
        TextView titleView = (TextView) v.findViewById(R.id.titleTextView);
        TextView priceTextView = (TextView) v.findViewById(R.id.priceTextView);
        TextView ratingTextView = (TextView) v.findViewById(R.id.ratingTextView);
        TextView categoryTextView = (TextView) v.findViewById(R.id.categoryTextView);
        TextView distanceTextView = (TextView) v.findViewById(R.id.distanceTextView);

        if (sectionItem.isNoPhoto()) {
            noPhotoView.setVisibility(View.VISIBLE);
        } else {
            noPhotoView.setVisibility(View.GONE);
        }

        // Hidden here because loadPlaceImage receives the shadow view and decides on it.
        shadowView.setVisibility(View.GONE);

        String title;
        String price;
        String rating;
        String category;

        // Same test as in add and onClick: the row shows the item itself unless it stands for a
        // whole net.
        if (isIgnoreNets || sectionItem.getNet() == null || isNetScreen) {
            v.findViewById(R.id.netStatusView).setVisibility(View.GONE);
            v.findViewById(R.id.netLayout).setVisibility(View.GONE);

            title = sectionItem.getName();
            price = sectionItem.getPrice();
            rating = sectionItem.getRating();
            category = sectionItem.getCategoryName();
        } else {
            v.findViewById(R.id.netStatusView).setVisibility(View.VISIBLE);
            v.findViewById(R.id.netLayout).setVisibility(View.VISIBLE);

            title = sectionItem.getNet().getName();
            price = sectionItem.getNet().getPrice();
            rating = sectionItem.getNet().getRating();
            category = String.format(COUNT_FORMAT, sectionItem.getCategoryName(),
                    sectionItem.getNet().getCount());
        }

        // Clears the price left from a recycled row before Utils.setPrice fills it.
        priceTextView.setText(null);

        Utils.setPrice(priceTextView, price, sectionItem.getFree(),
                R.drawable.symbol_ruble);

        ViewUtils.loadPlaceImage(getContext(), isNetScreen, isIgnoreNets, sectionItem, previewView,
                shadowView, noPhotoView, (ImageView) v.findViewById(R.id.logoImageView));

        // The flag is set even when animation is disabled, so items already shown do not animate
        // later.
        if (!sectionItem.isAnimationShowed()) {
            if (!isAnimationDisabled) {
                v.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.from_bottom));
            }

            sectionItem.setAnimationShowed(true);
        }

        // On the best tab outside the user's native city, distance is hidden.
        if (sectionActivity != null && !sectionActivity.nativeCity && this.category == Constants.SECTION_LOADER_TAB_BEST) {
            distanceTextView.setVisibility(View.GONE);
        }

        ViewUtils.showHotelStars(v, sectionItem.getHotelStars());

        ratingTextView.setText(rating);
        titleView.setText(title);
        categoryTextView.setText(category);

        distanceTextView.setText(LocationUtils.getDistanceString(getContext(),
                LocationUtils.distanceFrom(userLatitude, userLongitude, sectionItem.getLat(),
                        sectionItem.getLon())));

        // Distance label position is measured once per item and then reused
        if (!sectionItem.isParamsDefined()) {
            distanceTextView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new CustomGlobalObserver(sectionItem, distanceTextView, categoryTextView, v));
        } else {
            // Reuses the stored choice on this view's own layout params, because a recycled view
            // may carry the other placement.
            defineParams(sectionItem.isDistanceLabelPlacesBelow(),
                    (RelativeLayout.LayoutParams) distanceTextView.getLayoutParams(), categoryTextView);
        }

        v.setOnClickListener(new CustomOnClickListener(sectionItem));

        v.requestLayout();

        return v;
    }

    /**
     * Measures once after layout whether the category text leaves room for the distance label on
     * the same line.
     */
    private class CustomGlobalObserver implements ViewTreeObserver.OnGlobalLayoutListener {

        private SectionItem sectionItem;
        private TextView distanceTextView;
        private TextView categoryTextView;
        private View convertView;

        public CustomGlobalObserver(SectionItem sectionItem, TextView distanceTextView,
                                    TextView categoryTextView, View convertView) {
            this.sectionItem = sectionItem;
            this.distanceTextView = distanceTextView;
            this.categoryTextView = categoryTextView;
            this.convertView = convertView;

            View selectorImageView = convertView.findViewById(R.id.selectorImageView);

            // Height stays at 0 until onGlobalLayout sets it to the measured row height.
            selectorImageView.getLayoutParams().height = 0;
            selectorImageView.requestLayout();
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onGlobalLayout() {
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) distanceTextView.getLayoutParams();

            // Example: a row width of 720 minus a margin of 30, distance text of 90 and padding of
            // 20 + 20 gives 560; category text of 500 plus 40 of padding gives 540, so the label
            // stays beside it.
            float maxWidth = convertView.getWidth()
                    - convertView.getContext().getResources().getDimensionPixelSize(R.dimen.margin_15)
                    - distanceTextView.getPaint().measureText(distanceTextView.getText().toString())
                    - convertView.getPaddingLeft()
                    - convertView.getPaddingRight();
            float categoryWidth = categoryTextView.getPaint().measureText(
                    categoryTextView.getText().toString())
                    + convertView.getPaddingLeft()
                    + convertView.getPaddingRight();

            boolean isDistanceLabelPlacesBelow;

            if (categoryWidth > maxWidth) {
                isDistanceLabelPlacesBelow = true;
            } else {
                isDistanceLabelPlacesBelow = false;
            }

            defineParams(isDistanceLabelPlacesBelow, params, categoryTextView);

            // Stored on the item, so getView skips this observer the next time the item is bound.
            sectionItem.setParamsDefined(true);
            sectionItem.setDistanceLabelPlacesBelow(isDistanceLabelPlacesBelow);

            distanceTextView.setLayoutParams(params);

            View selectorImageView = convertView.findViewById(R.id.selectorImageView);

            selectorImageView.getLayoutParams().height = convertView.getHeight();
            selectorImageView.requestLayout();

            // Removed after the first pass so that the measurement and the resizing run once per
            // observer.
            ViewUtils.removeOnGlobalLayoutListener(distanceTextView, this);
        }

    }

    private class CustomOnClickListener implements View.OnClickListener {

        private SectionItem sectionItem;

        public CustomOnClickListener(SectionItem sectionItem) {
            this.sectionItem = sectionItem;
        }

        @Override
        public void onClick(View v) {
            // A net row opens SectionActivity for the whole net; any other row opens the place's
            // details.
            if (isIgnoreNets || sectionItem.getNet() == null || isNetScreen) {
                Intent intent = new Intent(getContext(), ObjectDetailActivity.class);

                intent.putExtra(Constants.EXTRA_DATA, sectionItem.getId());

                Utils.startActivity((Activity) getContext(), intent, sectionItem.getName());
            } else {
                Intent intent = new Intent(getContext(), SectionActivity.class);

                intent.putExtra(Constants.EXTRA_NET, sectionItem.getNet());

                Utils.startActivity((Activity) getContext(), intent, sectionItem.getNet().getName());
            }
        }

    }

    @Override
    public void add(SectionItem object) {
        // Only the first item of each net is listed; duplicates by id are skipped
        if (isIgnoreNets || isNetScreen || object.getNet() == null || organizeNets(object)) {
            if (!idList.contains(object.getId())) {
                super.add(object);

                idList.add(object.getId());
            }
        }
    }

    /**
     * Returns true only for the first item seen with a given net id. Example: items x and y of net
     * A give x true with hidedNetObject false, y false with hidedNetObject true, and the map holds
     * [x, y].
     */
    private boolean organizeNets(SectionItem object) {
        boolean isAdd = false;

        if (object.getNet() != null) {
            boolean isContains = netsItemsMap.containsKey(object.getNet().getId());

            object.setHidedNetObject(isContains);

            ArrayList<SectionItem> items = netsItemsMap.get(object.getNet().getId());

            if (items == null) {
                items = new ArrayList<>();

                isAdd = true;
            }

            items.add(object);

            netsItemsMap.put(object.getNet().getId(), items);
        }

        return isAdd;
    }

    /**
     * Both branches set the margins and the BELOW rule, because params from a recycled view may
     * carry the other state; addRule with 0 removes the BELOW rule.
     */
    private void defineParams(boolean isDistanceLabelPlacesBelow, RelativeLayout.LayoutParams params, TextView categoryTextView) {
        if (isDistanceLabelPlacesBelow) {
            params.setMargins(0, categoryTextView.getCompoundDrawablePadding(), 0, 0);

            params.addRule(RelativeLayout.BELOW, categoryTextView.getId());
        } else {
            params.setMargins(0, 0, 0, 0);

            params.addRule(RelativeLayout.BELOW, 0);
        }
    }

    /**
     * Only whether a net was given is kept; the net itself is not stored.
     */
    public void setNet(Net net) {
        isNetScreen = net != null;
    }

    public void ignoreNets() {
        isIgnoreNets = true;
    }

    public void notIgnoreNets() {
        isIgnoreNets = false;
    }

}
