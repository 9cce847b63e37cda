/*
 * Tests a place's detail page and the screens, dialogs and outside apps it leads to. They run with
 * native graphics, so text layout, heights and screen positions are real. Before each test, data
 * is synced, Moscow selected and the device placed in the city. open launches ObjectDetailActivity
 * for an id and waits for its content. The static helpers for text, positions, view search and
 * fake app entries are package-visible, so other tests can reuse them. Intents meant for other
 * apps get a registered ResolveInfo first, so the package manager can resolve them.
 */
package ru.elvitra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import ru.elvitra.android.activities.MapNearObjectsActivity;
import ru.elvitra.android.activities.ObjectDetailActivity;
import ru.elvitra.android.activities.ObjectInformationActivity;
import ru.elvitra.android.activities.ObjectsListActivity;
import ru.elvitra.android.activities.ReviewsActivity;
import ru.elvitra.android.activities.SectionActivity;
import ru.elvitra.android.dialogs.AmenitiesDialog;
import ru.elvitra.android.dialogs.AppRaterDialog;
import ru.elvitra.android.dialogs.LocationDisabledDialog;
import ru.elvitra.android.dialogs.LoginDialog;
import ru.elvitra.android.fragments.MapNearObjectsFragment;
import ru.elvitra.android.models.answers.SpecificItem;
import ru.elvitra.android.utils.SharedUtils;

