/*
 * Runs a review submission in the background. Each start reads a review, a category and a title
 * from the intent and launches an AsyncTask. The task first uploads each attached image as a
 * multipart POST and collects the returned ids, then posts the review as JSON with those ids.
 * Before the work it shows a progress notification and a toast; afterwards it reuses the same
 * notification id to show success or failure, with a tap target for reviews with images.
 * statusCode carries the outcome from the image loop to the review request and on to
 * onPostExecute, and errorMessage holds the server's error code.
 */
package ru.elvitra.android.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

import ru.elvitra.android.R;
import ru.elvitra.android.activities.AddReviewActivity;
import ru.elvitra.android.activities.ReviewsActivity;
import ru.elvitra.android.models.Review;
import ru.elvitra.android.models.UploadedImage;
import ru.elvitra.android.models.answers.ReviewUploadError;
import ru.elvitra.android.models.queries.ReviewPost;
import ru.elvitra.android.models.queries.ReviewWrapperPost;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.HttpUtils;
import ru.elvitra.android.utils.SharedUtils;
import ru.elvitra.android.utils.ViewUtils;

/**
 * Uploads review content in background
 *
 */
public class ReviewUploadService extends Service {
    /**
     * Declared type of every image part, whatever the file's real format is.
     */
    private static final String IMAGE_TYPE = "image/jpeg";
    /**
     * Form field name of the single file part sent with each image request.
     */
    private static final String PARAMETER_NAME = "userPhotos[]";
    /**
     * Error codes compared with the server's error field, only on a 400 answer, to pick a specific
     * failure message.
     */
    private static final String WRONG_RESOLUTION = "wrongResolution";
    private static final String WRONG_FORMAT = "wrongFormat";
    /**
     * Shared by the progress and the result notification, so the result takes the progress one's
     * place.
     */
    private static final int REVIEW_NOTIFICATION = 101010;

    /**
     * Set on every onStartCommand; a task copies them when it is built.
     */
    private NotificationManager notificationManager;
    private Review review;
    private int category;
    private String activityTitle;

    /**
     * Returns null, so the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // A review extra is a precondition: the task constructor reads its message and would throw
        // on null.
        review = (Review)intent.getSerializableExtra(Constants.EXTRA_REVIEW);
        // Defaults to 0 when the extra is absent.
        category = intent.getIntExtra(Constants.EXTRA_CATEGORY, 0);
        activityTitle = intent.getStringExtra(Constants.EXTRA_TITLE);
        // Must come after the field assignments above, because the task copies those fields when
        // it is constructed.
        ReviewUploadTask reviewUploadTask = new ReviewUploadTask(this);
        reviewUploadTask.execute();
        // If the process is killed mid-upload, the service is not recreated and that upload is
        // dropped.
        return Service.START_NOT_STICKY;
    }

    /**
     * Task, which prepares and uploads the review.
     */
    private class ReviewUploadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Marks server-side paths of images that were already uploaded; see the
         * FileNotFoundException branch.
         */
        private final static String PREFIX_IMAGE = "uploads/scaled/";

        /**
         * The service's values when this task was made. A later start sets the service's fields
         * for its own task while this one may still be queued or running.
         */
        private final Review review = ReviewUploadService.this.review;
        private final int category = ReviewUploadService.this.category;
        private final String activityTitle = ReviewUploadService.this.activityTitle;

        /**
         * 0 means failure without a usable answer; otherwise it is the last HTTP status received.
         */
        private int statusCode;
        private String errorMessage;
        private Context context;
        /**
         * A review with a null or empty message is treated as a rating-only review for messages
         * and tap targets.
         */
        private boolean isRatingReview = false;

