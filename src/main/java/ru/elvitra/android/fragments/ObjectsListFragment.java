/*
 * Builds a screen from a list of items taken from the activity's intent: a strip of category tabs
 * over a vertical scroll of category blocks. Each block holds a title and a pager of item views.
 * onCreateView groups the items by category id in the order each id first appears, adds one tab
 * per new id, then builds one block per id in that same order through getObjectView. getObjectView
 * measures each block and records where it starts in offsetMap. Tapping a tab moves the underline
 * to that tab and smooth-scrolls to its block's recorded offset. All the maps are keyed by
 * category id and are filled in onCreateView, before any tab can be tapped.
 */
package ru.elvitra.android.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.elvitra.android.R;
import ru.elvitra.android.adapters.SimplePagerAdapter;
import ru.elvitra.android.listeners.ChildClickListener;
import ru.elvitra.android.models.CategoryView;
import ru.elvitra.android.models.answers.DetailChildren;
import ru.elvitra.android.models.database.Category;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.ViewUtils;

import views.CustomViewPager;

public class ObjectsListFragment extends Fragment {

    /**
     * Items grouped by category id; each list keeps the order the items had in the intent.
     */
    private Map<String, List<DetailChildren>> childrensMap = new HashMap<String, List<DetailChildren>>();
    /**
     * Running y position where the next block starts; it begins at margin_3 and grows by each
     * block's measured height.
     */
    private int yOffset;
    /**
     * Underline view of each tab, keyed by category id; only the selected tab's underline is
     * visible.
     */
    private Map<String, View> lineViews = new HashMap<>();
    private String selectedId;
    private Map<String, Integer> offsetMap = new HashMap<>();
    /**
     * Category ids without duplicates, in first-seen order; it fixes the order of both tabs and
     * blocks, so tab N and block N belong to the same category.
     */
    private List<String> categories = new ArrayList<>();
    private ScrollView objectsScrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_objects_list, null);
        // A view made again for the same fragment builds its tabs and blocks anew.
        childrensMap.clear();
        lineViews.clear();
        offsetMap.clear();
        categories.clear();

        objectsScrollView = (ScrollView) view.findViewById(R.id.objectsScrollView);
        LinearLayout categoriesView = (LinearLayout) view.findViewById(R.id.categoriesView);
        LinearLayout objectsView = (LinearLayout) view.findViewById(R.id.objectsView);

        // The intent must carry a non-empty list, because get(0) below throws on an empty list.
        List<DetailChildren> childrens = (List<DetailChildren>) getActivity().getIntent().getSerializableExtra(Constants.EXTRA_ARRAY);

        categoriesView.addView(ViewUtils.getCategorySpaceView(getActivity()));

        yOffset = getResources().getDimensionPixelSize(R.dimen.margin_3);

        // The first item's category starts selected, so its tab is drawn with its underline
        // showing.
        selectedId = childrens.get(0).getCategory().getId();

        for (DetailChildren children : childrens) {

            String key = children.getCategory().getId();
            // A tab is added only the first time an id appears; for example, items with ids A, B,
            // A give tabs A and B, and lists A=[first, third] and B=[second].
            if (!childrensMap.containsKey(key)) {

                CategoryView categoryView = ViewUtils.getCategoryView(getActivity(),
                        children.getCategory().getName(), selectedId.equals(key), new CategoryOnClickListener(key));

                categoriesView.addView(categoryView.getRootView());
                lineViews.put(key, categoryView.getLineView());

                categories.add(key);
            }

            if (childrensMap.get(key) != null) {
                childrensMap.get(key).add(children);
            } else {
                List<DetailChildren> categoryChildren = new ArrayList<>();
                categoryChildren.add(children);
                childrensMap.put(key, categoryChildren);
            }
        }

        // Blocks are built only after grouping is complete, so each block gets its full list and
        // count, and the offsets add up from top to bottom in tab order.
        for (String key : categories) {
            View childView = getObjectView(childrensMap.get(key));
            objectsView.addView(childView);
        }
        return view;
    }

    /**
     * Builds one category block: a RelativeLayout that stacks a padded, fixed-height transparent
     * layer under a vertically centred card holding the title and a pager of item views. The list
     * must be non-empty and all of one category, since the title and offset key come from its
     * first item.
     */
    private View getObjectView(List<DetailChildren> childrens) {
        RelativeLayout rootFrameLayout = new RelativeLayout(getActivity());
        rootFrameLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        FrameLayout rootFrameView = new FrameLayout(getActivity());
        FrameLayout.LayoutParams frameRootParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        rootFrameView.setLayoutParams(frameRootParams);
        rootFrameView.setPadding(getResources().getDimensionPixelSize(R.dimen.margin_9), 0,
                getResources().getDimensionPixelSize(R.dimen.margin_9), 0);

        LinearLayout rootView = new LinearLayout(getActivity());
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // A fixed height replaces WRAP_CONTENT, so this background layer sets the block's height.
        rootParams.height = getResources().getDimensionPixelSize(R.dimen.childrens_all_layout_height);
        rootView.setLayoutParams(rootParams);
        rootView.setBackgroundColor(Color.TRANSPARENT);

        LinearLayout cardView = new LinearLayout(getActivity());

        RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        cardParams.height = getResources().getDimensionPixelSize(R.dimen.childrens_list_layout_height);
        cardParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        cardView.setLayoutParams(cardParams);
        cardView.setOrientation(LinearLayout.VERTICAL);

        Category category = childrens.get(0).getCategory();

        TextView titleView = new TextView(getActivity());
        // Any count other than one is shown in the title; for example, three items give
        // FORMAT_COUNT filled with the name and 3, while a single item shows only the name.
        if (childrens.size() != 1) {
            titleView.setText(String.format(Constants.FORMAT_COUNT, category.getName(), childrens.size()));
        } else {
            titleView.setText(category.getName());
        }
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_32));
        titleView.setTextColor(getResources().getColor(R.color.dark_text_color));
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.margin_3), 0, getResources().getDimensionPixelSize(R.dimen.margin_6));

        List<View> childViews = new ArrayList<>();
        for (DetailChildren children : childrens) {
            View childView = ViewUtils.getComplexChildView(getActivity(), children.getName(), children.getCategory().getName(),
                    children.getCover(), children.getSection().getSectionId(), children.getRating(), children.getId());

            // Each item view opens its own item through ChildClickListener.
            childView.setOnClickListener(new ChildClickListener(children, getActivity()));
            childViews.add(childView);
        }

        CustomViewPager childrensPagerView = new CustomViewPager(getActivity());
        LinearLayout.LayoutParams childrensParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        childrensPagerView.setLayoutParams(childrensParams);
        // A negative page margin makes neighbouring pages overlap, so the edges of the next and
        // previous items show beside the current one.
        childrensPagerView.setPageMargin(-getResources().getDimensionPixelSize(R.dimen.margin_60));
        // Keeps up to five pages on each side attached, so they are not rebuilt while swiping.
        childrensPagerView.setOffscreenPageLimit(5);
        SimplePagerAdapter simplePagerAdapter = new SimplePagerAdapter(childViews);
        childrensPagerView.setAdapter(simplePagerAdapter);

        cardView.addView(titleView);
        cardView.addView(childrensPagerView);

        rootFrameView.addView(rootView);
        rootFrameLayout.addView(rootFrameView);
        rootFrameLayout.addView(cardView);

        // measured height gives the scroll position of the next category block
        rootFrameLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        // The offset is stored before this block's height is added, so a block starts where the
        // previous one ended; for example, with margin_3 = 12 px and a first block 400 px tall,
        // the blocks start at 12 and 412.
        offsetMap.put(category.getId(), yOffset);
        yOffset += rootFrameLayout.getMeasuredHeight();

        return rootFrameLayout;
    }

    /**
     * Tab listener bound to one category id.
     */
    private class CategoryOnClickListener implements View.OnClickListener {

        private String id;

        public CategoryOnClickListener(String id) {
            this.id = id;
        }

        @Override
        public void onClick(View v) {

            // selectedId always holds a tab id, so both lookups find an underline.
            lineViews.get(selectedId).setVisibility(View.GONE);
            lineViews.get(id).setVisibility(View.VISIBLE);

            selectedId = id;

            // offsetMap has an entry for each tab id, because each id got a block in onCreateView.
            objectsScrollView.smoothScrollTo(0, offsetMap.get(selectedId));

        }
    }
}
