/*
 * Shows a section's places in three tabs (best, distance and rating), each a staggered grid on its
 * own pager page, filled page by page by a SectionListLoader writing into that tab's
 * SectionAdapter. restartScreen clears the adapters and offsets and recreates the three loaders.
 * onCreateLoader builds each loader from the intent extras, the last search bundle and the filters
 * returned by FilterActivity. onLoadFinished appends items, advances that tab's offset and raises
 * its isLoadedData flag, which the scroll listener lowers when it asks for the next page. A search
 * mode swaps the pager for the search fragment, while location fixes and pull-to-refresh lead back
 * into restartScreen.
 */
package ru.elvitra.android.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.elvitra.android.CustomApplication;
import ru.elvitra.android.R;
import ru.elvitra.android.activities.origin.OriginActivity;
import ru.elvitra.android.activities.origin.OriginMenuActivity;
import ru.elvitra.android.adapters.SectionAdapter;
import ru.elvitra.android.adapters.SimplePagerAdapter;
import ru.elvitra.android.dialogs.LocationDisabledDialog;
import ru.elvitra.android.fragments.SearchFragment;
import ru.elvitra.android.listeners.ActionInformationLongClickListener;
import ru.elvitra.android.loaders.SectionListLoader;
import ru.elvitra.android.models.Filters;
import ru.elvitra.android.models.SelectedDialogFilters;
import ru.elvitra.android.models.SelectedFilterBooleans;
import ru.elvitra.android.models.answers.Net;
import ru.elvitra.android.models.answers.SearchResult;
import ru.elvitra.android.models.answers.SectionItem;
import ru.elvitra.android.models.answers.SectionObject;
import ru.elvitra.android.models.answers.SpecificItem;
import ru.elvitra.android.singletons.HandlerSingleton;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.HttpUtils;
import ru.elvitra.android.utils.LocationUtils;
import ru.elvitra.android.utils.ScreenUtils;
import ru.elvitra.android.utils.SharedUtils;
import ru.elvitra.android.utils.Utils;
import ru.elvitra.android.utils.ViewUtils;

import views.NoSwipeViewPager;
import views.SlidingTabLayout;
import views.smart.SmartBarListener;
import views.staggered.StaggeredGridView;

/**
 * Acts as the loader callbacks, the pull-to-refresh listener and the base class's location
 * listener, so every tab loader, every SwipeRefreshLayout and every location update reports back
 * to this one instance.
 */
public class SectionActivity extends OriginMenuActivity implements LoaderManager.LoaderCallbacks, SwipeRefreshLayout.OnRefreshListener, OriginActivity.LocationListener {

    /**
     * True between enableSearchMode and disableSearchMode. onBackPressed reads it to leave search
     * instead of closing the screen, and onResume reads it to skip the filter check and location
     * refresh while searching.
     */
    private boolean isSearchModeEnabled;
    private SectionAdapter bestSectionAdapter;
    private SectionAdapter distanceSectionAdapter;
    private SectionAdapter ratingSectionAdapter;
    /**
     * Last known location, set by onLocationChanged or seeded in onPause from the stored user
     * location. onResume refreshes location only once this is non-null, so a resume before any fix
     * or pause skips the refresh.
     */
    private Location savedLocation;
    /**
     * Same object as this, kept so anonymous listeners and runnables can pass the activity as a
     * Context or loader callback.
     */
    private SectionActivity activity;
    /**
     * Paging offsets, one per tab, handed to each new loader. plusOffset adds PAGE_SIZE after
     * every non-empty page and restartScreen zeroes all three. Example: if PAGE_SIZE were 20,
     * after two pages the next request for that tab would start at 40.
     */
    private int bestOffset;
    private int distanceOffset;
    private int ratingOffset;
    /**
     * True from each restart until the first non-empty page arrives. It gates the bottom bar's
     * entrance animation, and in onLoadFinished an empty first result outside a search shows the
     * error layout rather than the empty-result layout.
     */
    private boolean isFirstLoad = true;
    /**
     * Bundle of the last search. onCreateLoader replaces it only with a non-null bundle, so the
     * null-bundle initLoader calls in restartScreen still see the previous search. Scroll paging
     * passes it back to restartLoader.
     */
    private Bundle listBundle;
    /**
     * Whether the latest loader bundle carried EXTRA_FLAG. It makes onLoadFinished show the
     * empty-result layout even on a first load, and close the sliding menu once results arrive.
     */
    private boolean isWithSearchFlag;
    private InputMethodManager inputMethodManager;
    /**
     * One flag per tab, indexed by loader id: true when that tab may request another page.
     * onLoadFinished sets it, onScroll clears it before restarting the loader, and a full restart
     * replaces the array with all false. The tab ids used as indexes must therefore lie from 0 to
     * 2.
     */
    private boolean[] isLoadedData = new boolean[3];
    private NoSwipeViewPager viewPager;
    /**
     * The three pull-to-refresh layouts in tab order. onLocationChanged scans them to find the
     * ones still showing a spinner.
     */
    private List<SwipeRefreshLayout> refreshLayouts = new ArrayList<>();
    /**
     * Recomputed from Utils.isNativeCity on resume for the near category and on every loader
     * creation, then handed to the loader.
     */
    public boolean nativeCity;
    private LoaderManager loaderManager;
    /**
     * Section name from the intent. It is cleared when the screen opens for a net or with a
     * preselected filter, and again by a new search, so the loader then runs without a section.
     */
    private String section;
    /**
     * Category picked in search, read from the bundle's EXTRA_DATA. It goes to every new loader
     * and to MapActivity.
     */
    private SearchResult.Category searchedCategory;
    private Net net;
    /**
     * Set by the refresh broadcast after it writes the header, so the next onResume keeps that
     * title. onResume clears it again.
     */
    private boolean isCityTitle;
    /**
     * Rebuilt by addFilters for every new loader from the intent's single preselected filter plus
     * the list returned by FilterActivity. Its size decides the filter icon and whether a search
     * category name reaches the loader.
     */
    private ArrayList<SpecificItem> selectedFilters = new ArrayList<>();
    private SelectedDialogFilters selectedDialogFilters;
    private SlidingTabLayout tabsLayout;
    private View actionBottomView;
    private String searchQuery;
    /**
     * Extras from the last OK result of FilterActivity. addFilters reads the boolean, list and
     * dialog filters out of it for every new loader until another result replaces it.
     */
    private Bundle filtersExtras;
    /**
     * Filter options built by setFilters from a loaded SectionObject. The filter button does
     * nothing while this is null.
     */
    private Filters filters;
    /**
     * Header spacer of each grid. The runnable posted in configureList resizes all of them so list
     * content starts at the bottom of the header.
     */
    private ArrayList<View> spacerViews = new ArrayList<>();
    private ImageButton filterButton;
    private SelectedFilterBooleans booleanFilters;

