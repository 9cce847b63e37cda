/*
 * Shows one catalogue object, fetched by an id taken from the launching intent. The screen is a
 * collapsing image gallery above a scroll view that holds the title, categories, address, price,
 * description, amenities, related objects and reviews. onCreate starts DETAIL_LOADER, and
 * onLoadFinished fills the blocks through the determine methods; BOOKMARK_LOADER adds or removes
 * the object from the user's bookmarks and reports the result. A spacer of topSpaceSize pixels
 * sets the layout: scrollY equal to topSpaceSize is the collapsed state, 0 is the fully expanded
 * gallery, and CustomScrollListener maps positions between them to gallery size and header fades.
 * A floating button opens a shadow overlay with bookmark, photo and review actions.
 */
package ru.elvitra.android.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import ru.elvitra.android.R;
import ru.elvitra.android.activities.origin.OriginMenuActivity;
import ru.elvitra.android.adapters.ReviewsAdapter;
import ru.elvitra.android.adapters.SimplePagerAdapter;
import ru.elvitra.android.database.CategoriesDAO;
import ru.elvitra.android.database.KitchensDAO;
import ru.elvitra.android.dialogs.AmenitiesDialog;
import ru.elvitra.android.dialogs.AppRaterDialog;
import ru.elvitra.android.dialogs.ChoosePhotoSourceDialog;
import ru.elvitra.android.dialogs.ErrorDialog;
import ru.elvitra.android.dialogs.LoginDialog;
import ru.elvitra.android.listeners.ActionInformationLongClickListener;
import ru.elvitra.android.listeners.AddReviewClickListener;
import ru.elvitra.android.listeners.ChildClickListener;
import ru.elvitra.android.listeners.EmailSendClickListener;
import ru.elvitra.android.listeners.PhoneClickListener;
import ru.elvitra.android.listeners.ReviewProfileClickListener;
import ru.elvitra.android.loaders.BookmarkLoader;
import ru.elvitra.android.loaders.ObjectDetailLoader;
import ru.elvitra.android.loaders.OriginLoader;
import ru.elvitra.android.models.User;
import ru.elvitra.android.models.answers.DetailChildren;
import ru.elvitra.android.models.answers.DetailObject;
import ru.elvitra.android.models.answers.DetailObjectContact;
import ru.elvitra.android.models.answers.DetailObjectPrice;
import ru.elvitra.android.models.answers.ExternalObject;
import ru.elvitra.android.models.answers.GuideBlock;
import ru.elvitra.android.models.answers.ReviewsResult;
import ru.elvitra.android.models.database.Category;
import ru.elvitra.android.models.database.Kitchen;
import ru.elvitra.android.singletons.HandlerSingleton;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.HttpUtils;
import ru.elvitra.android.utils.LocationUtils;
import ru.elvitra.android.utils.ScreenUtils;
import ru.elvitra.android.utils.SharedUtils;
import ru.elvitra.android.utils.Utils;
import ru.elvitra.android.utils.ViewUtils;
import ru.elvitra.android.utils.share.SharingDialog;

import ru.elvitra.android.utils.share.SharingTypes;
import views.CircularMediumLabeledImageView;
import views.CustomViewPager;
import views.ExpandableTextView;
import views.smart.ScrollViewListener;
import views.smart.SmartScrollView;

public class ObjectDetailActivity extends OriginMenuActivity implements LoaderManager.LoaderCallbacks<Void> {
    /**
     * Caps the category names joined in initCategoryBlock: the loop there stops after index 3, so
     * at most four names are shown.
     */
    private static final int MAX_CATEGORIES_COUNT = 4;
    /**
     * Duration in ms of the gallery expand and collapse scroll animation; GalleryOnClickListener
     * also uses it as its tap debounce window.
     */
    private static final int SCROLL_ANIMATION_DURATION = 350;
    /**
     * Property name handed to ObjectAnimator, which animates the scroll view through its
     * setScrollY setter.
     */
    private static final String ATTRIBUTE_SCROLL_Y = "scrollY";
    /**
     * Start delay step in ms for the staggered scale animations: the three action buttons start at
     * 50, 100 and 150 ms.
     */
    private static final long ANIMATION_OFFSET = 50;
    /**
     * Extra pause in ms added after a fade's duration before showActionsAndShadow or
     * hideActionsAndShadow accepts another call.
     */
    private static final long PAUSE_TIME = 200;
    private static final String DOUBLE_DIVIDER = "\n\n";
    private static final String DIVIDER = "\n";
    /**
     * Joins the readable id and the first section of the object id in the shared text, for example
     * "abc_123".
     */
    private static final String FORMAT_SHARING = "%s_%s";
    /**
     * Width in characters of each star ImageSpan in the title: each star writes three spaces, and
     * the span covers two of them.
     */
    private static final int SPAN_STEP = 2;
    private ObjectDetailActivity activity;
    private TextView headerTextView;
    private TextView addressTextView;
    private TextView distanceTextView;
    private TextView priceTextView;
    private TextView countPagerView;
    private SmartScrollView contentScrollLayout;
    private CustomViewPager galleryPager;
    private View pagerRootLayout;
    private View galleryLayout;
    /**
     * Height of the spacer above the content and the scrollY of the collapsed state. It is half
     * the screen height minus margin_25, set in determineGalleryBlock.
     */
    private int topSpaceSize;
    /**
     * Both runnables are single instances that are reposted; posting again reuses the same object.
     */
    private Runnable expandRunnable = new ExpandRunnable();
    private CollapseRunnable collapseRunnable = new CollapseRunnable();
    /**
     * True while the gallery is expanded or expanding. It is set before the scroll runnable runs,
     * so onBackPressed and gallery taps see the new state at once.
     */
    private boolean isGalleryShowed;
    private String id;
    private ObjectAnimator scrollAnimator;
    /**
     * Time of the last accepted gallery tap, used to ignore taps within SCROLL_ANIMATION_DURATION.
     */
    private long lastGalleryAnimationTime;
    private KitchensDAO kitchensDAO;
    private View secondaryRootBackground;
    private View secondaryRootActionsLayout;
    private View objectHeaderLayout;
    /**
     * Scroll position just below topSpaceSize (topSpaceSize plus margin_5). Free scrolling between
     * the two gets a synthetic touch that stops it.
     */
    private int stopDistance;
    /**
     * Top window inset from windowPaddingCallback. It raises the header background and the
     * header's minimum Y, overlapSize.
     */
    private int windowTopPadding;
    private View objectHeaderAnchor;
    /**
     * Header Y when the content sits at the collapsed position. It is set to galleryOriginHeight
     * once the header height is measured.
     */
    private int originHeadersY;
    private View shadowView;
    private View ratingView;
    /**
     * galleryExpandedHeight is the extra height added at full expansion; galleryOriginHeight is
     * the collapsed gallery height.
     */
    private int galleryExpandedHeight;
    private Animation fadeInAnimation;
    private boolean isShadowEnabled;
    /**
     * Time of the last accepted show or hide of the action overlay. Both methods share it, so a
     * show followed at once by a hide is ignored until the fade plus PAUSE_TIME has passed.
     */
    private long animationCheckpoint;
    private Animation fadeOutAnimation;
    private Toast bookmarkToast;
    private DetailObject detailObject;
    /**
     * Screen Y of the description view, cached on its first expand so later expands scroll to the
     * same target.
     */
    private int infoTextLocationOnScreen;
    private int galleryOriginHeight;
    /**
     * True when the object has no images of its own. It is set 700 ms after the gallery is built,
     * and the scroll listener then keeps the content pinned at the collapsed position.
     */
    private boolean isNoImages;
    private BroadcastReceiver userRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sticky broadcast is removed so that the next registration in onResume does not
            // deliver it again. Restarting DETAIL_LOADER with the flag reloads only the reviews.
            if (intent.getAction().equals(Constants.ACTION_STICKY_REFRESH_REVIEWS)) {
                removeStickyBroadcast(intent);
                Bundle data = new Bundle();
                data.putBoolean(Constants.EXTRA_REFRESH_REVIEWS, true);
                getSupportLoaderManager().restartLoader(Constants.DETAIL_LOADER, data, activity);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Inside the if block, the view lookups and the first load run only for a usable id. An
        // empty id, or one starting with PREFIX_NULL, closes the activity at once.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_object_detail_layout);
        this.activity = this;
        kitchensDAO = new KitchensDAO(this);
        id = getIntent().getStringExtra(Constants.EXTRA_DATA);
        if (!TextUtils.isEmpty(id) && !id.startsWith(Constants.PREFIX_NULL)) {
            galleryPager = (CustomViewPager) findViewById(R.id.galleryPager);
            addressTextView = (TextView) findViewById(R.id.addressTextView);
            distanceTextView = (TextView) findViewById(R.id.distanceTextView);
            priceTextView = (TextView) findViewById(R.id.priceTextView);
            contentScrollLayout = (SmartScrollView) findViewById(R.id.contentLayout);
            pagerRootLayout = findViewById(R.id.pagerRootLayout);
            countPagerView = (TextView) findViewById(R.id.countPagerView);
            galleryLayout = findViewById(R.id.galleryLayout);
            secondaryRootActionsLayout = findViewById(R.id.secondaryRootActionsLayout);
            objectHeaderLayout = findViewById(R.id.objectHeaderLayout);
            objectHeaderAnchor = findViewById(R.id.objectHeaderAnchor);
            secondaryRootBackground = findViewById(R.id.secondaryRootBackground);
            shadowView = findViewById(R.id.shadowView);
            ratingView = findViewById(R.id.ratingView);
            findViewById(R.id.activityShadowView1).setOnClickListener(new ShadowClickListener());
            findViewById(R.id.activityShadowView2).setOnClickListener(new ShadowClickListener());
            galleryExpandedHeight = getResources().getDimensionPixelSize(R.dimen.detail_image_expanded_height);
            galleryOriginHeight = getResources().getDimensionPixelSize(R.dimen.detail_image_height);
            // Null args make onCreateLoader build a full detail load rather than a reviews-only
            // refresh. forceLoad starts it straight away.
            getSupportLoaderManager().restartLoader(Constants.DETAIL_LOADER, null, this).forceLoad();
            // The refresh button restarts the same DETAIL_LOADER, for example after the error
            // layout is shown.
            ViewUtils.initRefreshButton(findViewById(R.id.refreshButton), getSupportLoaderManager(), Constants.DETAIL_LOADER);
        } else {
            finish();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The rating prompt is checked after creation, so its dialog is added on top of the fully
        // created activity.
        if (SharedUtils.isNeedShowAppRater(this)) {
            new AppRaterDialog().show(getSupportFragmentManager(), Constants.TAG_APP_RATER_DIALOG);
        }
    }

    @Override
    protected void windowPaddingCallback(int left, int right, int top, int bottom) {
        super.windowPaddingCallback(left, right, top, bottom);
        // windowTopPadding is read later when CustomScrollListener computes overlapSize, so it has
        // to be set before the first scroll event.
        windowTopPadding = top;
        View view = findViewById(R.id.secondaryRootBackground);
        // The header background grows by the top inset so it still covers the area under a
        // translucent status bar.
        view.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.detail_header_size) + top;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // checkFavoritesButton refreshes the bookmark state on each resume, since the user can log
        // in or change bookmarks on another screen.
        checkFavoritesButton();
        ((ImageButton) findViewById(R.id.navigationButton)).setImageResource(R.drawable.button_back);
        // The receiver is registered only while resumed. A sticky refresh sent while this screen
        // was paused is delivered on the next registration here.
        Utils.safeReceiverRegister(this, userRefreshReceiver, new IntentFilter(Constants.ACTION_STICKY_REFRESH_REVIEWS));
    }

