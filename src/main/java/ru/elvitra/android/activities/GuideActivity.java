/*
 * Shows one guide screen: it takes the guide from the launching intent or reads it, with its
 * authors and sections, from the local database, then fills in the header, author block, intro,
 * outro and a static map. Detail fetching runs in two stages. The GUIDE_LOADER result builds one
 * view per block and records every place id in order, and then DETAIL_LOADER is restarted once per
 * id until objects holds a detail for each. The running index given to each block row's map button
 * must line up with the order of objectIds, because that button reads objects by that index once
 * the detail has arrived.
 */
package ru.elvitra.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import ru.elvitra.android.R;
import ru.elvitra.android.activities.origin.OriginMenuActivity;
import ru.elvitra.android.database.GuideAuthorDAO;
import ru.elvitra.android.database.GuideSectionDAO;
import ru.elvitra.android.database.GuidesDAO;
import ru.elvitra.android.fragments.MapOriginFragment;
import ru.elvitra.android.listeners.ActionInformationLongClickListener;
import ru.elvitra.android.listeners.HeaderScrollListener;
import ru.elvitra.android.listeners.ReviewProfileClickListener;
import ru.elvitra.android.loaders.GuideLoader;
import ru.elvitra.android.loaders.ObjectDetailLoader;
import ru.elvitra.android.loaders.OriginLoader;
import ru.elvitra.android.models.MapMarker;
import ru.elvitra.android.models.answers.DetailObject;
import ru.elvitra.android.models.answers.DetailObjectOrigin;
import ru.elvitra.android.models.answers.GuideBlock;
import ru.elvitra.android.models.answers.GuideObject;
import ru.elvitra.android.models.database.Guide;
import ru.elvitra.android.models.database.GuideAuthor;
import ru.elvitra.android.models.database.GuideSection;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.Utils;
import ru.elvitra.android.utils.ViewUtils;
import ru.elvitra.android.utils.share.SharingDialog;

import ru.elvitra.android.utils.share.SharingTypes;
import views.CircularMediumLabeledImageView;
import views.ExpandableTextView;
import views.smart.SmartScrollView;

/**
 * Shows one guide: its intro, authors, content blocks and a static map of the places, loaded in
 * two stages. GUIDE_LOADER loads the blocks, then DETAIL_LOADER fetches one place detail at a time.
 */
public class GuideActivity extends OriginMenuActivity implements LoaderManager.LoaderCallbacks<Void> {
    /**
     * The guide being shown. Once onCreate has passed, it is non-null for the rest of the
     * activity's life, since a null guide finishes the activity before initGuide runs.
     */
    private Guide guide;
    /**
     * Collects the coordinates of every marker. It stays null until addObjectToMap accepts its
     * first object, so a null value here means the map has no markers and the camera calls skip
     * it.
     */
    private LatLngBounds.Builder boundsBuilder;
    private MapOriginFragment mapFragment;

