/*
 * Robolectric tests of the account flows: the login screen's buttons, sign-in with wrong and right
 * credentials, password recovery, registration, social sign-in through a web view, one's own and
 * another user's profile, logout with and without a network, and the prompt after the server drops
 * a session. Each test first syncs data and selects a city. It checks both the user stored through
 * SharedUtils and the sessions map of the test server held in server. Asynchronous results are
 * awaited with waitFor, and dialogs are reached through their fragment tags, often after idling
 * the main looper.
 */
package ru.elvitra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ru.elvitra.android.activities.LoginActivity;
import ru.elvitra.android.activities.ObjectDetailActivity;
import ru.elvitra.android.activities.ProfileActivity;
import ru.elvitra.android.activities.ProfileBrowserActivity;
import ru.elvitra.android.activities.RegistrationActivity;
import ru.elvitra.android.activities.SignInActivity;
import ru.elvitra.android.dialogs.ErrorDialog;
import ru.elvitra.android.dialogs.ForgotPasswordDialog;
import ru.elvitra.android.dialogs.LoginDialog;
import ru.elvitra.android.dialogs.LogoutDialog;
import ru.elvitra.android.models.User;
import ru.elvitra.android.utils.SharedUtils;

/** J29 profile, J30 login, sign-in, recovery, registration and social sign-in, J31 logout, J35 the login prompt. */
public class AccountTest extends AppTestCase {

    @Before
    public void inMoscow() {
        syncData();
        selectCity("moscow", "Москва");
    }

