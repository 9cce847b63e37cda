/*
 * Covers the guides list and the guide reader over the stub server, with the data synced and
 * Moscow stored before each test. The list is read from its adapter from position 1 on. Its
 * chooser result, refresh and row click are followed through the shadow activity. The reader tests
 * edit the stub server's guide blocks in place before launching the reader.
 */
package ru.elvitra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import ru.elvitra.android.activities.FilterChooseActivity;
import ru.elvitra.android.activities.GuideActivity;
import ru.elvitra.android.activities.GuidesActivity;
import ru.elvitra.android.activities.MapNearObjectsActivity;
import ru.elvitra.android.activities.ObjectDetailActivity;
import ru.elvitra.android.models.database.Guide;
import ru.elvitra.android.services.GuidesUpdateService;

/** J36 the guides of the city, J37 the guide reader. */
public class GuideTest extends AppTestCase {

    @Before
    public void synced() {
        syncData();
        selectCity("moscow", "Москва");
    }

    /**
     * Waits until at least one guide row follows position 0 or the empty view shows, so callers
     * get a loaded screen either way.
     */
    private static GuidesActivity guides() {
        GuidesActivity screen = launch(GuidesActivity.class);
        waitFor(() -> ((ListView) screen.findViewById(R.id.guidesListView)).getAdapter().getCount() > 1
                || screen.findViewById(R.id.noGuidesLayout).getVisibility() == View.VISIBLE);
        return screen;
    }

