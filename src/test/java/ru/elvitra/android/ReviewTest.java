/*
 * Drives the review list, the review editor, the photo editor, the gallery and the review upload
 * service under Robolectric, against the stub server held by the base class. Every test starts
 * with data synced and Moscow selected. Reviews are read from the server's review list and edited
 * in AddReviewActivity, which hands them to ReviewUploadService. The tests run that service
 * directly, then check the server's stored reviews and uploads and the last posted notification.
 * Helpers write a JPEG to disk, open the review list once it has rows, read and dismiss the
 * editor's error dialog, and build a signed-in five-star review with one photo path.
 */
package ru.elvitra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import ru.elvitra.android.activities.AddReviewActivity;
import ru.elvitra.android.activities.AddReviewBlankScreen;
import ru.elvitra.android.activities.AddReviewPhotoEditActivity;
import ru.elvitra.android.activities.GalleryActivity;
import ru.elvitra.android.activities.ObjectDetailActivity;
import ru.elvitra.android.activities.ReviewsActivity;
import ru.elvitra.android.dialogs.ChoosePhotoSourceDialog;
import ru.elvitra.android.dialogs.ErrorDialog;
import ru.elvitra.android.dialogs.LoginDialog;
import ru.elvitra.android.models.Review;
import ru.elvitra.android.models.ReviewPhoto;
import ru.elvitra.android.services.ReviewUploadService;
import server.StubServer;

