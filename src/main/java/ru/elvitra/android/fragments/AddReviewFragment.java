/*
 * Lets the user write or edit a review with a text, a rating from 1 to 5 and up to three photos,
 * then hands it to ReviewUploadService and finishes the activity. The screen is filled from the
 * launching intent: either a ReviewsResultExtended.Review being edited or a saved Review being
 * restored. The images list mirrors the photo views in the photo container, and every add, restore
 * or delete updates both together. onCreateView must run before onActivityCreated, because
 * restoring calls setRating, which uses the rating views found there. Message and rating validity
 * are kept in flags that the send button checks.
 */
package ru.elvitra.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.elvitra.android.R;
import ru.elvitra.android.activities.AddReviewPhotoEditActivity;
import ru.elvitra.android.activities.CameraActivity;
import ru.elvitra.android.dialogs.ChoosePhotoSourceDialog;
import ru.elvitra.android.dialogs.ErrorDialog;
import ru.elvitra.android.listeners.ActionInformationLongClickListener;
import ru.elvitra.android.models.Review;
import ru.elvitra.android.models.ReviewPhoto;
import ru.elvitra.android.models.answers.ReviewsResultExtended;
import ru.elvitra.android.services.ReviewUploadService;
import ru.elvitra.android.singletons.HandlerSingleton;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.Utils;

import views.CustomCleanEditText;

public class AddReviewFragment extends Fragment implements TextWatcher {
    /**
     * Base request code for camera shots; onActivityResult treats any result code at or above this
     * value (after the gallery check) as a finished photo.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 100;
    private static final int REQUEST_IMAGE_FROM_GALLERY = 101;
    /**
     * Once this many photos are attached, the add-photo button is hidden; deleting one shows it
     * again.
     */
    private static final int MAX_IMAGES = 3;
    private static final int REQUEST_IMAGE_EDIT = 2;
    /**
     * A non-empty message must be strictly longer than this, so 10 characters is rejected and 11
     * accepted.
     */
    private static final int MINIMUM_MESSAGE_LEN = 10;

    private static final String TYPE_IMAGE = "image/*";
    /**
     * Filled with the external storage root and the package name to give the per-app image folder
     * used by createImageFile.
     */
    private static final String IMAGE_PATH = "%s/Android/data/%s/images/";

    private boolean isValid;
    /**
     * Starts true so that an untouched, empty message counts as valid; afterTextChanged recomputes
     * it on every edit.
     */
    private boolean isValidMessage = true;
    /**
     * Becomes true only through setRating, so a new review cannot be sent until a rating is
     * picked.
     */
    private boolean isValidRating;
    /**
     * Rating last passed to setRating; it is copied into the Review on send.
     */
    private int currentRating;
    private InputMethodManager inputMethodManager;
    private CustomCleanEditText addReviewEditText;
    /**
     * Paths or URLs of the attached photos, in the order their views were added; deletion removes
     * the first entry equal to the view's string.
     */
    private List<String> images = new ArrayList<>();

