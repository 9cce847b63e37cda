/*
 * Checks the formatting and ordering helpers: phone grouping, plural endings, distance strings,
 * marker sorting and filter counting. Each test calls a utility or model directly on fixed input,
 * with no screen or server. The tests run under Robolectric only to get the application context
 * for string resources.
 */
package ru.elvitra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.elvitra.android.models.Filters;
import ru.elvitra.android.models.MapMarker;
import ru.elvitra.android.models.answers.DetailObject;
import ru.elvitra.android.models.answers.SectionItem;
import ru.elvitra.android.models.answers.SectionObject;
import ru.elvitra.android.utils.LocationUtils;
import ru.elvitra.android.utils.Utils;

/** The rules the lists, the place page and the guides show their texts by. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void phonesGroupByTheirCountryCodeLength() {
        // Grouping follows the country code's length: one digit for 8, two for 38 and three for
        // 375. Spaces and brackets in the input do not change the result in these cases, and a
        // three-digit number comes back unchanged.
        assertEquals("+8 (912) 345-67-89", Utils.formatPhone("8 (912) 345-67-89"));
        assertEquals("+38 (044) 123-45-67", Utils.formatPhone("38 044 1234567"));
        assertEquals("+375 (291) 234-56-78", Utils.formatPhone("375291234567 8"));
        assertEquals("112", Utils.formatPhone("112"));
    }

    @Test
    public void countsTakeTheRussianPluralOfTheirLastDigits() {
        // 21 takes author_few, 3 takes author_several and 11 takes author_many. 112 takes
        // author_several even though it ends in 12, and 0 gives an empty string.
        assertEquals(context.getString(R.string.author_few, 21), Utils.getAuthorsEnding(context, 21));
        assertEquals(context.getString(R.string.author_several, 3), Utils.getAuthorsEnding(context, 3));
        assertEquals(context.getString(R.string.author_many, 11), Utils.getAuthorsEnding(context, 11));
        assertEquals(context.getString(R.string.author_several, 112), Utils.getAuthorsEnding(context, 112));
        assertEquals("", Utils.getAuthorsEnding(context, 0));
        // The net ending is empty for 31, net_several for 4 and net_many for 25.
        assertEquals("", Utils.getNetEnding(context, 31));
        assertEquals(context.getString(R.string.net_several), Utils.getNetEnding(context, 4));
        assertEquals(context.getString(R.string.net_many), Utils.getNetEnding(context, 25));
    }

    @Test
    public void distancesReadInMetresNearAndKilometresFar() {
        // Under 10 m reads as <10 м and 523.7 m as 523 м. 1234 m reads as 1.2 км, with one
        // decimal, and past 300 km a capped string is shown.
        assertEquals("<10 м", LocationUtils.getDistanceString(context, 5));
        assertEquals("523 м", LocationUtils.getDistanceString(context, 523.7));
        assertEquals("1.2 км", LocationUtils.getDistanceString(context, 1234));
        assertEquals(">300 км", LocationUtils.getDistanceString(context, 300001));
    }

    @Test
    public void markersOfListsAndOfPlacePagesSortTogetherByRating() {
        List<MapMarker> markers = new ArrayList<>();
        // A list item rated 3 and a place-page object rated 5, both given as strings, sort in one
        // list with the higher rating first.
        markers.add(new MapMarker(new Gson().fromJson("{\"_id\":\"listed\",\"rating\":\"3\"}", SectionItem.class), false));
        markers.add(new MapMarker(new Gson().fromJson("{\"_id\":\"detailed\",\"rating\":\"5\"}", DetailObject.class), false));
        Collections.sort(markers);
        assertEquals("detailed", markers.get(0).getId());
    }

    @Test
    public void filterGroupsCountOnlyWhenSomeValueHasPlaces() {
        // Schedule has one value with places and one without, cuisine has only a zero-quantity
        // value, and there is a price scale and an onlyNew flag.
        SectionObject answer = new Gson().fromJson("{\"filters\":{"
                + "\"schedule\":{\"specific\":[{\"id\":\"ALL_DAY\",\"name\":\"Круглосуточно\",\"quantity\":2},{\"id\":\"TILL_NIGHT\",\"quantity\":0}]},"
                + "\"cuisine\":{\"specific\":[{\"id\":\"1\",\"name\":\"Русская\",\"quantity\":0}]},"
                + "\"price\":{\"scale\":[300,500]},\"onlyNew\":{\"name\":\"onlyNew\"}}}", SectionObject.class);
        Filters filters = new Filters(answer);
        // With cuisine dropped because its only value has no places, three groups count; the
        // zero-quantity schedule value is removed, which leaves one.
        assertEquals(3, filters.getEnableFiltersCount());
        assertEquals(1, filters.getSchedule().size());
        assertNull(filters.getCuisine());
    }
}
