/*
 * Shows a user's profile: a header with name and avatar, a category strip, and a pager of pages,
 * all driven by the activity's intent. When the intent carries an id, or a guide author with an
 * id, GET_USER_LOADER fetches that user first; on success resetScreen rebuilds the strip and
 * pages, and initUserBlock fills the header. Without an id, the signed-in user from SharedUtils is
 * shown, and the header is refilled on each onResume. Building the bookmarks and reviews pages
 * starts their loaders, and onLoadFinished fills those pages; reviews are paged further as the
 * list reaches its end, with offset, isOnceLoaded and isLoadedData tracking the paging. A refresh
 * broadcast marks the screen, and the next onResume rebuilds it; tab taps and pager swipes both
 * keep selectedId and the visible underline in step.
 */
package ru.elvitra.android.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.elvitra.android.R;
import ru.elvitra.android.adapters.ProfileReviewAdapter;
import ru.elvitra.android.adapters.SectionAdapter;
import ru.elvitra.android.adapters.SimplePagerAdapter;
import ru.elvitra.android.dialogs.LoadingDialog;
import ru.elvitra.android.dialogs.LogoutDialog;
import ru.elvitra.android.listeners.ActionInformationLongClickListener;
import ru.elvitra.android.loaders.BookmarksLoader;
import ru.elvitra.android.loaders.GetUserLoader;
import ru.elvitra.android.loaders.OriginLoader;
import ru.elvitra.android.loaders.ProfileReviewsLoader;
import ru.elvitra.android.models.CategoryView;
import ru.elvitra.android.models.User;
import ru.elvitra.android.models.answers.SectionItem;
import ru.elvitra.android.models.answers.UserTimeLine;
import ru.elvitra.android.models.database.GuideAuthor;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.SharedUtils;
import ru.elvitra.android.utils.Utils;
import ru.elvitra.android.utils.ViewUtils;

import views.CircularBigLabeledImageView;
import views.staggered.StaggeredGridView;

/**
 * Profile screen with a category strip over a pager of up to three pages: profile, bookmarks and
 * reviews. BOOKMARK_LOADER loads bookmarks, PROFILE_REVIEWS_LOADER loads a page of reviews and
 * GET_USER_LOADER loads the user.
 */
public class ProfileFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Void> {

    private ProfileReviewAdapter reviewAdapter;
    /**
     * Underline view per category id; only selectedId's underline is meant to be visible.
     */
    private Map<String, View> lineViews = new HashMap<>();
    private String selectedId;
    /**
     * Tab ids used as keys of lineViews; getIdForCategory returns this one for PROFILE when there
     * is no guide author.
     */
    private static final String CATEGORY_UNKNOWN = "0";
    private static final String CATEGORY_REVIEWS = "1";
    private static final String CATEGORY_BOOKMARKS = "2";
    private static final String CATEGORY_PROFILE = "3";
    private ViewPager profilePagesView;
    /**
     * A non-null guide author adds the profile page and makes it the first page.
     */
    private GuideAuthor guideAuthor;
    private View fragmentView;
    /**
     * Number of reviews already asked for; it is passed to ProfileReviewsLoader and grows by
     * PAGE_SIZE after each non-empty page.
     */
    private int offset;
    /**
     * Whether any reviews page has arrived non-empty; once it is true, a later failed or empty
     * page shows neither the error view nor the empty view.
     */
    private boolean isOnceLoaded;
    private View pageReviews;
    private View pageBookmarks;
    /**
     * Null means the signed-in user's own profile; otherwise it is the id of the profile to load.
     */
    private String userId;
    private LoadingDialog loadingDialog;
    /**
     * Reference to this fragment for the anonymous scroll listener, where this is the listener
     * itself.
     */
    private ProfileFragment fragment;
    private User loadedUser;
    /**
     * Set by the refresh broadcast and cleared by onResume, which then rebuilds the screen.
     */
    private boolean isNeedRefresh;
    /**
     * Gate for loading more reviews: it is true only after a non-empty page has arrived and before
     * the next request starts, so reaching the end asks once.
     */
    private boolean isLoadedData;
    private CustomBroadcastReceiver refreshReceiver = new CustomBroadcastReceiver();
    /** Built at the first header and shut down with the fragment. */
    private Picasso picasso;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registered here and unregistered in onDestroy, so refresh broadcasts are heard for the
        // fragment's whole life.
        Utils.safeReceiverRegister(getActivity(), refreshReceiver,
                new IntentFilter(Constants.ACTION_REFRESH_PROFILE));