    @Override
    protected void onPause() {
        super.onPause();
        Utils.safeReceiverUnregister(this, userRefreshReceiver);
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an open gallery, then closes the action overlay, and only then
        // leaves the activity.
        if (isGalleryShowed) {
            collapseContentScroll(true);
        } else if (isShadowEnabled) {
            hideActionsAndShadow();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Does nothing before the detail object has loaded. Otherwise it shows the added or not-added
     * bookmark icon and text, based on whether the stored user's bookmarks contain the object id.
     */
    private void checkFavoritesButton() {
        if (detailObject != null) {
            if (SharedUtils.getUser(this) != null && SharedUtils.getUser(this).getBookmarks().contains(detailObject.getId())) {
                ((ImageView) findViewById(R.id.bookmarksImageView)).setImageResource(R.drawable.icon_bookmarks_added);
                ((TextView) findViewById(R.id.bookmarksTextView)).setText(R.string.action_already_bookmark);
                findViewById(R.id.bookmarkStateImageView).setVisibility(View.VISIBLE);
            } else {
                ((ImageView) findViewById(R.id.bookmarksImageView)).setImageResource(R.drawable.icon_bookmarks);
                ((TextView) findViewById(R.id.bookmarksTextView)).setText(R.string.action_add_bookmark);
                findViewById(R.id.bookmarkStateImageView).setVisibility(View.GONE);
            }
        }
    }

    private void addBookmark(String id) {
        startBookmarkLoader(id, true);
    }

    private void removeBookmark(String id) {
        startBookmarkLoader(id, false);
    }

    /**
     * flag true adds the bookmark and false removes it. restartLoader replaces any earlier
     * bookmark request, and forceLoad sends the new one at once.
     */
    private void startBookmarkLoader(String id, boolean flag) {
        Bundle data = new Bundle();
        data.putString(Constants.EXTRA_ID, id);
        data.putBoolean(Constants.EXTRA_FLAG, flag);
        getSupportLoaderManager().restartLoader(Constants.BOOKMARK_LOADER, data, this).forceLoad();
    }

    @Override
    public Loader<Void> onCreateLoader(int id, Bundle args) {
        OriginLoader loader = null;
        switch (id) {
            case Constants.DETAIL_LOADER:
                // The loader always gets the activity's object id field; the id parameter of this
                // method is the loader id.
                ObjectDetailLoader newLoader = new ObjectDetailLoader(this, this.id);
                loader = newLoader;
                if (args != null) {
                    // EXTRA_REFRESH_REVIEWS true makes the loader refresh only the reviews.
                    // onLoadFinished then calls only determineUserAndGuideReview.
                    newLoader.setOnlyUpdateReviews(args.getBoolean(Constants.EXTRA_REFRESH_REVIEWS));
                }
                break;
            case Constants.BOOKMARK_LOADER:
                // BOOKMARK_LOADER is the bookmark request and expects non-null args. DETAIL_LOADER is the
                // object detail load.
                bookmarkToast = ViewUtils.prepareToast(this, R.string.toast_sending, Toast.LENGTH_SHORT);
                bookmarkToast.show();
                // The "sending" toast is kept in bookmarkToast so onLoadFinished can cancel it
                // when the request ends.
                loader = new BookmarkLoader(this, this.id, args.getBoolean(Constants.EXTRA_FLAG, false));
                break;
            default:
                break;
        }
        return loader;
    }

    @Override
    public void onLoaderReset(Loader<Void> loader) {
        switch (loader.getId()) {
            case Constants.DETAIL_LOADER:
                // After a reset, DETAIL_LOADER is re-initialised with null args, which means a full
                // load rather than a reviews-only one.
                getSupportLoaderManager().initLoader(Constants.DETAIL_LOADER, null, this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadFinished(Loader<Void> loader, Void data) {
        // Each step of both cases runs inside this try. An exception in any determine method
        // prints its trace and skips the remaining steps, leaving the screen partly filled.
        try {
            switch (loader.getId()) {
                case Constants.DETAIL_LOADER:
                    detailObject = ((ObjectDetailLoader) loader).getDetailObject();
                    if (detailObject != null) {
                        // A full load reveals the content, hides the loading and background views,
                        // and builds every block. A reviews-only reload rebuilds just the review
                        // area.
                        if (!((ObjectDetailLoader) loader).isNeedUpdateReviews()) {
                            ViewUtils.inAnimation(this, contentScrollLayout);
                            ViewUtils.outAnimation(this, R.id.loadingLayout);
                            ViewUtils.outAnimation(this, R.id.backgroundView);
                            checkFavoritesButton();
                            determineAdditionalButtons();
                            // false makes the first collapse to topSpaceSize instant.
                            // ContentObserver may later call determineGalleryBlock again with an
                            // animated collapse.
                            determineGalleryBlock(false);
                            determineInformationBlock();
                            determineTypeAndKitchens();
                            determinePriceAndDescription();
                            determineAmenities();
                            determineChildren();
                            determineComplexObject();
                            determineUserAndGuideReview();
                            // Each layout listener adjusts sizes that can only be read after
                            // measuring: the overlay shadow height, extra space for short content,
                            // and the header anchor height.
                            findViewById(R.id.shadowLayout).getViewTreeObserver().addOnGlobalLayoutListener(new ShadowObserver());
                            findViewById(R.id.contentLayout).getViewTreeObserver().addOnGlobalLayoutListener(new ContentObserver());
                            final View objectHeightHeaderLayout = findViewById(R.id.objectHeightHeaderLayout);
                            objectHeightHeaderLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    ViewUtils.removeOnGlobalLayoutListener(objectHeightHeaderLayout, this);
                                    // The anchor takes the measured header height so content below
                                    // the floating header starts underneath it. The listener
                                    // removes itself first, so this runs only once.
                                    objectHeaderAnchor.getLayoutParams().height = objectHeightHeaderLayout.getHeight();
                                    objectHeaderAnchor.requestLayout();
                                    originHeadersY = galleryOriginHeight;
                                }
                            });
                        } else {
                            determineUserAndGuideReview();
                        }
                    } else {
                        ViewUtils.inAnimation(this, R.id.errorLayout);
                    }
                    break;
                case Constants.BOOKMARK_LOADER:
                    BookmarkLoader bookmarkLoader = (BookmarkLoader) loader;
                    // This cancels the "sending" toast shown in onCreateLoader for BOOKMARK_LOADER.
                    bookmarkToast.cancel();
                    // HTTP 201 (created) and 204 (no content) count as success. Any other status
                    // shows the error dialog, posted through the shared handler.
                    if (bookmarkLoader.statusCode == 201 || bookmarkLoader.statusCode == 204) {
                        // At this point the stored user's bookmark list tells whether the request
                        // added or removed the object, and that picks the toast text.
                        if (SharedUtils.getUser(this).getBookmarks().contains(detailObject.getId())) {
                            bookmarkToast = ViewUtils.prepareToast(this, R.string.toast_bookmark_added, Toast.LENGTH_SHORT);
                        } else {
                            bookmarkToast = ViewUtils.prepareToast(this, R.string.toast_bookmark_removed, Toast.LENGTH_SHORT);
                        }
                        bookmarkToast.show();
                        // Other screens listening for ACTION_REFRESH_PROFILE can reload the user's
                        // bookmarks.
                        sendBroadcast(new Intent(Constants.ACTION_REFRESH_PROFILE));
                    } else {
                        HandlerSingleton.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                new ErrorDialog(getString(R.string.error_bookmark)).show(getSupportFragmentManager(), Constants.TAG_ERROR_DIALOG);
                            }
                        });
                    }
                    // Runs on success and on failure, so the button always reflects the stored
                    // bookmark list.
                    checkFavoritesButton();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void determineAdditionalButtons() {
        ExternalObject externalObject = null;
        // Only the first external object is considered.
        if (detailObject.getExternalObjects() != null && !detailObject.getExternalObjects().isEmpty()) {
            externalObject = detailObject.getExternalObjects().get(0);
        }
        // The booking block opens only for partner id 1 with a non-empty service URL. In every
        // other case it is hidden.
        if (externalObject != null && externalObject.getPartnerId() == 1 && !TextUtils.isEmpty(externalObject.getServiceUrl())) {
            final ExternalObject finalExternalObject = externalObject;
            findViewById(R.id.blockTableLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(Intent
                            .createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(finalExternalObject.getServiceUrl())),
                                    v.getContext().getString(R.string.app_name)));
                }
            });
        } else {
            findViewById(R.id.blockTableLayout).setVisibility(View.GONE);
        }
        findViewById(R.id.actionButton).setOnLongClickListener(new ActionInformationLongClickListener(R.string.action_share));
        findViewById(R.id.actionButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder phones = new StringBuilder();
                boolean isSecondTime = false;
                // Phone contacts (type matched without regard to case) are joined by " , ". For
                // example, two phones 111 and 222 give "111 , 222".
                for (DetailObjectContact contact : detailObject.getContacts()) {
                    if (contact.getContactType().equalsIgnoreCase(Constants.CONTACT_TYPE_PHONE)) {
                        if (isSecondTime) {
                            phones.append(" ").append(",").append(" ");
                        }
                        phones.append(contact.getContact());
                        isSecondTime = true;
                    }
                }
                // The last sharing argument is the readable id, an underscore, and the part of the
                // object id before the first SECTION_SPLIT match. String.split treats that
                // constant as a regular expression.
                final String sharingText = getString(R.string.sharing_text, detailObject.getName(), detailObject.getAddress(),
                        phones.toString(), String.format(FORMAT_SHARING, detailObject.getReadableId(), detailObject.getId().split(Constants.SECTION_SPLIT)[0]));
                SharingDialog shareIntent = new SharingDialog(v.getContext(), R.style.DialogStyle, SharingTypes.TYPE_TEXT,
                        R.layout.dialog_sharing_layout, R.layout.list_item_sharing);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                shareIntent.putExtra(Intent.EXTRA_TEXT, sharingText);
                shareIntent.show();
            }
        });
        findViewById(R.id.mainActionButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The main action button toggles the overlay based on isShadowEnabled. Both show
                // and hide are debounced, so quick repeated taps can be ignored.
                if (isShadowEnabled) {
                    hideActionsAndShadow();
                } else {
                    showActionsAndShadow();
                }
            }
        });
    }

    private void determineInformationBlock() {
        setTitleAndStars();
        initCategoryBlock();
        addressTextView.setText(detailObject.getAddress());
        // The distance is measured from the location LocationUtils returns for the user to the
        // object's coordinates, then formatted for display.
        Location userLocation = LocationUtils.getUserLocation(this);
        distanceTextView.setText(LocationUtils.getDistanceString(this,
                LocationUtils.distanceFrom(userLocation.getLatitude(), userLocation.getLongitude(), detailObject.getLat(), detailObject.getLon())));
        findViewById(R.id.mapLayout).setOnClickListener(new CustomOnMapClickListener());
        String phone = null;
        View phoneCallLayout = findViewById(R.id.phoneCallLayout);
        // Only the first contact whose type equals CONTACT_TYPE_PHONE exactly is used. Its
        // formatted number becomes the call action and label.
        for (DetailObjectContact detailObjectContact : detailObject.getContacts()) {
            if (detailObjectContact.getContactType().equals(Constants.CONTACT_TYPE_PHONE)) {
                phone = Utils.formatPhone(detailObjectContact.getContact());
                break;
            }
        }
        // Without a phone, both the call row and its divider line are hidden.
        if (!TextUtils.isEmpty(phone)) {
            phoneCallLayout.setOnClickListener(new PhoneClickListener(phone));
            ((TextView) findViewById(R.id.phoneTextView)).setText(phone);
        } else {
            phoneCallLayout.setVisibility(View.GONE);
            findViewById(R.id.phoneLineView).setVisibility(View.GONE);
        }
        // The support email subject embeds the clean id and the object name.
        findViewById(R.id.supportButton).setOnClickListener(new EmailSendClickListener(getString(R.string.support_address),
                getString(R.string.support_title, detailObject.getCleanId(), detailObject.getName())));
    }

    private void initCategoryBlock() {
        initActionButtons();
        CategoriesDAO categoriesDAO = new CategoriesDAO(this);
        // The first category is read without a size check, so the object must have at least one
        // category. A failed lookup throws and is caught in onLoadFinished.
        StringBuilder categoryTitle = new StringBuilder(categoriesDAO.readWhere(Category.COLUMN_ID, detailObject.getCategories().get(0)).getName());
        for (int index = 1; index < detailObject.getCategories().size(); index++) {
            // Names are joined by a comma and two spaces. With six categories the loop adds
            // indexes 1, 2 and 3, then breaks, giving four names.
            categoryTitle.append(", ").append(" ").append(categoriesDAO.readWhere(Category.COLUMN_ID, detailObject.getCategories().get(index)).getName());
            if (index == MAX_CATEGORIES_COUNT - 1) {
                break;
            }
        }
        ((TextView) findViewById(R.id.categoryTextView)).setText(categoryTitle.toString());
        // The icon resource name comes from the main category id with PREFIX removed.
        // getIdentifier returns 0 when no drawable matches, and the default image then stays.
        int categoryDrawableResource = getResources()
                .getIdentifier(String.format(Constants.CATEGORY_FORMAT, detailObject.getCategory().getId().replace(Constants.PREFIX, "")),
                        Constants.RESOURCE_DRAWABLE, getPackageName());
        if (categoryDrawableResource != 0) {
            ((ImageView) findViewById(R.id.categoryImageView)).setImageResource(categoryDrawableResource);
        }
        findViewById(R.id.detailInfoLayout).setOnClickListener(new CustomInfoClickListener());
        String workingTime;
        // Round-the-clock objects show a fixed string. Otherwise the remaining schedule text is
        // shown, and the view is hidden when that is empty.
        if (detailObject.isAroundTheClock()) {
            workingTime = getString(R.string.working_time_all_day_long);
        } else {
            workingTime = detailObject.getRemainingSchedule();
        }
        ((TextView) findViewById(R.id.workingTimeTextView)).setText(workingTime);
        if (TextUtils.isEmpty(workingTime)) {
            findViewById(R.id.workingTimeTextView).setVisibility(View.GONE);
        }
    }

    private void initActionButtons() {
        // Each action first closes the overlay. Bookmarking needs a stored user; without one a
        // login dialog is shown instead.
        findViewById(R.id.bookmarksButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideActionsAndShadow();
                User user = SharedUtils.getUser(v.getContext());
                if (user != null) {
                    if (user.getBookmarks().contains(detailObject.getId())) {
                        removeBookmark(detailObject.getId());
                    } else {
                        addBookmark(detailObject.getId());
                    }
                } else {
                    new LoginDialog(getString(R.string.error_need_login_favorite)).show(getSupportFragmentManager(), Constants.TAG_LOGIN_DIALOG);
                }
            }
        });
        findViewById(R.id.addPhotoButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideActionsAndShadow();
                new ChoosePhotoSourceDialog(activity, id).show(getSupportFragmentManager(), Constants.TAG_DIALOG);
            }
        });
        findViewById(R.id.addReviewButton).setOnClickListener(new AddReviewClickListener(true, this, id));
    }

    private void setTitleAndStars() {
        headerTextView = (TextView) findViewById(R.id.headerDetailTextView);
        // For a hotel with stars, the title is three spaces per star, a newline, then the name.
        // The star spans start at 0 and move by SPAN_STEP.
        if (detailObject.getHotelStars() != 0) {
            StringBuilder formatBuilder = new StringBuilder();
            for (int index = 1; index <= detailObject.getHotelStars(); index++) {
                formatBuilder.append(" ").append(" ").append(" ");
            }
            formatBuilder.append(DIVIDER);
            formatBuilder.append(detailObject.getName());
            SpannableString starsSpanString = new SpannableString(formatBuilder);
            int step = 0;
            int end = SPAN_STEP;
            // With 3 stars the text starts with 9 spaces, and the star images cover ranges [0,2),
            // [2,4) and [4,6). Characters 6 to 8 stay plain spaces before the newline.
            for (int index = 1; index <= detailObject.getHotelStars(); index++) {
                ImageSpan span = new ImageSpan(this, R.drawable.icon_star_detail, DynamicDrawableSpan.ALIGN_BASELINE);
                starsSpanString.setSpan(span, step, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                step = end;
                end += SPAN_STEP;
            }
            headerTextView.setText(starsSpanString);
        } else {
            headerTextView.setText(detailObject.getName());
        }
    }

    private void determineGalleryBlock(boolean isNeedCollapseContentScrollAnimated) {
        // This runs from onLoadFinished and again from ContentObserver. Each run rebuilds the
        // pager adapter and recomputes the spacer sizes.
        if (detailObject != null) {
            ((TextView) findViewById(R.id.ratingDetailTextView)).setText(detailObject.getRating());
            View scrollSpaceView = findViewById(R.id.scrollSpaceView);
            // For example, a 1920 px screen with margin_25 at 75 px gives topSpaceSize 885.
            // stopDistance is then 885 plus margin_5.
            topSpaceSize = ScreenUtils.getScreenHeight(this) / 2 - getResources().getDimensionPixelSize(R.dimen.margin_25);
            stopDistance = topSpaceSize + getResources().getDimensionPixelSize(R.dimen.margin_5);
            scrollSpaceView.getLayoutParams().height = topSpaceSize;
            contentScrollLayout.setScrollViewListener(new CustomScrollListener());
            final List<View> imageViews = new ArrayList<>();
            // Each image URL is resolved against the object id and wrapped in a tappable page that
            // toggles the gallery.
            if (detailObject.getImages() != null && detailObject.getImages().size() != 0) {
                for (String imageUrl : detailObject.getImages()) {
                    final String correctImageUrl = Utils.getImageUrl(this, detailObject.getId(), imageUrl);
                    final RelativeLayout imageView = getImageView(correctImageUrl, false);
                    imageView.setOnClickListener(new GalleryOnClickListener());
                    imageViews.add(imageView);
                }
            }
            // With no images, one page shows the section's substrate image with the no-photo
            // badge. It has no click listener, so it cannot expand the gallery.
            if (imageViews.size() == 0) {
                String coverUrl = HttpUtils
                        .getUrl(this, String.format(getString(R.string.get_substrate_image), detailObject.getSection().getSectionId()));
                imageViews.add(getImageView(coverUrl, true));
            }
            galleryPager.setAdapter(new SimplePagerAdapter(imageViews));
            galleryPager.setOnPageChangeListener(new GalleryOnPageChangeListener(imageViews));
            // The counter starts at "1 of n". GalleryOnPageChangeListener updates it when pages
            // change.
            countPagerView.setText(getString(R.string.pager_count_format, 1, imageViews.size()));
            if (isNeedCollapseContentScrollAnimated) {
                collapseContentScroll(true);
            } else {
                collapseContentScroll(false);
            }
            // isNoImages is set only after 700 ms, so until then the scroll listener still treats
            // the object as having images.
            HandlerSingleton.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isNoImages = (detailObject.getImages() == null || detailObject.getImages().size() == 0);
                }
            }, 700);
        }
    }

    private void determineTypeAndKitchens() {
        StringBuilder kitchensStringBuilder = new StringBuilder();
        // isSkippedFirst suppresses the comma before the next name. A kitchen id with no database
        // row sets it again, so the missing entry leaves no doubled comma. For example, ids A,
        // missing, C give "A, C".
        boolean isSkippedFirst = true;
        if (detailObject.getCuisines() != null && detailObject.getCuisines().size() != 0) {
            for (String kitchenId : detailObject.getCuisines()) {
                if (!isSkippedFirst) {
                    kitchensStringBuilder.append(", ");
                } else {
                    isSkippedFirst = false;
                }
                Kitchen kitchen = kitchensDAO.readWhere(Kitchen.COLUMN_ID, kitchenId);
                if (kitchen != null) {
                    kitchensStringBuilder.append(kitchen.getName());
                } else {
                    isSkippedFirst = true;
                }
            }
            ((TextView) findViewById(R.id.kitchensTextView)).setText(getString(R.string.kitchens, kitchensStringBuilder.toString()));
        } else {
            findViewById(R.id.kitchensTextView).setVisibility(View.GONE);
        }
    }

    private void determinePriceAndDescription() {
        if (detailObject.getPrices() != null && detailObject.getPrices().size() != 0) {
            DetailObjectPrice price = null;
            SpannableString firstString = null;
            boolean isNeedEndingSymbol = false;
            // The loop does not break, so when several prices are marked main, the last one wins.
            // With none marked, the first price is used.
            for (DetailObjectPrice iteratorPrice : detailObject.getPrices()) {
                if (iteratorPrice.isMain()) {
                    price = iteratorPrice;
                }
            }
            if (price == null) {
                price = detailObject.getPrices().get(0);
            }
            // A non-zero upper bound gives the interval text. Otherwise the price shows "free" or
            // a "from" value, and it stays empty when from is also 0.
            if (price.getTo() != 0) {
                firstString = new SpannableString(getString(R.string.price_interval_format, price.getFrom(), price.getTo()));
                isNeedEndingSymbol = true;
            }
            if (TextUtils.isEmpty(firstString)) {
                if (price.isFree()) {
                    firstString = new SpannableString(getString(R.string.free));
                } else if (price.getFrom() != 0) {
                    firstString = new SpannableString(getString(R.string.price_format_from, String.valueOf(price.getFrom())));
                    isNeedEndingSymbol = true;
                }
            }
            if (isNeedEndingSymbol && !TextUtils.isEmpty(firstString)) {
                // The ruble image span covers the last character of the formatted text, so the
                // drawable is drawn in place of that character.
                firstString.setSpan(new ImageSpan(priceTextView.getContext(), R.drawable.symbol_ruble_big, DynamicDrawableSpan.ALIGN_BOTTOM),
                        firstString.length() - 1, firstString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            priceTextView.setText(firstString);
        }
        final ExpandableTextView infoTextView = (ExpandableTextView) findViewById(R.id.infoTextView);
        // Each single newline in the description becomes a blank line between paragraphs.
        infoTextView.setText(detailObject.getDescription().replace(DIVIDER, DOUBLE_DIVIDER));
        infoTextView.setExpandListener(new ExpandableTextView.ExpandListener() {
            @Override
            public void onExpand() {
                if (infoTextLocationOnScreen == 0) {
                    int location[] = new int[2];
                    infoTextView.getLocationOnScreen(location);
                    infoTextLocationOnScreen = location[1];
                }
                // The scroll only moves when the current scroll position is above the cached
                // description position; the target adds the current scroll offset to that screen
                // Y.
                if (contentScrollLayout.scrollViewListener != null
                        && contentScrollLayout.scrollViewListener.currentY < infoTextLocationOnScreen) {
                    contentScrollLayout
                            .smoothScrollTo(0, infoTextLocationOnScreen + contentScrollLayout.scrollViewListener.currentY);
                }
            }
        });
    }

    private void determineAmenities() {
        if (detailObject.getAmenities() != null && detailObject.getAmenities().size() != 0) {
            LinearLayout amenitiesLayout = (LinearLayout) findViewById(R.id.amenitiesLayout);
            amenitiesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AmenitiesDialog(detailObject.getId(), detailObject.getAmenities())
                            .show(getSupportFragmentManager(), Constants.TAG_AMENITIES_DIALOG);
                }
            });
            for (String amenity : detailObject.getAmenities()) {
                // Only amenities with a matching drawable get an icon. The dialog opened by
                // tapping the row still receives the full amenity list.
                int resourceId = getResources().getIdentifier(String.format(Constants.AMENITY_FORMAT, amenity),
                        Constants.RESOURCE_DRAWABLE, getPackageName());
                if (resourceId != 0) {
                    ImageView amenityImageView = new ImageView(this);
                    amenityImageView.setImageResource(resourceId);
                    amenityImageView.setPadding(getResources().getDimensionPixelSize(R.dimen.margin_15),
                            getResources().getDimensionPixelSize(R.dimen.margin_7), 0, 0);
                    amenitiesLayout.addView(amenityImageView);
                }
            }
        } else {
            findViewById(R.id.amenitiesScrollLayout).setVisibility(View.GONE);
        }
    }

    private void determineUserAndGuideReview() {
        // The top review block appears only when a top review with non-null text exists. It wires
        // the profile, rating, avatar, date and photos through ReviewsAdapter helpers.
        if (detailObject.getTopReview() != null && detailObject.getTopReview().getReview() != null) {
            ReviewsResult.Review review = detailObject.getTopReview();
            final View userReviewLayoutView = findViewById(R.id.userReviewLayout);
            userReviewLayoutView.setVisibility(View.VISIBLE);
            userReviewLayoutView.findViewById(R.id.reviewTextLayout).setOnClickListener(new ReviewsClickListener(detailObject.getGuideBlocks()));
            userReviewLayoutView.findViewById(R.id.reviewProfileLayout).setOnClickListener(
                    new ReviewProfileClickListener(detailObject.getTopReview().getUser().getId(), detailObject.getTopReview().getUser().getName(),
                            null));
            if (TextUtils.isEmpty(review.getReview())) {
                userReviewLayoutView.findViewById(R.id.reviewTextView).setVisibility(View.GONE);
            } else {
                ((TextView) userReviewLayoutView.findViewById(R.id.reviewTextView)).setText(review.getReview());
            }
            ((TextView) userReviewLayoutView.findViewById(R.id.ratingTextView)).setText(String.valueOf(review.getRating()));
            ReviewsAdapter reviewsAdapter = new ReviewsAdapter(this);
            CircularMediumLabeledImageView avatarView = (CircularMediumLabeledImageView) userReviewLayoutView.findViewById(R.id.avatarView);
            avatarView.circularImageView.clearHolder();
            reviewsAdapter.loadAvatarAndName(avatarView.circularImageView,
                    (TextView) userReviewLayoutView.findViewById(R.id.reviewNameTextView), review);
            reviewsAdapter.loadDate((TextView) userReviewLayoutView.findViewById(R.id.dateTextView), review);
            reviewsAdapter.loadPhotos(review, userReviewLayoutView);
        }
        // Only the first guide block is shown. Its review body is hidden, and the guide title and
        // an open-guide link are shown in its place.
        if (detailObject.getGuideBlocks() != null && detailObject.getGuideBlocks().size() > 0) {
            final GuideBlock guideBlock = detailObject.getGuideBlocks().get(0);
            final View guideReviewLayout = findViewById(R.id.guideReviewLayout);
            guideReviewLayout.setVisibility(View.VISIBLE);
            guideReviewLayout.findViewById(R.id.reviewProfileLayout).setOnClickListener(
                    new ReviewProfileClickListener(guideBlock.getAuthor().getId(), guideBlock.getAuthor().getName(),
                            guideBlock.getAuthor()));
            guideReviewLayout.findViewById(R.id.reviewRootLayout).setVisibility(View.GONE);
            guideReviewLayout.findViewById(R.id.reviewExtraTitleView).setVisibility(View.VISIBLE);
            guideReviewLayout.findViewById(R.id.openGuideView).setVisibility(View.VISIBLE);
            guideReviewLayout.findViewById(R.id.openGuideView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), GuideActivity.class);
                    intent.putExtra(Constants.EXTRA_ID, guideBlock.getGuide().getId());
                    startActivity(intent);
                }
            });
            final CircularMediumLabeledImageView avatarView = (CircularMediumLabeledImageView) guideReviewLayout.findViewById(R.id.avatarView);
            // The avatar label depends on the author's group; other groups clear it with resource
            // 0.
            if (guideBlock.getAuthor().getGroup().equals(Constants.PROFILE_STAR_USER)) {
                avatarView.labelImageView.setImageResource(R.drawable.label_star_medium);
            } else if (guideBlock.getAuthor().getGroup().equals(Constants.PROFILE_EXPERT_USER)) {
                avatarView.labelImageView.setImageResource(R.drawable.label_expert_medium);
            } else {
                avatarView.labelImageView.setImageResource(0);
            }
            ((TextView) guideReviewLayout.findViewById(R.id.reviewExtraTitleView)).setText(guideBlock.getGuide().getName());
            guideReviewLayout.findViewById(R.id.reviewTextLayout).setOnClickListener(new ReviewsClickListener(detailObject.getGuideBlocks()));
            ((TextView) guideReviewLayout.findViewById(R.id.reviewTextView)).setText(guideBlock.getArticleText());
            ((TextView) guideReviewLayout.findViewById(R.id.dateTextView)).setText(guideBlock.getAuthor().getShortDescription());
            ReviewsAdapter reviewsAdapter = new ReviewsAdapter(this);
            reviewsAdapter.loadAvatarAndName(avatarView.circularImageView, (TextView) guideReviewLayout.findViewById(R.id.reviewNameTextView),
                    guideBlock.getAuthor());
        }
        // The divider appears only when both a top review and a guide block are shown, and the
        // whole review section only when at least one of them is.
        if ((detailObject.getTopReview() != null && detailObject.getTopReview().getReview() != null) && (detailObject.getGuideBlocks() != null && detailObject.getGuideBlocks().size() > 0)) {
            findViewById(R.id.guideAndReviewDivideView).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.guideAndReviewDivideView).setVisibility(View.GONE);
        }
        if ((detailObject.getTopReview() != null && detailObject.getTopReview().getReview() != null) || (detailObject.getGuideBlocks() != null && detailObject.getGuideBlocks().size() != 0)) {
            findViewById(R.id.reviewLayout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.reviewLayout).setVisibility(View.GONE);
        }
        TextView allReviewsTextView = (TextView) findViewById(R.id.allReviewsTextView);
        // Guide blocks count as reviews. For example, 1 user review and 1 guide block give 2, so
        // the "all reviews" link is shown.
        int reviewsCount = detailObject.getReviewCount()
                + (detailObject.getGuideBlocks() != null ? detailObject.getGuideBlocks().size() : 0);
        // With one or no reviews, only the divider is hidden here; the link itself keeps whatever
        // visibility the layout gives it.
        if (reviewsCount > 1) {
            allReviewsTextView.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.allReviewsTextViewDivider).setVisibility(View.GONE);
        }
        allReviewsTextView.setOnClickListener(new ReviewsClickListener(detailObject.getGuideBlocks()));
        allReviewsTextView.setText(getString(R.string.all_reviews, reviewsCount));
    }

    private void determineChildren() {
        if (detailObject.getComplex() != null && detailObject.getComplex().getChildrens() != null && detailObject.getComplex().getChildrens()
                .size() != 0) {
            CustomViewPager childrensPagerView = (CustomViewPager) findViewById(R.id.childrensView);
            TextView alsoPlacesCountView = (TextView) findViewById(R.id.alsoPlacesCountView);
            alsoPlacesCountView.setText(getString(R.string.also_places_count, detailObject.getComplex().getChildrens().size()));
            // A negative page margin pulls neighbouring child cards into view beside the current
            // one. Up to five pages are kept off screen on each side.
            childrensPagerView.setPageMargin(-getResources().getDimensionPixelSize(R.dimen.margin_60));
            childrensPagerView.setOffscreenPageLimit(5);
            List<View> childViews = new ArrayList<>();
            int count = 0;
            for (DetailChildren detailChildren : detailObject.getComplex().getChildrens()) {
                View childView = ViewUtils.getComplexChildView(this, detailChildren.getName(), detailChildren.getCategory().getName(),
                        detailChildren.getCover(), detailChildren.getSection().getSectionId(), detailChildren.getRating(), detailChildren.getId());
                childView.setOnClickListener(new ChildClickListener(detailChildren, this));
                childViews.add(childView);
                count++;
            }
            SimplePagerAdapter simplePagerAdapter = new SimplePagerAdapter(childViews);
            childrensPagerView.setAdapter(simplePagerAdapter);
            // With one or two children the "all" link is made invisible rather than gone, so the
            // layout keeps its space.
            if (count <= 2) {
                findViewById(R.id.allView).setVisibility(View.INVISIBLE);
            } else {
                findViewById(R.id.allView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), ObjectsListActivity.class);
                        intent.putExtra(Constants.EXTRA_ARRAY, detailObject.getComplex().getChildrens());
                        Utils.startActivity((Activity) v.getContext(), intent, getString(R.string.also_places));
                    }
                });
            }
        } else {
            findViewById(R.id.childrensView).setVisibility(View.GONE);
            findViewById(R.id.childrensLayout).setVisibility(View.GONE);
        }
    }

    private void determineComplexObject() {
        if (detailObject.getComplex() != null && detailObject.getComplex().getParent() != null) {
            final DetailChildren detailParent = detailObject.getComplex().getParent();
            ((TextView) findViewById(R.id.parentNameView)).setText(detailParent.getName());
            ((TextView) findViewById(R.id.parentCategoryView)).setText(detailParent.getCategory().getName());
            ((TextView) findViewById(R.id.parentRatingTextView)).setText(detailParent.getRating());
            final String imageUrl;
            // A parent without a cover falls back to the current object's section substrate image
            // and shows the no-image badge.
            if (detailParent.getCover() != null) {
                imageUrl = Utils.getImageUrl(this, detailParent.getId(), detailParent.getCover());
            } else {
                imageUrl = HttpUtils.getUrl(this,
                        String.format(getString(R.string.get_substrate_image), detailObject.getSection().getSectionId()));
                findViewById(R.id.parentNoImageView).setVisibility(View.VISIBLE);
            }
            findViewById(R.id.parentLayout).setOnClickListener(new ChildClickListener(detailParent, this));
            Picasso.with(this).load(imageUrl).into((ImageView) findViewById(R.id.parentImageView));
        } else {
            findViewById(R.id.parentLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Inflates one gallery page and starts loading the URL into its image. noImage adds the
     * no-photo badge.
     */
    private RelativeLayout getImageView(String url, boolean noImage) {
        RelativeLayout imageLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.list_item_image, null);
        ImageView imageView = (ImageView) imageLayout.findViewById(R.id.imageView);
        Picasso.with(this).load(url).into(imageView);
        if (noImage) {
            imageLayout.findViewById(R.id.noPhotoView).setVisibility(View.VISIBLE);
        }
        return imageLayout;
    }

    /**
     * The animator is created once and reused, each time starting from the listener's current
     * scroll Y. If it is still running, only its values are replaced and it is not restarted.
     */
    private void contentScrollToY(int endY) {
        if (scrollAnimator == null) {
            scrollAnimator = ObjectAnimator.ofInt(contentScrollLayout, ATTRIBUTE_SCROLL_Y, contentScrollLayout.scrollViewListener.currentY, endY);
            scrollAnimator.setDuration(SCROLL_ANIMATION_DURATION);
            scrollAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        } else {
            scrollAnimator.setIntValues(contentScrollLayout.scrollViewListener.currentY, endY);
        }
        if (!scrollAnimator.isRunning()) {
            scrollAnimator.start();
        }
    }

    private void expandContentScroll() {
        isGalleryShowed = true;
        // Posting to the scroll view defers the scroll until after pending layout, so the
        // positions used are up to date.
        contentScrollLayout.post(expandRunnable);
    }

    private void collapseContentScroll(boolean isAnimated) {
        isGalleryShowed = false;
        // The flag is set on the shared runnable just before posting; a later call before it runs
        // overrides this one.
        collapseRunnable.setAnimated(isAnimated);
        contentScrollLayout.post(collapseRunnable);
    }

    private void showActionsAndShadow() {
        // A call is accepted the first time, or once the fade's duration plus PAUSE_TIME has
        // passed since the last show or hide.
        if (fadeInAnimation == null || System.currentTimeMillis() > animationCheckpoint + fadeInAnimation.getDuration() + PAUSE_TIME) {
            if (fadeInAnimation == null) {
                fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
            }
            isShadowEnabled = true;
            // The anchor is hidden while the overlay is open. The fade-out listener in
            // hideActionsAndShadow restores it.
            findViewById(R.id.anchorActionView).setVisibility(View.INVISIBLE);
            findViewById(R.id.activityShadowView1).setVisibility(View.VISIBLE);
            findViewById(R.id.activityShadowView2).setVisibility(View.VISIBLE);
            findViewById(R.id.activityShadowView1).startAnimation(fadeInAnimation);
            findViewById(R.id.activityShadowView2).startAnimation(fadeInAnimation);
            // The blank area gets a click listener only while the overlay is open, so tapping
            // outside closes it. The fade-out end removes it again.
            findViewById(R.id.activityBlankView).setOnClickListener(new ShadowClickListener());
            findViewById(R.id.addReviewButton).setVisibility(View.VISIBLE);
            findViewById(R.id.bookmarksButton).setVisibility(View.VISIBLE);
            findViewById(R.id.addPhotoButton).setVisibility(View.VISIBLE);
            findViewById(R.id.mainActionButton).setVisibility(View.GONE);
            animateInViews();
            animationCheckpoint = System.currentTimeMillis();
        }
    }

    public void hideActionsAndShadow() {
        hideActionsAndShadow(true);
    }

    public void hideActionsAndShadow(boolean isWithAnimation) {
        // The fade-out listener is attached once, on first creation. Views are hidden at once, and
        // the fade only plays over them.
        if (fadeOutAnimation == null || System.currentTimeMillis() > animationCheckpoint + fadeOutAnimation.getDuration() + PAUSE_TIME) {
            if (fadeOutAnimation == null) {
                fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
                fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        findViewById(R.id.anchorActionView).setVisibility(View.VISIBLE);
                        findViewById(R.id.activityBlankView).setOnClickListener(null);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
            isShadowEnabled = false;
            // Without animation the overlay disappears at once and the fade listener never runs,
            // so the anchor and blank-area listener are not reset here.
            if (isWithAnimation) {
                findViewById(R.id.activityShadowView1).startAnimation(fadeOutAnimation);
                findViewById(R.id.activityShadowView2).startAnimation(fadeOutAnimation);
            }
            findViewById(R.id.activityShadowView1).setVisibility(View.GONE);
            findViewById(R.id.activityShadowView2).setVisibility(View.GONE);
            findViewById(R.id.addReviewButton).setVisibility(View.GONE);
            findViewById(R.id.bookmarksButton).setVisibility(View.GONE);
            findViewById(R.id.addPhotoButton).setVisibility(View.GONE);
            findViewById(R.id.mainActionButton).setVisibility(View.VISIBLE);
            if (isWithAnimation) {
                animateOutViews();
            }
            animationCheckpoint = System.currentTimeMillis();
        }
    }

    /**
     * Loads the scale-in or scale-out animation with an ease-in-out curve, delayed by offset ms.
     */
    private Animation getScaleAnimation(boolean isInAnimation, long offset) {
        Animation scaleAnimation;
        if (isInAnimation) {
            scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_in);
        } else {
            scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_out);
        }
        scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleAnimation.setStartOffset(offset);
        return scaleAnimation;
    }

    private void animateInViews() {
        findViewById(R.id.addReviewButton).startAnimation(getScaleAnimation(true, ANIMATION_OFFSET));
        findViewById(R.id.bookmarksButton).startAnimation(getScaleAnimation(true, ANIMATION_OFFSET * 2));
        findViewById(R.id.addPhotoButton).startAnimation(getScaleAnimation(true, ANIMATION_OFFSET * 3));
        // setAnimation, unlike startAnimation, only attaches the animation to the main button.
        findViewById(R.id.mainActionButton).setAnimation(getScaleAnimation(false, 0));
    }

    private void animateOutViews() {
        findViewById(R.id.addReviewButton).startAnimation(getScaleAnimation(false, ANIMATION_OFFSET));
        findViewById(R.id.bookmarksButton).startAnimation(getScaleAnimation(false, ANIMATION_OFFSET * 2));
        findViewById(R.id.addPhotoButton).startAnimation(getScaleAnimation(false, ANIMATION_OFFSET * 3));
        // The main button's scale-in is attached with a 250 ms delay, after the three buttons have
        // started shrinking.
        findViewById(R.id.mainActionButton).setAnimation(getScaleAnimation(true, ANIMATION_OFFSET * 5));
    }

    private class ContentObserver implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            // Content height left after removing the top spacer and the expanded gallery height.
            int summaryHeight = findViewById(R.id.scrollContentLayout).getHeight() - findViewById(R.id.scrollSpaceView).getHeight()
                    - galleryExpandedHeight;
            int screenHeight = ScreenUtils.getScreenHeight(activity);
            ViewUtils.removeOnGlobalLayoutListener(findViewById(R.id.contentLayout), this);
            // When that content is shorter than the screen, largeScreenSpaceView is padded to
            // screen height minus content plus margin_60, so the view can still scroll to the
            // collapsed position. The gallery block is then rebuilt with an animated collapse.
            if (screenHeight > summaryHeight) {
                findViewById(R.id.contentLayout).requestLayout();
                findViewById(R.id.largeScreenSpaceView).getLayoutParams().height =
                        screenHeight - summaryHeight + getResources().getDimensionPixelSize(R.dimen.margin_60);
                determineGalleryBlock(true);
            }
        }
    }

    private class ShadowClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            hideActionsAndShadow();
        }
    }

    private class ShadowObserver implements ViewTreeObserver.OnGlobalLayoutListener {
        private View shadowLayout;

        @Override
        public void onGlobalLayout() {
            // The listener stays attached until the shadow layout has a non-zero height. That
            // height is copied to the second overlay view, and then the listener removes itself.
            if (shadowLayout == null) {
                shadowLayout = findViewById(R.id.shadowLayout);
            }
            int height = shadowLayout.getHeight();
            if (height != 0) {
                ViewUtils.removeOnGlobalLayoutListener(shadowLayout, this);
                findViewById(R.id.activityShadowView2).getLayoutParams().height = height;
            }
        }
    }

    private class ReviewsClickListener implements View.OnClickListener {

        private ArrayList<GuideBlock> guideBlocks;

        public ReviewsClickListener(ArrayList<GuideBlock> guideBlocks) {
            this.guideBlocks = guideBlocks;
        }

        @Override
        public void onClick(View v) {
            // The reviews screen receives the object id and the guide blocks, so guide entries can
            // be listed with user reviews.
            Intent intent = new Intent(v.getContext(), ReviewsActivity.class);
            intent.putExtra(Constants.EXTRA_DATA, id);
            intent.putExtra(Constants.EXTRA_ARRAY, guideBlocks);
            Utils.startActivity((Activity) v.getContext(), intent, v.getContext().getString(R.string.reviews));
        }
    }

    private class CustomScrollListener extends ScrollViewListener {
        private static final float MAX_ALPHA = 0.5f;
        private int overlapSize;
        private ViewGroup.LayoutParams pagerParams;
        private ViewGroup.LayoutParams galleryPagerParams;
        private boolean isFirstStart = true;
        private boolean isNeedStop = true;

        @Override
        public void onScrollChanged(SmartScrollView scrollView, int x, int y, int oldx, int oldy) {
            if (galleryPagerParams == null) {
                galleryPagerParams = galleryPager.getLayoutParams();
            }
            if (pagerParams == null) {
                pagerParams = pagerRootLayout.getLayoutParams();
            }
            if (overlapSize == 0) {
                // The lowest Y the header may reach: the header bar height plus the top inset,
                // minus margin_40.
                overlapSize =
                        getResources().getDimensionPixelSize(R.dimen.detail_header_size) + windowTopPadding - getResources()
                                .getDimensionPixelSize(R.dimen.margin_40);
            }
            // The header follows the content. At y equal to topSpaceSize it sits at
            // originHeadersY, and every pixel scrolled past moves it up one pixel.
            int headersY = originHeadersY - (y - topSpaceSize);
            // A synthetic touch stops the free scroll just below the collapse point
            if ((y < stopDistance && y > topSpaceSize) & !contentScrollLayout.isPressed) {
                MotionEvent event = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis() + 175, MotionEvent.ACTION_DOWN, 0,
                        stopDistance, 0);
                contentScrollLayout.dispatchTouchEvent(event);
                event.recycle();
            }
            // y at or below topSpaceSize is the open region. percentOpen runs from 0 at
            // topSpaceSize to 1 at y 0.
            if (y <= topSpaceSize) {
                contentScrollLayout.disableFling();
                float percentOpen = (float) (topSpaceSize - y) / topSpaceSize;
                float part = 1 / percentOpen;
                // Dividing by part equals multiplying by percentOpen. For example, with
                // topSpaceSize 885 and y 442, percentOpen is about 0.5 and the gallery grows by
                // half of galleryExpandedHeight.
                int galleryHeight = (int) (galleryOriginHeight + galleryExpandedHeight / part);
                animateHeaders(galleryHeight - galleryOriginHeight + headersY, percentOpen);
                boolean isNotAnimator = (scrollAnimator != null && !scrollAnimator.isRunning()) || scrollAnimator == null;
                boolean isNeedMoveToTop = false;
                if (!isFirstStart) {
                    // After the first event, a drag that arrives from the collapsed region while
                    // pressed, or a free scroll with no animator running, counts as entering the
                    // open region by hand.
                    if ((isNeedStop && contentScrollLayout.isPressed) || (!contentScrollLayout.isPressed && isNotAnimator)) {
                        isNeedMoveToTop = true;
                    }
                    // In those cases, or always when the object has no images, the content snaps
                    // back to the collapsed position and scroll is permanently disabled on the
                    // scroll view. Only animated taps open the gallery.
                    if ((isNeedMoveToTop && !isFirstStart) || isNoImages) {
                        contentScrollLayout.scrollTo(0, topSpaceSize);
                        contentScrollLayout.permanentlyDisableScroll();
                        isNeedStop = false;
                        return;
                    } else {
                        // Touching the view during an expand or collapse animation cancels it, so
                        // the finger takes over.
                        if (scrollAnimator != null && contentScrollLayout.isPressed && scrollAnimator.isRunning()) {
                            scrollAnimator.cancel();
                        }
                    }
                }
                float galleryNewY;
                // The gallery moves up to a quarter of the screen height in portrait and half in
                // landscape, scaled by percentOpen and offset by topSpaceSize.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    galleryNewY = -ScreenUtils.getScreenHeight(activity) / 4 / part + topSpaceSize;
                } else {
                    galleryNewY = -ScreenUtils.getScreenHeight(activity) / 2 / part + topSpaceSize;
                }
                animateScrollEffect(galleryHeight, percentOpen, galleryNewY);
                isFirstStart = false;
            } else {
                // Leaving the open region re-arms the snap-back and fades the header in as the
                // page scrolls, with fling re-enabled.
                isNeedStop = true;
                animateHeaders(headersY, null);
                contentScrollLayout.enableFling();
            }
        }

        private void animateScrollEffect(int galleryHeight, float percentOpen, float galleryNewY) {
            // Both the pager root and the pager get the new height, and the overlay layout fades
            // out as the gallery opens.
            pagerParams.height = galleryHeight;
            galleryPagerParams.height = galleryHeight;
            ViewHelper.setY(galleryPager, galleryNewY);
            ViewHelper.setAlpha(galleryLayout, 1 - percentOpen);
            galleryPager.requestLayout();
            pagerRootLayout.requestLayout();
        }

        private void animateHeaders(int y, Float percentOpen) {
            float alpha;
            if (percentOpen != null) {
                // While open, alpha is MAX_ALPHA divided by percentOpen: 0.5 at full expansion and
                // 1.0 at half open. The page counter takes the complement.
                alpha = MAX_ALPHA / percentOpen;
                ViewHelper.setAlpha(countPagerView, 1 - alpha);
                ViewHelper.setAlpha(secondaryRootActionsLayout, alpha);
                ViewHelper.setAlpha(secondaryRootBackground, 0);
                ViewHelper.setAlpha(shadowView, 0);
            } else {
                // While collapsed, alpha grows as the header rises, at 1.5 times the fraction
                // scrolled. For example, galleryOriginHeight 600 and y 400 give 0.5.
                alpha = (float) (galleryOriginHeight - y) / galleryOriginHeight;
                alpha *= 1.5;
                ViewHelper.setAlpha(countPagerView, 0);
                ViewHelper.setAlpha(secondaryRootActionsLayout, 1 - alpha);
                ViewHelper.setAlpha(ratingView, 1 - alpha);
                ViewHelper.setAlpha(shadowView, alpha);
                ViewHelper.setAlpha(secondaryRootBackground, alpha);
            }
            // Once the header has scrolled above 0, the title is limited to two lines; otherwise
            // it may use any number of lines.
            if (y < 0) {
                headerTextView.setMaxLines(2);
            } else {
                headerTextView.setMaxLines(Integer.MAX_VALUE);
            }
            // The header never goes above overlapSize, so it stays pinned under the top bar.
            if (y < overlapSize) {
                y = overlapSize;
            }
            ViewHelper.setY(objectHeaderLayout, y);
        }

        @Override
        public void onActionUp() {
            // Releases inside the open region always settle to one end. DIRECTION_DOWN
            // collapses, and DIRECTION_UP or any other value expands.
            if (currentY < topSpaceSize) {
                switch (currentDirection) {
                    case SmartScrollView.DIRECTION_UP:
                        expandContentScroll();
                        break;
                    case SmartScrollView.DIRECTION_DOWN:
                        collapseContentScroll(true);
                        break;
                    default:
                        expandContentScroll();
                        break;
                }
            }
        }
    }

    private class ExpandRunnable implements Runnable {
        @Override
        public void run() {
            // Scrolling to 0 removes the spacer offset, which is the fully expanded gallery.
            contentScrollToY(0);
        }
    }

    private class CollapseRunnable implements Runnable {
        private boolean isAnimated;

        @Override
        public void run() {
            // Animated collapses go through the shared scroll animator. An instant one jumps
            // straight to topSpaceSize, as on the first build.
            if (isAnimated) {
                contentScrollToY(topSpaceSize);
            } else {
                contentScrollLayout.scrollTo(0, topSpaceSize);
            }
        }

        public void setAnimated(boolean isAnimated) {
            this.isAnimated = isAnimated;
        }
    }

    private class GalleryOnPageChangeListener implements ViewPager.OnPageChangeListener {
        private List<View> imageViews;

        public GalleryOnPageChangeListener(List<View> imageViews) {
            this.imageViews = imageViews;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Pages are 0-based, so the counter shows position + 1 out of the page count.
            countPagerView.setText(getString(R.string.pager_count_format, position + 1, imageViews.size()));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    private class GalleryOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Taps within SCROLL_ANIMATION_DURATION (350 ms) of the last accepted tap are ignored.
            // lastGalleryAnimationTime holds the time of that tap.
            if (System.currentTimeMillis() > lastGalleryAnimationTime + SCROLL_ANIMATION_DURATION) {
                if (!isGalleryShowed) {
                    expandContentScroll();
                } else {
                    collapseContentScroll(true);
                }
                lastGalleryAnimationTime = System.currentTimeMillis();
            }
        }
    }

    private class CustomInfoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), ObjectInformationActivity.class);
            // Both listeners pass the whole loaded object, along with the title extra from this
            // activity's own intent.
            intent.putExtra(Constants.EXTRA_DATA, detailObject);
            Utils.startActivity((Activity) v.getContext(), intent, getIntent().getStringExtra(Constants.EXTRA_TITLE));
        }
    }

    private class CustomOnMapClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), MapNearObjectsActivity.class);
            intent.putExtra(Constants.EXTRA_DATA, detailObject);
            Utils.startActivity((Activity) v.getContext(), intent, getIntent().getStringExtra(Constants.EXTRA_TITLE));
        }
    }
}
