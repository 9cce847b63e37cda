/*
 * Drives SectionActivity's place list, its three tabs, filters, chain mode and search against the
 * stub server, with Moscow selected and the device at a fixed point before each test. open
 * launches the screen and waits until loading settles, and adapter reads a tab's adapter from
 * private fields by reflection. findList walks the view tree to find the list that wraps a given
 * adapter. The tests read places from the adapters and compare them with the stub server's place
 * data.
 */
package ru.elvitra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ru.elvitra.android.activities.ObjectDetailActivity;
import ru.elvitra.android.activities.SectionActivity;
import ru.elvitra.android.adapters.SearchAdapter;
import ru.elvitra.android.adapters.SectionAdapter;
import ru.elvitra.android.models.answers.Net;
import ru.elvitra.android.models.answers.SectionItem;
import ru.elvitra.android.models.answers.SpecificItem;
import ru.elvitra.android.utils.Constants;
import views.staggered.StaggeredGridView;

/** J8 the list of places, J9 search, J10 a chain's list. */
public class SectionTest extends AppTestCase {

    @Before
    public void inMoscow() {
        syncData();
        selectCity("moscow", "Москва");
        // The device location is the same origin that distance() measures from, so the near tab's
        // order can be rechecked.
        setDeviceLocation(55.7558, 37.6173);
    }

    static SectionActivity open(Intent intent) {
        // Every screen opened here gets category 1 added to the caller's intent.
        SectionActivity screen = launch(SectionActivity.class, intent.putExtra("extraCategory", 1));
        // First waits for the loading layout to go or the rating tab to fill. It then waits for
        // the best tab to have rows or for the error or empty layout to show.
        waitFor(() -> screen.findViewById(R.id.loadingLayout).getVisibility() != View.VISIBLE
                || adapter(screen, 2).getCount() > 0);
        waitFor(() -> adapter(screen, 0).getCount() > 0 || screen.findViewById(R.id.errorLayout).getVisibility() == View.VISIBLE
                || screen.findViewById(R.id.searchNullLayout).getVisibility() == View.VISIBLE);
        return screen;
    }

    static SectionAdapter adapter(SectionActivity screen, int tab) {
        // The tab index picks the private field: 0 best, 1 distance, 2 rating; any other index
        // throws ArrayIndexOutOfBoundsException.
        return (SectionAdapter) field(screen, new String[]{"bestSectionAdapter", "distanceSectionAdapter", "ratingSectionAdapter"}[tab]);
    }

