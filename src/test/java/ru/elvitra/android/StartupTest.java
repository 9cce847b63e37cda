/*
 * Robolectric tests of what the app does when it starts: which services the first start launches,
 * what the reference and guides syncs write into the DAO tables from the fake server's JSON, how
 * the welcome tour pages and hands over to the splash, and where the splash leads. The tests drive
 * the app through AppTestCase helpers such as app(), server, syncData, runService, launch and
 * nextStarted. They check the results through DAO reads, SharedUtils flags, started intents and
 * views. Tests that read synced rows call syncData first, since a fresh start leaves the cities
 * table empty.
 */
package ru.elvitra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import ru.elvitra.android.activities.CitySelectionActivity;
import ru.elvitra.android.activities.SectionActivity;
import ru.elvitra.android.activities.SplashScreenActivity;
import ru.elvitra.android.activities.WelcomeScreenActivity;
import ru.elvitra.android.database.CategoriesDAO;
import ru.elvitra.android.database.CitiesDAO;
import ru.elvitra.android.database.GuideAuthorDAO;
import ru.elvitra.android.database.GuidesDAO;
import ru.elvitra.android.database.KitchensDAO;
import ru.elvitra.android.database.MetroDAO;
import ru.elvitra.android.services.DatabaseUpdateService;
import ru.elvitra.android.services.GuidesUpdateService;
import ru.elvitra.android.utils.SharedUtils;

/** J1 app start, J38 and J39 the two syncs, J2 the welcome tour, J3 the splash. */
public class StartupTest extends AppTestCase {

    @Test
    public void firstStartCreatesTablesAndStartsBothSyncs() {
        // Collects every service start recorded so far: getNextStartedService hands back one
        // intent at a time, and null once the queue is drained.
        List<String> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            started.add(intent.getComponent().getClassName());
        }