    private View ratingView1;
    private TextView ratingTextView1;
    private View ratingView2;
    private TextView ratingTextView2;
    private View ratingView3;
    private TextView ratingTextView3;
    private View ratingView4;
    private TextView ratingTextView4;
    private View ratingView5;
    private TextView ratingTextView5;
    /**
     * True when an existing review is being edited; it comes from the intent object or from the
     * restored Review.
     */
    private boolean isEditReview;
    /**
     * The id of the edited review when a failed send comes back to the editor.
     */
    private String resentReviewId;
    /**
     * Whether the review being edited already had text; afterTextChanged uses it so such text
     * cannot simply be erased.
     */
    private boolean isEditReviewContainsText;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Kept for showKeyboard and for ErrorDialog, which both need the input method service.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        initActionButton();
        addReviewEditText = (CustomCleanEditText) getActivity().findViewById(R.id.addReviewEditText);
        addReviewEditText.setHeaderView(getActivity().findViewById(R.id.headerRootLayout));
        // The listener is attached before restoring, so the setText calls in restoreIfNeed already
        // run afterTextChanged and set isValidMessage for the restored text.
        addReviewEditText.addTextChangedListener(this);
        ReviewsResultExtended.Review reviewObject = null;
        // instanceof guards the cast, because EXTRA_DATA may also carry a plain String id that
        // bindReview reads instead.
        if (getActivity().getIntent().getSerializableExtra(Constants.EXTRA_DATA) instanceof ReviewsResultExtended.Review) {
            reviewObject = (ReviewsResultExtended.Review) getActivity().getIntent().getSerializableExtra(Constants.EXTRA_DATA);
        }
        if (reviewObject != null) {
            isEditReview = true;
            isValidMessage = true;
            isValidRating = true;
            // Set before restoreIfNeed so the validation triggered by setText already knows the
            // original review had text.
            isEditReviewContainsText = !TextUtils.isEmpty(reviewObject.getReview());
            restoreIfNeed(reviewObject);
        } else {
            // Without an edited object, a Review passed under EXTRA_REVIEW is restored; when none
            // was passed, the overload does nothing and the screen stays empty.
            restoreIfNeed((Review) getActivity().getIntent().getSerializableExtra(Constants.EXTRA_REVIEW));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard is requested after a delay instead of at once, giving the resumed view time
        // to be ready to take focus.
        HandlerSingleton.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard();
            }
        }, Constants.MEDIUM_DELAY);
    }

    /**
     * Refills the screen from a saved Review, and also takes its edit flag and review id so a
     * resend targets the same review.
     */
    private void restoreIfNeed(Review restoredReview) {
        if (restoredReview != null) {
            isEditReview = restoredReview.isEditReview();
            resentReviewId = restoredReview.getReviewId();
            addReviewEditText.setText(restoredReview.getMessage());
            setRating(restoredReview.getRating());
            LinearLayout addPhotoContainerLayout = (LinearLayout) getActivity().findViewById(R.id.addPhotoContainerLayout);
            if (restoredReview.getImages() != null) {
                for (String image : restoredReview.getImages()) {
                    // Each photo view goes in just before the last child of the container, so
                    // added photos stay ahead of that last view.
                    addPhotoContainerLayout.addView(getPhotoElementView(image), addPhotoContainerLayout.getChildCount() - 1);
                    images.add(image);
                }
            }
            // Hides the add button when the restored photos already reach the limit.
            if (images.size() >= MAX_IMAGES) {
                getActivity().findViewById(R.id.addPhotoButton).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Refills the screen from a review being edited; each photo is shown through the URL of the
     * last entry in its preview list.
     */
    private void restoreIfNeed(ReviewsResultExtended.Review restoredReview) {
        if (restoredReview != null) {
            addReviewEditText.setText(restoredReview.getReview());
            setRating(restoredReview.getRating());
            LinearLayout addPhotoContainerLayout = (LinearLayout) getActivity().findViewById(R.id.addPhotoContainerLayout);
            if (restoredReview.getPhotos() != null) {
                for (ReviewPhoto photo : restoredReview.getPhotos()) {
                    String image = photo.getPreviews().get(photo.getPreviews().size() - 1).getUrl();
                    addPhotoContainerLayout.addView(getPhotoElementView(image), addPhotoContainerLayout.getChildCount() - 1);
                    images.add(image);
                }
            }
            if (images.size() >= MAX_IMAGES) {
                getActivity().findViewById(R.id.addPhotoButton).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery branch: the chosen image is not attached directly but sent to
        // AddReviewPhotoEditActivity, whose result comes back with REQUEST_IMAGE_EDIT.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_IMAGE_FROM_GALLERY) {
            String filePath = null;
            if (data != null) {
                filePath = getRealPathFromURI(getActivity(), data.getData(), data);
            }
            Intent intent = new Intent(getActivity(), AddReviewPhotoEditActivity.class);
            Intent extras = new Intent();
            if (TextUtils.isEmpty(filePath)) {
                // When no path could be resolved, a path in the image folder named after the
                // request code, here 101, is passed on instead.
                filePath = createImageFile(requestCode).getPath();
            }
            extras.putExtra(AddReviewPhotoEditActivity.EXTRA_DATA, filePath);
            intent.putExtras(extras);
            startActivityForResult(intent, REQUEST_IMAGE_EDIT);
        } else if (resultCode == Activity.RESULT_OK &&
                (requestCode == REQUEST_IMAGE_EDIT || requestCode >= REQUEST_IMAGE_CAPTURE)) {
            String imagePath = data.getStringExtra(AddReviewPhotoEditActivity.EXTRA_DATA);
            if (TextUtils.isEmpty(imagePath) && !TextUtils.isEmpty(data.getStringExtra(Constants.EXTRA_DATA))) {
                imagePath = data.getStringExtra(Constants.EXTRA_DATA);
            }
            LinearLayout addPhotoContainerLayout = (LinearLayout) getActivity().findViewById(R.id.addPhotoContainerLayout);
            addPhotoContainerLayout.addView(getPhotoElementView(imagePath), addPhotoContainerLayout.getChildCount() - 1);
            images.add(imagePath);
        }
        // Runs for every result, cancelled ones included, so the add button always matches the
        // current photo count.
        if (images.size() >= MAX_IMAGES) {
            getActivity().findViewById(R.id.addPhotoButton).setVisibility(View.GONE);
        } else {
            getActivity().findViewById(R.id.addPhotoButton).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resolves a picked image to a file path by trying, in order, a path already given under
     * EXTRA_DATA, the DATA column for the uri, the uri's own path when the query gives no cursor,
     * and a lookup by image id. On any exception it falls back to the uri path, and it returns
     * null when contentUri is null and no earlier step set a path.
     */
    public String getRealPathFromURI(Context context, Uri contentUri, Intent data) {
        Cursor cursor = null;
        String filePath = null;
        if (data != null && !TextUtils.isEmpty(data.getStringExtra(Constants.EXTRA_DATA))) {
            filePath = data.getStringExtra(Constants.EXTRA_DATA);
        } else {
            try {
                String[] proj = {MediaStore.Images.Media.DATA};
                cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
                if (cursor == null) {
                    filePath = contentUri.getPath();
                } else {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    filePath = cursor.getString(columnIndex);
                }
                if (TextUtils.isEmpty(filePath)) {
                    // The first cursor is closed before the second query replaces it, since
                    // finally only closes whichever cursor is current.
                    if (cursor != null) {
                        cursor.close();
                    }
                    // Look the image up by the id that follows the last ':' of the uri path
                    String path = contentUri.getPath();
                    // For example, a path ending in "image:42" gives the id "42"; a path with no
                    // ':' is used whole, because lastIndexOf returns -1.
                    path = path.substring(path.lastIndexOf(":") + 1, path.length());
                    cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{path}, null);
                    cursor.moveToFirst();
                    filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (contentUri != null) {
                    filePath = contentUri.getPath();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return filePath;
    }

    /**
     * Builds one photo tile: a local file is loaded when it exists, otherwise the string is handed
     * to Picasso as a uri, and the image is scaled to fit inside the tile.
     */
    private View getPhotoElementView(final String imagePath) {
        final View rootView = getActivity().getLayoutInflater().inflate(R.layout.part_add_photo_element, null);
        ImageView addPhotoImageView = (ImageView) rootView.findViewById(R.id.addPhotoImageView);
        View deletePhotoView = rootView.findViewById(R.id.deletePhotoView);
        final File imageFile = new File(imagePath);
        RequestCreator requestCreator;
        if (imageFile.exists()) {
            requestCreator = Picasso.with(getActivity()).load(imageFile);
        } else {
            requestCreator = Picasso.with(getActivity()).load(imagePath);
        }
        requestCreator.resize(getResources().getDimensionPixelSize(R.dimen.margin_100),
                getResources().getDimensionPixelSize(R.dimen.margin_63)).
                centerInside().
                into(addPhotoImageView);
        deletePhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete removes the entry from images and the tile from the container and
                // re-shows the add button, since the count is now below the limit.
                images.remove(imagePath);
                ((ImageView) rootView.findViewById(R.id.addPhotoImageView)).setImageBitmap(null);
                ((LinearLayout) getActivity().findViewById(R.id.addPhotoContainerLayout)).
                        removeView(rootView);
                getActivity().findViewById(R.id.addPhotoButton).setVisibility(View.VISIBLE);
                System.gc();
            }
        });
        return rootView;
    }

    /**
     * Sets up the shared toolbar action button as the send button.
     */
    private void initActionButton() {
        ImageButton actionButton = (ImageButton) getActivity().findViewById(R.id.actionButton);
        actionButton.setOnLongClickListener(new ActionInformationLongClickListener(R.string.action_send));
        actionButton.setImageResource(R.drawable.button_done);
        actionButton.setPadding(getResources().getDimensionPixelSize(R.dimen.margin_10),
                getResources().getDimensionPixelSize(R.dimen.margin_10),
                getResources().getDimensionPixelSize(R.dimen.margin_12),
                getResources().getDimensionPixelSize(R.dimen.margin_10));
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validity is recomputed from the two flags on each press, so it always reflects
                // the latest text and rating.
                isValid = isValidMessage && isValidRating;
                if (isValid) {
                    Intent intent = new Intent(getActivity(), ReviewUploadService.class);
                    Review review = new Review();
                    bindReview(review);
                    // Category and title are copied from the launching intent so the upload
                    // service receives them with the review.
                    intent.putExtra(Constants.EXTRA_CATEGORY, getActivity().getIntent().getIntExtra(Constants.EXTRA_CATEGORY, 0));
                    intent.putExtra(Constants.EXTRA_TITLE, getActivity().getIntent().getStringExtra(Constants.EXTRA_TITLE));
                    intent.putExtra(Constants.EXTRA_REVIEW, review);
                    getActivity().startService(intent);
                    Intent data = new Intent();
                    // The result flag tells the caller whether the sent review had no text.
                    data.putExtra(Constants.EXTRA_FLAG, TextUtils.isEmpty(review.getMessage()));
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().finish();
                } else {
                    // On failure the error dialog gets the edit text and input manager, and the
                    // text comes from getErrorMessage.
                    new ErrorDialog(addReviewEditText, getErrorMessage(), inputMethodManager).show(getFragmentManager(), Constants.TAG_ERROR_DIALOG);
                }
            }
        });
    }

    /**
     * The message error wins over the rating error; the generic title string is used only when
     * both flags are true.
     */
    private String getErrorMessage() {
        String resMessage;
        if (!isValidMessage) {
            resMessage = getString(R.string.error_review_message);
        } else if (!isValidRating) {
            resMessage = getString(R.string.error_review_rating);
        } else {
            resMessage = getString(R.string.error_title);
        }
        return resMessage;
    }

    /**
     * Copies the screen state into the Review; the edit timeout is taken only when the intent
     * carries an edited review object.
     */
    private void bindReview(Review review) {
        if (getActivity().getIntent().getSerializableExtra(Constants.EXTRA_DATA) instanceof ReviewsResultExtended.Review) {
            review.setEditTimeout(((ReviewsResultExtended.Review) getActivity().getIntent().getSerializableExtra(Constants.EXTRA_DATA)).getEditTimeout());
        }
        review.setMessage(addReviewEditText.getText().toString());
        review.setRating(currentRating);
        // EXTRA_DATA holds either an id String or a review object; for an object getStringExtra
        // yields null, so the id falls back to EXTRA_ID.
        review.setId(getActivity().getIntent().getStringExtra(Constants.EXTRA_DATA));
        if (TextUtils.isEmpty(review.getId())) {
            review.setId(getActivity().getIntent().getStringExtra(Constants.EXTRA_ID));
        }
        // A review id from a restored Review takes precedence; otherwise, in edit mode, the id of
        // the edited object is used.
        if (resentReviewId != null) {
            review.setReviewId(resentReviewId);
        } else if (isEditReview) {
            review.setReviewId(((ReviewsResultExtended.Review) getActivity().getIntent().getSerializableExtra(Constants.EXTRA_DATA)).getId());
        }
        review.setIsEditReview(isEditReview);
        // With no photos the review's image list is left unset.
        if (images.size() > 0) {
            review.setImages(images);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_review_layout, null);
        ratingView1 = rootView.findViewById(R.id.ratingView1);
        ratingTextView1 = (TextView) rootView.findViewById(R.id.ratingTextView1);
        ratingView2 = rootView.findViewById(R.id.ratingView2);
        ratingTextView2 = (TextView) rootView.findViewById(R.id.ratingTextView2);
        ratingView3 = rootView.findViewById(R.id.ratingView3);
        ratingTextView3 = (TextView) rootView.findViewById(R.id.ratingTextView3);
        ratingView4 = rootView.findViewById(R.id.ratingView4);
        ratingTextView4 = (TextView) rootView.findViewById(R.id.ratingTextView4);
        ratingView5 = rootView.findViewById(R.id.ratingView5);
        ratingTextView5 = (TextView) rootView.findViewById(R.id.ratingTextView5);
        initClickListeners(rootView, savedInstanceState);
        return rootView;
    }

    /**
     * Wires the five rating selectors, where selector n calls setRating(n), and the add-photo
     * button, which opens a dialog offering camera or gallery.
     */
    private void initClickListeners(View rootView, Bundle savedInstanceState) {
        rootView.findViewById(R.id.ratingSelector1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRating(1);
            }
        });
        rootView.findViewById(R.id.ratingSelector2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRating(2);
            }
        });
        rootView.findViewById(R.id.ratingSelector3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRating(3);
            }
        });
        rootView.findViewById(R.id.ratingSelector4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRating(4);
            }
        });
        rootView.findViewById(R.id.ratingSelector5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRating(5);
            }
        });
        rootView.findViewById(R.id.addPhotoButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddPhotoClickListener addPhotoClickListener = new AddPhotoClickListener();
                AddFromGalleryClickListener addFromGalleryClickListener = new AddFromGalleryClickListener();
                ChoosePhotoSourceDialog choosePhotoSourceDialog = new ChoosePhotoSourceDialog(addPhotoClickListener, addFromGalleryClickListener);
                // The dialog is created with the two listeners, so the dialog reference is passed
                // to them afterwards, letting each one dismiss it before starting its action.
                addFromGalleryClickListener.setDialog(choosePhotoSourceDialog);
                addPhotoClickListener.setDialog(choosePhotoSourceDialog);
                choosePhotoSourceDialog.show(getFragmentManager(), Constants.TAG_DIALOG);
            }
        });
        // With "extraSkipNextScreen" the camera or gallery opens as soon as the view is first
        // built, without the source dialog; a restored screen does not open it again.
        if (savedInstanceState == null && getActivity().getIntent().getBooleanExtra(Constants.EXTRA_SKIP_NEXT_SCREEN, false)) {
            if (getActivity().getIntent().getBooleanExtra(Constants.EXTRA_CHOOSE_FROM_GALLERY, false)) {
                addPhotoFromGallery();
            } else {
                addPhoto();
            }
        }
    }

    private void addPhotoFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(TYPE_IMAGE);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_app)), REQUEST_IMAGE_FROM_GALLERY);
    }

    private void addPhoto() {
        // The request code comes from Utils.randomImageId, and the photo file is named after that
        // same value.
        int random = Utils.randomImageId(REQUEST_IMAGE_CAPTURE);
        File photoFile = createImageFile(random);
        Intent takePictureIntent = new Intent(getActivity(), CameraActivity.class);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        // The camera activity is started only when the intent resolves; otherwise nothing happens
        // and no result arrives.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, random);
        }
    }

    /**
     * Returns a file named after the given number in the app's external image folder when external
     * storage is mounted, even read-only, or in the internal files folder otherwise. It creates
     * only the folder, not the file.
     */
    private File createImageFile(int random) {
        String directory;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState())) {
            directory = String.format(IMAGE_PATH, Environment.getExternalStorageDirectory(), getActivity().getPackageName());
        } else {
            directory = getActivity().getFilesDir().getPath() + File.separator;
        }
        File imageFile = new File(directory, String.valueOf(random));
        File storagePathDirectory = new File(directory, "");
        storagePathDirectory.mkdirs();
        return imageFile;
    }

    /**
     * Dismisses the source dialog, if one was set, then starts the camera flow.
     */
    private class AddPhotoClickListener implements View.OnClickListener {
        private DialogFragment dialogFragment;

        @Override
        public void onClick(View v) {
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }
            addPhoto();
        }

        public void setDialog(DialogFragment dialogFragment) {
            this.dialogFragment = dialogFragment;
        }
    }

    /**
     * Dismisses the source dialog, if one was set, then opens the system chooser for images.
     */
    private class AddFromGalleryClickListener implements View.OnClickListener {
        private DialogFragment dialogFragment;

        @Override
        public void onClick(View v) {
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }
            addPhotoFromGallery();
        }

        public void setDialog(DialogFragment dialogFragment) {
            this.dialogFragment = dialogFragment;
        }
    }

    private void showKeyboard() {
        addReviewEditText.requestFocus();
        inputMethodManager.showSoftInput(addReviewEditText, 0);
    }

    /**
     * Marks the rating valid and colours circles 1 to rating through switch fall-through. For
     * example, 3 enters at case 3 and fills 3, 2 and 1. A value outside 1 to 5 leaves every circle
     * grey while still counting as valid.
     */
    private void setRating(int rating) {
        currentRating = rating;
        isValidRating = true;
        resetRating();
        switch (rating) {
            case 5:
                ratingTextView5.setTextColor(Color.WHITE);
                ratingView5.setBackgroundResource(R.drawable.icon_big_red_circle);
            case 4:
                ratingTextView4.setTextColor(Color.WHITE);
                ratingView4.setBackgroundResource(R.drawable.icon_big_red_circle);
            case 3:
                ratingTextView3.setTextColor(Color.WHITE);
                ratingView3.setBackgroundResource(R.drawable.icon_big_red_circle);
            case 2:
                ratingTextView2.setTextColor(Color.WHITE);
                ratingView2.setBackgroundResource(R.drawable.icon_big_red_circle);
            case 1:
                ratingTextView1.setTextColor(Color.WHITE);
                ratingView1.setBackgroundResource(R.drawable.icon_big_red_circle);
                break;
            default:
                break;
        }
    }

    /**
     * Returns all five circles to the grey ring and dark text before setRating fills the chosen
     * ones.
     */
    private void resetRating() {
        ratingView1.setBackgroundResource(R.drawable.icon_big_grey_ring);
        ratingView2.setBackgroundResource(R.drawable.icon_big_grey_ring);
        ratingView3.setBackgroundResource(R.drawable.icon_big_grey_ring);
        ratingView4.setBackgroundResource(R.drawable.icon_big_grey_ring);
        ratingView5.setBackgroundResource(R.drawable.icon_big_grey_ring);
        ratingTextView1.setTextColor(getResources().getColor(R.color.dark_text_color));
        ratingTextView2.setTextColor(getResources().getColor(R.color.dark_text_color));
        ratingTextView3.setTextColor(getResources().getColor(R.color.dark_text_color));
        ratingTextView4.setTextColor(getResources().getColor(R.color.dark_text_color));
        ratingTextView5.setTextColor(getResources().getColor(R.color.dark_text_color));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text or text longer than MINIMUM_MESSAGE_LEN passes. Emptying a review that had
        // text fails, unless that edited review still has photos.
        isValidMessage = s.length() > MINIMUM_MESSAGE_LEN || s.length() == 0;
        if (isEditReviewContainsText && TextUtils.isEmpty(s)) {
            isValidMessage = false;
        }
        if (!isValidMessage && isEditReview && images.size() > 0 && s.length() == 0) {
            isValidMessage = true;
        }
    }
}