/** J22 to J28: reviews, writing one, its photos and their upload. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReviewTest extends AppTestCase {
    /**
     * The place that most review tests work on, shared with PlaceTest so that both address the
     * same stub place.
     */
    private static final String PLACE = PlaceTest.PLACE;

    /**
     * Runs before every test, so each one begins with synced data and Moscow as the city.
     */
    @Before
    public void inMoscow() {
        syncData();
        selectCity("moscow", "Москва");
    }

    /**
     * Writes a width-by-height JPEG into the app's cache dir under the given name and returns the
     * file; an existing file of that name is overwritten. The two halves differ in colour, so a
     * rotation test can tell which side ended up on top: an 80x40 picture turned right becomes
     * 40x80, with the former left half at the top.
     */
    static File picture(String name, int width, int height) throws Exception {
        File file = new File(app().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The erase fills the whole bitmap first; the clipped draw below then repaints only the
        // left half over it.
        bitmap.eraseColor(0xFF1E88E5);
        // The left half is red, so that a turn shows its way.
        Canvas left = new Canvas(bitmap);
        // Clips to x from 0 to width/2 (0..40 for width 80), so drawColor touches only that half.
        left.clipRect(0, 0, width / 2, height);
        left.drawColor(0xFFE53935);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 of 100; JPEG is lossy, so later pixel checks compare colour channels
            // rather than exact values.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Launches the list and waits for more than two adapter rows; with the single header spacer
     * counted, this means at least two items beyond it.
     */
    private static ReviewsActivity reviews(Intent intent) {
        ReviewsActivity screen = launch(ReviewsActivity.class, intent);
        waitFor(() -> ((ListView) screen.findViewById(R.id.reviewsListView)).getAdapter().getCount() > 2);
        return screen;
    }

    @Test
    public void reviewsShowAuthorsAndTextsAndOnlyTheOwnOneIsEditable() throws Exception {
        // A guest who is not signed in opens the place's reviews.
        ReviewsActivity guest = reviews(new Intent(app(), ReviewsActivity.class).putExtra("extraData", PLACE));
        // A refresh lists the reviews again under the one spacer.
        ListView guestList = (ListView) guest.findViewById(R.id.reviewsListView);
        // The adapter in place before the refresh, kept to notice when a new one is set.
        android.widget.ListAdapter first = guestList.getAdapter();
        // The refresh broadcast makes the screen set a new adapter; the header count then shows
        // the spacer was not added a second time.
        app().sendBroadcast(new Intent("actionRefreshReviews"));
        waitFor(() -> guestList.getAdapter() != first);
        assertEquals(1, guestList.getHeaderViewsCount());
        // Writing a review while signed out opens the login dialog instead of the editor; the
        // looper is idled so the fragment transaction commits before the lookup.
        guest.findViewById(R.id.writeReviewButton).performClick();
        shadowOf(guest.getMainLooper()).idle();
        assertTrue(guest.getSupportFragmentManager().findFragmentByTag("tagLoginDialog") instanceof LoginDialog);
        // A place without reviews says so.
        ReviewsActivity none = launch(ReviewsActivity.class, new Intent(app(), ReviewsActivity.class).putExtra("extraData", "113af0000000000000000000"));
        // For a place with no reviews, the screen's empty layout becomes visible.
        waitFor(() -> none.findViewById(R.id.fragmentEmptyLayout).getVisibility() == View.VISIBLE);

        // Anna's review on this place may still be edited.
        JsonObject own = server.reviews.get(0).getAsJsonObject();
        // The first stub review belongs to user u1, the user who signs in next; this check guards
        // that premise.
        assertEquals("u1", own.get("userId").getAsString());
        // Sets the review's edit timeout from StubServer.now with 3600000 ms, one hour, so that
        // the author may still edit it.
        own.addProperty("editTimeout", StubServer.now(3600000));
        signIn("anna@example.org", "secret1");
        ReviewsActivity screen = reviews(new Intent(app(), ReviewsActivity.class).putExtra("extraData", PLACE));
        ListView list = (ListView) screen.findViewById(R.id.reviewsListView);
        List<String> shown = new ArrayList<>();
        View ownRow = null;
        // Counts rows whose edit icon exists and is visible; only the signed-in author's row may
        // qualify.
        int editable = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each position is bound fresh with a null convertView, so no row view is reused
            // between positions.
            View row = list.getAdapter().getView(i, null, list);
            shown.addAll(texts(row));
            if (row.findViewById(R.id.iconWriteReviewView) != null && row.findViewById(R.id.iconWriteReviewView).getVisibility() == View.VISIBLE) {
                editable++;
                ownRow = row;
            }
        }
        // The author names and the review text are gathered from every row's text views; the
        // assertion message lists everything shown.
        assertTrue(shown.toString(), shown.contains("Анна Петрова") && shown.contains("Борис Иванов") && shown.contains(own.get("review").getAsString()));
        assertEquals(1, editable);
        ownRow.findViewById(R.id.iconWriteReviewView).performClick();
        // The edit icon starts the editor with the place id under extraId.
        Intent edit = nextStarted(screen);
        assertStarted(AddReviewActivity.class, edit);
        assertEquals(PLACE, edit.getStringExtra("extraId"));

        // Emptying the review is refused; a new text is sent as an edit of the same review.
        AddReviewActivity editor = editor(edit);
        EditText text = (EditText) editor.findViewById(R.id.addReviewEditText);
        // An empty text fails the editor's message check and shows error_review_message in the
        // error dialog.
        text.setText("");
        editor.findViewById(R.id.actionButton).performClick();
        assertEquals(editor.getString(R.string.error_review_message), error(editor));
        text.setText("Стало ещё вкуснее, рекомендую всем");
        editor.findViewById(R.id.actionButton).performClick();
        // The send starts the upload service. Running it here makes the stub server apply the edit
        // to the same JSON object held in own, which is then marked changed.
        Intent upload = startedService(ReviewUploadService.class);
        runService(ReviewUploadService.class, upload);
        assertEquals("Стало ещё вкуснее, рекомендую всем", own.get("review").getAsString());
        assertTrue(own.get("changed").getAsBoolean());
    }

    /**
     * Retargets the given intent to AddReviewActivity, so intents captured from other screens or
     * from a notification can launch the editor.
     */
    private static AddReviewActivity editor(Intent intent) {
        return launch(AddReviewActivity.class, intent.setClass(app(), AddReviewActivity.class));
    }

    /**
     * Idles the main looper so the dialog is attached, reads its message, and dismisses it so the
     * next check finds a new one. If no dialog was shown, the lookup yields null and reading its
     * view throws.
     */
    private static String error(AddReviewActivity screen) {
        shadowOf(screen.getMainLooper()).idle();
        ErrorDialog dialog = (ErrorDialog) screen.getSupportFragmentManager().findFragmentByTag("errorDialogTag");
        String message = ((TextView) dialog.getView().findViewById(R.id.dialogMessageView)).getText().toString();
        dialog.dismiss();
        return message;
    }

    @Test
    public void editorChecksTextAndRatingThenSendsAndCloses() throws Exception {
        signIn("vera@example.org", "secret3");
        AddReviewActivity screen = editor(new Intent().putExtra("extraData", PLACE));
        EditText text = (EditText) screen.findViewById(R.id.addReviewEditText);
        // Selecting text hides the header, and the selection's actions stay.
        shadowOf(screen.getMainLooper()).idle();
        // Invokes the selection action-mode callback directly to simulate selecting text; true
        // means the selection's actions are kept.
        assertTrue(text.getCustomSelectionActionModeCallback().onCreateActionMode(null, null));
        assertEquals(View.GONE, screen.findViewById(R.id.headerRootLayout).getVisibility());

        // The message is checked before the rating, so a short text gets the message error even
        // though no rating is chosen yet.
        text.setText("Коротко");
        screen.findViewById(R.id.actionButton).performClick();
        assertEquals(screen.getString(R.string.error_review_message), error(screen));

        text.setText("Очень вкусные пельмени и быстрая подача");
        screen.findViewById(R.id.actionButton).performClick();
        // With a long enough text, the missing rating is the next failure.
        assertEquals(screen.getString(R.string.error_review_rating), error(screen));

        // Choosing four stars lets the send pass. The review handed to the service carries the
        // place id and rating 4, and the editor finishes with RESULT_OK.
        screen.findViewById(R.id.ratingSelector4).performClick();
        screen.findViewById(R.id.actionButton).performClick();
        Intent upload = startedService(ReviewUploadService.class);
        Review review = (Review) upload.getSerializableExtra("extraReview");
        assertEquals(PLACE, review.getId());
        assertEquals(4, review.getRating());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /**
     * Returns the most recently posted notification; with none posted, the index -1 throws.
     */
    private static Notification lastNotification() {
        List<Notification> all = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return all.get(all.size() - 1);
    }

    /** Signs Vera in and writes her five-star review of the place with one photo. */
    private static Review signedInReview(String photo) throws Exception {
        signIn("vera@example.org", "secret3");
        Review review = new Review();
        review.setId(PLACE);
        review.setMessage("Отличные пельмени, придём ещё");
        review.setRating(5);
        List<String> images = new ArrayList<>();
        images.add(photo);
        // The photo path is stored as given and not checked here, which the failure tests below
        // rely on.
        review.setImages(images);
        return review;
    }

    /**
     * Runs the upload service synchronously for one intent carrying the review.
     */
    private static void upload(Review review) {
        runService(ReviewUploadService.class, new Intent(app(), ReviewUploadService.class).putExtra("extraReview", review));
    }

    @Test
    public void uploadSendsThePhotoThenTheReviewAndAFailureReopensTheEditor() throws Exception {
        Review review = signedInReview(picture("dish.jpg", 64, 48).getPath());
        upload(review);

        // The newly created review is the last in the server's list. It belongs to u3, the
        // signed-in user, and its only photo id is among the stored uploads, so the photo was sent
        // before the review.
        JsonObject stored = server.reviews.get(server.reviews.size() - 1).getAsJsonObject();
        assertEquals("u3", stored.get("userId").getAsString());
        assertEquals(5, stored.get("rating").getAsInt());
        assertEquals(1, stored.getAsJsonArray("photos").size());
        assertTrue(server.uploads.containsKey(stored.getAsJsonArray("photos").get(0).getAsString()));
        // A successful upload posts a notification titled review_sended_title.
        assertEquals(app().getString(R.string.review_sended_title), shadowOf(lastNotification()).getContentTitle().toString());
        // Registering a null receiver returns the last matching sticky broadcast, so a non-null
        // result shows the service left a sticky refresh for review lists.
        assertNotNull(app().registerReceiver(null, new android.content.IntentFilter("actionStickyRefreshReviews")));

        // A picture the server can't read: the notification tells why and leads back to the editor.
        File notPicture = new File(app().getCacheDir(), "notes.jpg");
        // Text bytes under a .jpg name, which the server cannot read as a picture.
        java.nio.file.Files.write(notPicture.toPath(), "text".getBytes());
        review.getImages().set(0, notPicture.getPath());
        int before = server.reviews.size();
        upload(review);
        // The review count is unchanged: a failed photo keeps the review from being sent.
        assertEquals(before, server.reviews.size());
        Notification failed = lastNotification();
        // The title is the known-error format filled with the wrong-format message.
        assertEquals(app().getString(R.string.review_error_title_known, app().getString(R.string.review_error_message_wrong_format)),
                shadowOf(failed).getContentTitle().toString());

        // The notification's content intent carries the review back to the editor; the restored
        // text and a fresh send show the review travels whole.
        Intent resend = shadowOf(failed.contentIntent).getSavedIntent();
        AddReviewActivity again = editor(resend);
        assertEquals(review.getMessage(), ((EditText) again.findViewById(R.id.addReviewEditText)).getText().toString());
        again.findViewById(R.id.actionButton).performClick();
        Intent upload = startedService(ReviewUploadService.class);
        assertEquals(PLACE, ((Review) upload.getSerializableExtra("extraReview")).getId());
    }

    @Test
    public void anUploadThatCantSendTheReviewSaysSo() throws Exception {
        // A cache path that was never written, so the photo step fails.
        Review review = signedInReview(new File(app().getCacheDir(), "gone.jpg").getPath());
        int before = server.reviews.size();
        upload(review);
        assertEquals(before, server.reviews.size());
        // This failure has no known reason, so the plain error title is used.
        assertEquals(app().getString(R.string.review_error_title), shadowOf(lastNotification()).getContentTitle().toString());

        // Without the server the review is not sent either.
        review.setImages(new ArrayList<String>());
        // With the stub server stopped and dropped, the service has nothing to reach, even with no
        // photos to send; the same plain title follows.
        server.stop();
        server = null;
        upload(review);
        assertEquals(app().getString(R.string.review_error_title), shadowOf(lastNotification()).getContentTitle().toString());
    }

    @Test
    public void aGuidesBlocksLeadThePlacesReviews() {
        ObjectDetailActivity page = PlaceTest.open("102af0000000000000000000");
        page.findViewById(R.id.guideReviewLayout).findViewById(R.id.reviewTextLayout).performClick();
        Intent intent = nextStarted(page);
        assertStarted(ReviewsActivity.class, intent);
        // The blocks travel whole, as the system writes them.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.recycle();

        // A block's row bound in place of a review's shows its author's description and no date.
        ReviewsActivity screen = reviews(intent);
        ListView list = (ListView) screen.findViewById(R.id.reviewsListView);
        // Row 2 is bound first as a review and gets a date.
        View row = list.getAdapter().getView(2, null, list);
        assertTrue(PlaceTest.text(row, R.id.dateTextView).length() > 0);
        // Row 1 then rebinds the same view as a guide block, so the old date must be cleared and
        // the author's description shown.
        list.getAdapter().getView(1, row, list);
        assertEquals("", PlaceTest.text(row, R.id.dateTextView));
        assertEquals(View.VISIBLE, row.findViewById(R.id.descriptionTextView).getVisibility());
        assertEquals("Гастрокритик", PlaceTest.text(row, R.id.descriptionTextView));
    }

    @Test
    public void photoFromThePlacePageOpensTheEditorWithTheGallery() throws Exception {
        // Follows the path from the place page's add-photo button through the source dialog, the
        // blank screen and the review list to the editor, launching each screen from the intent
        // the previous one started.
        signIn("vera@example.org", "secret3");
        ObjectDetailActivity page = PlaceTest.open(PLACE);
        page.findViewById(R.id.addPhotoButton).performClick();
        shadowOf(page.getMainLooper()).idle();
        ChoosePhotoSourceDialog choose = (ChoosePhotoSourceDialog) page.getSupportFragmentManager().findFragmentByTag("tagDialog");
        choose.getView().findViewById(R.id.addGalleryPhoto).performClick();
        Intent blank = nextStarted(page);
        assertStarted(AddReviewBlankScreen.class, blank);

        AddReviewBlankScreen pass = launch(AddReviewBlankScreen.class, blank);
        Intent list = nextStarted(pass);
        assertStarted(ReviewsActivity.class, list);
        ReviewsActivity reviews = launch(ReviewsActivity.class, list);
        Intent write = nextStarted(reviews);
        assertStarted(AddReviewActivity.class, write);
        // This flag makes the editor open the gallery on its own.
        assertTrue(write.getBooleanExtra("extraChooseFromGallery", false));

        // Started through a controller so the same editor can be recreated below.
        org.robolectric.android.controller.ActivityController<AddReviewActivity> editor = started(AddReviewActivity.class, write);
        Intent gallery = nextStarted(editor.get());
        // The gallery request is a chooser that wraps a GET_CONTENT intent.
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) gallery.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The editor made again, as after a turn, does not open the gallery once more.
        editor.recreate();
        assertEquals(null, nextStarted(editor.get()));
    }

    @Test
    public void rotatedPhotoIsSavedUnderItsPathAndAnUnreadableOneCloses() throws Exception {
        // 80x40 is wider than tall, so a quarter turn shows in the dimensions.
        File photo = picture("wide.jpg", 80, 40);
        AddReviewPhotoEditActivity edit = launch(AddReviewPhotoEditActivity.class,
                new Intent(app(), AddReviewPhotoEditActivity.class).putExtra(AddReviewPhotoEditActivity.EXTRA_DATA, photo.getPath()));
        // Waits for the photo to load into the image view before any action.
        waitFor(() -> ((android.widget.ImageView) edit.findViewById(R.id.photoImageView)).getDrawable() != null);
        // The rotate-right control is found by its visible text.
        PlaceTest.findText(edit.getWindow().getDecorView(), "Повернуть вправо").performClick();
        edit.findViewById(R.id.buttonDone).performClick();
        // Done writes the turned photo back over the same path and returns that path as the
        // result.
        assertEquals(photo.getPath(), shadowOf(edit).getResultIntent().getStringExtra(AddReviewPhotoEditActivity.EXTRA_DATA));
        // Turned right, the left half comes on top.
        Bitmap turned = BitmapFactory.decodeFile(photo.getPath());
        // Turned, 80x40 becomes 40x80, which is taller than wide.
        assertTrue(turned.getHeight() > turned.getWidth());
        // Samples the middle of the top quarter, (20, 20) for 40x80, which after a right turn
        // comes from the former left half.
        int top = turned.getPixel(turned.getWidth() / 2, turned.getHeight() / 4);
        assertTrue(android.graphics.Color.red(top) > android.graphics.Color.blue(top));

        // A photo that can't be read any more on Done is kept, and no result is given.
        File broken = picture("broken.jpg", 40, 80);
        AddReviewPhotoEditActivity failing = launch(AddReviewPhotoEditActivity.class,
                new Intent(app(), AddReviewPhotoEditActivity.class).putExtra(AddReviewPhotoEditActivity.EXTRA_DATA, broken.getPath()));
        waitFor(() -> ((android.widget.ImageView) failing.findViewById(R.id.photoImageView)).getDrawable() != null);
        // Overwrites the file with text after it has loaded, so saving on Done cannot read it
        // again.
        java.nio.file.Files.write(broken.toPath(), "text".getBytes());
        failing.findViewById(R.id.buttonDone).performClick();
        // The file remains, and the editor stays open without a result.
        assertTrue(broken.exists());
        assertFalse(failing.isFinishing());

        // A path that does not exist closes the editor at once and shows toast_file_not_reached.
        AddReviewPhotoEditActivity missing = launch(AddReviewPhotoEditActivity.class,
                new Intent(app(), AddReviewPhotoEditActivity.class).putExtra(AddReviewPhotoEditActivity.EXTRA_DATA, "/nowhere.jpg"));
        assertTrue(missing.isFinishing());
        assertEquals(app().getString(R.string.toast_file_not_reached), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryPagesThePhotosFromTheGivenOne() {
        // Three photos, p0 to p2, parsed from JSON with the same URL for every size.
        ArrayList<ReviewPhoto> photos = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            photos.add(new com.google.gson.Gson().fromJson("{\"id\":\"p" + i + "\",\"scaled\":{\"small\":\"http://localhost:18080/img/p"
                    + i + ".jpg\",\"medium\":\"http://localhost:18080/img/p" + i + ".jpg\",\"large\":\"http://localhost:18080/img/p" + i + ".jpg\"}}", ReviewPhoto.class));
        }
        // Opens at index 1, so the pager shows the second page and the counter reads 2 of 3,
        // one-based.
        GalleryActivity gallery = launch(GalleryActivity.class, new Intent(app(), GalleryActivity.class)
                .putExtra("extraData", photos).putExtra("extraId", 1));
        assertEquals(1, ((ViewPager) gallery.findViewById(R.id.galleryViewPager)).getCurrentItem());
        assertEquals(gallery.getString(R.string.pager_count_format, 2, 3), PlaceTest.text(gallery, R.id.countPagerView));
    }
}