    static String dialogMessage(FragmentActivity screen) {
        // Waits for the error dialog, reads its message, then dismisses it and idles the looper so
        // the dismissal completes before the caller's next step.
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("errorDialogTag") != null);
        ErrorDialog dialog = (ErrorDialog) screen.getSupportFragmentManager().findFragmentByTag("errorDialogTag");
        String message = PlaceTest.text(dialog.getView(), R.id.dialogMessageView);
        dialog.dismiss();
        shadowOf(screen.getMainLooper()).idle();
        return message;
    }

    @Test
    public void loginScreenOpensItsWaysAndClosesOnSuccess() {
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.signInButton).performClick();
        // Each click is checked against the next started intent, so the assertions follow the
        // order of the clicks.
        assertStarted(SignInActivity.class, nextStarted(login));
        assertEquals(login.getString(R.string.registration), PlaceTest.text(login, R.id.registrationButton));
        login.findViewById(R.id.registrationButton).performClick();
        assertStarted(RegistrationActivity.class, nextStarted(login));
        login.findViewById(R.id.socialVKButton).performClick();
        Intent social = nextStarted(login);
        assertStarted(ProfileBrowserActivity.class, social);
        // The social button passes extra id 1 to the browser screen, the same id the social
        // sign-in test launches with.
        assertEquals(1, social.getIntExtra("extraId", 0));

        // A RESULT_OK coming back from the browser screen must finish the login screen.
        shadowOf(login).receiveResult(social, Activity.RESULT_OK, new Intent());
        assertTrue(login.isFinishing());
    }

    private static SignInActivity signInWith(String email, String password) {
        // Fills both fields and submits without waiting. Callers then wait on either a dialog or
        // the screen finishing.
        SignInActivity screen = launch(SignInActivity.class);
        ((EditText) screen.findViewById(R.id.emailEditView)).setText(email);
        ((EditText) screen.findViewById(R.id.passwordEditView)).setText(password);
        screen.findViewById(R.id.actionButton).performClick();
        return screen;
    }

    @Test
    public void signInStoresTheUserOrShowsTheError() throws Exception {
        SignInActivity wrong = signInWith("anna@example.org", "wrong");
        // A wrong password must show error_wrong_input and store no user.
        assertEquals(wrong.getString(R.string.error_wrong_input), dialogMessage(wrong));
        assertNull(SharedUtils.getUser(app()));
        // A token the server no longer knows brings no user to store.
        ru.elvitra.android.utils.HttpUtils.queryGetUser(new org.apache.http.impl.client.DefaultHttpClient(), 200, app(), "expired");
        assertNull(SharedUtils.getUser(app()));

        SignInActivity right = signInWith("anna@example.org", "secret1");
        // The screen finishes with RESULT_OK once the request completes. The stored user must then
        // hold the server's profile, the shared test place as a bookmark, and a token present in
        // the server's sessions.
        waitFor(right::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(right).getResultCode());
        User user = SharedUtils.getUser(app());
        assertEquals("Анна Петрова", user.getName());
        assertEquals("anna@example.org", user.getEmail());
        assertTrue(user.getBookmarks().contains(PlaceTest.PLACE));
        assertTrue(server.sessions.containsKey(user.getToken()));
    }

    @Test
    public void passwordRecoveryKnowsTheStoredAddresses() {
        SignInActivity screen = launch(SignInActivity.class);
        // One unknown address and one known address, each through a freshly opened dialog.
        for (String email : new String[]{"nobody@example.org", "vera@example.org"}) {
            screen.findViewById(R.id.forgotPasswordButton).performClick();
            shadowOf(screen.getMainLooper()).idle();
            ForgotPasswordDialog dialog = null;
            // The dialog is found by type among the attached fragments. The loop keeps the last
            // match.
            for (android.support.v4.app.Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof ForgotPasswordDialog) {
                    dialog = (ForgotPasswordDialog) fragment;
                }
            }
            ((EditText) dialog.getView().findViewById(R.id.emailEditView)).setText(email);
            dialog.getView().findViewById(R.id.recoveryTextView).performClick();
            // The unknown address must show error_no_email, and the known one the recovery toast.
            if (email.startsWith("nobody")) {
                assertEquals(screen.getString(R.string.error_no_email), dialogMessage(screen));
            } else {
                waitFor(() -> screen.getString(R.string.toast_recovery_complete).equals(ShadowToast.getTextOfLatestToast()));
            }
        }
    }

    @Test
    public void registrationStoresTheUserSignsInAndListsTheServersErrors() {
        RegistrationActivity taken = launch(RegistrationActivity.class);
        ((EditText) taken.findViewById(R.id.userEditView)).setText("Аня");
        ((EditText) taken.findViewById(R.id.emailEditView)).setText("anna@example.org");
        ((EditText) taken.findViewById(R.id.passwordEditView)).setText("123");
        taken.findViewById(R.id.actionButton).performClick();
        // Both server errors must appear in one message, joined by a newline in this order.
        assertEquals(taken.getString(R.string.emailTaken) + "\n" + taken.getString(R.string.passwordShort), dialogMessage(taken));

        taken.findViewById(R.id.registrationTextView).performClick();
        // The started intent wraps another intent in EXTRA_INTENT, whose data must be the
        // terms_url string.
        Intent terms = nextStarted(taken).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(taken.getString(R.string.terms_url), terms.getDataString());

        RegistrationActivity fresh = launch(RegistrationActivity.class);
        ((EditText) fresh.findViewById(R.id.userEditView)).setText("Глеб");
        ((EditText) fresh.findViewById(R.id.emailEditView)).setText("gleb@example.org");
        ((EditText) fresh.findViewById(R.id.passwordEditView)).setText("secret4");
        fresh.findViewById(R.id.actionButton).performClick();
        waitFor(fresh::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(fresh).getResultCode());
        // The stored user is awaited separately rather than assumed at finish. The server's own
        // record for that id is then checked through FilterTest.user.
        waitFor(() -> SharedUtils.getUser(app()) != null);
        assertEquals("Глеб", SharedUtils.getUser(app()).getName());
        assertEquals("Глеб", FilterTest.user(SharedUtils.getUser(app()).getId()).get("name").getAsString());
    }

    @Test
    public void socialSignInFollowsTheServicesPagesToTheCallback() throws Exception {
        ProfileBrowserActivity browser = launch(ProfileBrowserActivity.class,
                new Intent(app(), ProfileBrowserActivity.class).putExtra("extraId", 1));
        WebView web = (WebView) browser.findViewById(R.id.webView);
        String start = shadowOf(web).getLastLoadedUrl();

        // The web view follows the service's redirect to its page, then the user allows access.
        HttpURLConnection connection = (HttpURLConnection) new URL(start).openConnection();
        // Redirects are read by hand: the Location header is the service page that the web view is
        // then sent to.
        connection.setInstanceFollowRedirects(false);
        String page = connection.getHeaderField("Location");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page);
        String html = new String(((HttpURLConnection) new URL(page).openConnection()).getInputStream().readAllBytes(), "UTF-8");
        // Takes an href value from the page as the allow link. The leading greedy .* makes it the
        // last href in the page.
        String allow = html.replaceAll("(?s).*href=\"([^\"]*)\".*", "$1");
        // The screen's client must intercept the allow link, returning true. The screen then
        // finishes with RESULT_OK and the user is stored.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, allow));

        waitFor(browser::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        assertEquals("Пользователь ВКонтакте", SharedUtils.getUser(app()).getName());

        // A refused access ends in the error.
        ProfileBrowserActivity refused = launch(ProfileBrowserActivity.class,
                new Intent(app(), ProfileBrowserActivity.class).putExtra("extraId", 2));
        WebView refusedWeb = (WebView) refused.findViewById(R.id.webView);
        // The refused path reuses the page address with the service name swapped, then hits that
        // service's callback with a denied code. This must show error_no_access.
        shadowOf(refusedWeb).getWebViewClient().shouldOverrideUrlLoading(refusedWeb, page.replace("vk", "facebook"));
        shadowOf(refusedWeb).getWebViewClient().shouldOverrideUrlLoading(refusedWeb,
                "http://localhost:18080/api/auth/facebook/callback?code=denied");
        assertEquals(refused.getString(R.string.error_no_access), dialogMessage(refused));
    }

    private static ProfileActivity profile(Intent intent) {
        ProfileActivity screen = launch(ProfileActivity.class, intent);
        // Profile screens load asynchronously, and a non-empty name view marks the end of the
        // load.
        waitFor(() -> PlaceTest.text(screen, R.id.profileNameTextView).length() > 0);
        return screen;
    }

    @Test
    public void ownProfileShowsBookmarksAndReviewsAndOthersOpenById() throws Exception {
        signIn("anna@example.org", "secret1");
        ProfileActivity own = profile(new Intent(app(), ProfileActivity.class));
        assertEquals("Анна Петрова", PlaceTest.text(own, R.id.profileNameTextView));
        assertEquals(View.VISIBLE, own.findViewById(R.id.actionLogoutButton).getVisibility());
        // The pages view must be laid out with a non-zero height.
        assertTrue(own.findViewById(R.id.profilePagesView).getHeight() > 0);
        ListView bookmarks = (ListView) own.findViewById(R.id.bookmarksView);
        waitFor(() -> bookmarks.getAdapter() != null && bookmarks.getAdapter().getCount() == 1);
        ListView reviews = (ListView) own.findViewById(R.id.reviewsView);
        waitFor(() -> reviews.getAdapter() != null && reviews.getAdapter().getCount() > 0);
        // The row for the last review must show more than one text.
        assertTrue(texts(reviews.getAdapter().getView(reviews.getAdapter().getCount() - 1, null, reviews)).size() > 1);
        // A refresh lists the reviews again from their first page.
        android.support.v4.app.Fragment fragment = own.getSupportFragmentManager().findFragmentById(R.id.profileFragment);
        // The adapter is read through SectionTest.field so its identity and count can be compared
        // across the refresh.
        Object listed = SectionTest.field(fragment, "reviewAdapter");
        int count = ((android.widget.Adapter) listed).getCount();
        // The refresh broadcast followed by onResume must put a new adapter in place, holding the
        // same count as before.
        app().sendBroadcast(new Intent("actionRefreshProfile"));
        shadowOf(own.getMainLooper()).idle();
        fragment.onResume();
        waitFor(() -> SectionTest.field(fragment, "reviewAdapter") != listed
                && ((android.widget.Adapter) SectionTest.field(fragment, "reviewAdapter")).getCount() == count);

        View bookmark = bookmarks.getAdapter().getView(0, null, bookmarks);
        bookmark.performClick();
        Intent place = nextStarted(own);
        assertStarted(ObjectDetailActivity.class, place);
        assertEquals(PlaceTest.PLACE, place.getStringExtra("extraData"));

        // Opening by extraId shows another user, with the logout button hidden.
        ProfileActivity other = profile(new Intent(app(), ProfileActivity.class).putExtra("extraId", "u2"));
        assertEquals("Борис Иванов", PlaceTest.text(other, R.id.profileNameTextView));
        assertEquals(View.GONE, other.findViewById(R.id.actionLogoutButton).getVisibility());

        // Another user's profile that can't be had closes its waiting dialog and says why.
        server.stop();
        server = null;
        // With the server stopped and the field cleared, the profile must toast error_no_internet
        // and leave no loading dialog behind.
        ProfileActivity offline = launch(ProfileActivity.class, new Intent(app(), ProfileActivity.class).putExtra("extraId", "u2"));
        waitFor(() -> offline.getString(R.string.error_no_internet).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(offline.getMainLooper()).idle();
        assertNull(offline.getSupportFragmentManager().findFragmentByTag("loadingDialogTag"));
    }

    @Test
    public void logoutEndsTheSessionAndOfflineItTellsSo() throws Exception {
        User user = signIn("anna@example.org", "secret1");
        ProfileActivity own = profile(new Intent(app(), ProfileActivity.class));
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network, logout must show error_no_internet and keep the stored user.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        own.findViewById(R.id.actionLogoutButton).performClick();
        shadowOf(own.getMainLooper()).idle();
        ((LogoutDialog) own.getSupportFragmentManager().findFragmentByTag("tagLogoutDialog")).getView()
                .findViewById(R.id.logoutTextView).performClick();
        assertEquals(own.getString(R.string.error_no_internet), dialogMessage(own));
        assertNotNull(SharedUtils.getUser(app()));

        // After a connected Wi-Fi network is restored, the second logout must clear the user, show
        // the success toast and remove the session on the server.
        shadowOf(connectivity).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        own.findViewById(R.id.actionLogoutButton).performClick();
        shadowOf(own.getMainLooper()).idle();
        ((LogoutDialog) own.getSupportFragmentManager().findFragmentByTag("tagLogoutDialog")).getView()
                .findViewById(R.id.logoutTextView).performClick();
        assertNull(SharedUtils.getUser(app()));
        assertEquals(own.getString(R.string.toast_success_logout), ShadowToast.getTextOfLatestToast());
        // The session removal is awaited, because the server side may finish after the local
        // sign-out and toast.
        waitFor(() -> !server.sessions.containsKey(user.getToken()));
    }

    @Test
    public void anExpiredSessionAsksToSignInAndThePromptOpensTheLogin() throws Exception {
        User user = signIn("anna@example.org", "secret1");
        // Dropping the token on the server makes the profile's next request meet an unknown
        // session.
        server.sessions.remove(user.getToken());
        ProfileActivity own = launch(ProfileActivity.class);
        // The login prompt appears under the loading dialog's tag, so the wait checks the type of
        // the fragment with that tag.
        waitFor(() -> own.getSupportFragmentManager().findFragmentByTag("loadingDialogTag") instanceof LoginDialog);
        assertNull(SharedUtils.getUser(app()));
        LoginDialog prompt = (LoginDialog) own.getSupportFragmentManager().findFragmentByTag("loadingDialogTag");
        assertEquals(own.getString(R.string.error_need_login), PlaceTest.text(prompt.getView(), R.id.dialogMessageView));
        prompt.getView().findViewById(R.id.loginTextView).performClick();
        // Gives the prompt's click two seconds of main-looper time before the started login screen
        // is checked.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertStarted(LoginActivity.class, nextStarted(own));
    }
}
