/*
 * Tests the side drawer of SectionActivity. openList syncs data, selects Moscow and launches a
 * category list. click presses one drawer view, runs the main looper for two seconds and returns
 * the intent the screen asked to start, or null. The tests check which activity each item starts
 * and what extras it passes, the header of a signed-in user, and the tutorial entry.
 */
package ru.elvitra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import ru.elvitra.android.activities.CitySelectionActivity;
import ru.elvitra.android.activities.GuidesActivity;
import ru.elvitra.android.activities.LoginActivity;
import ru.elvitra.android.activities.ProfileActivity;
import ru.elvitra.android.activities.SectionActivity;
import ru.elvitra.android.activities.WelcomeScreenActivity;
import ru.elvitra.android.utils.Constants;

/** J7 the side menu of every screen. */
public class MenuTest extends AppTestCase {

    private SectionActivity openList() {
        syncData();
        selectCity("moscow", "Москва");
        // The list is launched with category 1 and no "extraSection", so the items have no section
        // of the screen to pass on.
        return launch(SectionActivity.class, new Intent(app(), SectionActivity.class).putExtra("extraCategory", 1));
    }

    private static Intent click(SectionActivity screen, int id) {
        screen.findViewById(id).performClick();
        // A drawer click may post its navigation to the main looper with a delay. Idling two
        // seconds runs that work, so nextStarted sees the intent.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return nextStarted(screen);
    }

    @Test
    public void itemsOpenTheirScreens() {
        SectionActivity screen = openList();
        assertEquals("Москва", ((TextView) screen.findViewById(R.id.menuCityValueView)).getText().toString());

        // Besides the activity, the restaurants item must pass the restaurant section constant and
        // its menu title as extras.
        Intent restaurants = click(screen, R.id.menuRestaurantsView);
        assertStarted(SectionActivity.class, restaurants);
        assertEquals(Constants.MENU_SECTION_RESTAURANT, restaurants.getStringExtra("extraSection"));
        assertEquals(screen.getString(R.string.menu_restaurants), restaurants.getStringExtra("extraTitle"));

        Intent near = click(screen, R.id.menuNearView);
        assertStarted(SectionActivity.class, near);
        // Near, opened from a screen without a section, carries no section.
        assertEquals(null, near.getStringExtra("extraSection"));

        assertStarted(GuidesActivity.class, click(screen, R.id.menuGuideView));
        assertStarted(CitySelectionActivity.class, click(screen, R.id.menuCityView));
        assertStarted(LoginActivity.class, click(screen, R.id.enterLayout));

        // An item after Near takes the screen's section again; an item with no screen does nothing.
        SectionActivity restaurantsList = launch(SectionActivity.class, new Intent(app(), SectionActivity.class)
                .putExtra("extraCategory", 3).putExtra("extraSection", Constants.MENU_SECTION_RESTAURANT));
        // On a list opened with the restaurant section, Near is pressed first. The guide item
        // afterwards must still pass that section, so Near does not wipe out the section the
        // screen was opened with.
        click(restaurantsList, R.id.menuNearView);
        assertEquals(Constants.MENU_SECTION_RESTAURANT, click(restaurantsList, R.id.menuGuideView).getStringExtra("extraSection"));
        // The favourites handler is called directly with the city view as its argument. The next
        // lines expect no intent and no finishing after it.
        restaurantsList.onClickMenuFavorites(restaurantsList.findViewById(R.id.menuCityView));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(null, nextStarted(restaurantsList));
        assertTrue(!restaurantsList.isFinishing());
    }

    @Test
    public void headerShowsTheSignedInUserAndOpensTheProfile() throws Exception {
        // signIn runs before openList so the drawer header is built for a signed-in user. The user
        // block shows, the enter row is gone, and the profile row starts ProfileActivity.
        signIn("anna@example.org", "secret1");
        SectionActivity screen = openList();

        assertEquals(View.VISIBLE, screen.findViewById(R.id.userInfoLayout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.enterLayout).getVisibility());
        assertEquals("Анна Петрова", ((TextView) screen.findViewById(R.id.nameTextView)).getText().toString());
        assertStarted(ProfileActivity.class, click(screen, R.id.profileLayout));
    }

    @Test
    public void tutorialOpensTheTourThatOnlyCloses() {
        SectionActivity screen = openList();
        // The tutorial row is found by its text among all drawer views, and the last match wins.
        // If no view has that text, tutorial stays null and the click throws a
        // NullPointerException.
        View tutorial = null;
        for (View view : allViews(screen)) {
            if (view instanceof TextView && "Обучение".contentEquals(((TextView) view).getText())) {
                tutorial = view;
            }
        }
        tutorial.performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent tour = nextStarted(screen);
        assertStarted(WelcomeScreenActivity.class, tour);
        // The tour must be started with "extraFlag" set to true.
        assertTrue(tour.getBooleanExtra("extraFlag", false));
    }

    private static java.util.List<View> allViews(SectionActivity screen) {
        java.util.List<View> all = new java.util.ArrayList<>();
        // Gathers every view under the left drawer through SectionTest.collectViews, so views
        // nested at any depth are searched.
        SectionTest.collectViews(screen.findViewById(R.id.left_drawer), all);
        return all;
    }
}
