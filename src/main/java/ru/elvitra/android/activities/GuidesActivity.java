/*
 * Shows a list of guides from the local database, limited to the selected agglomeration and
 * optionally to chosen sections, with a filter button and pull-to-refresh. GuidesTask reads guides
 * on a background thread and streams each match into GuidesAdapter through progress updates. It
 * also rebuilds the Filters that the filter button sends to FilterChooseActivity. That screen's
 * result comes back through onActivityResult, which replaces the selection and reloads.
 * Pull-to-refresh starts GuidesUpdateService. refreshReceiver, registered between onResume and
 * onPause, reloads the list on ACTION_REFRESH_GUIDES and stops the spinner.
 */
package ru.elvitra.android.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import ru.elvitra.android.R;
import ru.elvitra.android.activities.origin.OriginMenuActivity;
import ru.elvitra.android.database.GuideAgglomerationDAO;
import ru.elvitra.android.database.GuideAuthorDAO;
import ru.elvitra.android.database.GuideSectionDAO;
import ru.elvitra.android.database.GuidesDAO;
import ru.elvitra.android.listeners.ActionInformationLongClickListener;
import ru.elvitra.android.listeners.ScrollShadowListener;
import ru.elvitra.android.models.Agglomeration;
import ru.elvitra.android.models.Filters;
import ru.elvitra.android.models.answers.SectionObject;
import ru.elvitra.android.models.answers.SpecificItem;
import ru.elvitra.android.models.database.Guide;
import ru.elvitra.android.models.database.GuideAgglomeration;
import ru.elvitra.android.models.database.GuideSection;
import ru.elvitra.android.services.GuidesUpdateService;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.SharedUtils;
import ru.elvitra.android.utils.Utils;

import views.CircularSmallLabeledImageView;

public class GuidesActivity extends OriginMenuActivity implements SwipeRefreshLayout.OnRefreshListener {
    private Activity activity;

    private GuidesDAO guidesDAO;
    private GuidesAdapter guidesAdapter;
    private Filters filters;

    /**
     * Set to true at the end of every GuidesTask run. The first run, from onCreate, has no
     * selected ids, so it gathers the sections of every guide in the agglomeration.
     */
    private boolean isSectionsInited;

    /**
     * The items returned by the filter screen, sent back to it on the next open so it can show the
     * current choice.
     */
    private ArrayList<SpecificItem> selectedFilters = new ArrayList<>();
    /**
     * Ids of selectedFilters, used by isInSelectedFilters. Both lists are cleared and refilled
     * together in onActivityResult.
     */
    private ArrayList<String> selectedFilterIds = new ArrayList<>();
    private ArrayList<GuideSection> allSections = new ArrayList<>();