    /**
     * Place ids to fetch details for, in the order the objects appear across blocks. Only objects
     * that arrived with a non-empty place id are added.
     */
    private List<String> objectIds = new ArrayList<>();
    /**
     * Fetched details, kept in the same order as objectIds. Its size is therefore the index of the
     * next id to fetch, and the map buttons read it by position.
     */
    private ArrayList<DetailObject> objects = new ArrayList<>();
    /**
     * Block objects that have non-zero coordinates, in the order they were added to the map.
     */
    private ArrayList<DetailObject> mapMarkers = new ArrayList<>();
    /**
     * Running counter over real place ids while block views are built. It starts at -1 so the
     * first real id gets 0, and the GUIDE_LOADER result resets it before building.
     */
    private int blockObjectIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_layout);

        guide = (Guide)getIntent().getSerializableExtra(Constants.EXTRA_DATA);

        if (guide == null) {
            // No serialized guide was passed, so the guide is looked up in the database by the id
            // extra and its related rows are filled in separately.
            guide = new GuidesDAO(this).readWhere(Guide.COLUMN_ID, getIntent().getStringExtra(Constants.EXTRA_ID));

            if (guide != null) {
                guide.setAuthors(new GuideAuthorDAO(this).readAllWhere("guideId", String.valueOf(guide.getId())));
                // Both the full author list and a single author are loaded. initGuideAuthorsBlock
                // uses the list when it has more than one entry and the single author otherwise.
                guide.setAuthor(new GuideAuthorDAO(this).readWhere("guideId", String.valueOf(guide.getId())));

                List<GuideSection> list = new GuideSectionDAO(this).readAllWhere("guideId", String.valueOf(guide.getId()));
                guide.setSections(list);
            }
        }

        // The guide is still null when neither the intent nor the database provided it, so the
        // screen closes instead of rendering.
        if (guide == null) {
            finish();
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("GuideName", guide.getName());
            params.put("GuideId", String.valueOf(guide.getId()));
            // Records the chosen guide, by name and id, as an analytics event.
            FlurryAgent.logEvent("Guides_SelectGuide", params);

            initGuide();
        }
    }

    private void initGuide() {
        // The category label is read from the first section, so a guide with a null or empty
        // section list is not shown at all.
        if (guide.getSections() == null || guide.getSections().size() == 0) {
            finish();
            return;
        }

        Picasso.with(this).load(Utils.getGuideImageUrl(this, guide.getIntroImage())).into((ImageView) findViewById(R.id.guideMainImageView));

        ((ImageButton) findViewById(R.id.navigationButton)).setImageResource(R.drawable.button_back);

        ((TextView) findViewById(R.id.guideCategoryView)).setText(guide.getSections().get(0).getName());
        ((TextView) findViewById(R.id.guideNameView)).setText(guide.getName());

        initGuideAuthorsBlock();

        // The header background reacts to scrolling between two offsets. The first is the detail
        // image height, and the second adds the header size minus the status bar padding.
        final HeaderScrollListener headerScrollListener = new HeaderScrollListener(findViewById(R.id.appHeaderBackgroundView),
                getResources().getDimensionPixelSize(R.dimen.detail_image_height),
                getResources().getDimensionPixelSize(R.dimen.detail_image_height) + (getResources().getDimensionPixelSize(R.dimen.header_size) - statusPadding), findViewById(R.id.secondaryRootActionsLayout));
        headerScrollListener.init();
        ((SmartScrollView) findViewById(R.id.guideScrollView)).setScrollViewListener(headerScrollListener);
        ((SmartScrollView) findViewById(R.id.guideScrollView)).setAllowOverScroll(true);
        ((TextView) findViewById(R.id.guideDescriptionView)).setText(guide.getIntroText());
        ((TextView) findViewById(R.id.actionBarTitleView)).setText(guide.getName());

        // The ending spacer appears when there is outro text, an outro image, or both, and each of
        // these is then shown only if present.
        if (!TextUtils.isEmpty(guide.getOutroText()) || !TextUtils.isEmpty(guide.getOutroImage())) {
            findViewById(R.id.endingSpaceView).setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(guide.getOutroText())) {
                findViewById(R.id.guideEndingDescriptionView).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.guideEndingDescriptionView)).setText(guide.getOutroText());
            }

            if (!TextUtils.isEmpty(guide.getOutroImage())) {
                findViewById(R.id.guideEndingImageView).setVisibility(View.VISIBLE);
                Picasso.with(this).load(Utils.getGuideImageUrl(this, guide.getOutroImage())).into((ImageView) findViewById(R.id.guideEndingImageView));
            }
        }
        
        initClickListeners();

        mapFragment = (MapOriginFragment) getSupportFragmentManager().findFragmentById(R.id.guideMapFragment);
        // The embedded map is a static preview. Gestures are off, and the marker listener returns
        // true to consume marker taps, so the map's default marker handling does not run.
        mapFragment.getMap().getUiSettings().setAllGesturesEnabled(false);
        mapFragment.getMap().setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return true;
            }
        });
        findViewById(R.id.guideMapView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetched details come first, and then coordinate-bearing block objects not
                // already present according to contains (DetailObject equality) are appended, so
                // an object found in both lists is passed only once.
                ArrayList<DetailObject> nearMarkers = new ArrayList<>();
                Intent intent = new Intent(v.getContext(), MapNearObjectsActivity.class);
                nearMarkers.addAll(objects);
                for (DetailObject detailObject : mapMarkers) {
                    if (!nearMarkers.contains(detailObject)) {
                        nearMarkers.add(detailObject);
                    }
                }
                intent.putExtra(Constants.EXTRA_ARRAY, nearMarkers);
                Utils.startActivity((Activity) v.getContext(), intent, guide.getName());
            }
        });

        // forceLoad starts the guide load right away. Its result arrives in onLoadFinished under
        // GUIDE_LOADER.
        getSupportLoaderManager().initLoader(Constants.GUIDE_LOADER, null, this).forceLoad();
    }

    private void initGuideAuthorsBlock() {
        // More than one author switches to the many-authors layout, with one tappable cell per
        // author and a count label. Zero or one author shows the single-author block built from
        // guide.getAuthor().
        if (guide.getAuthors() != null && guide.getAuthors().size() > 1) {
            findViewById(R.id.guideAuthorBlockLayout).setVisibility(View.GONE);
            findViewById(R.id.authorsAuthorsContainer).setVisibility(View.VISIBLE);
            LinearLayout layout = (LinearLayout) findViewById(R.id.authorsLayout);

            ((TextView) findViewById(R.id.authorsCountView)).setText(Utils.getAuthorsEnding(this, guide.getAuthors().size()));
            findViewById(R.id.authorsLineView).setVisibility(View.VISIBLE);
            findViewById(R.id.defaultLineView).setVisibility(View.GONE);

            for (GuideAuthor guideAuthor : guide.getAuthors()) {
                layout.addView(getManyAuthorCellView(guideAuthor));
            }
        } else {
            findViewById(R.id.guideAuthorBlockLayout).setOnClickListener(new ReviewProfileClickListener(guide.getAuthor().getId(), guide.getAuthor().getName(), guide.getAuthor()));
            CircularMediumLabeledImageView circularMediumLabeledImageView = (CircularMediumLabeledImageView) findViewById(R.id.avatarImageView);
            Picasso.with(this).load(guide.getAuthor().getPicture()).noFade().into(circularMediumLabeledImageView.circularImageView);

            if (guide.getAuthor().getGroup() != null) {
                // The avatar badge is a star for PROFILE_STAR_USER or an expert mark for
                // PROFILE_EXPERT_USER. Any other group, or none, leaves the label image untouched.
                if (guide.getAuthor().getGroup().equals(Constants.PROFILE_STAR_USER)) {
                    circularMediumLabeledImageView.labelImageView.setImageResource(R.drawable.label_star_medium);
                } else if (guide.getAuthor().getGroup().equals(Constants.PROFILE_EXPERT_USER)) {
                    circularMediumLabeledImageView.labelImageView.setImageResource(R.drawable.label_expert_medium);
                }
            }

            ((TextView) findViewById(R.id.guideAuthorNameView)).setText(guide.getAuthor().getName());

            // Without a full description, the info line is hidden and a spacer takes its place so
            // the name keeps its layout.
            if (TextUtils.isEmpty(guide.getAuthor().getFullDescription())) {
                findViewById(R.id.guideAuthorInfoView).setVisibility(View.GONE);
                findViewById(R.id.nameSpaceView).setVisibility(View.VISIBLE);
            } else {
                ((TextView) findViewById(R.id.guideAuthorInfoView)).setText(guide.getAuthor().getFullDescription());
            }
        }
    }

    private View getManyAuthorCellView(GuideAuthor guideAuthor) {
        // The view is inflated with no parent, and the caller adds it to authorsLayout.
        View view = getLayoutInflater().inflate(R.layout.list_item_many_authors, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.authorImageContainer).findViewById(R.id.circularImageView);
        Picasso.with(this).load(guideAuthor.getPicture()).noFade().into(imageView);

        view.setOnClickListener(new ReviewProfileClickListener(guideAuthor.getId(), guideAuthor.getName(), guideAuthor));

        return view;
    }

    private void initClickListeners() {
        findViewById(R.id.actionButton).setOnLongClickListener(new ActionInformationLongClickListener(R.string.action_share));
        findViewById(R.id.actionButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharingDialog dialog = new SharingDialog(v.getContext(), R.style.DialogStyle, SharingTypes.TYPE_TEXT,
                        R.layout.dialog_sharing_layout, R.layout.list_item_sharing);
                dialog.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                // The share text is built from the sharing_guide string with the guide's name and
                // its id.
                dialog.putExtra(Intent.EXTRA_TEXT, getString(R.string.sharing_guide, guide.getName(), String.valueOf(guide.getId())));
                dialog.show();
            }
        });
    }

    @Override
    protected void windowPaddingCallback(int left, int right, int top, int bottom) {
        super.windowPaddingCallback(left, right, top, bottom);
        // Pads the extra header background by the top window inset so it sits below the status
        // bar.
        findViewById(R.id.appHeaderAdditionalBackgroundView).setPadding(0, top, 0, 0);
        findViewById(R.id.appHeaderAdditionalBackgroundView).requestLayout();
    }

    @Override
    public Loader<Void> onCreateLoader(int id, Bundle args) {
        // Returning null for DETAIL_LOADER marks the end of the detail chain, once every id has a detail.
        OriginLoader loader = null;

        // Any id other than the two loader ids falls through and returns null.
        switch (id) {
            case Constants.GUIDE_LOADER:
                loader = new GuideLoader(this, guide.getId());
                break;
            case Constants.DETAIL_LOADER:
                if (objects.size() < objectIds.size()) {
                    // The next id to fetch is at position objects.size(). For example, with three
                    // ids and one detail already fetched, this loads objectIds.get(1).
                    loader = new ObjectDetailLoader(this, objectIds.get(objects.size()));
                }
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Void> loader, Void data) {
        switch (loader.getId()) {
            case Constants.GUIDE_LOADER:
                GuideLoader guideLoader = (GuideLoader) loader;

                findViewById(R.id.progressBar).setVisibility(View.GONE);

                // With no blocks returned, only the progress bar is hidden and no detail fetching
                // starts.
                if (guideLoader.guideBlocks != null) {
                    LinearLayout layout = (LinearLayout) findViewById(R.id.blocksLayout);
                    blockObjectIndex = -1;

                    for (GuideBlock block : guideLoader.guideBlocks.getBlocks()) {
                        // The block view is built before the inner loop assigns placeholder ids.
                        // During building, objects without a place id still have an empty id, so
                        // they do not advance blockObjectIndex and their buttons are hidden.
                        layout.addView(getBlockView(block));

                        for (GuideObject guideObject : block.getObjects()) {
                            // objects without a place id get a unique placeholder id
                            if (!TextUtils.isEmpty(guideObject.getPlaceId())) {
                                objectIds.add(guideObject.getPlaceId());
                            } else {
                                // The placeholder uses PREFIX_NULL_FORMAT with a random UUID. It
                                // is never added to objectIds, so no detail is requested for it.
                                guideObject.setPlaceId(String.format(Constants.PREFIX_NULL_FORMAT, UUID.randomUUID().toString()));
                            }
                            // Every object is offered to the map whether or not it has a place id.
                            // addObjectToMap then keeps only the ones with coordinates.
                            addObjectToMap(new DetailObject(guideObject));
                        }
                    }

                    // Without any marker the map preview is hidden. Detail fetching can still go
                    // ahead for the ids.
                    if (mapMarkers.size() == 0) {
                        findViewById(R.id.guideMapContainer).setVisibility(View.GONE);
                    }

                    if (objectIds.size() != 0) {
                        // Starts the detail chain at objectIds.get(0). Each finished detail
                        // restarts the loader for the next id.
                        getSupportLoaderManager().initLoader(Constants.DETAIL_LOADER, null, this).forceLoad();
                    }

                    // With exactly one place id and at least one marker, the camera centres on the
                    // first marker at zoom 13. Otherwise, the camera fits the bounds of all
                    // markers with a margin_40 padding.
                    if (objectIds.size() == 1 && !mapMarkers.isEmpty()) {
                        mapFragment.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mapMarkers.get(0).getLat(), mapMarkers.get(0).getLon()), 13));
                    } else if (boundsBuilder != null) {
                        mapFragment.getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), getResources().getDimensionPixelSize(R.dimen.margin_40)));
                    }
                }

                break;
            case Constants.DETAIL_LOADER:
                ObjectDetailLoader objectDetailLoader = (ObjectDetailLoader) loader;

                // With more than one id, the camera is fitted to the marker bounds again after
                // each detail arrives.
                if (boundsBuilder != null && objectIds.size() > 1) {
                    mapFragment.getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), getResources().getDimensionPixelSize(R.dimen.margin_40)));
                }

                // A null detail does not restart the loader, so fetching stops at that id and
                // later ids are never loaded.
                if (objectDetailLoader.getDetailObject() != null) {
                    objects.add(objectDetailLoader.getDetailObject());

                    // Restarting DETAIL_LOADER asks onCreateLoader for the next id. When all are fetched it
                    // creates no loader, and the null check ends the chain. A failed detail ends it
                    // too, as the next id asked for would be the same one.
                    Loader<Void> restartedLoader = getSupportLoaderManager().restartLoader(Constants.DETAIL_LOADER, null, this);
                    if (restartedLoader != null) {
                        restartedLoader.forceLoad();
                    }
                }

                break;
        }
    }

    private void addObjectToMap(DetailObject detailObject) {
        // An object is skipped when either coordinate is exactly 0. A place on the equator or the
        // prime meridian is therefore also left off the map.
        if (detailObject.getLat() == 0 || detailObject.getLon() == 0) {
            return;
        }

        mapMarkers.add(detailObject);

        // Created lazily, so boundsBuilder stays null while no marker has been added.
        if (boundsBuilder == null) {
            boundsBuilder = new LatLngBounds.Builder();
        }

        // The marker is added to the fragment right away, and its position is recorded for the
        // camera bounds fitted later.
        mapFragment.addMarker(new MapMarker(detailObject, false));
        boundsBuilder.include(new LatLng(detailObject.getLat(), detailObject.getLon()));
    }

    /**
     * Upper-cases only the first character and leaves the rest unchanged, so "main street" becomes
     * "Main street". It needs a non-empty string, and its caller checks this with
     * TextUtils.isEmpty first.
     */
    private static String capitalize(String s) {
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    private View getBlockView(GuideBlock block) {
        // Inflated with no parent. The GUIDE_LOADER result adds it to blocksLayout.
        View view = getLayoutInflater().inflate(R.layout.part_guide_block, null);

        configureManyAuthorsForBlock(block, view);
        Picasso.with(this).load(Utils.getGuideImageUrl(this, block.getImage())).noFade().into((ImageView) view.findViewById(R.id.guideImageView));
        ((TextView) view.findViewById(R.id.blockTitleView)).setText(block.getName());
        ((TextView) view.findViewById(R.id.blockTextView)).setText(block.getArticleText());
        ((TextView) view.findViewById(R.id.blockTimeTextView)).setText(getString(R.string.guide_duration, block.getVisitDuration()));

        // The duration text is always set from the format string first, and is then hidden when
        // the block has no visit duration.
        if (TextUtils.isEmpty(block.getVisitDuration())) {
            view.findViewById(R.id.blockTimeTextView).setVisibility(View.GONE);
        }

        ((LinearLayout)view.findViewById(R.id.guideBlockDynamicLayout)).removeAllViews();
        for (GuideObject guideObject : block.getObjects()) {
            // Only real place ids advance the counter, which keeps it in step with objectIds. For
            // example, block A [p1, no id, p2] and block B [p3] give indexes 0, 0, 1, 2 and
            // objectIds [p1, p2, p3]. The row without an id reuses 0, but its buttons are hidden.
            if (!TextUtils.isEmpty(guideObject.getPlaceId()) && !guideObject.getPlaceId().startsWith(Constants.PREFIX_NULL)) {
                blockObjectIndex++;
            }
            initBlockData(getLayoutInflater().inflate(R.layout.part_guide_dynamic_layout, null), view, guideObject, blockObjectIndex);
        }

        initBlockListeners(view);

        return view;
    }

    private void configureManyAuthorsForBlock(GuideBlock block, View view) {
        // The per-block author row appears only when the guide has more than one author and the
        // block names its own author. It uses the block author's short description and picture.
        if (block.getAuthor() != null && guide.getAuthors() != null && guide.getAuthors().size() > 1) {

            CircularMediumLabeledImageView circularMediumLabeledImageView = (CircularMediumLabeledImageView) view.findViewById(R.id.avatarImageView);
            Picasso.with(this).load(block.getAuthor().getPictureFromUser()).noFade().into(circularMediumLabeledImageView.circularImageView);

            if (block.getAuthor().getGroup() != null) {
                if (block.getAuthor().getGroup().equals(Constants.PROFILE_STAR_USER)) {
                    circularMediumLabeledImageView.labelImageView.setImageResource(R.drawable.label_star_medium);
                } else if (block.getAuthor().getGroup().equals(Constants.PROFILE_EXPERT_USER)) {
                    circularMediumLabeledImageView.labelImageView.setImageResource(R.drawable.label_expert_medium);
                }
            }

            ((TextView) view.findViewById(R.id.guideAuthorNameView)).setText(block.getAuthor().getName());
            ((TextView) view.findViewById(R.id.guideAuthorInfoView)).setText(block.getAuthor().getShortDescription());
            view.findViewById(R.id.defaultLineView).setVisibility(View.VISIBLE);
            view.findViewById(R.id.guideAuthorBlockLayout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.guideAuthorBlockLayout)
                    .setOnClickListener(new ReviewProfileClickListener(block.getAuthor().getId(), block.getAuthor().getName(),
                            block.getAuthor()));
        }
    }

    private void initBlockData(View dynamicLayout, final View view, final GuideObject guideObject, final int blockObjectIndex) {
        // Any exception while filling the row is printed and the row is dropped, since addView is
        // the last step in the try.
        try {
            initObjectAddress(dynamicLayout, guideObject);

            if (guideObject.getMetroStations() != null) {
                StringBuilder builder = new StringBuilder();

                for (DetailObjectOrigin.MetroStation station : guideObject.getMetroStations()) {
                    // Station names are joined in order, with a comma and two spaces before each
                    // name after the first. For example, A and B become "A,  B".
                    if (builder.length() == 0) {
                        builder.append(station.getName());
                    } else {
                        builder.append(", ").append(" ").append(station.getName());
                    }
                }

                ((TextView) dynamicLayout.findViewById(R.id.metroTextView)).setText(builder.toString());
            } else {
                dynamicLayout.findViewById(R.id.metroTextView).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(guideObject.getName())) {
                ((TextView) dynamicLayout.findViewById(R.id.additionalGuideView)).setText(guideObject.getName());
            } else {
                dynamicLayout.findViewById(R.id.additionalGuideView).setVisibility(View.GONE);
            }

            initObjectButtons(guideObject, dynamicLayout, blockObjectIndex);

            ((LinearLayout)view.findViewById(R.id.guideBlockDynamicLayout)).addView(dynamicLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initObjectAddress(View dynamicLayout, GuideObject guideObject) {
        if (!TextUtils.isEmpty(guideObject.getAddress())) {
            // With a city, the line combines the city and the capitalized address through
            // FORMAT_COMMA. Without a city, only the capitalized address is shown.
            if (!TextUtils.isEmpty(guideObject.getCityName())) {
                ((TextView) dynamicLayout.findViewById(R.id.additionalGuideAddressView))
                        .setText(String.format(Constants.FORMAT_COMMA, guideObject.getCityName(), capitalize(guideObject.getAddress())));
            } else {
                ((TextView) dynamicLayout.findViewById(R.id.additionalGuideAddressView)).setText(capitalize(guideObject.getAddress()));
            }
        } else {
            dynamicLayout.findViewById(R.id.additionalGuideAddressView).setVisibility(View.GONE);
        }
    }

    private void initObjectButtons(final GuideObject guideObject, View dynamicLayout, final int blockObjectIndex) {
        // Rows whose place id is empty have no detail button or map button. A row with an id opens
        // the object screen with that id, and its map button uses the index fixed when the row was
        // built.
        if (!TextUtils.isEmpty(guideObject.getPlaceId())) {
            dynamicLayout.findViewById(R.id.additionalGuideObjectView)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(v.getContext(), ObjectDetailActivity.class);
                            intent.putExtra(Constants.EXTRA_DATA, guideObject.getPlaceId());
                            Utils.startActivity((Activity) v.getContext(), intent, guideObject.getName());
                        }
                    });
            dynamicLayout.findViewById(R.id.additionalGuideMapView).setOnClickListener(new ObjectMapClickListener(blockObjectIndex));
        } else {
            dynamicLayout.findViewById(R.id.additionalGuideObjectView).setVisibility(View.GONE);
            dynamicLayout.findViewById(R.id.additionalGuideMapView).setVisibility(View.GONE);
        }
    }

    private void initBlockListeners(final View view) {
        // Tapping the block title or image toggles the text. Expanding and collapsing it animates
        // the additional block layout along with it.
        final ExpandableTextView blockTextView = (ExpandableTextView) view.findViewById(R.id.blockTextView);
        view.findViewById(R.id.blockTitleView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blockTextView.toggle();
            }
        });
        view.findViewById(R.id.guideImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blockTextView.toggle();
            }
        });
        blockTextView.setExpandListener(new ExpandableTextView.ExpandListener() {
            @Override
            public void onExpand() {
                ViewUtils.expandAnimation(view.findViewById(R.id.additionalGuideBlockLayout));
            }
        });
        blockTextView.setCollapseListener(new ExpandableTextView.CollapseListener() {
            @Override
            public void onCollapse() {
                ViewUtils.collapseAnimation(view.findViewById(R.id.additionalGuideBlockLayout));
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<Void> loader) {

    }

    /**
     * Opens the near-objects map for the fetched detail at a fixed position in objects. The
     * position comes from blockObjectIndex at the time the row was built.
     */
    private class ObjectMapClickListener implements View.OnClickListener {

        private int index;
        public ObjectMapClickListener(int index) {
            this.index = index;
        }
        
        @Override
        public void onClick(View v) {
            try {
                // If the detail at this index has not been fetched yet, or fetching stopped early,
                // get throws. The exception is printed and the tap does nothing.
                DetailObject nearDetailObject = objects.get(index);
                Intent intent = new Intent(v.getContext(), MapNearObjectsActivity.class);
                // Only this single detail is passed, not the whole list the guide map button
                // sends.
                intent.putExtra(Constants.EXTRA_DATA, nearDetailObject);
                Utils.startActivity((Activity) v.getContext(), intent, nearDetailObject.getName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
