/*
 * Checks the two city dialogs and the city list against the cities the stub server serves; before
 * each test a sync fills the local tables with them. Each dialog is shown over a splash screen.
 * The test then reads the stored city from SharedUtils and the next started screen from the host's
 * shadow.
 */
package ru.elvitra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import ru.elvitra.android.activities.CitySelectionActivity;
import ru.elvitra.android.activities.SectionActivity;
import ru.elvitra.android.activities.SplashScreenActivity;
import ru.elvitra.android.dialogs.CityDialog;
import ru.elvitra.android.dialogs.CityNotNativeDialog;
import ru.elvitra.android.utils.SharedUtils;

/** J4 and J5 the city dialogs, J6 the city choice. */
public class CityTest extends AppTestCase {

    @Before
    public void fillCities() {
        syncData();
    }

    /**
     * Idling the main looper commits the show transaction so the dialog's view exists; before that
     * getView() would return null.
     */
    private static View show(FragmentActivity host, android.support.v4.app.DialogFragment dialog) {
        dialog.show(host.getSupportFragmentManager(), "tagCityDialog");
        shadowOf(host.getMainLooper()).idle();
        return dialog.getView();
    }

    @Test
    public void nearestCityDialogConfirmsOrLeadsToTheChoice() {
        // With this fix the nearest-city dialog proposes Казань; confirming stores the id kazan
        // and opens the section list titled with the city.
        setDeviceLocation(55.80, 49.10);
        SplashScreenActivity host = launch(SplashScreenActivity.class);
        View view = show(host, new CityDialog());
        assertEquals(host.getString(R.string.city_confirm, "Казань"),
                ((TextView) view.findViewById(R.id.dialogMessageView)).getText().toString());

        view.findViewById(R.id.okTextView).performClick();
        assertEquals("kazan", SharedUtils.getSelectedAgglomeration(app()).getId());
        Intent list = nextStarted(host);
        assertStarted(SectionActivity.class, list);
        assertEquals("Казань", list.getStringExtra("extraTitle"));

        // A fresh splash screen takes the cancel path: the city choice opens and the splash
        // finishes.
        SplashScreenActivity other = launch(SplashScreenActivity.class);
        show(other, new CityDialog()).findViewById(R.id.cancelTextView).performClick();
        Intent choice = nextStarted(other);
        assertStarted(CitySelectionActivity.class, choice);
        assertTrue(other.isFinishing());
    }

    @Test
    public void anotherCityDialogSwitchesOrKeepsTheStoredCity() {
        // The stored city and the device fix differ, so the dialog names both: the stored Москва
        // and Санкт-Петербург.
        selectCity("moscow", "Москва");
        setDeviceLocation(59.93, 30.33);
        SplashScreenActivity host = launch(SplashScreenActivity.class);
        View view = show(host, new CityNotNativeDialog());
        assertEquals(host.getString(R.string.dialog_city_choose, "Москва", "Санкт-Петербург"),
                ((TextView) view.findViewById(R.id.dialogMessageView)).getText().toString());

        // Cancel keeps the stored city moscow and goes on to the section list; OK on a fresh
        // dialog switches the stored id to spb.
        view.findViewById(R.id.cancelTextView).performClick();
        assertEquals("moscow", SharedUtils.getSelectedAgglomeration(app()).getId());
        assertStarted(SectionActivity.class, nextStarted(host));

        SplashScreenActivity again = launch(SplashScreenActivity.class);
        show(again, new CityNotNativeDialog()).findViewById(R.id.okTextView).performClick();
        assertEquals("spb", SharedUtils.getSelectedAgglomeration(app()).getId());
    }

    @Test
    public void cityChoiceStoresTheCheckedCityAndOpensItsList() {
        // The intent carries extraFlag true, the case in which the screen hides its navigation
        // button.
        Intent intent = new Intent(app(), CitySelectionActivity.class).putExtra("extraFlag", true);
        CitySelectionActivity screen = launch(CitySelectionActivity.class, intent);
        ListView list = (ListView) screen.findViewById(R.id.citiesListView);
        // Three cities between the spacers; without a way back, the choice is the only way on.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.navigationButton).getVisibility());

        // Adapter position 3 is Казань; its click area checks it, and the action button confirms,
        // storing kazan and opening its section list.
        View row = list.getAdapter().getView(3, null, list);
        assertEquals("Казань", ((TextView) row.findViewById(R.id.titleView)).getText().toString());
        row.findViewById(R.id.itemClickView).performClick();
        screen.findViewById(R.id.actionButton).performClick();

        assertEquals("kazan", SharedUtils.getSelectedAgglomeration(app()).getId());
        Intent next = nextStarted(screen);
        assertStarted(SectionActivity.class, next);
        assertEquals("Казань", next.getStringExtra("extraTitle"));
    }
}
