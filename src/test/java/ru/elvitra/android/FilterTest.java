/*
 * Exercises the filter screen end to end over the stub server with Moscow as the city. A section
 * list opens the filter screen, and the filter screen opens a value chooser or a dialog. Each
 * result is handed back with shadow receiveResult, as the system would on return. The list is then
 * checked against the stub's place records, read through place(), to show that the filter reached
 * the query.
 */
package ru.elvitra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import ru.elvitra.android.activities.FilterActivity;
import ru.elvitra.android.activities.FilterChooseActivity;
import ru.elvitra.android.activities.SectionActivity;
import ru.elvitra.android.models.answers.SectionItem;
import ru.elvitra.android.models.answers.SpecificItem;
import ru.elvitra.android.utils.Constants;
import views.range.RangeBar;

/** J11 the filter screen, J12 the filter values, J14 the price, stars and hours dialogs. */
public class FilterTest extends AppTestCase {

    /**
     * Each test starts with the local tables synced, Moscow stored as the city and a network fix
     * set on the device.
     */
    @Before
    public void inMoscow() {
        syncData();
        selectCity("moscow", "Москва");
        setDeviceLocation(55.7558, 37.6173);
    }

    /**
     * Linear search of the stub server's places by their _id; fails the test with the id as
     * message when none matches.
     */
    static JsonObject place(String id) {
        for (JsonElement e : server.places) {
            if (e.getAsJsonObject().get("_id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(id);
    }

    /**
     * The same search over the stub server's users.
     */
    static JsonObject user(String id) {
        for (JsonElement e : server.users) {
            if (e.getAsJsonObject().get("_id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(id);
    }

    /** The list of the section, and its filter screen opened from its filter button. */
    private FilterActivity openFilters(SectionActivity list) {
        // The filter button only records the start under Robolectric; the screen is then launched
        // by hand from that very intent, so it gets the extras the list put in.
        list.findViewById(R.id.actionButton).performClick();
        Intent intent = nextStarted(list);
        assertStarted(FilterActivity.class, intent);
        return launch(FilterActivity.class, intent);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T dialog(FragmentActivity screen, Class<T> type) {
        // Idling first lets a pending show transaction commit. The search then looks at the
        // top-level fragments and one level of their child fragments, and returns the first of the
        // type.
        shadowOf(screen.getMainLooper()).idle();
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
            // The null checks guard entries and child lists that the support fragment manager may
            // give as null.
            if (fragment != null && fragment.getChildFragmentManager().getFragments() != null) {
                for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(child)) {
                        return (T) child;
                    }
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void chosenCuisineAndPriceNarrowTheListAndResetClearsThem() {
        SectionActivity list = SectionTest.open(new Intent(app(), SectionActivity.class)
                .putExtra("extraSection", Constants.MENU_SECTION_RESTAURANT));
        FilterActivity filters = openFilters(list);
        assertEquals(View.VISIBLE, filters.findViewById(R.id.kitchenView).getVisibility());
        assertEquals(View.VISIBLE, filters.findViewById(R.id.pricesView).getVisibility());
        assertEquals(View.GONE, filters.findViewById(R.id.starsView).getVisibility());

        // The cuisine row lists the values, the search field narrows them, a checked one returns.
        filters.findViewById(R.id.kitchenView).performClick();
        Intent chooseIntent = nextStarted(filters);
        FilterChooseActivity choose = launch(FilterChooseActivity.class, chooseIntent);
        ListView values = (ListView) choose.findViewById(R.id.filtersView);
        // The clear button stays invisible while the search field is empty; typing narrows the
        // adapter, so the test waits until the count drops below the unfiltered count.
        assertEquals(View.INVISIBLE, choose.findViewById(R.id.clearSearchButton).getVisibility());
        int all = values.getAdapter().getCount();
        ((EditText) choose.findViewById(R.id.searchEditText)).setText("Ита");
        waitFor(() -> values.getAdapter().getCount() < all);
        assertTrue(choose.findViewById(R.id.searchEditText).isShown());
        // After narrowing, Итальянская sits at adapter position 1; clicking its click area checks
        // it, and the action button sets the result returned to the filter screen.
        View row = values.getAdapter().getView(1, null, values);
        assertEquals("Итальянская", ((TextView) row.findViewById(R.id.titleView)).getText().toString());
        row.findViewById(R.id.itemClickView).performClick();
        choose.findViewById(R.id.actionButton).performClick();
        // receiveResult delivers the chooser's result to the filter screen under the request
        // intent it was started with, so the screen takes it as the cuisine answer.
        shadowOf(filters).receiveResult(chooseIntent, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        waitFor(() -> texts(filters.findViewById(R.id.kitchensElementsView)).contains("Итальянская"));

        // The price dialog keeps the two cheapest prices of the scale.
        filters.findViewById(R.id.pricesView).performClick();
        ru.elvitra.android.dialogs.filters.PricesDialog prices = dialog(filters, ru.elvitra.android.dialogs.filters.PricesDialog.class);
        ((RangeBar) prices.getView().findViewById(R.id.rangeBarView)).setThumbIndices(0, 1);
        prices.getView().findViewById(R.id.okTextView).performClick();

        filters.findViewById(R.id.actionButton).performClick();
        Intent chosen = shadowOf(filters).getResultIntent();
        // The result carries one selected filter in extraSelectedFilters. The list gets it back
        // under a request intent naming FilterActivity with the filter title, built here since the
        // filter screen was launched by hand.
        assertEquals(1, ((List<?>) chosen.getSerializableExtra("extraSelectedFilters")).size());
        shadowOf(list).receiveResult(new Intent(list, FilterActivity.class).putExtra("extraTitle", list.getString(R.string.title_filter)), Activity.RESULT_OK, chosen);
        // With these filters the list holds exactly one place, Траттория Рома.
        waitFor(() -> SectionTest.adapter(list, 0).getCount() > 0);
        assertEquals(1, SectionTest.adapter(list, 0).getCount());
        assertEquals("Траттория Рома", SectionTest.adapter(list, 0).getItem(0).getName());

        // Reset returns no filters, and the list has all restaurants again.
        FilterActivity again = openFilters(list);
        again.findViewById(R.id.resetFiltersView).performClick();
        shadowOf(list).receiveResult(new Intent(list, FilterActivity.class).putExtra("extraTitle", list.getString(R.string.title_filter)),
                Activity.RESULT_OK, shadowOf(again).getResultIntent());
        // Ten is the number of restaurants the list shows with no filters.
        waitFor(() -> SectionTest.adapter(list, 0).getCount() == 10);
    }

    @Test
    public void starsAndOpeningHoursDialogsSetTheirFilters() {
        SectionActivity list = SectionTest.open(new Intent(app(), SectionActivity.class)
                .putExtra("extraSection", Constants.MENU_SECTION_NIGHTLIFE));
        FilterActivity filters = openFilters(list);
        // Nightlife starts with no opening-hours choice, so the hours label is empty.
        assertEquals("", ((TextView) filters.findViewById(R.id.workingTimeTextView)).getText().toString());

        filters.findViewById(R.id.workingTimeView).performClick();
        ru.elvitra.android.dialogs.filters.WorkingTimeDialog hours = dialog(filters, ru.elvitra.android.dialogs.filters.WorkingTimeDialog.class);
        // Ticking morning and confirming writes the morning label into the filter screen at once.
        hours.getView().findViewById(R.id.filterTimeMorning).performClick();
        hours.getView().findViewById(R.id.okTextView).performClick();
        assertEquals(filters.getString(R.string.filter_time_morning),
                ((TextView) filters.findViewById(R.id.workingTimeTextView)).getText().toString());
        // A tick that is cancelled is not sent.
        filters.findViewById(R.id.workingTimeView).performClick();
        ru.elvitra.android.dialogs.filters.WorkingTimeDialog cancelled = dialog(filters, ru.elvitra.android.dialogs.filters.WorkingTimeDialog.class);
        cancelled.getView().findViewById(R.id.filterTime2Hours).performClick();
        cancelled.getView().findViewById(R.id.cancelTextView).performClick();

        filters.findViewById(R.id.actionButton).performClick();
        // Only TILL_MORNING comes back in the working-time filter, so the morning tick survived
        // and the cancelled two-hour tick was dropped.
        assertEquals(java.util.Arrays.asList("TILL_MORNING"), ((ru.elvitra.android.models.SelectedDialogFilters) shadowOf(filters)
                .getResultIntent().getSerializableExtra("extraSelectedDialogFilters")).getWorkingTimeFilter().getSelectedTimeFilters());
        shadowOf(list).receiveResult(new Intent(list, FilterActivity.class).putExtra("extraTitle", list.getString(R.string.title_filter)),
                Activity.RESULT_OK, shadowOf(filters).getResultIntent());
        waitFor(() -> SectionTest.adapter(list, 0).getCount() > 0);
        // Every listed place is checked against its stub record: its schedule JSON must name
        // TILL_MORNING.
        for (SectionItem item : SectionTest.items(SectionTest.adapter(list, 0))) {
            assertTrue(place(item.getId()).getAsJsonArray("schedule").toString().contains("TILL_MORNING"));
        }

        // The hotel section shows the stars row; choosing three stars leaves only hotels with
        // three stars in its list.
        SectionActivity hotels = SectionTest.open(new Intent(app(), SectionActivity.class)
                .putExtra("extraSection", Constants.MENU_SECTION_HOTEL));
        FilterActivity hotelFilters = openFilters(hotels);
        hotelFilters.findViewById(R.id.starsView).performClick();
        ru.elvitra.android.dialogs.filters.StarsDialog stars = dialog(hotelFilters, ru.elvitra.android.dialogs.filters.StarsDialog.class);
        stars.getView().findViewById(R.id.stars3View).performClick();
        stars.getView().findViewById(R.id.okTextView).performClick();
        hotelFilters.findViewById(R.id.actionButton).performClick();
        shadowOf(hotels).receiveResult(new Intent(hotels, FilterActivity.class).putExtra("extraTitle", hotels.getString(R.string.title_filter)),
                Activity.RESULT_OK, shadowOf(hotelFilters).getResultIntent());
        waitFor(() -> SectionTest.adapter(hotels, 0).getCount() > 0);
        for (SectionItem item : SectionTest.items(SectionTest.adapter(hotels, 0))) {
            assertEquals(3, item.getHotelStars());
        }
    }
}