    private SearchFragment searchFragment;

    /**
     * Bottom action bar helper shared by all three grids. Touch and scroll events from any tab
     * move the bar, and scrollRunnable raises it again after scrolling stops.
     */
    private SmartBarListener smartSplitBarListener;
    /**
     * Milliseconds without a scroll event before scrollRunnable raises the bottom bar. Each
     * onScroll pushes this deadline back.
     */
    private static final int SCROLL_DELAY = 700;

    /**
     * Reloads all tabs on ACTION_REFRESH_SECTION_LIST. The header shows the broadcast's EXTRA_DATA
     * text, or the selected agglomeration name when that text is empty or absent.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            restartScreen(true);
            if (!TextUtils.isEmpty(intent.getStringExtra(Constants.EXTRA_DATA))) {
                ((TextView) findViewById(R.id.headerTextView)).setText(intent.getStringExtra(Constants.EXTRA_DATA));
            } else {
                setHeaderTitle(SharedUtils.getSelectedAgglomeration(activity).getName());
            }
            // Keeps the following onResume from replacing the title just written.
            isCityTitle = true;
        }
    };

    /**
     * One header-bar helper per loader category, created by each CustomScrollListener.
     * windowPaddingCallback pushes the status bar height to all of them.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, SmartBarListener> headerBarListeners = new HashMap<>();

    /**
     * Shared by the search button and, after leaving search with text still typed, by the header
     * title, so tapping either reopens search mode.
     */
    private View.OnClickListener searchOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            enableSearchMode();
        }
    };

    @Override
    protected boolean isRootScreen() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first leaves search mode. Only outside search does the base class handle it.
        if (isSearchModeEnabled) {
            disableSearchMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void windowPaddingCallback(int left, int right, int top, int bottom) {
        super.windowPaddingCallback(left, right, top, bottom);

        // Each tab's header helper gets the top window padding as its status bar height.
        for (SmartBarListener listener : headerBarListeners.values()) {
            listener.setStatusBarHeight(top);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section_layout);
        activity = this;
        loaderManager = getSupportLoaderManager();
        section = getIntent().getStringExtra(Constants.EXTRA_SECTION);
        net = (Net) getIntent().getSerializableExtra(Constants.EXTRA_NET);
        // A net or a preselected filter in the intent overrides the section, so those screens load
        // without one.
        if (getIntent().getSerializableExtra(Constants.EXTRA_SELECTED_FILTER) != null || net != null) {
            section = null;
        }
        // On a net screen the net name becomes the search query, which onResume shows as the
        // header title and which stops checkFiltersState from putting back the city name.
        if (net != null) {
            searchQuery = net.getName();
        }

        // Logs the opened section to Flurry only when a section survives the overrides above.
        if (!TextUtils.isEmpty(section)) {
            Map<String, String> flurryParameters = new HashMap<>();
            flurryParameters.put("Section", section);

            FlurryAgent.logEvent("MainMenu_Category", flurryParameters);
        }

        // Tablets hide the sliding tab strip and show the separate tablet tab row colored by
        // CustomOnPageChangeListener.
        if (!ScreenUtils.isPhone(this)) {
            findViewById(R.id.tabsLayout).setVisibility(View.GONE);
            findViewById(R.id.tabsTabletLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.tabsIndicatorTabletLayout).setVisibility(View.VISIBLE);
        }

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        searchFragment = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.searchFragment);

        // Registered here and unregistered in onDestroy, so refresh broadcasts reach the screen
        // for its whole lifetime.
        Utils.safeReceiverRegister(this, refreshReceiver, new IntentFilter(Constants.ACTION_REFRESH_SECTION_LIST));

        // Routes location updates from the base class to onLocationChanged below.
        locationListener = this;

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The location-off dialog appears at most once per process, tracked by the static flag on
        // CustomApplication.
        if (!LocationUtils.isLocationsEnabled(locationManager) && !CustomApplication.isLocationDialogShowed) {
            LocationDisabledDialog dialog = new LocationDisabledDialog();
            dialog.show(getSupportFragmentManager(), Constants.TAG_LOCATION_DIALOG);
            CustomApplication.isLocationDialogShowed = true;
        }

        // Order matters: initButtons sets actionBottomView, which configureLists hands to the
        // bottom bar helper, and configureLists creates the adapters that restartScreen clears and
        // the loaders fill.
        initButtons();
        configureLists();
        restartScreen(true);
        // The search field stays hidden until the header fade-out in enableSearchMode ends.
        findViewById(R.id.searchEditText).setVisibility(View.INVISIBLE);
    }

    /**
     * Also runs at the end of disableSearchMode to restore icons and listeners that search mode
     * changed. With no net the navigation button keeps its current listener, which after
     * disableSearchMode is the drawer toggle; on a net screen it always becomes a back button.
     */
    private void initButtons() {
        if (net == null) {
            ((ImageButton) findViewById(R.id.navigationButton)).setImageResource(R.drawable.button_menu);
        } else {
            ((ImageButton) findViewById(R.id.navigationButton)).setImageResource(R.drawable.button_grey_back);
            findViewById(R.id.navigationButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        Button refreshButton = (Button) findViewById(R.id.refreshButton);
        refreshButton.setVisibility(View.VISIBLE);
        // A manual refresh clears every tab and reloads each from offset zero.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restartScreen(true);
            }
        });

        ImageButton searchButton = (ImageButton) findViewById(R.id.searchButton);
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setOnClickListener(searchOnClickListener);
        searchButton.setOnLongClickListener(new ActionInformationLongClickListener(R.string.action_search));

        // The header action button serves as the filter button. enableSearchMode turns it into the
        // search clear button with a close icon, and this method restores the filter icon and
        // click listener.
        filterButton = (ImageButton) findViewById(R.id.actionButton);
        filterButton.setOnLongClickListener(new ActionInformationLongClickListener(R.string.action_filter));
        filterButton.setImageResource(R.drawable.button_filter);
        filterButton.setVisibility(View.VISIBLE);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing opens until setFilters has supplied options. The current selections go
                // along so FilterActivity starts from them, and its result comes back in
                // onActivityResult.
                if (filters != null) {
                    Intent filterIntent = new Intent(view.getContext(), FilterActivity.class);
                    filterIntent.putExtra(Constants.EXTRA_SELECTED_DIALOG_FILTERS, selectedDialogFilters);
                    filterIntent.putExtra(Constants.EXTRA_SELECTED_FILTERS, selectedFilters);
                    filterIntent.putExtra(Constants.EXTRA_SELECTED_BOOLEANS_FILTERS, booleanFilters);
                    filterIntent.putExtra(Constants.EXTRA_DATA, filters);
                    Utils.startActivityForResult((Activity) view.getContext(), filterIntent, getString(R.string.title_filter));
                }
            }
        });

        actionBottomView = findViewById(R.id.actionBottomView);
        actionBottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens MapActivity with the same section, net, filters, typed search text and
                // searched category as the lists, so the map runs the same query.
                Intent intent = new Intent(view.getContext(), MapActivity.class);
                intent.putExtra(Constants.EXTRA_SELECTED_FILTERS, selectedFilters);
                intent.putExtra(Constants.EXTRA_SELECTED_BOOLEANS_FILTERS, booleanFilters);
                intent.putExtra(Constants.EXTRA_SELECTED_DIALOG_FILTERS, selectedDialogFilters);
                intent.putExtra(Constants.EXTRA_MAP_SECTION, section);
                intent.putExtra(Constants.EXTRA_NET, net);
                intent.putExtra(Constants.EXTRA_WHAT, ((EditText) findViewById(R.id.searchEditText)).getText().toString());
                intent.putExtra(Constants.EXTRA_SEARCH_CATEGORY, searchedCategory);
                Utils.startActivity(activity, intent, null);
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Puts the tab strip on the first tab once creation has completed.
        if (tabsLayout != null) {
            tabsLayout.scrollToTab(0, 1);
        }
    }

    /**
     * Hides the pager and bottom bar and shows the search layout. The header title fades out
     * first, and the search field appears only when that fade ends, so the two never show
     * together.
     */
    private void enableSearchMode() {
        isSearchModeEnabled = true;
        findViewById(R.id.searchLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.searchLayout).startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
        findViewById(R.id.viewPager).setVisibility(View.GONE);
        findViewById(R.id.viewPager).startAnimation(AnimationUtils.loadAnimation(this, R.anim.to_bottom));
        findViewById(R.id.shadowHeaderView).setVisibility(View.VISIBLE);
        findViewById(R.id.shadowHeaderView).startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
        findViewById(R.id.searchButton).setVisibility(View.GONE);
        findViewById(R.id.searchButton).startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_out));
        findViewById(R.id.headerTextView).setVisibility(View.INVISIBLE);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.searchEditText).setVisibility(View.VISIBLE);
                findViewById(R.id.searchEditText).startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_in));
                ((ImageButton) findViewById(R.id.actionButton)).setImageResource(R.drawable.icon_close);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        findViewById(R.id.headerTextView).startAnimation(animation);
        ((ImageButton) findViewById(R.id.navigationButton)).setImageResource(R.drawable.button_grey_back);

        // With an empty query the action button hides, as there is nothing to clear; with text it
        // stays visible and becomes the clear button.
        if (TextUtils.isEmpty(((EditText) findViewById(R.id.searchEditText)).getText())) {
            findViewById(R.id.actionButton).setVisibility(View.INVISIBLE);
            findViewById(R.id.actionButton).startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_out));
        }

        // In search mode the navigation button acts as back, which onBackPressed turns into
        // disableSearchMode.
        findViewById(R.id.navigationButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        actionBottomView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.to_bottom));
        actionBottomView.setVisibility(View.GONE);

        showSearchKeyboard();
        // Hands the action button to the search fragment as its clear button.
        searchFragment.initClearButton(R.id.actionButton);
    }

    /**
     * Reverses enableSearchMode. If the field still holds text, the header title becomes a tap
     * target that reopens search; otherwise the title stops reacting to taps.
     */
    public void disableSearchMode() {
        View textView = findViewById(R.id.headerTextView);
        if (!TextUtils.isEmpty(((EditText) findViewById(R.id.searchEditText)).getText())) {
            textView.setOnClickListener(searchOnClickListener);
        } else {
            textView.setOnClickListener(null);
        }
        isSearchModeEnabled = false;
        findViewById(R.id.searchLayout).setVisibility(View.GONE);
        findViewById(R.id.searchLayout).startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
        findViewById(R.id.viewPager).setVisibility(View.VISIBLE);
        findViewById(R.id.viewPager).startAnimation(AnimationUtils.loadAnimation(this, R.anim.from_bottom));
        findViewById(R.id.shadowHeaderView).setVisibility(View.GONE);
        findViewById(R.id.shadowHeaderView).startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
        findViewById(R.id.searchButton).setVisibility(View.VISIBLE);
        findViewById(R.id.searchButton).startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_in));

        // The header title comes back only when the search field's fade-out ends, mirroring the
        // order in enableSearchMode.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        findViewById(R.id.searchEditText).setVisibility(View.INVISIBLE);
        findViewById(R.id.searchEditText).startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.headerTextView).setVisibility(View.VISIBLE);
                findViewById(R.id.headerTextView).startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_in));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        findViewById(R.id.actionButton).startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_in));
        // Outside search the navigation button toggles the drawer. initButtons below replaces this
        // with back on a net screen.
        findViewById(R.id.navigationButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (navigationDrawer.isDrawerOpen(drawerMenuView)) {
                    navigationDrawer.closeDrawer(drawerMenuView);
                } else {
                    navigationDrawer.openDrawer(drawerMenuView);
                }
            }
        });

        actionBottomView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.from_bottom));
        actionBottomView.setVisibility(View.VISIBLE);

        hideSearchKeyboard();
        initButtons();
    }

    /**
     * The search field becomes visible only when the header fade-out ends, so focusing it and
     * requesting the soft keyboard are posted on the shared handler after MEDIUM_DELAY.
     */
    private void showSearchKeyboard() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                EditText searchEditText = (EditText) findViewById(R.id.searchEditText);
                searchEditText.requestFocus();
                inputMethodManager.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        };
        HandlerSingleton.getInstance().postDelayed(runnable, Constants.MEDIUM_DELAY);
    }

    private void hideSearchKeyboard() {
        EditText searchEditText = (EditText) findViewById(R.id.searchEditText);
        inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        Utils.safeReceiverUnregister(activity, refreshReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An OK result is taken as new filters: the one-off preselected filter is removed from the
        // intent so addFilters stops adding it, the returned extras become filtersExtras, and all
        // tabs reload. Any other result code only shows a canceled toast.
        if (resultCode == RESULT_OK) {
            getIntent().removeExtra(Constants.EXTRA_SELECTED_FILTER);
            filtersExtras = data.getExtras();
            restartScreen(true);
        } else {
            ViewUtils.prepareToast(this, R.string.toast_canceled, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds three identical pager pages, each a staggered grid inside a pull-to-refresh layout,
     * and links them to the tab strip. The page order (best, distance, rating) must match the
     * section_tabs titles and the positions used by CustomOnPageChangeListener.
     */
    private void configureLists() {
        tabsLayout = (SlidingTabLayout) findViewById(R.id.tabsLayout);
        View sectionHeaderLayout = findViewById(R.id.sectionHeaderLayout);

        viewPager = (NoSwipeViewPager) findViewById(R.id.viewPager);
        // A limit of 3 keeps all three pages alive, since at most two are ever off screen.
        viewPager.setOffscreenPageLimit(3);
        View bestView = getLayoutInflater().inflate(R.layout.list_pager_item_section, null);
        View distanceView = getLayoutInflater().inflate(R.layout.list_pager_item_section, null);
        View ratingView = getLayoutInflater().inflate(R.layout.list_pager_item_section, null);

        List<StaggeredGridView> contentLists = new ArrayList<>();
        StaggeredGridView bestSectionListView = (StaggeredGridView) bestView.findViewById(R.id.sectionListView);
        StaggeredGridView distanceSectionListView = (StaggeredGridView) distanceView.findViewById(R.id.sectionListView);
        StaggeredGridView ratingSectionListView = (StaggeredGridView) ratingView.findViewById(R.id.sectionListView);
        contentLists.add(bestSectionListView);
        contentLists.add(distanceSectionListView);
        contentLists.add(ratingSectionListView);

        // One helper is shared so the bottom bar reacts to whichever grid is touched.
        smartSplitBarListener = new SmartBarListener(actionBottomView);
        smartSplitBarListener.setMode(SmartBarListener.MODE_ANIMATION);
        smartSplitBarListener.setShowOnlyHalf(true);
        smartSplitBarListener.setNeedScale(true);

        bestSectionListView.setOnTouchListener(smartSplitBarListener);
        distanceSectionListView.setOnTouchListener(smartSplitBarListener);
        ratingSectionListView.setOnTouchListener(smartSplitBarListener);

        List<View> listViews = new ArrayList<>();
        listViews.add(configurePullToRefresh((SwipeRefreshLayout) bestView.findViewById(R.id.swipeRefreshLayout)));
        listViews.add(configurePullToRefresh((SwipeRefreshLayout) distanceView.findViewById(R.id.swipeRefreshLayout)));
        listViews.add(configurePullToRefresh((SwipeRefreshLayout) ratingView.findViewById(R.id.swipeRefreshLayout)));
        viewPager.setAdapter(new SimplePagerAdapter(listViews, getResources().getStringArray(R.array.section_tabs)));
        // Keeps the tablet tab row in step with the pager as pages change.
        viewPager.setOnPageChangeListener(new CustomOnPageChangeListener());

        // Each grid gets its loader id as category. The same id later picks its adapter, offset,
        // sort type and isLoadedData slot.
        configureList(bestSectionListView, Constants.SECTION_LOADER_TAB_BEST, sectionHeaderLayout);
        configureList(distanceSectionListView, Constants.SECTION_LOADER_TAB_DISTANCE, sectionHeaderLayout);
        configureList(ratingSectionListView, Constants.SECTION_LOADER_TAB_RATING, sectionHeaderLayout);

        tabsLayout.setViewPager(viewPager);
        tabsLayout.setContentLists(contentLists);
        tabsLayout.setOnPageChangeListener(new CustomOnPageChangeListener());
        tabsLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.accent_color);
            }

            @Override
            public int getDividerColor(int position) {
                // Divider color 0 is fully transparent, so no dividers show between tabs.
                return 0;
            }
        });
        tabsLayout.setSelectedIndicatorColors(getResources().getColor(R.color.accent_color));
    }

    /**
     * Attaches the scroll listener, a header (the net summary on a net screen, otherwise a blank
     * spacer) and a new SectionAdapter. The adapter is stored in the field that matches category,
     * which getAdapter and restartScreen rely on.
     */
    private void configureList(StaggeredGridView sectionListView, int category, View sectionHeaderLayout) {
        sectionListView.setOnScrollListener(new CustomScrollListener(category, sectionHeaderLayout));
        sectionListView.setDrawingCacheEnabled(false);

        View spaceView;
        if (net != null) {
            View headerView = getLayoutInflater().inflate(R.layout.part_net_header_layout, null);
            ((TextView) headerView.findViewById(R.id.netCountView)).setText(String.valueOf(net.getCount()));
            ((TextView) headerView.findViewById(R.id.netCountTitleView)).setText(Utils.getNetEnding(SectionActivity.this, net.getCount()));
            // The logo URL comes from the get_logo_image resource formatted with the net id.
            Picasso.with(this).load(HttpUtils.getUrl(this, getString(R.string.get_logo_image, net.getId()))).into(((ImageView) headerView.findViewById(R.id.mainLogoView)));

            sectionListView.addHeaderView(headerView);
            spaceView = headerView.findViewById(R.id.spaceView);
        } else {
            View spaceHeaderView = getLayoutInflater().inflate(R.layout.space_view_section_layout, null);
            sectionListView.addHeaderView(spaceHeaderView);
            spaceView = spaceHeaderView.findViewById(R.id.spaceView);
        }
        spacerViews.add(spaceView);

        SectionAdapter adapter = new SectionAdapter(this, category);
        adapter.setNet(net);
        sectionListView.setAdapter(adapter);

        switch (category) {
            case Constants.SECTION_LOADER_TAB_BEST:
                bestSectionAdapter = adapter;
                break;
            case Constants.SECTION_LOADER_TAB_DISTANCE:
                distanceSectionAdapter = adapter;
                break;
            case Constants.SECTION_LOADER_TAB_RATING:
                ratingSectionAdapter = adapter;
                break;
        }

        // Runs after layout, when header positions are known. Each spacer is sized to the top of
        // the bottom anchor, less the status bar height when the small header part is not at the
        // top. Example: an anchor at 200 px with the small part offset and a 24 px status bar
        // gives spacers of 176 px.
        findViewById(R.id.headerBottomAnchorView).post(new Runnable() {
            @Override
            public void run() {
                int margin;
                int topRelative = ViewUtils.getRelativeTop(findViewById(R.id.smallPartHeaderLayout));
                int bottomRelative = ViewUtils.getRelativeTop(findViewById(R.id.headerBottomAnchorView));

                if (topRelative == 0) {
                    margin = 0;
                } else {
                    margin = ViewUtils.getStatusBarHeight(activity);
                }

                // Each posted run resizes every spacer collected so far, so the last run covers
                // all three.
                for (View view : spacerViews) {
                    view.setMinimumHeight(bottomRelative - margin);
                }
            }
        });
    }

    /**
     * A pull only calls refreshLocation. The reload itself happens in onLocationChanged, for every
     * layout still showing its spinner.
     */
    @Override
    public void onRefresh() {
        refreshLocation();
    }

    /**
     * Styles the layout, sets its spinner between the margin_100 and margin_130 offsets, registers
     * it for onLocationChanged and returns it as a pager page.
     */
    private View configurePullToRefresh(SwipeRefreshLayout refreshLayout) {
        refreshLayout.setColorSchemeResources(R.color.accent_color,
                R.color.default_text_color,
                R.color.accent_color,
                R.color.default_text_color);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setProgressViewOffset(false, getResources().getDimensionPixelSize(R.dimen.margin_100), getResources().getDimensionPixelSize(R.dimen.margin_130));
        refreshLayouts.add(refreshLayout);

        return refreshLayout;
    }

    /**
     * Builds fresh filter options from the given SectionObject on each call. The filter button
     * stays inert until the first call.
     */
    public void setFilters(SectionObject object) {
        this.filters = new Filters(object);
    }

    @Override
    public void onLocationChanged(Location location) {
        // This replaces OriginActivity's handler, so the new fix is stored here for the loaders.
        LocationUtils.updateUserLocation(location);
        // Every adapter gets the new location. Each layout still spinning from a pull triggers a
        // full restart and then stops its spinner.
        savedLocation = location;

        bestSectionAdapter.updateLocation(location);
        distanceSectionAdapter.updateLocation(location);
        ratingSectionAdapter.updateLocation(location);
        for (SwipeRefreshLayout refreshLayout : refreshLayouts) {
            if (refreshLayout.isRefreshing()) {
                restartScreen(true);
                refreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * For the near category it refreshes nativeCity and, unless the refresh broadcast just set the
     * title, shows the search query or the agglomeration name. Outside search mode it rechecks
     * filters, snaps the bottom bar up and refreshes location once a location has been saved.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (menuCategory == CATEGORY_NEAR) {
            nativeCity = Utils.isNativeCity(this);

            if (!isCityTitle) {
                if (!TextUtils.isEmpty(searchQuery)) {
                    setHeaderTitle(searchQuery);
                } else {
                    setHeaderTitle(SharedUtils.getSelectedAgglomeration(this).getName());
                }
            }
        }

        if (!isSearchModeEnabled) {
            checkFiltersState();

            smartSplitBarListener.instantAnimateBottomBarToUp();
            if (savedLocation != null) {
                refreshLocation();
            }
        }

        // isCityTitle protects the title for one resume only.
        isCityTitle = false;
    }

    /**
     * Any list, dialog or boolean filter lights the filter icon. With none active on the near
     * screen and no search query, the header falls back to the agglomeration name.
     */
    public void checkFiltersState() {
        if (selectedFilters.size() != 0 || Utils.isDialogFiltersSelected(selectedDialogFilters) || Utils.booleanFiltersActive(booleanFilters)) {
            filterButton.setImageResource(R.drawable.button_filter_active);
        } else {
            filterButton.setImageResource(R.drawable.button_filter);
            if (menuCategory == CATEGORY_NEAR) {
                if (TextUtils.isEmpty(searchQuery)) {
                    setHeaderTitle(SharedUtils.getSelectedAgglomeration(this).getName());
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The first pause without a fix seeds savedLocation with a copy of the stored user
        // location, so the next onResume refreshes location.
        if (savedLocation == null) {
            savedLocation = new Location(LocationUtils.getUserLocation(this));
        }
    }

    @Override
    public Loader onCreateLoader(int category, Bundle bundle) {
        SectionListLoader loader = null;
        boolean isNeedFoldNetworks = false;

        switch (category) {
            case Constants.SECTION_LOADER_TAB_BEST:
            case Constants.SECTION_LOADER_TAB_DISTANCE:
                // the best and distance lists fold networks, then continue as the rating list
                isNeedFoldNetworks = true;
            case Constants.SECTION_LOADER_TAB_RATING:
                // A null bundle, as from restartScreen, keeps the previous listBundle and with it
                // the last search.
                if (bundle != null) {
                    listBundle = bundle;
                }

                findViewById(R.id.searchNullLayout).setVisibility(View.GONE);

                // EXTRA_FLAG marks a fresh search; checkIfSearch removes it, so only the first
                // loader built from that bundle sees it.
                isWithSearchFlag = listBundle != null && listBundle.getBoolean(Constants.EXTRA_FLAG, false);
                checkIfSearch(isWithSearchFlag);

                // Offset, sort type and adapter all follow from the loader id, so a new loader
                // continues its tab where the last page ended.
                loader = new SectionListLoader(this, getCategoryOffset(category), section, getSortingType(category), getAdapter(category));
                nativeCity = Utils.isNativeCity(this);
                loader.setNativeCity(nativeCity);
                checkAdditionalParameters(isNeedFoldNetworks, loader);

                break;
        }

        return loader;
    }

    /**
     * With a search bundle the header shows the query or the agglomeration name, and the loader
     * gets the free-text query only when no category name is given. Example: what "pizza" with an
     * empty category name leads to setWhat("pizza"). Without a bundle the loader is scoped to the
     * net, which may be null.
     */
    private void checkAdditionalParameters(boolean isNeedFoldNetworks, SectionListLoader loader) {
        if (isNeedFoldNetworks) {
            loader.setNeedFoldNetworks();
        }
        if (listBundle != null && listBundle.get(Constants.EXTRA_DATA) != null) {
            searchedCategory = (SearchResult.Category) listBundle.getSerializable(Constants.EXTRA_DATA);
            loader.setSearchedCategory(searchedCategory);
        }

        if (listBundle != null) {
            String categoryName = listBundle.getString(Constants.EXTRA_CATEGORY_NAME);
            String what = listBundle.getString(Constants.EXTRA_WHAT);
            // The search query always follows the bundle, becoming null when it holds no
            // EXTRA_WHAT.
            searchQuery = what;

            if (!TextUtils.isEmpty(what)) {
                setHeaderTitle(what);
            } else {
                setHeaderTitle(SharedUtils.getSelectedAgglomeration(activity).getName());
            }

            // selectedFilters still holds the previous load's filters here; addFilters rebuilds it
            // only afterwards.
            if (categoryName != null && selectedFilters.size() != 0) {
                loader.setCategoryName(categoryName);
            }
            boolean notCategory = categoryName == null || categoryName.length() <= 0;
            if (what != null && notCategory) {
                loader.setWhat(what);
            }
        } else {
            loader.setNet(net);
        }

        addFilters(loader);
    }

    /**
     * A fresh search resets the screen to a plain query: section, searched category and net are
     * dropped, the lists are cleared without recreating loaders because a loader is already being
     * built, and the pager returns to the first tab. checkAdditionalParameters may set
     * searchedCategory again from the same bundle.
     */
    private void checkIfSearch(boolean withSearchFlag) {
        if (withSearchFlag) {
            findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
            section = null;
            searchedCategory = null;
            net = null;
            restartScreen(false);

            tabsLayout.scrollToTab(0, 1);
            viewPager.setCurrentItem(0);

            // Removing the flag stops later loaders built from this bundle, such as scroll paging,
            // from repeating the reset.
            listBundle.remove(Constants.EXTRA_FLAG);
        }
    }

    /**
     * Maps a loader id to the adapter configureList stored for it; unknown ids give null.
     */
    private SectionAdapter getAdapter(int category) {
        SectionAdapter adapter = null;

        switch (category) {
            case Constants.SECTION_LOADER_TAB_BEST:
                adapter = bestSectionAdapter;
                break;
            case Constants.SECTION_LOADER_TAB_DISTANCE:
                adapter = distanceSectionAdapter;
                break;
            case Constants.SECTION_LOADER_TAB_RATING:
                adapter = ratingSectionAdapter;
                break;
        }

        return adapter;
    }

    /**
     * Maps a loader id to its paging offset; unknown ids give 0.
     */
    private int getCategoryOffset(int category) {
        int offset = 0;

        switch (category) {
            case Constants.SECTION_LOADER_TAB_BEST:
                offset = bestOffset;
                break;
            case Constants.SECTION_LOADER_TAB_DISTANCE:
                offset = distanceOffset;
                break;
            case Constants.SECTION_LOADER_TAB_RATING:
                offset = ratingOffset;
                break;
        }

        return offset;
    }

    private int getSortingType(int category) {
        // The best tab sorts by BEST_SORT, the distance tab by DISTANCE_SORT and the rating tab by
        // RATING_SORT. Any other category falls back to BEST_SORT.
        int type = SectionListLoader.BEST_SORT;

        switch (category) {
            case Constants.SECTION_LOADER_TAB_DISTANCE:
                type = SectionListLoader.DISTANCE_SORT;
                break;
            case Constants.SECTION_LOADER_TAB_RATING:
                type = SectionListLoader.RATING_SORT;
                break;
        }

        return type;
    }

    /**
     * Rebuilds filter state from scratch for every loader: the intent's object id and preselected
     * filter, then the boolean, list and dialog filters from the last FilterActivity result.
     * booleanFilters keeps its old value while filtersExtras is null, but selectedDialogFilters is
     * reset here and set again only from filtersExtras.
     */
    private void addFilters(SectionListLoader loader) {
        selectedFilters.clear();
        selectedDialogFilters = null;

        if (filtersExtras != null) {
            booleanFilters = (SelectedFilterBooleans) filtersExtras.getSerializable(Constants.EXTRA_SELECTED_BOOLEANS_FILTERS);
        }

        if (getIntent().getStringExtra(Constants.EXTRA_OBJECT_ID) != null) {
            loader.setObjectId(getIntent().getStringExtra(Constants.EXTRA_OBJECT_ID));
        }

        if (getIntent().getExtras() != null && getIntent().getExtras().getSerializable(Constants.EXTRA_SELECTED_FILTER) != null) {
            SpecificItem specificItem = (SpecificItem) getIntent().getExtras().getSerializable(Constants.EXTRA_SELECTED_FILTER);

            selectedFilters.add(specificItem);
        }

        if (booleanFilters != null) {
            loader.setSelectOnlyNew(booleanFilters.isSelectedOnlyNew());
        }

        if (filtersExtras != null && filtersExtras.getSerializable(Constants.EXTRA_SELECTED_FILTERS) != null) {
            selectedFilters.addAll((ArrayList<SpecificItem>) filtersExtras.getSerializable(Constants.EXTRA_SELECTED_FILTERS));
        }

        if (selectedFilters.size() != 0) {
            // Each selected item adds one filter keyed by its category.
            for (SpecificItem item : selectedFilters) {
                loader.addFilter(item.getCategory(), item.getName());
            }
        }

        if (filtersExtras != null && filtersExtras.getSerializable(Constants.EXTRA_SELECTED_DIALOG_FILTERS) != null) {
            selectedDialogFilters = (SelectedDialogFilters) filtersExtras.getSerializable(Constants.EXTRA_SELECTED_DIALOG_FILTERS);
            loader.setPriceFilter(selectedDialogFilters.getPriceFilter());
            loader.setStarsFilter(selectedDialogFilters.getStarsFilter());
            loader.setWorkingTimeFilter(selectedDialogFilters.getWorkingTimeFilter());
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        boolean isLoadedComplete;
        boolean isEndOfList;

        switch (loader.getId()) {
            case Constants.SECTION_LOADER_TAB_BEST:
            case Constants.SECTION_LOADER_TAB_DISTANCE:
            case Constants.SECTION_LOADER_TAB_RATING:
                SectionListLoader currentLoader = (SectionListLoader) loader;
                SectionObject sectionObject = currentLoader.getSectionObject();
                // A page counts as complete only when it holds at least one item.
                isLoadedComplete = (sectionObject != null && sectionObject.getSectionItems() != null && sectionObject.getSectionItems().size() != 0);
                // End of list means countOnPage is an integer string equal to 0; a null object or
                // a non-numeric count is not the end.
                isEndOfList = sectionObject != null && sectionObject.getCountOnPage() != null && Utils.isInteger(sectionObject.getCountOnPage()) && Integer.parseInt(sectionObject.getCountOnPage()) == 0;

                // The loading overlay leaves after every result.
                ViewUtils.outAnimation(SectionActivity.this, R.id.loadingLayout);
                // The bottom bar animates in once per restart, on the first non-empty page.
                if (isFirstLoad && isLoadedComplete) {
                    isFirstLoad = false;
                    ViewUtils.inAnimation(this, R.id.actionBottomView);
                }

                if (!isEndOfList) {
                    if (isLoadedComplete) {
                        for (SectionItem item : sectionObject.getSectionItems()) {
                            // DISTANCE_SORT and BEST_SORT belong to the distance and best lists (see
                            // getSortingType), the same lists that ask the loader to fold
                            // networks. Example: the rating list (RATING_SORT) keeps nets.
                            if (currentLoader.sortingBy == SectionListLoader.DISTANCE_SORT || currentLoader.sortingBy == SectionListLoader.BEST_SORT) {
                                currentLoader.sectionAdapter.ignoreNets();
                            } else {
                                currentLoader.sectionAdapter.notIgnoreNets();
                            }

                            // Items flagged as hidden net objects are not added.
                            if (!item.isHidedNetObject()) {
                                currentLoader.sectionAdapter.add(item);
                            }
                        }
                        // The offset advances only after a non-empty page, so an empty page is
                        // asked for again at the same offset.
                        plusOffset(loader.getId());
                        if (isWithSearchFlag) {
                            resetSlidingMenu();
                        }
                    } else {
                        // During a search an empty page shows the empty-result layout unless the
                        // error layout is already visible. Outside a search it does so only with
                        // status 200 after the first load; an empty first load outside search
                        // shows the error layout even with status 200.
                        if ((currentLoader.statusCode == 200 || isWithSearchFlag) && !(isFirstLoad && !isWithSearchFlag)) {
                            if (findViewById(R.id.errorLayout).getVisibility() != View.VISIBLE) {
                                ViewUtils.inAnimation(this, R.id.searchNullLayout);
                            }
                        } else {
                            findViewById(R.id.searchNullLayout).setVisibility(View.GONE);
                            ViewUtils.inAnimation(this, R.id.errorLayout);
                        }
                    }
                } else {
                    // At end of list only a total count of 0 shows the empty-result layout; an end
                    // reached after earlier results leaves the list as it is.
                    if (Utils.isInteger(sectionObject.getTotalCount()) && Integer.parseInt(sectionObject.getTotalCount()) == 0) {
                        ViewUtils.inAnimation(this, R.id.searchNullLayout);
                    }
                }

                // Set after every finished load, empty or not, so onScroll may request the next
                // page of this list. Each list has its own flag.
                isLoadedData[loader.getId()] = true;
                // Updates the filter icon and, when no filter is active, possibly the header
                // title.
                checkFiltersState();
                break;
        }
    }

    /**
     * Adds one page to the offset of the given tab; unknown ids change nothing.
     */
    private void plusOffset(int loaderCategory) {
        switch (loaderCategory) {
            case Constants.SECTION_LOADER_TAB_BEST:
                bestOffset += Constants.PAGE_SIZE;
                break;
            case Constants.SECTION_LOADER_TAB_DISTANCE:
                distanceOffset += Constants.PAGE_SIZE;
                break;
            case Constants.SECTION_LOADER_TAB_RATING:
                ratingOffset += Constants.PAGE_SIZE;
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Always clears the three adapters, zeroes the offsets and treats the next page as the first.
     * With needRestartLoader it also shows the loading overlay, hides the error layout, resets
     * every paging flag and recreates all three loaders. checkIfSearch passes false because a
     * loader is already being built.
     */
    public void restartScreen(boolean needRestartLoader) {
        if (bestSectionAdapter != null) {
            bestSectionAdapter.clear();
        }
        if (distanceSectionAdapter != null) {
            distanceSectionAdapter.clear();
        }
        if (ratingSectionAdapter != null) {
            ratingSectionAdapter.clear();
        }

        bestOffset = 0;
        distanceOffset = 0;
        ratingOffset = 0;

        isFirstLoad = true;
        if (needRestartLoader) {
            // All flags start false, so scrolling cannot request a page before that tab's first
            // page arrives.
            isLoadedData = new boolean[3];
            findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.errorLayout).setVisibility(View.GONE);
            // Destroying before initLoader forces onCreateLoader to run again, since initLoader
            // alone would reuse an existing loader with its old offset and filters.
            loaderManager.destroyLoader(Constants.SECTION_LOADER_TAB_BEST);
            loaderManager.initLoader(Constants.SECTION_LOADER_TAB_BEST, null, this);
            loaderManager.destroyLoader(Constants.SECTION_LOADER_TAB_DISTANCE);
            loaderManager.initLoader(Constants.SECTION_LOADER_TAB_DISTANCE, null, this);
            loaderManager.destroyLoader(Constants.SECTION_LOADER_TAB_RATING);
            loaderManager.initLoader(Constants.SECTION_LOADER_TAB_RATING, null, this);
        }
    }

    /**
     * Drives the tablet tab row: tapping a tab text moves the pager to that page, and each page
     * change recolors the texts and shows only the selected tab's indicator. Positions 0, 1 and 2
     * are best, distance and rating, matching the page order in configureLists. Each instance
     * selects page 0 when built.
     */
    private class CustomOnPageChangeListener implements ViewPager.OnPageChangeListener {
        private TextView tabBestTextView = (TextView) findViewById(R.id.tabBestTextView);
        private TextView tabDistanceTextView = (TextView) findViewById(R.id.tabDistanceTextView);
        private TextView tabRatingTextView = (TextView) findViewById(R.id.tabRatingTextView);

        private View tabBestView = findViewById(R.id.tabBestView);
        private View tabDistanceView = findViewById(R.id.tabDistanceView);
        private View tabRatingView = findViewById(R.id.tabRatingView);

        public CustomOnPageChangeListener() {
            tabBestTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(0, true);
                }
            });
            tabDistanceTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(1, true);
                }
            });
            tabRatingTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(2, true);
                }
            });

            onPageSelected(0);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            selectTabletPage(position);
        }

        /**
         * Resets all three texts to the default color with indicators hidden, then highlights the
         * given position. A position outside 0 to 2 leaves none highlighted.
         */
        private void selectTabletPage(int position) {
            tabBestTextView.setTextColor(getResources().getColor(R.color.default_text_color));
            tabDistanceTextView.setTextColor(getResources().getColor(R.color.default_text_color));
            tabRatingTextView.setTextColor(getResources().getColor(R.color.default_text_color));

            tabBestView.setVisibility(View.INVISIBLE);
            tabDistanceView.setVisibility(View.INVISIBLE);
            tabRatingView.setVisibility(View.INVISIBLE);

            switch (position) {
                case 0:
                    tabBestView.setVisibility(View.VISIBLE);
                    tabBestTextView.setTextColor(getResources().getColor(R.color.accent_color));
                    break;
                case 1:
                    tabDistanceView.setVisibility(View.VISIBLE);
                    tabDistanceTextView.setTextColor(getResources().getColor(R.color.accent_color));
                    break;
                case 2:
                    tabRatingView.setVisibility(View.VISIBLE);
                    tabRatingTextView.setTextColor(getResources().getColor(R.color.accent_color));
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Per-tab scroll handler: it moves the shared bottom bar, restarts the idle timer for raising
     * it, and pages in more items at the end of the list. Its constructor also creates this tab's
     * header-bar helper, in pixel-by-pixel mode with reversed direction, and stores it under the
     * tab's category.
     */
    private class CustomScrollListener implements AbsListView.OnScrollListener {
        private int loaderCategory;

        private CustomScrollListener(int loaderCategory, View sectionHeaderLayout) {
            this.loaderCategory = loaderCategory;

            SmartBarListener smartHeaderBarListener = new SmartBarListener(sectionHeaderLayout);
            smartHeaderBarListener.setMode(SmartBarListener.MODE_PIXEL_BY_PIXEL);
            smartHeaderBarListener.inverseScrollDirection();
            smartHeaderBarListener.setViewHeight(getResources().getDimensionPixelSize(R.dimen.app_header_size));
            headerBarListeners.put(loaderCategory, smartHeaderBarListener);
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisible, int visibleCount, int totalCount) {
            smartSplitBarListener.onScroll(absListView, firstVisible, visibleCount, totalCount);

            // Removing before posting keeps a single pending scrollRunnable, so the bar rises
            // SCROLL_DELAY ms after the last scroll event.
            HandlerSingleton.getInstance().removeCallbacks(scrollRunnable);
            HandlerSingleton.getInstance().postDelayed(scrollRunnable, SCROLL_DELAY);

            // True once the last item is on screen. Example: firstVisible 15 plus visibleCount 6
            // reaches totalCount 21.
            boolean loadMore = firstVisible + visibleCount >= totalCount;

            // The flag allows one request per finished page; it stays false until onLoadFinished,
            // so repeated scroll events at the end cannot restart the loader again meanwhile.
            if (loadMore && isLoadedData[loaderCategory]) {
                // Logs a page load to Flurry only when the list already holds more than one page's
                // worth.
                if (totalCount > Constants.PAGE_SIZE) {
                    FlurryAgent.logEvent("Objects_LoadPage");
                }
                isLoadedData[loaderCategory] = false;
                // The new loader reads the advanced offset in onCreateLoader and keeps the current
                // search through listBundle, whose EXTRA_FLAG is already gone, so the screen is
                // not reset. forceLoad starts the fetch at once.
                loaderManager.restartLoader(loaderCategory, listBundle, activity).forceLoad();
            }
        }
    }

    /**
     * Raises the bottom bar once scrolling has been idle for SCROLL_DELAY.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            smartSplitBarListener.animateBottomBarToUp();
        }
    };
}