    static Object field(Object target, String name) {
        try {
            // Only fields declared on the object's own class are found, not inherited ones; a
            // missing field becomes an AssertionError.
            java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static List<SectionItem> items(SectionAdapter adapter) {
        List<SectionItem> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        return items;
    }

    /**
     * Distance in metres from the fixed device point to the item, by Location.distanceBetween.
     */
    private static double distance(SectionItem item) {
        float[] result = new float[1];
        Location.distanceBetween(55.7558, 37.6173, item.getLat(), item.getLon(), result);
        return result[0];
    }

    @Test
    public void threeTabsLoadSortedPagesAndScrollingLoadsTheNext() {
        SectionActivity screen = open(new Intent(app(), SectionActivity.class));
        // Both the distance and rating tabs hold a first page of 15.
        waitFor(() -> adapter(screen, 1).getCount() == 15 && adapter(screen, 2).getCount() > 0);

        List<SectionItem> near = items(adapter(screen, 1));
        // Each neighbouring pair must be non-decreasing in distance; the rating tab below must be
        // non-increasing in rating.
        for (int i = 1; i < near.size(); i++) {
            assertTrue(distance(near.get(i - 1)) <= distance(near.get(i)));
        }
        List<SectionItem> rated = items(adapter(screen, 2));
        for (int i = 1; i < rated.size(); i++) {
            assertTrue(Double.parseDouble(rated.get(i - 1).getRating()) >= Double.parseDouble(rated.get(i).getRating()));
        }

        // Moscow has 26 places: the end of the first page of the best tab asks for the rest.
        assertEquals(15, adapter(screen, 0).getCount());
        ListView best = findList(screen, adapter(screen, 0));
        // Selecting the last row reaches the page end; the best tab then holds all 26 places, so a
        // second page brought 11 more.
        best.setSelection(best.getCount() - 1);
        waitFor(() -> adapter(screen, 0).getCount() == 26);

        // Pull-to-refresh asks for a new fix, then loads the first pages again from there.
        android.support.v4.widget.SwipeRefreshLayout pull = (android.support.v4.widget.SwipeRefreshLayout) best.getParent();
        pull.setRefreshing(true);
        screen.onRefresh();
        // A new GPS fix at a second point, stamped with the current time.
        Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(55.7803);
        fix.setLongitude(37.60287);
        fix.setTime(System.currentTimeMillis());
        org.robolectric.Shadows.shadowOf((android.location.LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE))
                .simulateLocation(fix);
        // Waits until refreshing stops and the distance tab again holds a first page of 15.
        waitFor(() -> !pull.isRefreshing() && adapter(screen, 1).getCount() == 15);
        // The nearest now are the places at the mall, where the new fix is.
        assertEquals(55.7803, adapter(screen, 1).getItem(0).getLat(), 1e-6);
        assertEquals(15, adapter(screen, 0).getCount());
    }

    /**
     * Returns the first StaggeredGridView in the decor tree whose header-wrapped adapter is the
     * given one. The casts require the grid to be a ListView whose adapter is a
     * HeaderViewListAdapter. Throws AssertionError if no such list is found.
     */
    static ListView findList(Activity screen, Object adapter) {
        List<View> all = new ArrayList<>();
        collectViews(screen.getWindow().getDecorView(), all);
        for (View view : all) {
            if (view instanceof StaggeredGridView && ((ListView) view).getAdapter() != null
                    && ((android.widget.HeaderViewListAdapter) ((ListView) view).getAdapter()).getWrappedAdapter() == adapter) {
                return (ListView) view;
            }
        }
        throw new AssertionError("no list");
    }

    /**
     * Depth-first, parent before children, adds the given view and every view beneath it.
     */
    static void collectViews(View view, List<View> out) {
        out.add(view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectViews(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void sectionAndReturnedFiltersNarrowTheListAndRowsOpenPlaces() {
        SectionActivity screen = open(new Intent(app(), SectionActivity.class).putExtra("extraSection", Constants.MENU_SECTION_RESTAURANT));
        // The restaurant section's first page holds 10 places, each in that section.
        assertEquals(10, adapter(screen, 0).getCount());
        for (SectionItem item : items(adapter(screen, 0))) {
            assertEquals(Constants.MENU_SECTION_RESTAURANT, item.getSection().getId());
        }

        // A row opens its place.
        SectionItem first = adapter(screen, 0).getItem(0);
        // Binding row 0 with the found list as parent and clicking it starts the place page, with
        // the row's id as extraData.
        adapter(screen, 0).getView(0, null, findList(screen, adapter(screen, 0))).performClick();
        Intent detail = nextStarted(screen);
        assertStarted(ObjectDetailActivity.class, detail);
        assertEquals(first.getId(), detail.getStringExtra("extraData"));

        // The filter screen returns a cuisine: only its places stay.
        screen.findViewById(R.id.actionButton).performClick();
        Intent filterScreen = nextStarted(screen);
        assertStarted(ru.elvitra.android.activities.FilterActivity.class, filterScreen);
        // A cuisine filter of the kind the filter screen returns, delivered through receiveResult
        // with RESULT_OK.
        SpecificItem japanese = new SpecificItem();
        japanese.setId("3");
        japanese.setName("Японская");
        japanese.setCategory(Constants.PARAMETER_TYPE_KITCHEN);
        ArrayList<SpecificItem> chosen = new ArrayList<>();
        chosen.add(japanese);
        org.robolectric.Shadows.shadowOf(screen).receiveResult(
                filterScreen, Activity.RESULT_OK,
                new Intent().putExtra("extraSelectedFilters", chosen));
        // Some rows but fewer than 10 means the filter narrowed the list.
        waitFor(() -> adapter(screen, 0).getCount() > 0 && adapter(screen, 0).getCount() < 10);
        for (SectionItem item : items(adapter(screen, 0))) {
            // Each remaining place is looked up by _id among the stub places, and its cuisines
            // must contain the checked id fragment.
            assertTrue(server.places.toString().contains(item.getId()));
            com.google.gson.JsonObject place = null;
            for (com.google.gson.JsonElement e : server.places) {
                if (e.getAsJsonObject().get("_id").getAsString().equals(item.getId())) place = e.getAsJsonObject();
            }
            assertTrue(place.getAsJsonArray("cuisines").toString().contains("3af0"));
        }
    }

    @Test
    public void anEmptySectionShowsTheEmptyViewAndRefreshReloads() {
        SectionActivity screen = open(new Intent(app(), SectionActivity.class).putExtra("extraSection", Constants.MENU_SECTION_BEAUTY));
        // The beauty section has no places, so the empty layout shows rather than the error one,
        // and the best tab is empty.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.searchNullLayout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.errorLayout).getVisibility());
        assertEquals(0, adapter(screen, 0).getCount());

        // A place opened in the section meanwhile shows up on refresh.
        server.places.get(0).getAsJsonObject().getAsJsonObject("section").addProperty("_id", Constants.MENU_SECTION_BEAUTY);
        screen.findViewById(R.id.refreshButton).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loadingLayout).getVisibility());
        waitFor(() -> adapter(screen, 0).getCount() == 1);
    }

    @Test
    public void chainListShowsOnlyItsBranchesUnderItsHeader() {
        SectionActivity rating = open(new Intent(app(), SectionActivity.class));
        // The rating tab supplies a place that belongs to a chain; the last such place is kept,
        // and its chain counts one branch.
        waitFor(() -> adapter(rating, 2).getCount() > 0);
        Net net = null;
        for (SectionItem item : items(adapter(rating, 2))) {
            if (item.getNet() != null) net = item.getNet();
        }
        assertEquals(1, net.getCount());

        // Opening with the chain in extraNet lists only its branches. The screen header shows the
        // chain's name, and the list's header row shows its count.
        SectionActivity chain = open(new Intent(app(), SectionActivity.class).putExtra("extraNet", net));
        for (SectionItem item : items(adapter(chain, 0))) {
            assertEquals(net.getId(), item.getNet().getId());
        }
        assertEquals(net.getName(), ((TextView) chain.findViewById(R.id.headerTextView)).getText().toString());
        ListView list = findList(chain, adapter(chain, 0));
        // Position 0 of the header-wrapped adapter is the header row.
        View header = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
        assertEquals("1", ((TextView) header.findViewById(R.id.netCountView)).getText().toString());
    }

    @Test
    public void searchSuggestsCategoriesAndPlacesAndRunsInTheList() {
        SectionActivity screen = open(new Intent(app(), SectionActivity.class));
        screen.findViewById(R.id.searchButton).performClick();
        EditText field = (EditText) screen.findViewById(R.id.searchEditText);
        ListView suggestions = (ListView) screen.findViewById(R.id.searchResultView);

        // A category alone among the suggestions runs its search rather than opening a place.
        field.setText("Кофейн");
        waitFor(() -> suggestions.getAdapter().getCount() == 1);
        suggestions.getAdapter().getView(0, null, suggestions).findViewById(R.id.itemClickView).performClick();
        assertNull(nextStarted(screen));

        screen.findViewById(R.id.searchButton).performClick();
        // A shorter prefix matches both the category and a place by name.
        field.setText("каф");
        waitFor(() -> suggestions.getAdapter().getCount() >= 2);
        SearchAdapter found = (SearchAdapter) suggestions.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < found.getCount(); i++) {
            rows.addAll(texts(found.getView(i, null, suggestions)));
        }
        assertTrue(rows.toString(), rows.contains("Кафе") && rows.contains("Кафе Уют"));

        // A place opens its page.
        View placeRow = null;
        View categoryRow = null;
        // Each position is rebound to a fresh view. The place's name is tested first, so the row
        // with the bare category name becomes the category row.
        for (int i = 0; i < found.getCount(); i++) {
            View row = found.getView(i, null, suggestions);
            if (texts(row).contains("Кафе Уют")) {
                placeRow = row;
            } else if (texts(row).contains("Кафе")) {
                categoryRow = row;
            }
        }
        // The place row opens the place page with that place's id.
        placeRow.findViewById(R.id.itemClickView).performClick();
        Intent place = nextStarted(screen);
        assertStarted(ObjectDetailActivity.class, place);
        assertEquals("110af0000000000000000000", place.getStringExtra("extraData"));

        // The keyboard's search runs the text in the list.
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> adapter(screen, 0).getCount() > 0 && "каф".equals(
                ((TextView) screen.findViewById(R.id.headerTextView)).getText().toString()));
        for (SectionItem item : items(adapter(screen, 0))) {
            assertTrue(item.getName().toLowerCase().contains("каф") || item.getCategoryName().toLowerCase().contains("каф"));
        }

        // A category runs its own query in the list: the places of that category.
        screen.findViewById(R.id.searchButton).performClick();
        field.setText("каф");
        waitFor(() -> suggestions.getAdapter().getCount() >= 2);
        categoryRow.findViewById(R.id.itemClickView).performClick();
        waitFor(() -> "Кафе".equals(field.getText().toString()) && adapter(screen, 0).getCount() > 0);
        waitFor(() -> items(adapter(screen, 0)).stream().allMatch(item -> "Кафе".equals(item.getCategoryName())));
    }
}