        // Checked by class name with contains, so the order of the two starts and any other
        // started services do not matter.
        assertTrue(started.contains(GuidesUpdateService.class.getName()));
        assertTrue(started.contains(DatabaseUpdateService.class.getName()));
        assertTrue(new CitiesDAO(app()).readAllAsc().isEmpty());
        assertTrue(SharedUtils.isNeedUpdateDatabase(app()));
    }

    @Test
    public void referenceSyncStoresAndUpdatesTheServersRows() {
        syncData();
        assertEquals(3, new CitiesDAO(app()).readAllAsc().size());
        assertEquals(55.7558, new CitiesDAO(app()).readWhere("cityId", "moscow").getLatitude(), 1e-6);
        assertEquals("Кафе", new CategoriesDAO(app()).readWhere("id", "12af00000000000000000000").getName());
        assertEquals("#E53935", new MetroDAO(app()).readWhere("id", "1af000000000000000000000").getColor());

        // A renamed cuisine and a removed city on the server reach the tables on the next sync.
        server.cuisines.get(0).getAsJsonObject().addProperty("name", "Домашняя");
        // Index 2 is the last of the three cities counted above, and the lookups below expect it
        // to be "kazan".
        server.cities.remove(2);
        // Clears the stored time of the last database update before the service runs a second
        // time.
        SharedUtils.setLastTimeDatabaseUpdate(app(), 0);
        runService(DatabaseUpdateService.class, null);

        assertEquals("Домашняя", new KitchensDAO(app()).readWhere("id", "1af000000000000000000000").getName());
        assertNull(new CitiesDAO(app()).readWhere("cityId", "kazan"));
        // Two rows show that the removed city is deleted rather than left behind, and that the
        // sync adds no duplicates.
        assertEquals(2, new CitiesDAO(app()).readAllAsc().size());
    }

    @Test
    public void guidesSyncStoresGuidesWithTheirAuthorsAndTellsTheScreens() {
        // A one-element array lets the anonymous receiver set a flag that the test reads
        // afterwards.
        final boolean[] told = new boolean[1];
        // Registered before the service runs, so the broadcast on "actionRefreshGuides" is caught.
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told[0] = true;
            }
        }, new IntentFilter("actionRefreshGuides"));

        // A guide of no sections is stored like the others.
        server.guides.get(0).getAsJsonObject().remove("sections");
        runService(GuidesUpdateService.class, null);
        assertTrue(told[0]);

        // Four guides, counting the one stripped of its sections.
        assertEquals(4, new GuidesDAO(app()).readAllAsc().size());
        // Guide 2 has two authors, its main author among them; the author of several guides is
        // kept for each of them.
        assertEquals(2, new GuideAuthorDAO(app()).readAllWhere("guideId", "2").size());
        // readWhere gives a single author row for guide 1, and its id must be "u1".
        assertEquals("u1", new GuideAuthorDAO(app()).readWhere("guideId", "1").getId());
    }

    @Test
    public void welcomeTourPagesAndItsFinishOpensTheSplashOnce() {
        WelcomeScreenActivity tour = launch(WelcomeScreenActivity.class);
        TextView hint = (TextView) tour.findViewById(R.id.welcomeHintTextView);
        assertEquals(tour.getString(R.string.welcome_1), hint.getText().toString());

        ((ViewPager) tour.findViewById(R.id.viewPager)).setCurrentItem(3);
        // Runs the work that the page change posted to the main looper before the hint is read.
        shadowOf(tour.getMainLooper()).idle();
        assertEquals(tour.getString(R.string.welcome_4), hint.getText().toString());

        tour.findViewById(R.id.buttonWelcomeComplete2).performClick();
        assertStarted(SplashScreenActivity.class, nextStarted(tour));
        assertTrue(tour.isFinishing());

        // A later start skips the tour.
        WelcomeScreenActivity again = launch(WelcomeScreenActivity.class);
        assertStarted(SplashScreenActivity.class, nextStarted(again));

        // From the menu it only closes.
        Intent fromMenu = new Intent(app(), WelcomeScreenActivity.class).putExtra("extraFlag", true);
        WelcomeScreenActivity tutorial = launch(WelcomeScreenActivity.class, fromMenu);
        tutorial.findViewById(R.id.buttonWelcomeComplete).performClick();
        assertNull(nextStarted(tutorial));
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void splashOpensTheStoredCitysListOrAsksForACity() {
        syncData();
        SplashScreenActivity splash = launch(SplashScreenActivity.class);
        // Advances the main looper clock by three seconds so the splash's delayed step runs.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent choose = nextStarted(splash);
        assertStarted(CitySelectionActivity.class, choose);
        assertTrue(choose.getBooleanExtra("extraFlag", false));

        // With a fix on the device the nearest city is offered.
        setDeviceLocation(59.93, 30.33);
        SplashScreenActivity located = launch(SplashScreenActivity.class);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        TextView message = (TextView) located.getSupportFragmentManager().findFragmentByTag("tagCityDialog")
                .getView().findViewById(R.id.dialogMessageView);
        assertEquals(located.getString(R.string.city_confirm, "Санкт-Петербург"), message.getText().toString());

        // A stored city that is the nearest opens its list at once.
        selectCity("spb", "Санкт-Петербург");
        // With "spb" stored as the selected city, the same location now opens that city's list.
        SplashScreenActivity stored = launch(SplashScreenActivity.class);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent list = nextStarted(stored);
        assertStarted(SectionActivity.class, list);
        assertEquals("Санкт-Петербург", list.getStringExtra("extraTitle"));

        // A splash left during its wait leaves nothing waiting behind it.
        started(SplashScreenActivity.class, new Intent(app(), SplashScreenActivity.class)).pause().stop().destroy();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The shared handler is still empty after idling past the wait, so the splash removed its
        // pending callbacks when it was destroyed.
        assertFalse(ru.elvitra.android.singletons.HandlerSingleton.getInstance().hasMessagesOrCallbacks());
    }
}