        /**
         * Task constructor
         *
         * @param context calling context
         */
        private ReviewUploadTask(Context context) {
            this.context = context;
            if (TextUtils.isEmpty(review.getMessage())) {
                isRatingReview = true;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Removes all of the app's notifications, including an earlier upload's result
                // notification.
                notificationManager.cancelAll();
                String title;
                if (TextUtils.isEmpty(review.getMessage())) {
                    title = getString(R.string.review_rating_send_title);
                } else {
                    title = getString(R.string.review_send_title);
                }
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setContentText(title);
                builder.setContentTitle(getString(R.string.review_send_message));
                builder.setSmallIcon(R.drawable.icon_notification);
                builder.setDefaults(Notification.FLAG_NO_CLEAR);
                builder.setTicker(title);
                notificationManager.notify(REVIEW_NOTIFICATION, builder.build());
                Toast toast = ViewUtils.prepareToast(context, R.string.review_send_message, Toast.LENGTH_LONG);
                toast.show();
            } catch (Exception exception) {
                // Only logged; the upload still goes ahead without the progress notification.
                exception.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Stays null without a signed-in user; String.format then writes the text null
                // into the cookie.
                String token = null;
                if (SharedUtils.getUser(context) != null) {
                    token= SharedUtils.getUser(context).getToken();
                }
                // One client serves the image uploads, the review post and the user refresh.
                DefaultHttpClient httpClient = new DefaultHttpClient();

                List<String> imageIds = new ArrayList<>();
                // uploadImages first sets statusCode to 200, so with no images the review is
                // always posted.
                uploadImages(imageIds, token, httpClient);

                if (HttpUtils.isPositiveAnswer(statusCode)) {
                    // Until the review's own answer comes, the upload counts as failed.
                    statusCode = 0;

                    HttpPost post;
                    // Both URLs are formatted with review.getId(); editing selects the update
                    // endpoint.
                    if (review.isEditReview()) {
                        post = new HttpPost(HttpUtils.
                                getUrl(context, getString(R.string.post_update_reviews, review.getId())));
                    } else {
                        post = new HttpPost(HttpUtils.
                                getUrl(context, getString(R.string.get_reviews, review.getId())));
                    }
                    post.setHeader(HttpUtils.PARAMETER_COOKIE, String.format(Constants.FORMAT_PARAMETER, HttpUtils.PARAMETER_TOKEN, token));

                    ReviewPost reviewPost = new ReviewPost();
                    reviewPost.setId(review.getReviewId());
                    // The text is sent only when non-empty; an empty message with images sends an
                    // empty review field, and with no images the field is left unset.
                    if (review.getMessage() != null && review.getMessage().length() > 0) {
                        reviewPost.setReview(review.getMessage());
                    }
                    if (TextUtils.isEmpty(review.getMessage()) && review.getImages() != null && review.getImages().size() > 0) {
                        reviewPost.setReview("");
                    }
                    reviewPost.setUserRating(String.valueOf(review.getRating()));
                    reviewPost.setEditTimeout(review.getEditTimeout());
                    // Photos go along when any were uploaded or when an existing review is sent,
                    // so an existing review gets the list even if it is empty.
                    if (imageIds.size() > 0 || !TextUtils.isEmpty(review.getReviewId())) {
                        reviewPost.setPhotos(imageIds);
                    }

                    String jsonString;
                    // A new review is serialized as is; one with an id is wrapped first.
                    if (TextUtils.isEmpty(review.getReviewId())) {
                        jsonString = HttpUtils.getGson().toJson(reviewPost);
                    } else {
                        ReviewWrapperPost wrapperPost = new ReviewWrapperPost(reviewPost);
                        jsonString = HttpUtils.getGson().toJson(wrapperPost);
                    }

                    StringEntity entity = new StringEntity(jsonString, HTTP.UTF_8);
                    entity.setContentType(HttpUtils.JSON_TYPE);
                    entity.setContentEncoding(HTTP.UTF_8);
                    post.setEntity(entity);

                    HttpResponse response = httpClient.execute(post);
                    statusCode = response.getStatusLine().getStatusCode();
                    // The body is parsed as an error whatever the status, so on success
                    // errorMessage may hold null. If parsing throws, the status read above is
                    // kept.
                    ReviewUploadError error = HttpUtils.getGson().fromJson(new StringReader(HttpUtils.getStringData(response)), ReviewUploadError.class);
                    errorMessage = error.getError();
                    HttpUtils.queryGetUser(httpClient, statusCode, context, token);
                }
            } catch (Exception exception) {
                // Any failure before the status line is read leaves statusCode at 0, which
                // onPostExecute reports as an error.
                exception.printStackTrace();
            }
            return null;
        }