        guideAuthor = (GuideAuthor) getActivity().getIntent().getSerializableExtra(Constants.EXTRA_DATA);
        userId = getActivity().getIntent().getStringExtra(Constants.EXTRA_ID);

        // An id in the intent takes precedence over the guide author's id.
        if (TextUtils.isEmpty(userId) && guideAuthor != null) {
            userId = guideAuthor.getId();
        }

        // For another user, the user is loaded first and the categories are built once it arrives
        // (GET_USER_LOADER). Otherwise this is the signed-in user's own profile and it is built at once.
        if (userId != null) {
            loadingDialog = new LoadingDialog();
            loadingDialog.show(getFragmentManager(), Constants.TAG_LOADING_DIALOG);

            // forceLoad starts the fetch now; the user arrives in onLoadFinished, which closes the
            // dialog either way.
            getLoaderManager().initLoader(Constants.GET_USER_LOADER, null, this).forceLoad();
        } else {
            initCategoriesBlock(LayoutInflater.from(getActivity()));
        }

        ((ImageButton) getActivity().findViewById(R.id.navigationButton)).setImageResource(R.drawable.button_back);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.safeReceiverUnregister(getActivity(), refreshReceiver);
        if (picasso != null) {
            picasso.shutdown();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The own profile's header is refilled from the stored user on every resume, so changes
        // saved elsewhere show up.
        if (userId == null) {
            initUserBlock(SharedUtils.getUser(getActivity()));
        }

        if (isNeedRefresh) {
            isNeedRefresh = false;
            resetScreen();
        }
    }

    /**
     * Needs fragmentView, so it must run after onCreateView. The strip is emptied before being
     * rebuilt so the tabs are not doubled; lineViews entries are replaced under the same keys.
     */
    private void resetScreen() {
        // The rebuilt reviews page starts again from its first page, and asks for the next one only
        // once that came.
        offset = 0;
        isOnceLoaded = false;
        isLoadedData = false;

        LinearLayout categoriesView = (LinearLayout) fragmentView.findViewById(R.id.categoriesView);
        categoriesView.removeAllViews();
        initCategoriesBlock(getActivity().getLayoutInflater());
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_profile_layout, null);
        this.fragment = this;

