/*
 * Static helpers that build, fill and animate Android views for lists, maps and detail screens.
 * They resolve map-pin drawables by name through a three-step fallback, run fade, expand and
 * collapse animations, and load covers and net logos with Picasso, falling back to a substrate
 * image when a place has no photo. Some row pieces are built in code: getComplexChildView
 * assembles a card and calls loadImage and getRatingLayout, getExtraTextView makes label chips
 * that open SectionActivity with a filter, and getCategoryView makes tabs with an underline.
 * loadPlaceImage hands net-logo failures to NetLoadingCallback, and getMapPin wraps
 * getMapPinResource. The only fields are constants, so no state is shared between calls.
 */
package ru.elvitra.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import ru.elvitra.android.R;
import ru.elvitra.android.activities.SectionActivity;
import ru.elvitra.android.activities.origin.OriginActivity;
import ru.elvitra.android.activities.origin.OriginMenuActivity;
import ru.elvitra.android.fragments.ObjectInformationFragment;
import ru.elvitra.android.listeners.ActionInformationLongClickListener;
import ru.elvitra.android.listeners.OnDoneClickListener;
import ru.elvitra.android.models.CategoryView;
import ru.elvitra.android.models.answers.SectionItem;
import ru.elvitra.android.models.answers.SpecificItem;

/**
 * Every member is static and every field is a constant, so calls can be made in any order without
 * setup.
 */
public class ViewUtils {

    /**
     * Name patterns passed to getIdentifier in getMapPinResource: a plain category pin, its
     * selected variant, and a category plus section pin.
     */
    private static final String PIN_FORMAT = "map_pin_%s";
    private static final String PIN_RED_FORMAT = "map_pin_selected_%s";
    private static final String PIN_CATEGORY_FORMAT = "map_pin_%s_%s";

    /**
     * setMapCategoryText adds the price snippet only when the category text has at most this many
     * characters. Longer text is shown on its own.
     */
    private static final int MAXIMUM_CATEGORY_LENGTH = 11;

    /**
     * Duration in milliseconds for expandAnimation and collapseAnimation. The fade helpers use the
     * platform animation's own duration.
     */
    private static final int ANIMATION_DURATION = 500;
    /**
     * These three values look up the system dimension android:dimen/status_bar_height by name,
     * because the app's own R class does not contain it.
     */
    private static final String ATTR_DEF_PACKAGE = "android";
    private static final String ATTR_DEF_TYPE = "dimen";
    private static final String ATTR_STATUS_NAME = "status_bar_height";

    /**
     * Vertical spacer: an empty view whose minimum height is the margin_13 dimension. Its width is
     * left to the parent's layout params.
     */
    public static View getSpaceView(Activity activity) {
        View view = new View(activity);
        view.setMinimumHeight(
                activity.getResources().getDimensionPixelSize(R.dimen.margin_13));
        return view;
    }