    private ImageButton filterButton;

    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected boolean isRootScreen() {
        return true;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        FlurryAgent.logEvent("Guides");

        setContentView(R.layout.activity_guides_layout);

        activity = this;

        // Reloads the list whenever ACTION_REFRESH_SECTION_LIST is broadcast. Unlike
        // refreshReceiver, it is registered once here rather than in onResume and onPause.
        Utils.safeReceiverRegister(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                new GuidesTask().execute();
            }
        }, new IntentFilter(Constants.ACTION_REFRESH_SECTION_LIST));

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.accent_color, R.color.default_text_color,
                R.color.accent_color, R.color.default_text_color);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setProgressViewOffset(false, getResources().getDimensionPixelSize(R.dimen.margin_10),
                getResources().getDimensionPixelSize(R.dimen.margin_40));

        ListView guidesListView = (ListView) findViewById(R.id.guidesListView);

        guidesDAO = new GuidesDAO(this);
        guidesAdapter = new GuidesAdapter(this);

        // The header is added before setAdapter, which older platform versions of ListView
        // require.
        guidesListView.addHeaderView(getLayoutInflater().inflate(R.layout.part_guide_header_view, null));

        guidesListView.setAdapter(guidesAdapter);

        guidesListView.setOnScrollListener(new ScrollShadowListener(this));

        setHeaderTitle(getString(R.string.menu_guide));

        // The first load runs with an empty selection, which lets it fill allSections with every
        // section.
        new GuidesTask().execute();

        filterButton = (ImageButton) findViewById(R.id.actionButton);
        filterButton.setVisibility(View.VISIBLE);
        filterButton.setOnLongClickListener(new ActionInformationLongClickListener(R.string.action_filter));
        // Sends the Filters built by the last GuidesTask run and the current selection. If the
        // first run has not finished yet, filters is still null here.
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), FilterChooseActivity.class);
                intent.putExtra(Constants.EXTRA_DATA, Constants.PARAMETER_TYPE_CATEGORY);
                intent.putExtra(Constants.EXTRA_FILTERS, filters);
                intent.putExtra(Constants.EXTRA_SELECTED_FILTERS, selectedFilters);

                Utils.startActivityForResult((Activity) view.getContext(), intent, getString(R.string.title_filter));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        registerReceiver(refreshReceiver, new IntentFilter(Constants.ACTION_REFRESH_GUIDES));

        // Done in onResume so the icon reflects a selection just returned from the filter screen.
        if (selectedFilters.size() != 0) {
            filterButton.setImageResource(R.drawable.button_filter_active);
        } else {
            filterButton.setImageResource(R.drawable.button_filter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(refreshReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only an OK result changes the selection. An OK result without the extra clears every
        // filter, so all guides in the agglomeration show again.
        if (resultCode == Activity.RESULT_OK) {
            selectedFilters.clear();
            selectedFilterIds.clear();

            if (intent != null && intent.getExtras() != null) {
                if (intent.getSerializableExtra(Constants.EXTRA_SELECTED_FILTERS) != null) {
                    @SuppressWarnings("unchecked")
                    ArrayList<SpecificItem> selectedFiltersArray = (ArrayList<SpecificItem>) intent.getExtras().getSerializable(Constants.EXTRA_SELECTED_FILTERS);
                    selectedFilters.addAll(selectedFiltersArray);

                    for (SpecificItem selectedFilter : selectedFiltersArray) {
                        selectedFilterIds.add(selectedFilter.getId());
                    }
                }
            }

            new GuidesTask().execute();
        }
    }

    /**
     * Only starts the service. The spinner is stopped by refreshReceiver when
     * ACTION_REFRESH_GUIDES arrives.
     */
    @Override
    public void onRefresh() {
        Intent intent = new Intent(this, GuidesUpdateService.class);
        startService(intent);
    }

    /**
     * The progress type is Guide: each match is published on its own, so rows appear while the
     * database is still being read.
     */
    private class GuidesTask extends AsyncTask<Void, Guide, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Empties the list on the UI thread before reading, so a reload does not append
            // duplicates of the previous rows.
            guidesAdapter.clear();
            guidesAdapter.notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(Void... params) {
            guidesDAO = new GuidesDAO(activity);
            GuideAuthorDAO guideAuthorDAO = new GuideAuthorDAO(activity);
            GuideSectionDAO guideSectionDAO = new GuideSectionDAO(activity);
            GuideAgglomerationDAO guideAgglomerationDAO = new GuideAgglomerationDAO(activity);

            Agglomeration agglomeration = SharedUtils.getSelectedAgglomeration(activity);

            boolean isRightAgglomeration;

            // Guides come newest first by publish date. A guide is kept when any of its
            // agglomeration rows carries the selected agglomeration's id.
            for (Guide guide : guidesDAO.readAllWithOrder(Guide.COLUMN_PUBLISH_DATE, "DESC")) {
                isRightAgglomeration = false;

                List<GuideAgglomeration> agglomerations = guideAgglomerationDAO.readAllWhere("guideId", String.valueOf(guide.getId()));
                for (GuideAgglomeration guideAgglomeration : agglomerations) {
                    if (guideAgglomeration.getAgglomerationId().equals(agglomeration.getId())) {
                        isRightAgglomeration = true;
                    }
                }

                if (isRightAgglomeration) {
                    // The full author list decides the author text, while the single record from
                    // readWhere supplies the avatar, the name and the group label.
                    guide.setAuthors(guideAuthorDAO.readAllWhere("guideId", String.valueOf(guide.getId())));
                    guide.setAuthor(guideAuthorDAO.readWhere("guideId", String.valueOf(guide.getId())));

                    List<GuideSection> sections = guideSectionDAO.readAllWhere("guideId", String.valueOf(guide.getId()));

                    if (isInSelectedFilters(sections)) {
                        // Sections are collected only on the first load, so the filter list keeps all of them
                        for (GuideSection guideSection : sections) {
                            if (!(allSections.contains(guideSection)) && !isSectionsInited) {
                                allSections.add(guideSection);
                            }
                        }

                        guide.setSections(sections);

                        publishProgress(guide);
                    }
                }
            }

            // Rebuilt on every run, but from allSections, which stops growing after the first run.
            filters = getFilterFromSections(allSections);

            isSectionsInited = true;

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs after every progress update has been delivered, so the count is the full
            // result. An empty result, including one caused by filters, hides the filter button
            // and shows noGuidesLayout.
            if (guidesAdapter.getCount() == 0) {
                filterButton.setVisibility(View.GONE);
                findViewById(R.id.noGuidesLayout).setVisibility(View.VISIBLE);
            } else {
                filterButton.setVisibility(View.VISIBLE);
                findViewById(R.id.noGuidesLayout).setVisibility(View.GONE);
            }
        }

        /**
         * Returns true when nothing is selected, or when any of the guide's section ids is among
         * the selected ids. For example, selected ["5"] with sections 3 and 5 gives true; a guide
         * with no sections gives false once anything is selected.
         */
        private boolean isInSelectedFilters(List<GuideSection> sections) {
            boolean isFilterAccess = false;

            if (selectedFilterIds.size() == 0) {
                isFilterAccess = true;
            } else {
                for (GuideSection guideSection : sections) {
                    if (selectedFilterIds.contains(guideSection.getId())) {
                        isFilterAccess = true;
                    }
                }
            }

            return isFilterAccess;
        }

        /**
         * Turns each collected section into a category SpecificItem, wrapped in SectionObject's
         * inner Filters and Filter classes. Those inner classes need the sectionObject instance,
         * hence sectionObject.new.
         */
        private Filters getFilterFromSections(ArrayList<GuideSection> allSections) {
            SectionObject sectionObject = new SectionObject();

            SectionObject.Filters filters = sectionObject.new Filters();
            SectionObject.Filter filter = sectionObject.new Filter();
            ArrayList<SpecificItem> specificItems = new ArrayList<>();

            for (GuideSection guideSection : allSections) {
                SpecificItem specificItem = new SpecificItem();
                specificItem.setId(guideSection.getId());
                specificItem.setName(guideSection.getName());
                // Every item gets a quantity of 1, however many guides share the section.
                specificItem.setQuantity(1);
                specificItem.setGuide(true);
                specificItem.setCategory(Constants.PARAMETER_TYPE_CATEGORY);

                specificItems.add(specificItem);
            }

            filter.setSpecific(specificItems);
            filters.setCategory(filter);
            sectionObject.setFilters(filters);

            return new Filters(sectionObject);
        }

        @Override
        protected void onProgressUpdate(Guide... values) {
            super.onProgressUpdate(values);

            // Each publishProgress call passes exactly one guide, so only values[0] is read.
            guidesAdapter.add(values[0]);
            guidesAdapter.notifyDataSetChanged();
        }
    }

    private class GuidesAdapter extends ArrayAdapter<Guide> {

        public GuidesAdapter(Context context) {
            super(context, R.layout.list_item_guide);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_guide, null);
            }

            Guide guide = getItem(position);

            TextView guideName = (TextView) convertView.findViewById(R.id.guideNameView);
            TextView authorNameView = (TextView) convertView.findViewById(R.id.authorNameView);
            ImageView guideImageView = (ImageView) convertView.findViewById(R.id.guideImageView);
            ImageView categoryGuideImageView = (ImageView) convertView.findViewById(R.id.categoryGuideImageView);

            CircularSmallLabeledImageView avatarImageView = (CircularSmallLabeledImageView) convertView.findViewById(R.id.avatarImageView);
            avatarImageView.circularImageView.clearHolder();

            // The category icon comes from the first section's id. A guide without sections passes
            // an item with no id to getResourceId.
            SpecificItem specificItem = new SpecificItem();
            if (guide.getSections() != null && guide.getSections().size() > 0) {
                specificItem.setId(guide.getSections().get(0).getId());
            }

            int id = Utils.getResourceId(activity, Constants.CATEGORY_GUIDE_IMAGE_FORMAT, specificItem);
            // An id of 0 means no matching drawable was found, and the row shows no icon.
            categoryGuideImageView.setImageDrawable(null);
            if (id != 0) {
                Drawable drawable = null;
                try {
                    drawable = getContext().getResources().getDrawable(id);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (drawable != null) {
                    categoryGuideImageView.setImageDrawable(drawable);
                }
            }

            guideName.setText(guide.getName());

            Picasso.with(getContext())
                    .load(Utils.getGuideImageUrl(getContext(), guide.getIntroImage()))
                    .into(guideImageView);

            Picasso.with(getContext())
                    .load(guide.getAuthor().getPicture())
                    .noFade()
                    .into(avatarImageView.circularImageView);

            // Clears the label on a reused row. It is set again only for a single-author guide
            // whose group is star or expert.
            avatarImageView.labelImageView.setImageResource(0);

            // More than one author shows a count-based text from getAuthorsEnding. Otherwise the
            // single author's name and label are shown. The avatar always comes from getAuthor.
            if (guide.getAuthors() != null && guide.getAuthors().size() > 1) {
                authorNameView.setText(Utils.getAuthorsEnding(getContext(), guide.getAuthors().size()));
            } else {
                authorNameView.setText(guide.getAuthor().getName());

                if (guide.getAuthor().getGroup() != null) {
                    if (guide.getAuthor().getGroup().equals(Constants.PROFILE_STAR_USER)) {
                        avatarImageView.labelImageView.setImageResource(R.drawable.label_star_small);
                    } else if (guide.getAuthor().getGroup().equals(Constants.PROFILE_EXPERT_USER)) {
                        avatarImageView.labelImageView.setImageResource(R.drawable.label_expert_small);
                    }
                }
            }

            // A new listener is attached on each bind so that a reused row opens the guide now at
            // this position.
            convertView.setOnClickListener(new CustomOnClickListener(guide));

            return convertView;
        }

        private class CustomOnClickListener implements View.OnClickListener {

            private Guide guide;

            public CustomOnClickListener(Guide guide) {
                this.guide = guide;
            }

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), GuideActivity.class);
                intent.putExtra(Constants.EXTRA_CATEGORY, CATEGORY_GUIDE);
                intent.putExtra(Constants.EXTRA_DATA, guide);
                startActivity(intent);
            }
        }
    }

    /**
     * Because it is registered only while resumed, refresh broadcasts sent while the screen is
     * paused do not reload it. It also ends the pull-to-refresh spinner.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new GuidesTask().execute();

            swipeRefreshLayout.setRefreshing(false);
        }
    };
}