        /**
         * Uploads all attached to review images and prepares them for uploading to server
         *
         * @param imageIds Ids of all uploaded images (empty array should be passed)
         * @param token User token
         * @param httpClient HTTP client
         */
        private void uploadImages(List<String> imageIds, String token, DefaultHttpClient httpClient) {
            // Starts at 200 so that an empty image list counts as success.
            statusCode = HttpStatus.SC_OK;
            if (review.getImages() != null && review.getImages().size() > 0) {
                // Images are sent in list order, and the loop stops at the first failure. imageIds
                // keeps the order of the successful uploads.
                for (String path : review.getImages()) {
                    try {
                        HttpPost post = new HttpPost(HttpUtils.
                                getUrl(context, getString(R.string.post_upload_image)));
                        post.setHeader(HttpUtils.PARAMETER_COOKIE, String.format(Constants.FORMAT_PARAMETER, HttpUtils.PARAMETER_TOKEN, token));

                        MultipartEntity entity = new MultipartEntity();
                        FormBodyPart bodyPart = new FormBodyPart(PARAMETER_NAME, new FileBody(new File(path), IMAGE_TYPE));
                        entity.addPart(bodyPart);
                        post.setEntity(entity);

                        HttpResponse response = httpClient.execute(post);
                        statusCode = response.getStatusLine().getStatusCode();
                        // A failing status is kept for onPostExecute, and later images are not
                        // sent.
                        if (!HttpUtils.isPositiveAnswer(statusCode)) {
                            ReviewUploadError error = HttpUtils.getGson().fromJson(new StringReader(HttpUtils.getStringData(response)), ReviewUploadError.class);
                            errorMessage = error.getError();
                            break;
                        }

                        String item = HttpUtils.getStringData(response);
                        UploadedImage photo = HttpUtils.getGson().fromJson(item, UploadedImage.class);
                        imageIds.add(photo.getId());
                    } catch (FileNotFoundException e) {
                        // A local file that is gone can't be sent, and fails the upload.
                        if (path.indexOf(PREFIX_IMAGE) < 0) {
                            statusCode = 0;
                            break;
                        }
                        // Already uploaded image: take its id from the server path
                        String ending = path.substring(path.indexOf(PREFIX_IMAGE));
                        // For example, a path ending in uploads/scaled/42/photo.jpg becomes
                        // 42/photo.jpg and gives the id 42.
                        ending = ending.replace(PREFIX_IMAGE, Constants.EMPTY);
                        String[] parts = ending.split(Constants.SLASH);
                        imageIds.add(parts[0]);
                    } catch (Exception exception) {
                        // Any other failure stops the upload too: a request with no answer counts
                        // as failed, and a rejected image keeps its failing status.
                        exception.printStackTrace();
                        if (HttpUtils.isPositiveAnswer(statusCode)) {
                            statusCode = 0;
                        }
                        break;
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setSmallIcon(R.drawable.icon_notification);
                builder.setAutoCancel(true);
                String toastMessage = null;
                Intent intent;
                // Only exactly 200 counts as success; any other status, including 0, takes the
                // error branch.
                if (statusCode == HttpStatus.SC_OK) {
                    if (review.isEditReview()) {
                        toastMessage = getString(R.string.review_edited_title);
                    } else if (isRatingReview) {
                        toastMessage = getString(R.string.review_rating_sended_title);
                    } else {
                        toastMessage = getString(R.string.review_sended_title);
                    }
                    builder.setContentTitle(toastMessage);
                    builder.setContentText(getString(R.string.review_sended_message));
                    intent = new Intent(context, ReviewsActivity.class);
                    intent.putExtra(Constants.EXTRA_DATA, review.getId());
                    // The sticky broadcast stays available to receivers registered later, and the
                    // normal one reaches current receivers.
                    sendStickyBroadcast(new Intent(Constants.ACTION_STICKY_REFRESH_REVIEWS));
                    sendBroadcast(new Intent(Constants.ACTION_REFRESH_REVIEWS));
                } else {
                    toastMessage = getString(R.string.review_error_title);
                    // A 413 answer wins over any error text.
                    if (statusCode == HttpStatus.SC_REQUEST_TOO_LONG) {
                        toastMessage = getString(R.string.review_error_title_known,
                                getString(R.string.review_error_message_big_content));
                    } else if (!TextUtils.isEmpty(errorMessage) && statusCode == HttpStatus.SC_BAD_REQUEST
                            && errorMessage.equals(WRONG_RESOLUTION)) {
                        toastMessage = getString(R.string.review_error_title_known,
                                getString(R.string.review_error_message_wrong_resolution));
                    } else if (!TextUtils.isEmpty(errorMessage) && statusCode == HttpStatus.SC_BAD_REQUEST
                            && errorMessage.equals(WRONG_FORMAT)) {
                        toastMessage = getString(R.string.review_error_title_known,
                                getString(R.string.review_error_message_wrong_format));
                    }
                    builder.setContentTitle(toastMessage);
                    builder.setContentText(getString(R.string.review_error_message));
                    intent = new Intent(context, AddReviewActivity.class);
                    // On failure, the review and its place are passed back to the editor so the
                    // user can send it again.
                    intent.putExtra(Constants.EXTRA_REVIEW, review);
                    intent.putExtra(Constants.EXTRA_ID, review.getId());
                }
                // Both screens get the same category and title that started the upload.
                intent.putExtra(Constants.EXTRA_CATEGORY, category);
                intent.putExtra(Constants.EXTRA_TITLE, activityTitle);

                Toast toast = ViewUtils.prepareToast(context, toastMessage, Toast.LENGTH_LONG);
                toast.show();

                // Rating-only reviews and reviews without images get no tap target and no user
                // refresh broadcast.
                if (!isRatingReview && review.getImages() != null && review.getImages().size() > 0) {
                    // Request code 0 with FLAG_UPDATE_CURRENT makes each new result overwrite the
                    // extras of an earlier pending intent.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setTicker(toastMessage);
                    builder.setContentIntent(pendingIntent);

                    context.sendBroadcast(new Intent(Constants.ACTION_REFRESH_USER));
                }
                // Replaces the progress notification, which has the same id.
                notificationManager.notify(REVIEW_NOTIFICATION, builder.build());
                // stopSelf() without a start id stops the service even while a later start's task
                // is still running.
                stopSelf();
            } catch (Exception exception) {
                // If an earlier step throws, stopSelf is skipped.
                exception.printStackTrace();
            }
        }
    }
}