    /**
     * Stars 0 hides the whole rating layout. Any other value shows the layout, hides all five star
     * views and then reveals stars through switch fall-through.
     */
    public static void showHotelStars(View convertView, int stars) {
        if (stars != 0) {
            convertView.findViewById(R.id.ratingLayout).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.ratingView5).setVisibility(View.GONE);
            convertView.findViewById(R.id.ratingView4).setVisibility(View.GONE);
            convertView.findViewById(R.id.ratingView3).setVisibility(View.GONE);
            convertView.findViewById(R.id.ratingView2).setVisibility(View.GONE);
            convertView.findViewById(R.id.ratingView1).setVisibility(View.GONE);
            // Cases fall through on purpose. For stars 3, case 3 shows view 3, then views 2 and 1,
            // and stops at the break under case 1, leaving three visible.
            switch (stars) {
                case 5:
                    convertView.findViewById(R.id.ratingView5).setVisibility(View.VISIBLE);
                case 4:
                    convertView.findViewById(R.id.ratingView4).setVisibility(View.VISIBLE);
                case 3:
                    convertView.findViewById(R.id.ratingView3).setVisibility(View.VISIBLE);
                case 2:
                    convertView.findViewById(R.id.ratingView2).setVisibility(View.VISIBLE);
                case 1:
                    convertView.findViewById(R.id.ratingView1).setVisibility(View.VISIBLE);
                    break;
                // A nonzero value outside 1..5, such as 7 or -1, leaves the rating layout visible
                // with no star shown.
                default:
                    break;
            }
        } else {
            convertView.findViewById(R.id.ratingLayout).setVisibility(View.GONE);
        }
    }

    /**
     * getMapPinResource never returns 0, because its last step picks one of three app drawables,
     * so fromResource always gets an id from this app.
     */
    public static BitmapDescriptor getMapPin(OriginActivity activity, String category, Boolean pinnedRed) {
        return BitmapDescriptorFactory.fromResource(getMapPinResource(activity, category, pinnedRed));
    }

    /**
     * Resolves a pin drawable id by name in three steps, each tried only if the one before found
     * nothing. The pinnedRed flag has three states: null, true and false.
     */
    public static int getMapPinResource(OriginActivity activity, String category, Boolean pinnedRed) {
        // Stays null when the activity has no intent, the intent has no extras, or the extras lack
        // Constants.EXTRA_SECTION. That skips the section-specific step.
        String section = null;
        if (activity.getIntent() != null && activity.getIntent().getExtras() != null) {
            section = activity.getIntent().getExtras().getString(Constants.EXTRA_SECTION);
        }
        // 0 means "not found yet", the same value getIdentifier returns for an unknown name, so
        // the checks below can chain on it.
        int id = 0;
        // A section-specific pin is tried first, only when a flag and an "extraSection" extra are
        // both present. For pinnedRed false, category "c" and section "s", the name is
        // map_pin_c_s; a selected pin has no section form and tries map_pin_selected_c.
        // getIdentifier returns 0 when no drawable has that name, which is what lets the later
        // steps run.
        if (pinnedRed!= null && section != null) {
            String format = pinnedRed ? PIN_RED_FORMAT : PIN_CATEGORY_FORMAT;
            id = activity.getResources().getIdentifier(String.format(format, category, section), Constants.RESOURCE_DRAWABLE, activity.getPackageName());
        }
        if (id == 0) {
            // With pinnedRed null or true the selected pin name is tried, so a null flag is not
            // the same as false here. False falls back to the plain category name. For category
            // "c" that name is map_pin_c.
            String format = pinnedRed == null || pinnedRed ? PIN_RED_FORMAT : PIN_FORMAT;
            id = activity.getResources().getIdentifier(String.format(format, category), Constants.RESOURCE_DRAWABLE, activity.getPackageName());
        }
        // The last fallback is fixed per flag state: null gives map_pin_flag, true gives
        // map_pin_unknown_selected, false gives map_pin_unknown. This guarantees a nonzero id.
        if (id == 0) {
            if (pinnedRed==null)
                 id = R.drawable.map_pin_flag;
            else if (pinnedRed)
                id = R.drawable.map_pin_unknown_selected;
            else id = R.drawable.map_pin_unknown;
        }
        return id;
    }

    /**
     * Shows the button and wires a click that only destroys the loader with loaderId and swaps the
     * error layout for the loading layout. Nothing here calls initLoader or restartLoader.
     */
    public static void initRefreshButton(final View refreshButton,
                                         final LoaderManager loaderManager,
                                         final int loaderId) {
        refreshButton.setVisibility(View.VISIBLE);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's context must be an Activity whose layout has loadingLayout and
                // errorLayout, or the cast and lookups below fail at click time.
                loaderManager.destroyLoader(loaderId);
                ((Activity) refreshButton.getContext()).findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
                ((Activity) refreshButton.getContext()).findViewById(R.id.errorLayout).setVisibility(View.GONE);
            }
        });
    }

    /**
     * removeOnGlobalLayoutListener exists only from API 16 (Jelly Bean), so older devices go
     * through the deprecated removeGlobalOnLayoutListener.
     */
    public static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    /**
     * Adds getTop of the view and of each ancestor until the parent is the root view, giving the
     * offset from the root's top. For a view at top 10 inside a parent at top 40 whose parent is
     * the root, the result is 50. Every ancestor up to the root must be a View for the cast to
     * hold.
     */
    public static int getRelativeTop(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getTop();
        else
            return myView.getTop() + getRelativeTop((View) myView.getParent());
    }

    /**
     * Returns 0 when the platform has no dimension with that name, so callers can add the result
     * without a check.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier(ATTR_STATUS_NAME, ATTR_DEF_TYPE, ATTR_DEF_PACKAGE);
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * A null result from findViewById is passed on, and the overload below ignores it.
     */
    public static void outAnimation(Activity activity, int id) {
        View view = activity.findViewById(id);
        outAnimation(activity, view);
    }

    /**
     * Sets GONE before starting fade_out, so layout drops the view at once while the fade plays. A
     * view already GONE is skipped, so repeated calls do not replay the fade.
     */
    public static void outAnimation(Activity activity, View view) {
        if (view != null) {
            if (view.getVisibility() != View.GONE) {
                view.setVisibility(View.GONE);
                view.startAnimation(AnimationUtils.loadAnimation(activity,
                        android.R.anim.fade_out));
            }
        }
    }

    /**
     * A null result from findViewById is passed on, and the overload below ignores it.
     */
    public static void inAnimation(Activity activity, int id) {
        View view = activity.findViewById(id);
        inAnimation(activity, view);
    }

    /**
     * Mirror of outAnimation: only a view that is not already VISIBLE is shown and faded in, so
     * repeated calls do not restart the fade.
     */
    public static void inAnimation(Activity activity, View view) {
        if (view != null) {
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
                view.startAnimation(AnimationUtils.loadAnimation(activity,
                        android.R.anim.fade_in));
            }
        }
    }

    /**
     * Grows the view from 0 to its measured height plus margin_15. Height is forced to 0 before
     * the view becomes visible, so the first frame does not flash at full size.
     */
    public static void expandAnimation(final View view) {
        view.measure(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final int targetHeight = view.getMeasuredHeight()
                + view.getContext().getResources().getDimensionPixelSize(R.dimen.margin_15);
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Each frame sets height to targetHeight times progress. For a target of 200 at
                // progress 0.25, that is 50. At progress 1 the height switches to WRAP_CONTENT, so
                // the final size follows the content and not the padded pixel value.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? LinearLayout.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Returning true tells the framework that this animation changes the view's
                // bounds, which matters because each frame edits layout params and requests
                // layout.
                return true;
            }
        };
        animation.setDuration(ANIMATION_DURATION);
        view.startAnimation(animation);
    }

    /**
     * Shrinks from the last measured height to 0, then hides the view. It relies on the view
     * having been measured, for example by a prior layout pass.
     */
    public static void collapseAnimation(final View view) {
        final int initialHeight = view.getMeasuredHeight();
        Animation animation = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the view becomes GONE, and its height param keeps the last
                // frame's value. expandAnimation resets the height to 0 before it shows the view
                // again.
                if(interpolatedTime == 1){
                    view.setVisibility(View.GONE);
                }else{
                    // For an initial height of 200 at progress 0.5, the height is 200 minus 100,
                    // which is 100.
                    view.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(ANIMATION_DURATION);
        view.startAnimation(animation);
    }

    /**
     * Hides the no-photo overlay and sets the substrate background first. It then shows the
     * overlay again only when there is no cover file, so a reused row does not keep a stale
     * overlay.
     */
    public static void loadImage(Context context, ImageView noPhoto, String id, ImageView cover, String
            coverFileName, String section) {
        noPhoto.setVisibility(View.GONE);
        cover.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.substrate_drawable));
        String url;
        if (coverFileName != null) {
            url = Utils.getImageUrl(context, id, coverFileName);
        } else {
            // Without a cover file, the section fills the get_substrate_image format to build a
            // section substrate URL, and the overlay marks it as a placeholder.
            url = HttpUtils.getUrl(context, String.format(context.getString(R.string.get_substrate_image), section));
            noPhoto.setVisibility(View.VISIBLE);
        }
        // Picasso loads asynchronously, so the background drawable stays visible until the image
        // arrives or if the load fails.
        Picasso.with(context).load(url).into(cover);
    }

    /**
     * Builds a card in code. A padded RelativeLayout holds a horizontal LinearLayout. That row
     * holds a square image box, with the cover and the no-photo icon stacked, and a vertical
     * column with the title (at most 3 lines, cut at the end), the category (at most 2 lines) and
     * the rating ring.
     */
    public static View getComplexChildView(Context context, String name, String category, String cover, String section, String rating, String id) {
        RelativeLayout rootFrame = new RelativeLayout(context);
        RelativeLayout.LayoutParams rootFrameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootFrame.setBackgroundResource(R.drawable.simple_dark_selector);
        rootFrame.setLayoutParams(rootFrameParams);
        rootFrame.setPadding(context.getResources().getDimensionPixelSize(R.dimen.margin_33), 0, context.getResources().getDimensionPixelSize(R.dimen.margin_33), 0);
        LinearLayout root = new LinearLayout(context);
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setLayoutParams(rootParams);
        root.setBackgroundResource(R.drawable.button_clean_filled_with_shadow);
        root.setPadding(context.getResources().getDimensionPixelSize(R.dimen.margin_18), 0, 0, 0);
        rootFrame.addView(root);
        LinearLayout items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams itemsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        items.setLayoutParams(itemsParams);
        RelativeLayout imageRoot = new RelativeLayout(context);
        RelativeLayout.LayoutParams imageRootParams = new RelativeLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.child_object_image_size), context.getResources().getDimensionPixelSize(R.dimen.child_object_image_size));
        imageRoot.setLayoutParams(imageRootParams);
        ImageView objectImage = new ImageView(context);
        LinearLayout.LayoutParams objectImageParams = new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.child_object_image_size), context.getResources().getDimensionPixelSize(R.dimen.child_object_image_size));
        objectImage.setLayoutParams(objectImageParams);
        objectImage.setImageResource(R.drawable.image_substrate);
        objectImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageView objectNoImage = new ImageView(context);
        LinearLayout.LayoutParams objectNoImageParams = new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.child_object_image_size), context.getResources().getDimensionPixelSize(R.dimen.child_object_image_size));
        objectNoImage.setScaleType(ImageView.ScaleType.CENTER);
        objectNoImage.setImageResource(R.drawable.no_photo);
        objectNoImage.setLayoutParams(objectNoImageParams);
        imageRoot.addView(objectImage);
        imageRoot.addView(objectNoImage);
        TextView objectTitle = new TextView(context);
        LinearLayout.LayoutParams objectTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        objectTitleParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.margin_16);
        objectTitleParams.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.margin_14);
        objectTitleParams.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.margin_14);
        objectTitle.setLayoutParams(objectTitleParams);
        objectTitle.setTextColor(context.getResources().getColor(R.color.dark_text_color));
        objectTitle.setMaxLines(3);
        objectTitle.setEllipsize(TextUtils.TruncateAt.END);
        objectTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size_32));
        TextView objectCategory = new TextView(context);
        LinearLayout.LayoutParams objectCategoryParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        objectCategoryParams.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.margin_14);
        objectCategoryParams.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.margin_14);
        objectCategory.setLayoutParams(objectCategoryParams);
        objectCategory.setTextColor(context.getResources().getColor(R.color.default_text_color));
        objectCategory.setMaxLines(2);
        objectCategory.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size_24));
        objectTitle.setText(name);
        objectCategory.setText(category);
        // Runs once both image views exist, because loadImage decides the no-photo overlay's
        // visibility and starts the cover download into objectImage.
        loadImage(context, objectNoImage, id, objectImage, cover, section);
        root.addView(imageRoot);
        items.addView(objectTitle);
        items.addView(objectCategory);
        // Added after the title and category, so the rating sits last in the vertical column.
        items.addView(getRatingLayout(context, rating));
        root.addView(items);
        return rootFrame;
    }

    /**
     * Builds a bottom-aligned column with margin_12 bottom padding. It holds a RelativeLayout in
     * which the rating text is centred over the grey ring image. The rating string is shown as
     * given.
     */
    private static View getRatingLayout(Context context, String rating) {
        LinearLayout items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        items.setGravity(Gravity.BOTTOM);
        LinearLayout.LayoutParams itemsLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        items.setPadding(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.margin_12));
        items.setLayoutParams(itemsLayoutParams);
        RelativeLayout rootLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rootLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rootLayout.setLayoutParams(rootLayoutParams);
        rootLayout.setPadding(context.getResources().getDimensionPixelSize(R.dimen.margin_10), 0, context.getResources().getDimensionPixelSize(R.dimen.margin_10), 0);
        items.addView(rootLayout);
        ImageView ring = new ImageView(context);
        LinearLayout.LayoutParams ringParams = new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.ring_big_size), context.getResources().getDimensionPixelSize(R.dimen.ring_big_size));
        ring.setLayoutParams(ringParams);
        ring.setBackgroundResource(R.drawable.icon_grey_ring);
        TextView ratingText = new TextView(context);
        RelativeLayout.LayoutParams ratingTextParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ratingTextParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        ratingText.setLayoutParams(ratingTextParams);
        ratingText.setTextColor(context.getResources().getColor(R.color.dark_text_color));
        ratingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size_28));
        ratingText.setText(rating);
        rootLayout.addView(ring);
        rootLayout.addView(ratingText);
        return items;
    }

    /**
     * Picks the cover URL from three cases. A net logo is used when not in map mode, the net is
     * not ignored and the place has a net. The section substrate is used when the place has no
     * cover or is flagged noPhoto. Otherwise the cover file URL is built from the place id.
     */
    public static void loadPlaceImage(Context context, boolean map, boolean ignoreNetMap, SectionItem place,
                                      ImageView coverImageView, final View shadowView, View noPhotoView, ImageView placeNet) {
        String photoUrl = place.getCover();
        if (!ignoreNetMap && !map && place.getNet() != null) {
            // The small net logo goes into placeNet, and NetLoadingCallback swaps in a category
            // icon if that download fails. The cover then uses the net's big logo instead of the
            // place photo.
            Picasso.with(context).load(HttpUtils.getUrl(context, context.getString(R.string.get_logo_image, place.getNet().getId()))).into(placeNet, new NetLoadingCallback(place, placeNet));
            photoUrl = HttpUtils.getUrl(context, context.getString(R.string.get_big_logo_image, place.getNet().getId()));
        } else if (photoUrl == null || place.isNoPhoto()) {
            photoUrl = HttpUtils.getUrl(context, String.format(context.getString(R.string.get_substrate_image), place.getSection().getSectionId()));
            // Writes the fallback back into the model. Once noPhoto is true, later calls for the
            // same place keep taking this branch, even though the cover now holds a URL.
            place.setNoPhoto(true);
            if (noPhotoView != null) noPhotoView.setVisibility(View.VISIBLE);
            place.setCover(photoUrl);
        } else {
            photoUrl = Utils.getImageUrl(context, place.getId(), photoUrl);
        }
        // The shadow is shown only after a successful load. On error EmptyCallback does nothing,
        // so the shadow keeps its previous visibility.
        Picasso.with(context).load(photoUrl).into(coverImageView, new Callback.EmptyCallback() {
            @Override
            public void onSuccess() {
                if (shadowView != null) shadowView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The activity's layout must contain an ImageButton with id actionButton. The long-click
     * listener gets the action_accept string id, and clicks go to OnDoneClickListener together
     * with the given data intent.
     */
    public static void initActionDoneButton(Activity activity, Intent data) {
        ImageButton actionButton = (ImageButton) activity.findViewById(R.id.actionButton);
        actionButton.setOnLongClickListener(new ActionInformationLongClickListener(R.string.action_accept));
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setImageResource(R.drawable.button_done);
        actionButton.setOnClickListener(new OnDoneClickListener(activity, data));
    }

    /**
     * Builds a one-line label chip, cut in the middle when too long. Margin and padding scale from
     * margin_3: if it were 3 px, the chip gets 6 px left and bottom margins, 12 px horizontal
     * padding and 3 px vertical padding.
     */
    public static TextView getExtraTextView(final String objectId, final Activity activity, boolean clickable, final String name, final String id, final int category, int priority) {
        TextView categoryTextView = new TextView(activity);
        int margin = activity.getResources().getDimensionPixelSize(R.dimen.margin_3);
        LinearLayout.LayoutParams categoryTextViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        categoryTextViewParams.setMargins(
                margin * 2,
                0,
                0,
                margin * 2);
        categoryTextView.setLayoutParams(categoryTextViewParams);
        categoryTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.text_size_28));
        categoryTextView.setText(name);
        // IMPORTANT_PRIORITY gets the red accent style and every other value the grey one.
        if (priority == ObjectInformationFragment.IMPORTANT_PRIORITY) {
            categoryTextView.setTextColor(activity.getResources().getColor(R.color.accent_color));
            categoryTextView.setBackgroundResource(R.drawable.label_red_selector);
        } else {
            categoryTextView.setTextColor(activity.getResources().getColor(R.color.dark_text_color));
            categoryTextView.setBackgroundResource(R.drawable.label_grey_selector);
        }
        categoryTextView.setGravity(Gravity.CENTER);
        categoryTextView.setPadding(
                margin * 4,
                margin,
                margin * 4,
                margin);
        categoryTextView.setMaxLines(1);
        categoryTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        categoryTextView.setSingleLine(true);
        // The listener casts the activity to OriginMenuActivity only when clicked, so a
        // non-clickable chip works in any Activity.
        if (clickable) {
            categoryTextView.setClickable(true);
            categoryTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OriginMenuActivity menuActivity = (OriginMenuActivity) activity;
                    Intent intent = new Intent(menuActivity, SectionActivity.class);
                    SpecificItem item = new SpecificItem();
                    item.setCategory(category);
                    // Only the part of id before the first SECTION_SPLIT is kept as the filter id.
                    // An id without the separator is used whole.
                    if (id.contains(Constants.SECTION_SPLIT)) {
                        item.setId(id.split(Constants.SECTION_SPLIT)[0]);
                    } else {
                        item.setId(id);
                    }
                    item.setName(name);
                    // The new screen gets the object id, the label text as the unrecognised
                    // category, the SpecificItem as its selected filter, and a toast string filled
                    // with the label text.
                    intent.putExtra(Constants.EXTRA_OBJECT_ID, objectId);
                    intent.putExtra(Constants.EXTRA_NOT_RECOGNIZED_CATEGORY, name);
                    intent.putExtra(Constants.EXTRA_SELECTED_FILTER, item);
                    intent.putExtra(Constants.EXTRA_TOAST, menuActivity.getString(R.string.toast_filter, name));
                    // The title comes from the current intent's EXTRA_CATEGORY, which defaults to
                    // 0 when that extra is absent.
                    Utils
                            .startActivity(menuActivity,
                                    intent,
                                    menuActivity.getTitle(menuActivity.getIntent().getIntExtra(Constants.EXTRA_CATEGORY, 0)));
                }
            });
        }
        return categoryTextView;
    }

    /**
     * Resolves the string resource and delegates, so both overloads give the same centred toast.
     */
    public static Toast prepareToast(Context context, int textId, int length) {
        return prepareToast(context, context.getString(textId), length);
    }

    /**
     * Returns the toast without showing it, so the caller must call show(). The length is passed
     * to makeText as is.
     */
    public static Toast prepareToast(Context context, String text, int length) {
        Toast toast = Toast.makeText(context, text, length);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }

    /**
     * Horizontal spacer whose minimum width is margin_7, meant to sit between category views in a
     * row.
     */
    public static View getCategorySpaceView(FragmentActivity activity) {
        View view = new View(activity);
        view.setMinimumWidth(activity.getResources().getDimensionPixelSize(R.dimen.margin_7));
        return view;
    }

    /**
     * Builds a clickable tab: a title over an accent-coloured underline that is margin_2 tall. The
     * returned CategoryView keeps both the root and the underline, so callers can toggle the
     * underline later. visible false only starts it as GONE.
     */
    public static CategoryView getCategoryView(Activity activity, String title, boolean visible, View.OnClickListener listener) {
        CategoryView categoryView = new CategoryView();
        LinearLayout rootLayout = new LinearLayout(activity);
        rootLayout.setClickable(true);
        rootLayout.setBackgroundResource(R.drawable.simple_dark_selector);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        TextView textView = new TextView(activity);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.text_size_28));
        textView.setTextColor(activity.getResources().getColor(R.color.dark_text_color));
        textView.setText(title);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textView.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.margin_7), activity.getResources().getDimensionPixelSize(R.dimen.margin_10), activity.getResources().getDimensionPixelSize(R.dimen.margin_7), activity.getResources().getDimensionPixelSize(R.dimen.margin_8));
        rootLayout.addView(textView);

        View view = new View(activity);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lineParams.height = activity.getResources().getDimensionPixelSize(R.dimen.margin_2);
        view.setLayoutParams(lineParams);
        view.setBackgroundColor(activity.getResources().getColor(R.color.accent_color));

        // GONE, not INVISIBLE, so a hidden underline takes no space and the tab height changes
        // when it is shown.
        if (!visible) {
            view.setVisibility(View.GONE);
        }
        rootLayout.addView(view);
        rootLayout.setOnClickListener(listener);
        categoryView.setLineView(view);
        categoryView.setRootView(rootLayout);
        return categoryView;
    }

    /**
     * isFree must be non-null, because equals is called on it, and it is compared with the string
     * "true". price goes through String.valueOf, so null becomes the text "null".
     */
    public static void setMapCategoryText(Activity activity, String stringText, TextView categoryText, String price, String isFree) {
        SpannableString priceString = Utils.setPrice(categoryText, String.valueOf(price), isFree, R.drawable.symbol_ruble_red);
        // Formats the accent colour with COLOR_FORMAT and drops the first two characters of the
        // result before it goes into the HTML snippet.
        String prefixText = String.format(Constants.COLOR_FORMAT, activity.getResources().getColor(R.color.accent_color)).substring(2);
        // The snippet holds the text, the colour and the price from Utils.setPrice. It is built
        // even when the branch below shows only the plain text.
        SpannableString finalText = new SpannableString(Html.fromHtml(String.format(Constants.FORMAT_SNIPPET, stringText, prefixText, priceString)));
        // With isFree "false", a 4-character text gets the priced snippet. A 16-character text, or
        // isFree "true", shows just stringText.
        if (!isFree.equals(String.valueOf(true)) && stringText.length() <= MAXIMUM_CATEGORY_LENGTH) {
            ImageSpan rubleIcon = new ImageSpan(activity, R.drawable.symbol_ruble_red, ImageSpan.ALIGN_BOTTOM);
            // The ruble ImageSpan covers the last character of the rendered snippet, so that
            // character is drawn as the icon, aligned to the bottom.
            finalText.setSpan(rubleIcon, finalText.length() - 1, finalText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            categoryText.setText(finalText, TextView.BufferType.SPANNABLE);
        } else {
            categoryText.setText(stringText);
        }
    }

    /**
     * Picasso callback for the net logo. Success leaves the logo in place. On failure the view
     * gets the category's icon drawable, found by name. It holds the place and view until Picasso
     * calls back.
     */
    private static class NetLoadingCallback implements Callback {
        private SectionItem place;
        private ImageView placeNet;

        public NetLoadingCallback(SectionItem place, ImageView placeNet) {
            this.place = place;
            this.placeNet = placeNet;
        }

        @Override
        public void onSuccess() {
        }

        @Override
        public void onError() {
            // The drawable name is CATEGORY_FORMAT filled with the category id after every
            // occurrence of PREFIX is removed, not only a leading one.
            int id = placeNet.getContext().getResources()
                    .getIdentifier(String.format(Constants.CATEGORY_FORMAT, place.getCategory().getId().replace(Constants.PREFIX, "")), Constants.RESOURCE_DRAWABLE,
                            placeNet.getContext().getPackageName());
            // getIdentifier returns 0 for an unknown name. In that case the view keeps whatever it
            // showed before.
            if (id != 0)
                placeNet.setImageResource(id);
        }
    }
}