        return fragmentView;
    }

    /**
     * Adds one tab and one page per category in enum order, skipping PROFILE when there is no
     * guide author; in that case page index equals ordinal minus one. Setting a new adapter
     * replaces any pages from an earlier build.
     */
    private void initCategoriesBlock(LayoutInflater inflater) {
        LinearLayout categoriesView = (LinearLayout) fragmentView.findViewById(R.id.categoriesView);
        categoriesView.addView(ViewUtils.getCategorySpaceView(getActivity()));

        profilePagesView = (ViewPager) fragmentView.findViewById(R.id.profilePagesView);

        if (guideAuthor != null) {
            // PROFILE starts selected when there is a guide author, otherwise BOOKMARKS.
            selectedId = getIdForCategory(Categories.values()[0]);
        } else {
            selectedId = getIdForCategory(Categories.values()[1]);
        }

        List<View> pages = new ArrayList<>();
        for (int i = 0; i < Categories.values().length; i++) {

            Categories category = Categories.values()[i];

            if (guideAuthor == null && category == Categories.PROFILE) {
                continue;
            }

            String id = getIdForCategory(category);

            CategoryView categoryView = ViewUtils.getCategoryView(getActivity(),
                    getTitleForCategory(category), selectedId.equals(id), new CategoryOnClickListener(id, i));
            categoriesView.addView(categoryView.getRootView());
            lineViews.put(id, categoryView.getLineView());

            pages.add(getCategoryPageView(category, inflater));
        }

        SimplePagerAdapter pagerAdapter = new SimplePagerAdapter(pages);
        profilePagesView.setAdapter(pagerAdapter);
        profilePagesView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Hides the old underline before selectedId moves to the new page's category.
                if (selectedId != null) {
                    lineViews.get(selectedId).setVisibility(View.GONE);
                }

                // without a guide author there is no profile page, so pages start at BOOKMARKS
                if (guideAuthor == null) {
                    // For example, without a guide author, page 0 maps to ordinal 1 (BOOKMARKS)
                    // and page 1 maps to ordinal 2 (REVIEWS).
                    position++;
                }

                selectedId = getIdForCategory(Categories.values()[position]);
                lineViews.get(selectedId).setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // REVIEWS.ordinal() is 2; without a profile page the pager has only pages 0 and 1, and
        // ViewPager clamps the index to the last page, which is REVIEWS.
        if (userId != null) {
            profilePagesView.setCurrentItem(Categories.REVIEWS.ordinal());
        }

        // This call comes last, so with a guide author the profile page is the one shown; each
        // setCurrentItem call also moves selectedId through onPageSelected.
        if (guideAuthor != null) {
            profilePagesView.setCurrentItem(Categories.PROFILE.ordinal());
        }
    }

    /**
     * Inflates the page for one category and starts its loader where it has one; PROFILE is only
     * reached with a non-null guide author, since its description is read here.
     */
    @SuppressLint("InflateParams")
    private View getCategoryPageView(Categories category, LayoutInflater inflater) {

        View view = null;
        if (category == Categories.PROFILE) {
            view = inflater.inflate(R.layout.profile_page_profile, null);
            TextView profileDescView = (TextView) view.findViewById(R.id.profileDescView);
            if (TextUtils.isEmpty(guideAuthor.getFullDescription())) {
                profileDescView.setText(getString(R.string.no_information));
            } else {
                profileDescView.setText(guideAuthor.getFullDescription());
            }

        } else if (category == Categories.BOOKMARKS) {
            view = inflater.inflate(R.layout.profile_page_bookmarks, null);
            pageBookmarks = view;

            // All three views stay hidden until BOOKMARK_LOADER decides which one to show.
            pageBookmarks.findViewById(R.id.bookmarksView).setVisibility(View.GONE);
            pageBookmarks.findViewById(R.id.fragmentErrorLayout).setVisibility(View.GONE);
            pageBookmarks.findViewById(R.id.emptyBookmarks).setVisibility(View.GONE);

            // restartLoader drops any earlier bookmarks load, so a rebuilt screen fetches again.
            getLoaderManager().restartLoader(Constants.BOOKMARK_LOADER, null, this).forceLoad();

        } else if (category == Categories.REVIEWS) {
            view = inflater.inflate(R.layout.profile_page_reviews, null);
            pageReviews = view;

            // The own profile uses the stored user; otherwise loadedUser is used, which
            // onLoadFinished sets before calling resetScreen.
            User user;
            if (userId == null) {
                user = SharedUtils.getUser(getActivity());
            } else {
                user = loadedUser;
            }
            reviewAdapter = new ProfileReviewAdapter(getActivity(), user);

            ListView reviewsListView = (ListView) pageReviews.findViewById(R.id.reviewsView);
            // The header row counts in totalItemCount, so the list is never empty for the end
            // check below.
            reviewsListView.addHeaderView(getActivity().getLayoutInflater().inflate(R.layout.space_view_layout, null));
            reviewsListView.setAdapter(reviewAdapter);

            reviewsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // True when the last visible row is the last row; for example, first row 5
                    // plus 6 visible rows is at least 11 total rows.
                    boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

                    if (loadMore && isLoadedData) {

                        // Cleared before restarting, so further scroll events during the same
                        // fling start no second request; only a non-empty page sets it back.
                        isLoadedData = false;

                        // restartLoader creates a new ProfileReviewsLoader that reads the current
                        // offset, so it asks for the next page.
                        getLoaderManager().restartLoader(Constants.PROFILE_REVIEWS_LOADER, null, fragment);

                    }

                }
            });

            pageReviews.findViewById(R.id.fragmentErrorLayout).setVisibility(View.GONE);
            pageReviews.findViewById(R.id.emptyReviews).setVisibility(View.GONE);

            // The first request uses the offset as it stands, which resetScreen sets to 0.
            getLoaderManager().restartLoader(Constants.PROFILE_REVIEWS_LOADER, null, this);
        }

        return view;
    }

    /**
     * Maps a category to its tab id; PROFILE without a guide author gets CATEGORY_UNKNOWN.
     */
    private String getIdForCategory(Categories category) {

        return category == Categories.REVIEWS ? CATEGORY_REVIEWS :
                category == Categories.BOOKMARKS ? CATEGORY_BOOKMARKS :
                        category == Categories.PROFILE && guideAuthor != null ? CATEGORY_PROFILE : CATEGORY_UNKNOWN;
    }

    private String getTitleForCategory(Categories category) {

        return category == Categories.PROFILE ? getString(R.string.profile_category_profile) :
                category == Categories.REVIEWS ? getString(R.string.profile_category_reviews) :
                category == Categories.BOOKMARKS ? getString(R.string.profile_category_bookmarks) : "";
    }

    /**
     * Builds the Picasso instance on first use, then fills the name, the group label and the
     * avatar for a non-null user; the logout button is shown only on the signed-in user's own
     * profile.
     */
    private void initUserBlock(User user) {
        if (picasso == null) {
            Picasso.Builder picassoBuilder = new Picasso.Builder(getActivity());
            picassoBuilder.downloader(new OkHttpDownloader(getActivity()));
            picasso = picassoBuilder.build();
        }

        if (user != null) {

            if (userId == null) {
                getActivity().findViewById(R.id.actionLogoutButton).setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.actionLogoutButton).setOnLongClickListener(new ActionInformationLongClickListener(R.string.action_logout));
                getActivity().findViewById(R.id.actionLogoutButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        new LogoutDialog().show(getFragmentManager(), Constants.TAG_LOGOUT_DIALOG);

                    }
                });
            }

            TextView profileNameTextView = (TextView) fragmentView.findViewById(R.id.profileNameTextView);
            profileNameTextView.setText(user.getName());

            CircularBigLabeledImageView avatarProfileMenuView = (CircularBigLabeledImageView) fragmentView.findViewById(R.id.avatarProfileMenuView);
            avatarProfileMenuView.circularImageView.enableBorder();
            avatarProfileMenuView.circularImageView.setBorderColor(Color.WHITE);
            // The user's group must be non-null; any group other than star or expert gets the
            // empty label.
            if (user.getGroup().equals(Constants.PROFILE_STAR_USER)) {
                avatarProfileMenuView.labelImageView.setImageResource(R.drawable.label_star_big);
            } else if (user.getGroup().equals(Constants.PROFILE_EXPERT_USER)) {
                avatarProfileMenuView.labelImageView.setImageResource(R.drawable.label_expert_big);
            } else {
                avatarProfileMenuView.labelImageView.setImageResource(R.drawable.label_empty_big);
            }
            // The placeholder is cleared only when there is a picture URL to load in its place.
            if (user.getPicture() != null && user.getPicture().length() > 0) {
                avatarProfileMenuView.circularImageView.clearHolder();
                picasso.load(user.getPicture()).noFade().into(avatarProfileMenuView.circularImageView);
            }
        }
    }

    @Override
    public Loader<Void> onCreateLoader(int id, Bundle args) {

        // Each loader takes userId, and the reviews loader also takes offset, at the moment of
        // creation, so the value of offset at restart decides which page is fetched. An id not
        // listed here returns null.
        OriginLoader loader = null;
        switch (id) {
            case Constants.BOOKMARK_LOADER:
                loader = new BookmarksLoader(getActivity(),
                        userId);
                break;
            case Constants.PROFILE_REVIEWS_LOADER:
                loader = new ProfileReviewsLoader(getActivity(),
                        offset, userId);
                break;
            case Constants.GET_USER_LOADER:
                loader = new GetUserLoader(getActivity(), userId);
                break;
        }

        return loader;
    }

    @SuppressLint("InflateParams")
    @Override
    public void onLoadFinished(Loader<Void> objectLoader, Void data) {

        switch (objectLoader.getId()) {

            case Constants.BOOKMARK_LOADER:
                BookmarksLoader bookmarkLoader = (BookmarksLoader) objectLoader;

                // A null result means the load failed and shows the error view; a result with no
                // bookmarks shows the empty view instead.
                if (bookmarkLoader.getBookmarkItems() == null || bookmarkLoader.getBookmarkItems().getBookmarks().size() == 0) {

                    if (bookmarkLoader.getBookmarkItems() == null) {
                        pageBookmarks.findViewById(R.id.fragmentErrorLayout).setVisibility(View.VISIBLE);
                    } else {
                        pageBookmarks.findViewById(R.id.emptyBookmarks).setVisibility(View.VISIBLE);
                    }
                } else {

                    StaggeredGridView bookmarksView = (StaggeredGridView) pageBookmarks.findViewById(R.id.bookmarksView);
                    bookmarksView.setVisibility(View.VISIBLE);
                    SectionAdapter bookmarksAdapter = new SectionAdapter(getActivity());

                    for (SectionItem sectionItem : bookmarkLoader.getBookmarkItems().getBookmarks()) {
                        bookmarksAdapter.add(sectionItem);
                    }

                    bookmarksView.setAdapter(bookmarksAdapter);
                }

                break;
            case Constants.PROFILE_REVIEWS_LOADER:
                ProfileReviewsLoader reviewsLoader = (ProfileReviewsLoader) objectLoader;

                if (reviewsLoader.getUserTimeLine() == null
                        || reviewsLoader.getUserTimeLine().getItems() == null
                        || reviewsLoader.getUserTimeLine().getItems().size() == 0) {

                    // The error or empty view appears only if no page has arrived yet; a later
                    // empty page just ends paging, because isLoadedData stays false.
                    if (!isOnceLoaded) {
                        if (reviewsLoader.getUserTimeLine() == null || reviewsLoader.getUserTimeLine().getItems() == null) {
                            pageReviews.findViewById(R.id.fragmentErrorLayout).setVisibility(View.VISIBLE);
                        } else {
                            pageReviews.findViewById(R.id.emptyReviews).setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    for (UserTimeLine.Item item : reviewsLoader.getUserTimeLine().getItems()) {
                        reviewAdapter.add(item);
                    }

                    // For example, with a PAGE_SIZE of 20, successive requests use offsets 0, 20
                    // and 40.
                    offset += Constants.PAGE_SIZE;
                    isLoadedData = true;
                    isOnceLoaded = true;
                    reviewAdapter.notifyDataSetChanged();
                }

                break;

            case Constants.GET_USER_LOADER:
                GetUserLoader getUserLoader = (GetUserLoader) objectLoader;

                if (getUserLoader.user != null) {

                    // loadedUser must be set before resetScreen, so the rebuilt reviews page gets
                    // this user for its adapter.
                    loadedUser = getUserLoader.user;
                    loadingDialog.dismissAllowingStateLoss();
                    resetScreen();
                    initUserBlock(getUserLoader.user);
                } else {
                    // A failed load closes the waiting dialog and says why.
                    loadingDialog.dismissAllowingStateLoss();
                    ViewUtils.prepareToast(getActivity(), R.string.error_no_internet, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Void> objectLoader) {
        // Do nothing
    }

    /**
     * Only marks the screen; the rebuild waits for onResume.
     */
    private class CustomBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            isNeedRefresh = true;
        }
    }

    /**
     * Declaration order sets each category's ordinal, which serves as its page index and tab
     * position, so reordering the constants changes the pages.
     */
    private enum Categories {
        PROFILE,
        BOOKMARKS,
        REVIEWS;
    }

    /**
     * position is the category's enum ordinal, not its page index.
     */
    private class CategoryOnClickListener implements View.OnClickListener {

        private String id;
        private int position;

        public CategoryOnClickListener(String id, int position) {
            this.id = id;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            lineViews.get(selectedId).setVisibility(View.GONE);
            lineViews.get(id).setVisibility(View.VISIBLE);

            if (guideAuthor == null) {
                // Without a profile page, every page sits one place before its ordinal.
                profilePagesView.setCurrentItem(position - 1);
            } else {
                profilePagesView.setCurrentItem(position);
            }

            selectedId = id;
        }
    }
}