    /**
     * Position 0 is skipped; from 1 on each item is a Guide whose name is taken.
     */
    private static List<String> names(GuidesActivity screen) {
        ListView list = (ListView) screen.findViewById(R.id.guidesListView);
        List<String> names = new ArrayList<>();
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            names.add(((Guide) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void cityGuidesNewestFirstNarrowedBySectionAndRefreshed() {
        GuidesActivity screen = guides();
        assertNotNull(((android.widget.ImageButton) screen.findViewById(R.id.navigationButton)).getDrawable());
        assertEquals(java.util.Arrays.asList("Гастрономическая Москва", "Выходные в Москве", "Театральная Москва"), names(screen));
        ListView list = (ListView) screen.findViewById(R.id.guidesListView);
        // A guide of two authors counts them; one of a single author names them.
        assertTrue(texts(list.getAdapter().getView(1, null, list)).contains(screen.getString(R.string.author_several, 2)));
        assertTrue(texts(list.getAdapter().getView(2, null, list)).contains("Анна Петрова"));

        // The filter offers the guides' sections; restaurants keep two guides.
        screen.findViewById(R.id.actionButton).performClick();
        Intent chooseIntent = nextStarted(screen);
        assertStarted(FilterChooseActivity.class, chooseIntent);
        FilterChooseActivity choose = launch(FilterChooseActivity.class, chooseIntent);
        ListView sections = (ListView) choose.findViewById(R.id.filtersView);
        View restaurants = null;
        // Rows 1 to count minus 2 are scanned, leaving out the first and last rows; the last row
        // showing Рестораны is kept.
        for (int i = 1; i < sections.getAdapter().getCount() - 1; i++) {
            View row = sections.getAdapter().getView(i, null, sections);
            if (texts(row).contains("Рестораны")) {
                restaurants = row;
            }
        }
        restaurants.findViewById(R.id.itemClickView).performClick();
        choose.findViewById(R.id.actionButton).performClick();
        // The chooser's result returns under the screen's own request intent, and the list then
        // narrows to two guides.
        shadowOf(screen).receiveResult(chooseIntent, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        waitFor(() -> names(screen).size() == 2);
        assertEquals(java.util.Arrays.asList("Гастрономическая Москва", "Выходные в Москве"), names(screen));

        // Pull-to-refresh runs the sync again.
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) screen).onRefresh();
        // onRefresh is called on the screen directly, as the screen is its own refresh listener;
        // startedService skips earlier service starts to find the guides sync.
        assertEquals(GuidesUpdateService.class.getName(), startedService(GuidesUpdateService.class).getComponent().getClassName());

        // Row 1 is still the first filtered guide; a tap hands it to the reader as a Guide in
        // extraData.
        list.getAdapter().getView(1, null, list).performClick();
        Intent reader = nextStarted(screen);
        assertStarted(GuideActivity.class, reader);
        assertEquals("Гастрономическая Москва", ((Guide) reader.getSerializableExtra("extraData")).getName());
    }

    @Test
    public void aCityWithoutGuidesShowsTheEmptyView() {
        // Kazan replaces the Moscow choice from @Before; with no guides for it, the empty view
        // shows.
        selectCity("kazan", "Казань");
        GuidesActivity screen = guides();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noGuidesLayout).getVisibility());

        // Another city with guides fills the list in place of the empty view.
        selectCity("moscow", "Москва");
        // The refresh broadcast makes the open screen reload for the newly stored city without
        // being restarted.
        app().sendBroadcast(new Intent("actionRefreshSectionList"));
        waitFor(() -> names(screen).size() == 3);
        assertEquals(View.GONE, screen.findViewById(R.id.noGuidesLayout).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.actionButton).getVisibility());
    }

    @Test
    public void readerShowsTheGuideWithItsBlocksAndPlaces() {
        // The first block of guide 1 gets long text from PlaceTest, so the expand-on-tap check has
        // something to grow.
        server.blocks.getAsJsonArray("1").get(0).getAsJsonObject().addProperty("articleText", PlaceTest.paragraphs());
        GuideActivity reader = launch(GuideActivity.class, new Intent(app(), GuideActivity.class).putExtra("extraId", "1"));
        assertEquals("Выходные в Москве", PlaceTest.text(reader, R.id.guideNameView));
        assertEquals("Анна Петрова", PlaceTest.text(reader, R.id.guideAuthorNameView));
        LinearLayout blocks = (LinearLayout) reader.findViewById(R.id.blocksLayout);
        // The name and author are checked at once, but the blocks are waited for: three of them,
        // including the text Шаг 3.
        waitFor(() -> blocks.getChildCount() == 3 && texts(blocks).toString().contains("Шаг 3"));
        // A long block text grows to its full height on a tap on the block's title.
        PlaceTest.assertExpandsOnTap((android.widget.TextView) blocks.getChildAt(0).findViewById(R.id.blockTextView),
                blocks.getChildAt(0).findViewById(R.id.blockTitleView));
        // The first place's name is read from the stub data, so the search in the block views does
        // not hard-code it.
        String firstPlace = server.blocks.getAsJsonArray("1").get(0).getAsJsonObject().getAsJsonArray("objects").get(0).getAsJsonObject().get("name").getAsString();

        // Tapping the place opens its detail screen.
        PlaceTest.clickable(PlaceTest.findText(blocks, firstPlace)).performClick();
        Intent place = nextStarted(reader);
        assertStarted(ObjectDetailActivity.class, place);

        reader.findViewById(R.id.guideMapView).performClick();
        assertStarted(MapNearObjectsActivity.class, nextStarted(reader));

        // A guide id of 99 makes the reader finish itself.
        GuideActivity missing = launch(GuideActivity.class, new Intent(app(), GuideActivity.class).putExtra("extraId", "99"));
        assertTrue(missing.isFinishing());
    }

    @Test
    public void readerSkipsPlacesWithoutAnIdACoordinateOrADetail() {
        // A place of no id before a real one: the real one's map button opens that real place.
        com.google.gson.JsonArray blocks = server.blocks.getAsJsonArray("1");
        com.google.gson.JsonObject noPlace = new com.google.gson.JsonObject();
        noPlace.addProperty("name", "Прогулка по набережной");
        noPlace.addProperty("placeId", "");
        // The first object of block 0 becomes a named place with an empty placeId.
        blocks.get(0).getAsJsonObject().getAsJsonArray("objects").set(0, noPlace);
        // The copy is taken before the original's placeId is replaced below, so the appended place
        // keeps its real id.
        blocks.get(0).getAsJsonObject().getAsJsonArray("objects").add(blocks.get(1).getAsJsonObject().getAsJsonArray("objects").get(0).deepCopy());
        // A detail that can't be asked for ends the detail chain, where it was asked again and again.
        blocks.get(1).getAsJsonObject().getAsJsonArray("objects").get(0).getAsJsonObject().addProperty("placeId", "no such id");
        GuideActivity reader = launch(GuideActivity.class, new Intent(app(), GuideActivity.class).putExtra("extraId", "1"));
        // objects is read by field name; once it fills, the reader has gathered the places.
        waitFor(() -> !((List<?>) SectionTest.field(reader, "objects")).isEmpty());
        // Loader 4 is taken now and checked again after a second of looper time; the same instance
        // means the failed detail was not asked for again.
        android.support.v4.content.Loader<?> detail = reader.getSupportLoaderManager().getLoader(4);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(detail == reader.getSupportLoaderManager().getLoader(4));
        // The place's row is two levels above its name view; its extra map button opens the map
        // with that place as a DetailObject.
        View place = PlaceTest.findText(reader.findViewById(R.id.blocksLayout), "Суши Мастер");
        ((View) place.getParent().getParent()).findViewById(R.id.additionalGuideMapView).performClick();
        Intent map = nextStarted(reader);
        assertStarted(MapNearObjectsActivity.class, map);
        assertEquals("103af0000000000000000000", ((ru.elvitra.android.models.answers.DetailObject) map.getSerializableExtra("extraData")).getId());

        // The only place of a guide has no coordinates: no marker, and the map is hidden.
        com.google.gson.JsonArray single = server.blocks.getAsJsonArray("2");
        // Index 2 goes before index 1 so that the first removal does not shift the block the
        // second one means.
        single.remove(2);
        single.remove(1);
        // With its latitude set to 0, the single place leaves the guide's map hidden once loading
        // ends.
        single.get(0).getAsJsonObject().getAsJsonArray("objects").get(0).getAsJsonObject().addProperty("lat", 0);
        GuideActivity unmapped = launch(GuideActivity.class, new Intent(app(), GuideActivity.class).putExtra("extraId", "2"));
        // The progress bar going away marks the end of loading, when the map's visibility is
        // final.
        waitFor(() -> unmapped.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(View.GONE, unmapped.findViewById(R.id.guideMapContainer).getVisibility());
    }
}