/** J16 to J21 a place's page and what it leads to; J32 to J34 calls, mail and prompts. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaceTest extends AppTestCase {
    /**
     * PLACE is the place most tests open. MALL is a complex, and
     * complexShowsItsPlacesAndTheirListOpensOne expects two child places for it.
     */
    static final String PLACE = "101af0000000000000000000";
    static final String MALL = "122af0000000000000000000";

    @Before
    public void inMoscow() {
        syncData();
        selectCity("moscow", "Москва");
        setDeviceLocation(55.7558, 37.6173);
    }

    static ObjectDetailActivity open(String id) {
        ObjectDetailActivity screen = launch(ObjectDetailActivity.class,
                new Intent(app(), ObjectDetailActivity.class).putExtra("extraData", id).putExtra("extraTitle", "Рестораны"));
        // The page loads asynchronously and shows contentLayout once it has data. A further second
        // of looper time lets work posted after the load, such as dialogs and layout, finish
        // before the assertions.
        waitFor(() -> screen.findViewById(R.id.contentLayout).getVisibility() == View.VISIBLE);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return screen;
    }

    /**
     * Reads the text of the TextView with this id under root. An id that is missing gives null and
     * the call throws.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(android.app.Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    @Test
    public void placePageShowsThePlaceAndItsButtonsLead() {
        ObjectDetailActivity page = open(PLACE);
        assertEquals("Пельмени и Ко", text(page, R.id.headerDetailTextView));
        assertEquals("ул. Мира, 42", text(page, R.id.addressTextView));
        assertEquals("+7 (495) 101-00-01", text(page, R.id.phoneTextView));
        assertEquals(page.getString(R.string.kitchens, "Русская"), text(page, R.id.kitchensTextView));
        assertEquals("Очень понравилось, вернёмся ещё!", text(page.findViewById(R.id.userReviewLayout), R.id.reviewTextView));
        assertNotNull(((android.widget.ImageView) page.findViewById(R.id.categoryImageView)).getDrawable());
        // The description shows all its lines, its single line break doubled.
        TextView description = (TextView) page.findViewById(R.id.infoTextView);
        assertEquals("Пельмени и Ко — кафе.\n\nХорошее место для встречи с друзьями.", description.getText().toString());
        // Equal layout and view heights mean every laid-out line fits inside the TextView, so none
        // is cut off.
        assertEquals(description.getLayout().getHeight(), description.getHeight());
        // Collapsed, the gallery shows on screen above the name bar, and the bar covers no line.
        View gallery = page.findViewById(R.id.galleryPager);
        View header = page.findViewById(R.id.objectHeaderLayout);
        // Vertical order by top(): the gallery starts on screen and ends at or above the header's
        // top, and the header ends at or above the category line's top.
        assertTrue(top(gallery) >= 0 && top(gallery) + gallery.getHeight() <= top(header)
                && top(header) + header.getHeight() <= top(page.findViewById(R.id.categoryLine)));
        // The name bar is drawn over the background that fades in when the page is scrolled.
        ViewGroup root = (ViewGroup) header.getParent();
        // In a ViewGroup, children are drawn in index order, so a higher index means the header is
        // drawn over the background.
        assertTrue(root.indexOfChild(header) > root.indexOfChild(page.findViewById(R.id.secondaryRootBackground)));

        page.findViewById(R.id.detailInfoLayout).performClick();
        assertStarted(ObjectInformationActivity.class, nextStarted(page));
        page.findViewById(R.id.mapLayout).performClick();
        assertStarted(MapNearObjectsActivity.class, nextStarted(page));
        page.findViewById(R.id.allReviewsTextView).performClick();
        assertStarted(ReviewsActivity.class, nextStarted(page));

        // The call row dials the number.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL), resolve("dialer"));
        // The dial intent is resolved only after a dialer entry is registered. The number reaches
        // the intent as shown, with its brackets and spaces, as the URI's scheme-specific part.
        page.findViewById(R.id.phoneCallLayout).performClick();
        Intent dial = nextStarted(page);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("+7 (495) 101-00-01", dial.getData().getSchemeSpecificPart());

        // An empty id, or one marked as missing, closes the screen.
        ObjectDetailActivity empty = launch(ObjectDetailActivity.class, new Intent(app(), ObjectDetailActivity.class));
        assertTrue(empty.isFinishing());
        ObjectDetailActivity missing = launch(ObjectDetailActivity.class,
                new Intent(app(), ObjectDetailActivity.class).putExtra("extraData", "is_null_id_1"));
        assertTrue(missing.isFinishing());
    }

    /** Twelve short paragraphs, more than 7 lines however wide the screen. */
    static String paragraphs() {
        // Starts with paragraph 1 and appends 2 through 12, each after a newline: twelve lines
        // joined by eleven line breaks. The last paragraph is the tail that assertExpandsOnTap
        // checks.
        StringBuilder text = new StringBuilder("Абзац 1 длинного текста.");
        for (int i = 2; i <= 12; i++) {
            text.append("\nАбзац ").append(i).append(" длинного текста.");
        }
        return text.toString();
    }

    /** A text longer than 7 lines shows 7 lines ending in an ellipsis, and a tap shows it whole. */
    static void assertExpandsOnTap(TextView text, View tap) {
        // The collapsed text must ellipsize on its seventh line. After the tap, one second of
        // looper time lets the view re-layout. Then the text must end with the twelfth paragraph,
        // and its height must match its layout, so nothing is clipped.
        assertEquals(7, text.getLineCount());
        assertTrue(text.getText().toString().endsWith("\u2026"));
        tap.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(text.getText().toString().endsWith("Абзац 12 длинного текста."));
        assertEquals(text.getLayout().getHeight(), text.getHeight());
    }

    @Test
    public void aLongDescriptionShowsSevenLinesAndGrowsOnATap() {
        // The place's description in the server data is replaced before open, so the page loads
        // the twelve-paragraph text.
        FilterTest.place(PLACE).addProperty("description", paragraphs());
        TextView description = (TextView) open(PLACE).findViewById(R.id.infoTextView);
        // The description view is its own tap target.
        assertExpandsOnTap(description, description);
    }

    @Test
    public void informationListsLabelsHoursAndContactsAndALabelFiltersTheList() {
        // Gives the first server place a second metro station with its own line colour and makes
        // its third contact a secure site. A browser entry is registered so the site's VIEW intent
        // resolves.
        com.google.gson.JsonObject second = new com.google.gson.JsonObject();
        second.addProperty("name", "Театральная");
        second.addProperty("color", "#1E88E5");
        server.places.get(0).getAsJsonObject().getAsJsonArray("metroStations").add(second);
        server.places.get(0).getAsJsonObject().getAsJsonArray("contacts").get(2).getAsJsonObject().addProperty("contact", "https://localhost/site/101");
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW), resolve("browser"));
        ObjectDetailActivity page = open(PLACE);
        page.findViewById(R.id.detailInfoLayout).performClick();
        ObjectInformationActivity info = launch(ObjectInformationActivity.class, nextStarted(page));
        // The information screen fills its labels asynchronously. Seeing the kitchen label means
        // the data has arrived.
        waitFor(() -> texts(info.findViewById(R.id.kitchensLayout)).contains("Русская"));
        // Each station has the colour of its line.
        assertEquals(0xFFE53935, metroColor(findText(info.getWindow().getDecorView(), "Охотный Ряд")));
        assertEquals(0xFF1E88E5, metroColor(findText(info.getWindow().getDecorView(), "Театральная")));
        List<String> shown = texts(info.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Кафе") && shown.contains("place101@localhost")
                && shown.contains(info.getString(R.string.day_of_week_monday)));
        // Each day stands beside its hours.
        assertEquals(top(((ViewGroup) info.findViewById(R.id.fragmentWorkingTimeTextLayout)).getChildAt(6)),
                top(((ViewGroup) info.findViewById(R.id.fragmentWorkingTimeLayout)).getChildAt(6)));

        // Each layout pass leaves the labels as they are.
        LinearLayout kitchens = (LinearLayout) info.findViewById(R.id.kitchensLayout);
        // Five rounds of requestLayout, each followed by idling, must leave the label count
        // unchanged, so the labels are not added again on each layout pass.
        int labels = texts(kitchens).size();
        for (int i = 0; i < 5; i++) {
            kitchens.requestLayout();
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertEquals(labels, texts(kitchens).size());

        // Tapping a category label opens SectionActivity, filtered by a SpecificItem with that
        // category's name.
        findText(info.findViewById(R.id.categoriesLayout), "Кафе").performClick();
        Intent list = nextStarted(info);
        assertStarted(SectionActivity.class, list);
        assertEquals("Кафе", ((SpecificItem) list.getSerializableExtra("extraSelectedFilter")).getName());

        // A secure site opens as it is.
        info.findViewById(R.id.browserButton).performClick();
        // The https address reaches the intent data unchanged.
        assertEquals("https://localhost/site/101", nextStarted(info).getDataString());

        // findText returns the TextView, and clickable climbs to the nearest clickable ancestor,
        // which holds the listener. Mail goes through a chooser, whose wrapped intent carries the
        // address as its first EXTRA_EMAIL entry.
        clickable(findText(info.getWindow().getDecorView(), "place101@localhost")).performClick();
        Intent mail = nextStarted(info);
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        assertEquals("place101@localhost", ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /**
     * getCompoundDrawables returns left, top, right and bottom, so index 2 is the drawable after
     * the station's text. The cast expects a GradientDrawable, and its default colour is returned.
     */
    private static int metroColor(View station) {
        return ((android.graphics.drawable.GradientDrawable) ((TextView) station).getCompoundDrawables()[2]).getColor().getDefaultColor();
    }

    static int top(View view) {
        int[] location = new int[2];
        // getLocationOnScreen fills in x then y, and index 1, the top edge on screen, is what the
        // position checks compare.
        view.getLocationOnScreen(location);
        return location[1];
    }

    static View clickable(View view) {
        // The start view counts if it is clickable itself. Otherwise parents are climbed until one
        // is clickable.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }

    static View findText(View root, String text) {
        // Searches depth-first, checking each node before its children, and returns the first
        // TextView whose text equals the string, or null. contentEquals compares the characters,
        // so styled text matches too.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void bookmarkAsksToSignInThenAddsAndRemovesOnTheServer() throws Exception {
        ObjectDetailActivity page = open(PLACE);
        // With no user signed in, the button shows LoginDialog. Idling the looper runs the
        // fragment transaction so the dialog can be found by its tag.
        page.findViewById(R.id.bookmarksButton).performClick();
        shadowOf(page.getMainLooper()).idle();
        assertNotNull(page.getSupportFragmentManager().findFragmentByTag("tagLoginDialog"));
        assertTrue(page.getSupportFragmentManager().findFragmentByTag("tagLoginDialog") instanceof LoginDialog);

        // A new page is opened after signIn because the first one was built while signed out. Each
        // tap must flip the button's label once the server answers.
        signIn("boris@example.org", "secret2");
        ObjectDetailActivity signedIn = open(PLACE);
        signedIn.findViewById(R.id.bookmarksButton).performClick();
        waitFor(() -> signedIn.getString(R.string.action_already_bookmark).equals(text(signedIn, R.id.bookmarksTextView)));
        // The server record of user "u2" must list the place after adding, and drop it after the
        // second tap.
        JsonArray bookmarks = FilterTest.user("u2").getAsJsonArray("bookmarks");
        assertTrue(bookmarks.toString().contains(PLACE));

        signedIn.findViewById(R.id.bookmarksButton).performClick();
        waitFor(() -> signedIn.getString(R.string.action_add_bookmark).equals(text(signedIn, R.id.bookmarksTextView)));
        assertFalse(FilterTest.user("u2").getAsJsonArray("bookmarks").toString().contains(PLACE));
    }

    @Test
    public void amenitiesDialogListsThePlacesAmenitiesAndOneFiltersTheList() {
        ObjectDetailActivity page = open(PLACE);
        // The dialog must list three amenities. Tapping the first opens SectionActivity filtered
        // by that amenity and passes the place id as "extraObjectId". The opened list must show
        // more than one item.
        page.findViewById(R.id.amenitiesLayout).performClick();
        shadowOf(page.getMainLooper()).idle();
        AmenitiesDialog dialog = (AmenitiesDialog) page.getSupportFragmentManager().findFragmentByTag("tagAmenitiesDialog");
        ListView rows = (ListView) dialog.getView().findViewById(R.id.amenitiesListView);
        assertEquals(3, rows.getAdapter().getCount());
        View first = rows.getAdapter().getView(0, null, rows);
        String name = text(first, R.id.titleTextView);
        first.performClick();
        Intent list = nextStarted(page);
        assertStarted(SectionActivity.class, list);
        assertEquals(name, ((SpecificItem) list.getSerializableExtra("extraSelectedFilter")).getName());
        assertEquals(PLACE, list.getStringExtra("extraObjectId"));
        assertTrue(SectionTest.adapter(SectionTest.open(list), 0).getCount() > 1);

        // The dialog comes back with its list when the page is made again.
        org.robolectric.android.controller.ActivityController<ObjectDetailActivity> again = started(ObjectDetailActivity.class, page.getIntent());
        // started returns a controller, so the same page can later be recreated, which launch does
        // not allow.
        waitFor(() -> again.get().findViewById(R.id.contentLayout).getVisibility() == View.VISIBLE);
        again.get().findViewById(R.id.amenitiesLayout).performClick();
        shadowOf(again.get().getMainLooper()).idle();
        // Recreating destroys and rebuilds the activity. The dialog is then found again by its tag
        // and must still show three rows, so its list survives the rebuild.
        again.recreate();
        shadowOf(again.get().getMainLooper()).idle();
        AmenitiesDialog restored = (AmenitiesDialog) again.get().getSupportFragmentManager().findFragmentByTag("tagAmenitiesDialog");
        assertEquals(3, ((ListView) restored.getView().findViewById(R.id.amenitiesListView)).getAdapter().getCount());
    }

    @Test
    public void neighboursMapShowsThePlaceAndItsNeighboursAndRoutes() {
        ObjectDetailActivity page = open(PLACE);
        page.findViewById(R.id.mapLayout).performClick();
        MapNearObjectsActivity map = launch(MapNearObjectsActivity.class, nextStarted(page));
        // The near-objects fragment is the activity's first fragment, and the map is its child
        // fragment under mapNearFragment.
        MapNearObjectsFragment fragment = (MapNearObjectsFragment) map.getSupportFragmentManager().getFragments().get(0);
        ru.elvitra.android.fragments.MapOriginFragment mapFragment = (ru.elvitra.android.fragments.MapOriginFragment)
                fragment.getChildFragmentManager().findFragmentById(R.id.mapNearFragment);
        // The place and its nine nearest neighbours; the three at the mall also share one marker.
        waitFor(() -> mapFragment.markersList.stream().filter(marker -> !marker.startsWith("collision_")).count() == 10);
        assertTrue(mapFragment.markers.containsKey(PLACE));

        // A maps app registered for geo URIs lets the route intent resolve. Only its scheme is
        // checked.
        shadowOf(map.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("geo:0,0")), resolve("maps"));
        map.findViewById(R.id.buildRouteButton).performClick();
        Intent route = nextStarted(map);
        assertEquals("geo", route.getData().getScheme());
    }

    static ResolveInfo resolve(String name) {
        // Builds a fake app entry named after name: "dialer" gives package org.dialer, activity
        // org.dialer.Main and the label "dialer". Both activityInfo and its applicationInfo get
        // the package.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org." + name;
        info.activityInfo.name = "org." + name + ".Main";
        info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = "org." + name;
        info.nonLocalizedLabel = name;
        return info;
    }

    @Test
    public void shareListsTheTargetsAndOneGetsThePlacesText() {
        // Two plain-text SEND targets are registered, so the share dialog must list two rows.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), resolve("mail"));
        // A target's label may be styled text.
        ResolveInfo styled = resolve("chat");
        // The second target's label is a SpannableString, so the dialog must show labels that are
        // not plain strings.
        styled.nonLocalizedLabel = new android.text.SpannableString("chat");
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), styled);
        ObjectDetailActivity page = open(PLACE);
        page.findViewById(R.id.actionButton).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView targets = (ListView) dialog.findViewById(android.R.id.list);
        assertEquals(2, targets.getAdapter().getCount());
        targets.getAdapter().getView(0, null, targets).performClick();
        Intent shared = nextStarted(page);
        // The shared text starts with the name, address and phone, one per line. The phone has a
        // different form from the page's, without brackets.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("Пельмени и Ко\nул. Мира, 42\n+7 495 101-00-01"));
    }

    @Test
    public void complexShowsItsPlacesAndTheirListOpensOne() {
        ObjectDetailActivity mall = open(MALL);
        // The complex page shows its children block. detailObject is read from the activity
        // through SectionTest.field to get the children the page holds, and two are expected.
        assertEquals(View.VISIBLE, mall.findViewById(R.id.childrensLayout).getVisibility());
        ru.elvitra.android.models.answers.DetailObject detail =
                (ru.elvitra.android.models.answers.DetailObject) SectionTest.field(mall, "detailObject");
        assertEquals(2, detail.getComplex().getChildrens().size());
        // A card of the complex holds its rating ring at full size under the title and category.
        View rating = findText(mall.findViewById(R.id.childrensView), detail.getComplex().getChildrens().get(0).getRating());
        // The rating text of the first child card is found, and the first child of its parent is
        // the ring, whose height must equal ring_big_size.
        assertEquals(mall.getResources().getDimensionPixelSize(R.dimen.ring_big_size), ((ViewGroup) rating.getParent()).getChildAt(0).getHeight());

        ObjectsListActivity list = launch(ObjectsListActivity.class, new Intent(app(), ObjectsListActivity.class)
                .putExtra("extraArray", detail.getComplex().getChildrens()));
        // The children are passed as "extraArray". A positive scroll view height shows the list
        // was laid out, and tapping the first child's name opens its page with its id.
        assertTrue(list.findViewById(R.id.objectsScrollView).getHeight() > 0);
        clickable(findText(list.findViewById(R.id.objectsView), detail.getComplex().getChildrens().get(0).getName())).performClick();
        Intent opened = nextStarted(list);
        assertStarted(ObjectDetailActivity.class, opened);
        assertEquals(detail.getComplex().getChildrens().get(0).getId(), opened.getStringExtra("extraData"));

        // A place of the mall leads back to it.
        ObjectDetailActivity child1 = open(detail.getComplex().getChildrens().get(0).getId());
        // A child's page shows the parent block with the complex's name.
        assertEquals(View.VISIBLE, child1.findViewById(R.id.parentLayout).getVisibility());
        assertEquals("ТЦ Галерея", text(child1, R.id.parentNameView));
    }

    @Test
    public void rateDialogComesWhenDueAndItsAnswersBlockOrPostponeIt() {
        android.content.SharedPreferences preferences = app().getSharedPreferences("ElviTraSharedPreferences", Context.MODE_PRIVATE);
        // Start time three days back (3 × 24 × 3600 × 1000 = 259,200,000 ms) and a start count of
        // 6 make isNeedShowAppRater true. Pressing Later turns it false.
        preferences.edit().putLong("appStartedTime", System.currentTimeMillis() - 3 * 24 * 3600 * 1000L).putLong("appStartedCount", 6).commit();
        assertTrue(SharedUtils.isNeedShowAppRater(app()));
        ObjectDetailActivity page = open(PLACE);
        AppRaterDialog rater = (AppRaterDialog) page.getSupportFragmentManager().findFragmentByTag("tagAppRaterDialog");
        // The dialog was added when the page opened, so it is found by its tag without waiting.
        rater.getView().findViewById(R.id.appRaterLater).performClick();
        assertFalse(SharedUtils.isNeedShowAppRater(app()));

        preferences.edit().putLong("appStartedTime", System.currentTimeMillis() - 3 * 24 * 3600 * 1000L).putLong("appStartedCount", 6).commit();
        ObjectDetailActivity again = open(PLACE);
        ((AppRaterDialog) again.getSupportFragmentManager().findFragmentByTag("tagAppRaterDialog"))
                .getView().findViewById(R.id.appRaterStar5).performClick();
        // Five stars start a chooser that wraps an intent with a market URI.
        Intent store = nextStarted(again).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("market", store.getData().getScheme());
        // After a rating, even a start count of 60 does not make the dialog due again.
        preferences.edit().putLong("appStartedCount", 60).commit();
        assertFalse(SharedUtils.isNeedShowAppRater(app()));
    }

    @Test
    public void locationOffPromptShowsOnceAndOpensTheSettings() {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // Every provider is turned off so that opening the list shows LocationDisabledDialog. A
        // settings entry is registered so the prompt's intent resolves.
        for (String provider : manager.getAllProviders()) {
            shadowOf(manager).setProviderEnabled(provider, false);
        }
        SectionActivity list = SectionTest.open(new Intent(app(), SectionActivity.class));
        LocationDisabledDialog prompt = (LocationDisabledDialog) list.getSupportFragmentManager().findFragmentByTag("tagLocationDialog");
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), resolve("settings"));
        prompt.getView().findViewById(R.id.settingsTextView).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted(list).getAction());

        // A second list opened later finds no prompt, so it is shown once.
        SectionActivity second = SectionTest.open(new Intent(app(), SectionActivity.class));
        assertEquals(null, second.getSupportFragmentManager().findFragmentByTag("tagLocationDialog"));
    }
}
